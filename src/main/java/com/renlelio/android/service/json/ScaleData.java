/*
 * One measurement record, not a Message, with a getter and setter for every field. It holds the
 * body figures of a weighing (weight, fat, muscle, water, bone, bmi, bmr and the rest). It also
 * holds rope figures (ropeTime, ropeCnt, kcal) and bookkeeping ints and strings, so one class can
 * carry different kinds of record.
 */
package com.renlelio.android.service.json;

public class ScaleData {
	/**
	 * Owner of the record; it stays null until set.
	 */
	String email;
	/**
	 * dataKey, dataType, syncKey and delYn are plain ints that read 0 when never set.
	 */
	int dataKey;
	/**
	 * Every body figure is a float whose unset value is 0.0, so a missing figure cannot be told
	 * apart from a measured zero.
	 */
	float weight;
	float fat;
	float muscle;
	float water;
	float bone;
	float bmi;
	float bmr;
	float visceralFat;
	float subcutaneousFat;
	float skeletalMuscle;
	float protein;
	float bodyAge;
	float fatFreeWeight;
	float bodyShape;
	/**
	 * ropeTime is the only double. The other decimal fields are floats, which hold about seven
	 * significant digits.
	 */
	double ropeTime;
	/**
	 * ropeCnt and kcal are whole numbers, so fractional calories are not kept here.
	 */
	int ropeCnt;
	int kcal;
	int dataType;
	int syncKey;
	int delYn;
	/**
	 * updDate and measureTime are strings stored as given; this class does no parsing or format
	 * check on them.
	 */
	String updDate;
	String measureTime;
	/**
	 * Free text that is null until set.
	 */
	String comment;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getDataKey() {
		return dataKey;
	}

	public void setDataKey(int dataKey) {
		this.dataKey = dataKey;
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

	public float getBmi() {
		return bmi;
	}

	public void setBmi(float bmi) {
		this.bmi = bmi;
	}

	public float getBmr() {
		return bmr;
	}

	public void setBmr(float bmr) {
		this.bmr = bmr;
	}

	public float getVisceralFat() {
		return visceralFat;
	}

	public void setVisceralFat(float visceralFat) {
		this.visceralFat = visceralFat;
	}

	public float getSubcutaneousFat() {
		return subcutaneousFat;
	}

	public void setSubcutaneousFat(float subcutaneousFat) {
		this.subcutaneousFat = subcutaneousFat;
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

	public double getRopeTime() {
		return ropeTime;
	}

	public void setRopeTime(double ropeTime) {
		this.ropeTime = ropeTime;
	}

	public int getRopeCnt() {
		return ropeCnt;
	}

	public void setRopeCnt(int ropeCnt) {
		this.ropeCnt = ropeCnt;
	}

	public int getKcal() {
		return kcal;
	}

	public void setKcal(int kcal) {
		this.kcal = kcal;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getSyncKey() {
		return syncKey;
	}

	public void setSyncKey(int syncKey) {
		this.syncKey = syncKey;
	}

	public int getDelYn() {
		return delYn;
	}

	public void setDelYn(int delYn) {
		this.delYn = delYn;
	}

	public String getUpdDate() {
		return updDate;
	}

	public void setUpdDate(String updDate) {
		this.updDate = updDate;
	}

	public String getMeasureTime() {
		return measureTime;
	}

	public void setMeasureTime(String measureTime) {
		this.measureTime = measureTime;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Prints all 25 fields in declaration order, so the output for a list of records gets long.
	 */
	@Override
	public String toString() {
		return "ScaleData [email=" + email + ", dataKey=" + dataKey + ", weight=" + weight
				+ ", fat=" + fat + ", muscle=" + muscle + ", water=" + water + ", bone=" + bone
				+ ", bmi=" + bmi + ", bmr=" + bmr + ", visceralFat=" + visceralFat
				+ ", subcutaneousFat=" + subcutaneousFat + ", skeletalMuscle=" + skeletalMuscle
				+ ", protein=" + protein + ", bodyAge=" + bodyAge
				+ ", fatFreeWeight=" + fatFreeWeight + ", bodyShape=" + bodyShape
				+ ", ropeTime=" + ropeTime + ", ropeCnt=" + ropeCnt + ", kcal=" + kcal
				+ ", dataType=" + dataType + ", syncKey=" + syncKey + ", delYn=" + delYn
				+ ", updDate=" + updDate + ", measureTime=" + measureTime + ", comment=" + comment
				+ "]";
	}
}
