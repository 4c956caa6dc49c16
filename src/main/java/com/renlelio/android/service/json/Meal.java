/*
 * Holds one meal record for an email and date: the meal type, the submission time, five 1-to-5
 * scores, a fat-intake code, a skipped-meal code and the menu photo list. It is a plain field
 * holder with no validation.
 */
package com.renlelio.android.service.json;

import java.util.ArrayList;

public class Meal {
	private String email;            //email id
	/**
	 * date and mealTime are free-form Strings, and no format is checked here.
	 */
	private String date;            //식사 일자
	private int type;            //식사 구분   [1.아침, 2.점심, 3.저녁, 4.간식]
	private String mealTime;            //식사 제출 시간
	/**
	 * The setters store each score unchecked, so a value outside 1 to 5 passes straight through to
	 * toString.
	 */
	private int satiety;            //식사후 만복감 [1~5점]
	private int carbohydrate;            //탄수화물 섭취 적절성 [1~5점]
	private int sugar;            //당류 섭취 적절성 [1~5점]
	private int protein;            //단백질 섭취 적절성 [1~5점]
	private int vegetables;            //채소 섭취 적절성 [1~5점]
	private int mealFat;			//불량지방 상태 [1:제로, 2:1회끼, 3:2회끼, 4:3회끼, 5:4회..]
	/**
	 * Only the listed values 2, 3 and 5 carry a meaning, and the setter accepts any int.
	 */
	private int skipMeal;            //결식 박스 => [2:아침결식, 3:점심결식, 5:아침&점심결식]
	/**
	 * Declared as an ArrayList rather than a List and left null until it is set, so callers must
	 * null-check it before iterating.
	 */
	private ArrayList<MealMenu> mealMenuList;	//식사 메뉴 사진들	
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getMealTime() {
		return mealTime;
	}
	public void setMealTime(String mealTime) {
		this.mealTime = mealTime;
	}
	public int getSatiety() {
		return satiety;
	}
	public void setSatiety(int satiety) {
		this.satiety = satiety;
	}
	public int getCarbohydrate() {
		return carbohydrate;
	}
	public void setCarbohydrate(int carbohydrate) {
		this.carbohydrate = carbohydrate;
	}
	public int getSugar() {
		return sugar;
	}
	public void setSugar(int sugar) {
		this.sugar = sugar;
	}
	public int getProtein() {
		return protein;
	}
	public void setProtein(int protein) {
		this.protein = protein;
	}
	public int getVegetables() {
		return vegetables;
	}
	public void setVegetables(int vegetables) {
		this.vegetables = vegetables;
	}
	public int getMealFat() {
		return mealFat;
	}
	public void setMealFat(int mealFat) {
		this.mealFat = mealFat;
	}
	public int getSkipMeal() {
		return skipMeal;
	}
	public void setSkipMeal(int skipMeal) {
		this.skipMeal = skipMeal;
	}
	public ArrayList<MealMenu> getMealMenuList() {
		return mealMenuList;
	}
	public void setMealMenuList(ArrayList<MealMenu> mealMenuList) {
		this.mealMenuList = mealMenuList;
	}
	/**
	 * Prints the menu list through each MealMenu's toString, or prints null when no list was set.
	 */
	@Override
	public String toString() {
		return "Meal [email=" + email + ", date=" + date + ", type=" + type + ", mealTime="
				+ mealTime + ", satiety=" + satiety + ", carbohydrate=" + carbohydrate + ", sugar="
				+ sugar + ", protein=" + protein + ", vegetables=" + vegetables + ", mealFat="
				+ mealFat + ", skipMeal=" + skipMeal + ", mealMenuList=" + mealMenuList + "]";
	}


	
	
	
}
