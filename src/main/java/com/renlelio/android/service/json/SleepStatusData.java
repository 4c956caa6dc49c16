/*
 * One sleep span: an int duration, start and end times as strings, and an int status, each with a
 * getter and setter. It is a plain item, not a Message.
 */
package com.renlelio.android.service.json;

public class SleepStatusData {
	/**
	 * duration is stored on its own rather than derived from startTime and endTime, so the two can
	 * disagree if they are set separately.
	 */
	int duration;
	String startTime;
	String endTime;
	int status;

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "SleepStatusData [duration=" + duration + ", startTime=" + startTime
				+ ", endTime=" + endTime + ", status=" + status + "]";
	}
}
