/*
 * Mutable record of one measurement, filled in one of three ways: field by field through the
 * setters, from the ContentValues of a TB_DATA row, or from a calrovia WeightData_A3 scale
 * reading. The ContentValues constructor reads each numeric column through get, so a missing
 * column becomes 0. The scale constructor sets only the values the reading carries. Neither
 * constructor sets key, type, jumpTime, jumpCnt, kcal or commentOpen; those come only through
 * their setters.
 */
package com.renlelio.android.history;

import android.content.ContentValues;

import com.calrovia.ble.weight.bean.WeightData_A3;
import com.renlelio.android.database.table.TBData;
import com.renlelio.android.setting.user.UserInfo;

/**
 * One TB_DATA record as the history lists, manual entry and Google Fit use it. type is the
 * DATA_TYPE ("0" scale, "1" rope, "2" QN scale or manual); weights are in kg, fat, muscle and water
 * in percent; jumpTime and jumpCnt are a rope record's seconds and count.
 */
public class MeasureInfo {

	/**
	 * Neither constructor sets it, so it is 0 until setKey is called.
	 */
	private int key;
	private float weight;
	private float fat;
	private float muscle;
	private float water;
	private float bone;
	/**
	 * Kept as a whole number; both constructors cut off the fraction when they fill it.
	 */
	private int bmr;
	private float visceralFat;
	private float subFat;
	private float skeletalMuscle;
	private float protein;
	private float bodyAge;
	private float fatFreeWeight;
	private float bodyShape;
	private String comment;
	private String date;
	private String type;
	private String jumpTime;
	private String jumpCnt;
	private int kcal;
	/**
	 * View state, not a TB_DATA column; it starts false and changes only through setCommentOpen.
	 */
	private boolean commentOpen;

	public MeasureInfo() {
	}

	/** From a row being written to TB_DATA, keyed by its column names. */
	public MeasureInfo(ContentValues values) {
		weight = get(values, TBData.WEIGHT);
		fat = get(values, TBData.FAT);
		muscle = get(values, TBData.MUSCLE);
		water = get(values, TBData.WATER);
		bone = get(values, TBData.BONE);
		// The cast cuts toward zero, so a stored BMR of 1523.8 becomes 1523.
		bmr = (int) get(values, TBData.BMR);
		visceralFat = get(values, TBData.VISCERAL_FAT);
		subFat = get(values, TBData.SUBCUTANEOUS_FAT);
		skeletalMuscle = get(values, TBData.SKELETAL_MUSCLE);
		protein = get(values, TBData.PROTEIN);
		bodyAge = get(values, TBData.BODY_AGE);
		fatFreeWeight = get(values, TBData.FAT_FREE_WEIGHT);
		bodyShape = get(values, TBData.BODY_SHAPE);
		// getAsString gives null for a missing key, so date and comment can be null, while the
		// numeric fields fall back to 0.
		date = values.getAsString(TBData.MEASURE_DATE);
		comment = values.getAsString(TBData.COMMENT);
	}

	/**
	 * From a calrovia scale reading, with the same values TBData.wDataToCV stores (muscle kept as
	 * the scale's ratio). The scale sends no other body composition; those stay 0.
	 */
	public MeasureInfo(WeightData_A3 data, UserInfo user) {
		// The scale's weight is cast down to float to fit the field.
		weight = (float) data.getWeight();
		fat = data.getBodyFatRatio();
		muscle = data.getMuscleMassRatio();
		water = data.getBodyWaterRatio();
		bone = data.getBoneDensity();
		bmr = (int) data.getBasalMetabolism();
		// The level is cast to float before dividing, so the division keeps its fraction: a raw 95
		// becomes 9.5.
		visceralFat = (float) data.getVisceralFatLevel() / 10;
		date = data.getDate();
	}

	private static float get(ContentValues values, String key) {
		// getAsFloat gives null for a missing key or a value it cannot convert, and null becomes
		// 0f here.
		Float value = values.getAsFloat(key);
		return value == null ? 0f : value;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public float getFat() {
		return fat;
	}

	public void setFat(float fat) {
		this.fat = fat;
	}

	public float getMuscle() {
		return muscle;
	}

	public void setMuscle(float muscle) {
		this.muscle = muscle;
	}

	public float getWater() {
		return water;
	}

	public void setWater(float water) {
		this.water = water;
	}

	public float getBone() {
		return bone;
	}

	public void setBone(float bone) {
		this.bone = bone;
	}

	public int getBmr() {
		return bmr;
	}

	public void setBmr(int bmr) {
		this.bmr = bmr;
	}

	public float getVisceralFat() {
		return visceralFat;
	}

	public void setVisceralFat(float visceralFat) {
		this.visceralFat = visceralFat;
	}

	public float getSubFat() {
		return subFat;
	}

	public void setSubFat(float subFat) {
		this.subFat = subFat;
	}

	public float getSkeletalMuscle() {
		return skeletalMuscle;
	}

	public void setSkeletalMuscle(float skeletalMuscle) {
		this.skeletalMuscle = skeletalMuscle;
	}

	public float getProtein() {
		return protein;
	}

	public void setProtein(float protein) {
		this.protein = protein;
	}

	public float getBodyAge() {
		return bodyAge;
	}

	public void setBodyAge(float bodyAge) {
		this.bodyAge = bodyAge;
	}

	public float getFatFreeWeight() {
		return fatFreeWeight;
	}

	public void setFatFreeWeight(float fatFreeWeight) {
		this.fatFreeWeight = fatFreeWeight;
	}

	public float getBodyShape() {
		return bodyShape;
	}

	public void setBodyShape(float bodyShape) {
		this.bodyShape = bodyShape;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getJumpTime() {
		return jumpTime;
	}

	public void setJumpTime(String jumpTime) {
		this.jumpTime = jumpTime;
	}

	public String getJumpCnt() {
		return jumpCnt;
	}

	public void setJumpCnt(String jumpCnt) {
		this.jumpCnt = jumpCnt;
	}

	public int getKcal() {
		return kcal;
	}

	public void setKcal(int kcal) {
		this.kcal = kcal;
	}

	public boolean isCommentOpen() {
		return commentOpen;
	}

	public void setCommentOpen(boolean commentOpen) {
		this.commentOpen = commentOpen;
	}

}
