/*
 * Goal weight message with op goal_weight, with a getter and setter for every field. It holds a
 * starting point (startDate, startWeight), a target (goalDate, goalWeight), the day the goal was
 * set, and weekWay with weekWeight. Dates are kept as strings, and no field is checked against
 * another.
 */
package com.renlelio.android.service.json;

public class GoalWeight extends Message {
	String email;
	/**
	 * enable is an int rather than a boolean, so it reads 0 until set.
	 */
	int enable;
	String goalDate;
	/**
	 * Weights are floats such as 62.5; a weight that was never set reads 0.0.
	 */
	float goalWeight;
	String setDate;
	String startDate;
	float startWeight;
	int weekWay;
	float weekWeight;

	public GoalWeight() {
		super("goal_weight");
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public String getGoalDate() {
		return goalDate;
	}

	public void setGoalDate(String goalDate) {
		this.goalDate = goalDate;
	}

	public float getGoalWeight() {
		return goalWeight;
	}

	public void setGoalWeight(float goalWeight) {
		this.goalWeight = goalWeight;
	}

	public String getSetDate() {
		return setDate;
	}

	public void setSetDate(String setDate) {
		this.setDate = setDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public float getStartWeight() {
		return startWeight;
	}

	public void setStartWeight(float startWeight) {
		this.startWeight = startWeight;
	}

	public int getWeekWay() {
		return weekWay;
	}

	public void setWeekWay(int weekWay) {
		this.weekWay = weekWay;
	}

	public float getWeekWeight() {
		return weekWeight;
	}

	public void setWeekWeight(float weekWeight) {
		this.weekWeight = weekWeight;
	}

	/**
	 * Prints all goal fields together with op and the result fields, but leaves out app, version
	 * and os.
	 */
	@Override
	public String toString() {
		return "GoalWeight [email=" + email + ", enable=" + enable + ", goalDate=" + goalDate
				+ ", goalWeight=" + goalWeight + ", setDate=" + setDate + ", startDate=" + startDate
				+ ", startWeight=" + startWeight + ", weekWay=" + weekWay
				+ ", weekWeight=" + weekWeight + ", op=" + op + ", resultCode=" + resultCode
				+ ", resultMsg=" + resultMsg + "]";
	}
}
