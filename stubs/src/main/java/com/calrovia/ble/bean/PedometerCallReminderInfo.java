// Stand-in for the calrovia band SDK's PedometerCallReminderInfo: how the band signals a call.
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.VibrationMode;

/**
 * Holds call reminder settings through setters only, with no getters, so toString is the one way
 * to read them back.
 */
public class PedometerCallReminderInfo {
	private int mRemindType;
	private boolean mEnableRemind;
	private int mVibrationDelay;
	private VibrationMode mVibrationMode;
	private int mVibrationIntensity1;
	private int mVibrationIntensity2;
	private int mVibrationTime;

	public void setRemindType(int remindType) { mRemindType = remindType; }
	public void setEnableRemind(boolean enableRemind) { mEnableRemind = enableRemind; }
	public void setVibrationDelay(int vibrationDelay) { mVibrationDelay = vibrationDelay; }
	public void setVibrationMode(VibrationMode vibrationMode) { mVibrationMode = vibrationMode; }
	public void setVibrationIntensity1(int intensity) { mVibrationIntensity1 = intensity; }
	public void setVibrationIntensity2(int intensity) { mVibrationIntensity2 = intensity; }
	public void setVibrationTime(int vibrationTime) { mVibrationTime = vibrationTime; }

	@Override
	public String toString() {
		return "PedometerCallReminderInfo{type=" + mRemindType + ", enable=" + mEnableRemind + ", delay=" + mVibrationDelay
				+ ", mode=" + mVibrationMode + ", intensity=" + mVibrationIntensity1 + "/" + mVibrationIntensity2
				+ ", time=" + mVibrationTime + "}";
	}
}
