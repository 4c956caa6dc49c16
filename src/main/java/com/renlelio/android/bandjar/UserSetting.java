/*
 * Holds body and goal values for one user: weight, height, a weekly target, a target type for
 * which the four TARGET_ constants give values, and an on/off switch. Setters store values as
 * given, without range checks.
 */
package com.renlelio.android.bandjar;

public class UserSetting {

	private float weight;

	private float height;

	/**
	 * Defaults to 0, which matches none of the TARGET_ constants, until setTargetType is called.
	 */
	private int targetType;

	private float weekTarget;

	private boolean userSettingSwitch;
	
	public static final int TARGET_STEP	= 1;
	public static final int TARGET_CALORIE = 2;
	public static final int TARGET_DISTANCE = 3;
	public static final int TARGET_EXERCISE_AMOUNT = 4;

	/**
	 * constructor
	 */
	public UserSetting(){
		weight = 65.0f;
		height = 1.7f;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float newWeight) {
		weight = newWeight;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float newHeight) {
		height = newHeight;
	}
	
	public float getWeekTarget() {
		return weekTarget;
	}

	public void setWeekTarget(float newWeekTarget) {
		weekTarget = newWeekTarget;
	}

	public int getTargetType() {
		return targetType;
	}

	public void setTargetType(int newTargetType) {
		targetType = newTargetType;
	}

	public boolean isUserSettingSwitch() {
		return userSettingSwitch;
	}

	public void setUserSettingSwitch(boolean newUserSettingSwitch) {
		userSettingSwitch = newUserSettingSwitch;
	}
	
	/**
	 * These static getters return the constants themselves, so getTargetStep() equals TARGET_STEP.
	 */
	public static int getTargetStep() {
		return TARGET_STEP;
	}
	
	public static int getTargetCalorie() {
		return TARGET_CALORIE;
	}
	
	public static int getTargetDistance() {
		return TARGET_DISTANCE;
	}
	
	public static int getTargetExerciseAmount() {
		return TARGET_EXERCISE_AMOUNT;
	}
	
}
