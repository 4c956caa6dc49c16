/*
 * Holds the settings of one band alarm and has no logic of its own. It stores an on/off switch,
 * three vibration integers, one int for each weekday from Sunday to Saturday and a time string.
 * Callers fill it through setters and read it back through getters.
 */
package com.renlelio.android.bandjar;

/**
 * One band alarm as PacketMaker.make0x69 sends it: switch, vibration, the days (1 = on) and
 * time "HH:mm".
 */
public class AlarmSetting {

	/**
	 * The getter is named getAlarmSwitch, not isAlarmSwitch.
	 */
	private boolean alarmSwitch;
	/**
	 * The three vibration values are stored without range checks.
	 */
	private int vibration;
	private int vibrationTime;
	private int vibrationType;
	/**
	 * Each day field keeps whatever int it is given; nothing here limits it to 0 or 1.
	 */
	private int sun;
	private int mon;
	private int tues;
	private int wedns;
	private int thurs;
	private int fri;
	private int satur;
	/**
	 * Kept as text and neither parsed nor checked here.
	 */
	private String time;

	public boolean getAlarmSwitch() {
		return alarmSwitch;
	}

	public void setAlarmSwitch(boolean alarmSwitch) {
		this.alarmSwitch = alarmSwitch;
	}

	public int getVibration() {
		return vibration;
	}

	public void setVibration(int vibration) {
		this.vibration = vibration;
	}

	public int getVibrationTime() {
		return vibrationTime;
	}

	public void setVibrationTime(int vibrationTime) {
		this.vibrationTime = vibrationTime;
	}

	public int getVibrationType() {
		return vibrationType;
	}

	public void setVibrationType(int vibrationType) {
		this.vibrationType = vibrationType;
	}

	public int getSun() {
		return sun;
	}

	public void setSun(int sun) {
		this.sun = sun;
	}

	public int getMon() {
		return mon;
	}

	public void setMon(int mon) {
		this.mon = mon;
	}

	public int getTues() {
		return tues;
	}

	public void setTues(int tues) {
		this.tues = tues;
	}

	public int getWedns() {
		return wedns;
	}

	public void setWedns(int wedns) {
		this.wedns = wedns;
	}

	public int getThurs() {
		return thurs;
	}

	public void setThurs(int thurs) {
		this.thurs = thurs;
	}

	public int getFri() {
		return fri;
	}

	public void setFri(int fri) {
		this.fri = fri;
	}

	public int getSatur() {
		return satur;
	}

	public void setSatur(int satur) {
		this.satur = satur;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
