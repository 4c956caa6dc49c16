/*
 * Holds the figures of one running session, such as steps, calories, heart rate, pitch and start
 * and end times, as mutable fields with plain getters and setters, plus a readable dump of every
 * field through toString; no method checks or derives a value.
 */
package com.renlelio.android.runningmode;

public class RunningData {
    /**
     * Every field starts as an empty string or zero, so a fresh instance returns no null from its
     * getters; only passing null to setEmail or setMeasureTime can change that.
     */
    private String email = "";
    private String measureTime = "";
    private int totalSteps = 0;
    private float calories = 0;
    private int maxHeartrate = 0;
    private int avgHeartrate = 0;
    /**
     * Start and end are stored separately; nothing here computes a duration from them.
     */
    private long startUtc = 0;
    private long endUtc = 0;
    private int maxPitch = 0;
    private int avgPitch = 0;

    public int getTotalSteps() {
        return totalSteps;
    }

    /**
     * Setters store the value as given, with no range check, so negative counts or an end before
     * the start are kept unchanged.
     */
    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public String getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
    }

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public int getMaxHeartrate() {
        return maxHeartrate;
    }

    public void setMaxHeartrate(int maxHeartrate) {
        this.maxHeartrate = maxHeartrate;
    }

    public int getAvgHeartrate() {
        return avgHeartrate;
    }

    public void setAvgHeartrate(int avgHeartrate) {
        this.avgHeartrate = avgHeartrate;
    }

    public long getStartUtc() {
        return startUtc;
    }

    public void setStartUtc(long startUtc) {
        this.startUtc = startUtc;
    }

    public long getEndUtc() {
        return endUtc;
    }

    public void setEndUtc(long endUtc) {
        this.endUtc = endUtc;
    }

    public int getMaxPitch() {
        return maxPitch;
    }

    public void setMaxPitch(int maxPitch) {
        this.maxPitch = maxPitch;
    }

    public int getAvgPitch() {
        return avgPitch;
    }

    public void setAvgPitch(int avgPitch) {
        this.avgPitch = avgPitch;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        // Lists the fields in declaration order, wrapping the two strings in single quotes; a null
        // string prints as null, so an email set to null appears as email='null'.
        return "RunningData{" +
                "email='" + email + '\'' +
                ", measureTime='" + measureTime + '\'' +
                ", totalSteps=" + totalSteps +
                ", calories=" + calories +
                ", maxHeartrate=" + maxHeartrate +
                ", avgHeartrate=" + avgHeartrate +
                ", startUtc=" + startUtc +
                ", endUtc=" + endUtc +
                ", maxPitch=" + maxPitch +
                ", avgPitch=" + avgPitch +
                '}';
    }
}
