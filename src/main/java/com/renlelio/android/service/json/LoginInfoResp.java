/*
 * Response message for login info. It bundles the user's advice list, the Profile and GoalWeight
 * objects, and the progressWeek and yjYeobu strings, alongside the inherited result fields.
 */
package com.renlelio.android.service.json;

import java.util.List;

public class LoginInfoResp extends Message {

    /**
     * Has no default value, so adviceList stays null until it is set, and code that iterates it
     * must check for null first.
     */
    private List<Advice> adviceList;
    private Profile profile;
    private GoalWeight goalWeight;
    /**
     * progressWeek is kept as a String and is not parsed here.
     */
    private String progressWeek;
    private String yjYeobu;

    public LoginInfoResp() {
        super("login_info_resp");
    }

    public List<Advice> getAdviceList() {
        return adviceList;
    }

    public void setAdviceList(List<Advice> adviceList) {
        this.adviceList = adviceList;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public GoalWeight getGoalWeight() {
        return goalWeight;
    }

    public void setGoalWeight(GoalWeight goalWeight) {
        this.goalWeight = goalWeight;
    }

    public String getProgressWeek() {
        return progressWeek;
    }

    public void setProgressWeek(String progressWeek) {
        this.progressWeek = progressWeek;
    }

    public String getYjYeobu() {
        return yjYeobu;
    }

    public void setYjYeobu(String yjYeobu) {
        this.yjYeobu = yjYeobu;
    }

    /**
     * Prints the advice list through each Advice element's toString, then the inherited op, app,
     * version, resultCode and resultMsg fields.
     */
    @Override
    public String toString() {
        return "LoginInfoResp [adviceList=" + adviceList + ", profile=" + profile
                + ", goalWeight=" + goalWeight + ", progressWeek=" + progressWeek + ", yjYeobu="
                + yjYeobu + ", op=" + op + ", app=" + app + ", version=" + version + ", resultCode="
                + resultCode + ", resultMsg=" + resultMsg + "]";
    }

}
