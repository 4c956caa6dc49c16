// Stand-in for the calrovia band SDK's PedometerSedentaryInfo: one sitting-too-long reminder.
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.VibrationMode;
import com.calrovia.ble.bean.constant.WeekDay;

import java.util.List;

/**
 * Holds one sedentary reminder through setters only; no field has a getter, so toString, which
 * joins the start and end times with a dash, is the only readout.
 */
public class PedometerSedentaryInfo {
	private boolean mEnableSedentaryReminder;
	private String mReminderStartTime;
	private String mReminderEndTime;
	private int mEnableSedentaryTime;
	private List<WeekDay> mRepeatDay;
	private int mVibrationDuration;
	private VibrationMode mVibrationMode;
	private int mVibrationIntensity1;
	private int mVibrationIntensity2;

	public void setEnableSedentaryReminder(boolean enable) { mEnableSedentaryReminder = enable; }
	public void setReminderStartTime(String startTime) { mReminderStartTime = startTime; }
	public void setReminderEndTime(String endTime) { mReminderEndTime = endTime; }
	public void setEnableSedentaryTime(int minutes) { mEnableSedentaryTime = minutes; }
	public void setRepeatDay(List<WeekDay> repeatDay) { mRepeatDay = repeatDay; }
	public void setVibrationDuration(int duration) { mVibrationDuration = duration; }
	public void setVibrationMode(VibrationMode vibrationMode) { mVibrationMode = vibrationMode; }
	public void setVibrationIntensity1(int intensity) { mVibrationIntensity1 = intensity; }
	public void setVibrationIntensity2(int intensity) { mVibrationIntensity2 = intensity; }

	@Override
	public String toString() {
		return "PedometerSedentaryInfo{enable=" + mEnableSedentaryReminder + ", " + mReminderStartTime + "-" + mReminderEndTime
				+ ", after=" + mEnableSedentaryTime + ", days=" + mRepeatDay + ", vibration=" + mVibrationMode + " "
				+ mVibrationDuration + " " + mVibrationIntensity1 + "/" + mVibrationIntensity2 + "}";
	}
}
