/*
 * Holds one user's app settings as mutable fields with plain getters and setters, plus a toString
 * that prints every field. It does no validation or storage itself; callers fill it and read it
 * back. Booleans start false except push, which starts true, the units start as "kg" and "m", and
 * email, progressWeek and yjYeobu stay null until set.
 */
package com.renlelio.android.setting.app;

public class SettingInfo {

    private String email;
    private boolean backup = false;
    /**
     * Units are free text: setters accept any string, null included, with no check against a fixed
     * set.
     */
    private String weightUnit = "kg";
    private String heightUnit = "m";
    private boolean googleFit = false;   // 구글핏 설정
    private boolean push = true;
    private boolean dataCollect = false;
    /**
     * Kept as a String rather than a number, so any parsing is up to whoever reads it.
     */
    private String progressWeek;
    private String yjYeobu;
    private boolean online = false;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isBackup() {
        return backup;
    }

    public void setBackup(boolean backup) {
        this.backup = backup;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public String getHeightUnit() {
        return heightUnit;
    }

    public void setHeightUnit(String heightUnit) {
        this.heightUnit = heightUnit;
    }

    public boolean isGoogleFit() {
        return googleFit;
    }

    public void setGoogleFit(boolean googleFit) {
        this.googleFit = googleFit;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    public boolean isDataCollect() {
        return dataCollect;
    }

    public void setDataCollect(boolean dataCollect) {
        this.dataCollect = dataCollect;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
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

    @Override
    public String toString() {
        // Null fields print as the text null, inside the quotes for strings (for example
        // email='null'), because string concatenation converts null that way.
        return "SettingInfo{" +
                "email='" + email + '\'' +
                ", backup=" + backup +
                ", weightUnit='" + weightUnit + '\'' +
                ", heightUnit='" + heightUnit + '\'' +
                ", googleFit=" + googleFit +
                ", push=" + push +
                ", dataCollect=" + dataCollect +
                ", progressWeek='" + progressWeek + '\'' +
                ", yjYeobu='" + yjYeobu + '\''  +
                ", online=" + online +
                '}';
    }
}
