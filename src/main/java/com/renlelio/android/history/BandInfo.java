/*
 * Plain holder for one day's band summary. BandListFragment fills every field from one summary
 * row's MEASURE_DATE, STEP, CALORIES, DISTANCE, MAX_HEART, MIN_HEART and AVG_HEART columns. The
 * class does no checks or conversion, and unset fields stay 0 or null.
 */
package com.renlelio.android.history;

/**
 * One day's band summary in the band history list: steps, calories, distance and heart rates.
 */
public class BandInfo {

	private String date;
	private int step;
	private int cal;
	/**
	 * Distance is the only fractional value here; it is read with getFloat, in whatever unit the
	 * DISTANCE column holds.
	 */
	private float distance;
	private int maxHeart;
	private int minHeart;
	private int avgHeart;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getCal() {
		return cal;
	}

	public void setCal(int cal) {
		this.cal = cal;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public int getMaxHeart() {
		return maxHeart;
	}

	public void setMaxHeart(int maxHeart) {
		this.maxHeart = maxHeart;
	}

	public int getMinHeart() {
		return minHeart;
	}

	public void setMinHeart(int minHeart) {
		this.minHeart = minHeart;
	}

	public int getAvgHeart() {
		return avgHeart;
	}

	public void setAvgHeart(int avgHeart) {
		this.avgHeart = avgHeart;
	}

}
