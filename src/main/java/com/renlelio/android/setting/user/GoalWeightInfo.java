/*
 * Holds one account's weight-goal settings as a mutable bean: an on/off flag, start and goal
 * weights, a weekly weight amount with its mode, and three date strings. No field is validated or
 * derived from another; callers set each value and read it back through the matching getter. clone
 * builds an independent copy field by field, and toString lists every field in one line.
 */
package com.renlelio.android.setting.user;

public class GoalWeightInfo {

	public static final int DISABLE  = 0;
	public static final int ENABLE  = 1;
	
	/**
	 * DECREASE, KEEP and INCREASE form a separate set from DISABLE/ENABLE, and DECREASE has the
	 * same value as ENABLE, so the two sets cannot be told apart by value alone.
	 */
	public static final int DECREASE = 1;
	public static final int KEEP = 2;
	public static final int INCREASE = 3;
	
	private String email;
	/**
	 * Starts as DISABLE, so a freshly built instance reads as off until setEnable is called.
	 */
	private int enable = DISABLE;
	private float goalWeight;
	private float startWeight;
	
	private int weekWay;
	private float weekWeight;
	private String startDate;
	private String goalDate;
	private String setDate;

    public GoalWeightInfo(){
    }

	public boolean isEnable(){
		// Only the exact value ENABLE counts as on; any other int, including out-of-range values
		// passed to setEnable, reads as off.
		return enable == ENABLE;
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

	public float getGoalWeight() {
		return goalWeight;
	}

	public void setGoalWeight(float goalWeight) {
		this.goalWeight = goalWeight;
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

	public String getGoalDate() {
		return goalDate;
	}

	public void setGoalDate(String goalDate) {
		this.goalDate = goalDate;
	}

	public String getSetDate() {
		return setDate;
	}

	public void setSetDate(String setDate) {
		this.setDate = setDate;
	}

	public float getStartWeight() {
		return startWeight;
	}

	public void setStartWeight(float startWeight) {
		this.startWeight = startWeight;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

    @Override
    public GoalWeightInfo clone() {
        // Builds a new instance through the setters instead of calling super.clone, so the class
        // does not need to implement Cloneable; the shared date strings are immutable, so the copy
        // and the original cannot change each other.
        GoalWeightInfo info = new GoalWeightInfo();
        info.setEmail(email);
        info.setEnable(enable);
        info.setStartWeight(startWeight);
        info.setStartDate(startDate);
        info.setGoalWeight(goalWeight);
        info.setWeekWay(weekWay);
        info.setWeekWeight(weekWeight);
        info.setGoalDate(goalDate);
        info.setSetDate(setDate);
        return info;
    }

    @Override
    public String toString() {
        return "GoalWeightInfo{" +
                "email='" + email + '\'' +
                ", enable=" + enable +
                ", goalWeight=" + goalWeight +
                ", startWeight=" + startWeight +
                ", weekWay=" + weekWay +
                ", weekWeight=" + weekWeight +
                ", startDate='" + startDate + '\'' +
                ", goalDate='" + goalDate + '\'' +
                ", setDate='" + setDate + '\'' +
                '}';
    }
}
