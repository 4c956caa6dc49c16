// Stand-in for the calrovia band SDK's PedometerAlarmClock: one alarm of the band.
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.VibrationMode;
import com.calrovia.ble.bean.constant.WeekDay;

import java.util.List;

/**
 * Holds one alarm through setters; vibration intensity 1 is the only field with a getter, and
 * toString prints the rest.
 */
public class PedometerAlarmClock {
	private boolean mEnableSwitch;
	private String mTime;
	private int mVibrationIntensity1;
	private int mVibrationIntensity2;
	private int mVibrationDuration;
	private VibrationMode mVibrationMode;
	private List<WeekDay> mRepeatDay;

	public void setEnableSwitch(boolean enableSwitch) { mEnableSwitch = enableSwitch; }
	public void setTime(String time) { mTime = time; }
	public int getVibrationIntensity1() { return mVibrationIntensity1; }
	public void setVibrationIntensity1(int intensity) { mVibrationIntensity1 = intensity; }
	public void setVibrationIntensity2(int intensity) { mVibrationIntensity2 = intensity; }
	public void setVibrationDuration(int duration) { mVibrationDuration = duration; }
	public void setVibrationMode(VibrationMode vibrationMode) { mVibrationMode = vibrationMode; }
	public void setRepeatDay(List<WeekDay> repeatDay) { mRepeatDay = repeatDay; }

	@Override
	public String toString() {
		return "PedometerAlarmClock{on=" + mEnableSwitch + ", time=" + mTime + ", days=" + mRepeatDay + ", vibration="
				+ mVibrationMode + " " + mVibrationDuration + " " + mVibrationIntensity1 + "/" + mVibrationIntensity2 + "}";
	}
}
