/*
 * Health diary message with op health_diary, covering one user and one day. It has setters only
 * and no toString of its own, so printing it shows just the Message fields.
 */
package com.renlelio.android.service.json;

public class Diary extends Message {
	private String email;		//email id ('#' 없이)
	private String date;		//일자 yyyy-MM-dd
	/**
	 * Sleep is split into two ints; for example, seven and a half hours is sleepHour 7 and
	 * sleepMinute 30.
	 */
	private int sleepHour;
	private int sleepMinute;
	private int waterEat;		//마신 물의 양
	private int waterUnit;		//[0:잔, 1:ml]
	private int exerciseLevel;	//[0:안 함, 1:함]

	public Diary() {
		super("health_diary");
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setSleepHour(int sleepHour) {
		this.sleepHour = sleepHour;
	}

	public void setSleepMinute(int sleepMinute) {
		this.sleepMinute = sleepMinute;
	}

	public void setWaterEat(int waterEat) {
		this.waterEat = waterEat;
	}

	public void setWaterUnit(int waterUnit) {
		this.waterUnit = waterUnit;
	}

	public void setExerciseLevel(int exerciseLevel) {
		this.exerciseLevel = exerciseLevel;
	}
}
