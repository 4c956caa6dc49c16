/*
 * Holds one meal record: a key, a date string, an int type, menu text, a photo string and a flag
 * for whether it still has to be sent. The fields are public and are also exposed through getters
 * and setters. The four-argument constructor builds new records, leaving mealKey at 0 and setting
 * needToSend to true. The six-argument form restores every field as given, and the empty one
 * leaves the defaults.
 */
package com.renlelio.android.health;

public class MealInfo {
    public int mealKey;
    public String currentDate;
    public int type;
    public String mealMenu;
    public String mealPhoto;
    public boolean needToSend;

    public int getMealKey() {
        return mealKey;
    }

    public void setMealKey(int mealKey) {
        this.mealKey = mealKey;
    }

    public String getMealMenu() {
        return mealMenu;
    }

    public void setMealMenu(String mealMenu) {
        this.mealMenu = mealMenu;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public String getMealPhoto() {
        return mealPhoto;
    }

    public void setMealPhoto(String mealPhoto) {
        this.mealPhoto = mealPhoto;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    public boolean isNeedToSend() {
		return needToSend;
	}

	public void setNeedToSend(boolean needToSend) {
		this.needToSend = needToSend;
	}

	public MealInfo() {}

    public MealInfo(String currentDate, int type, String mealMenu, String mealPhoto) {
        this.currentDate = currentDate;
        this.type = type;
        this.mealMenu = mealMenu;
        this.mealPhoto = mealPhoto;
        this.needToSend = true;
    }
    
    public MealInfo(int mealKey, String currentDate, int type, String mealMenu, String mealPhoto, boolean needToSend) {
    	this.mealKey = mealKey;
        this.currentDate = currentDate;
        this.type = type;
        this.mealMenu = mealMenu;
        this.mealPhoto = mealPhoto;
        this.needToSend = needToSend;
    }
}
