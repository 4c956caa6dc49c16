/*
 * One meal entry: a menu text and an int mealType, with setters only. It is a plain item, not a
 * Message.
 */
package com.renlelio.android.service.json;

public class MealMenu {
	String mealMenu;
	int mealType;

	public void setMealMenu(String mealMenu) {
		this.mealMenu = mealMenu;
	}

	public void setMealType(int mealType) {
		this.mealType = mealType;
	}

	@Override
	public String toString() {
		return "MealMenu [mealMenu=" + mealMenu + ", mealType=" + mealType + "]";
	}
}
