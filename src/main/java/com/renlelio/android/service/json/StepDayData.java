/*
 * Holds one day's step totals for an email: steps, calories, distance, a sync flag and an update
 * date. Unlike the Band records, it has no server keys and does not extend Message. Its fields are
 * package-private, so code in this package can read them directly.
 */
package com.renlelio.android.service.json;

public class StepDayData {

    String email;
    String collectTimeDay;
    int step;
    /**
     * Named calories here but calorie in BandStepData, so code that maps between the two must
     * match the names by hand.
     */
    float calories;
    float distance;
    int syncYn;
    String updDate;


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCollectTimeDay() {
        return collectTimeDay;
    }

    public void setCollectTimeDay(String collectTimeDay) {
        this.collectTimeDay = collectTimeDay;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }


    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getUpdDate() {
        return updDate;
    }

    public void setUpdDate(String updDate) {
        this.updDate = updDate;
    }

    public int getSyncYn() {
        return syncYn;
    }

    public void setSyncYn(int syncYn) {
        this.syncYn = syncYn;
    }

    /**
     * Quotes the String fields, so a null field prints as 'null' in quotes.
     */
    @Override
    public String toString() {
        return "StepDayData{" +
                "email='" + email + '\'' +
                ", collectTimeDay='" + collectTimeDay + '\'' +
                ", step=" + step +
                ", calories=" + calories +
                ", distance=" + distance +
                ", syncYn=" + syncYn +
                ", updDate='" + updDate + '\'' +
                '}';
    }
}
