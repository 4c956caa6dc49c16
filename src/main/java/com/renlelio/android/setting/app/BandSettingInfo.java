/*
 * Plain holder for two int fields, a weekly target and its value, read and written only through
 * getters and setters; both start at zero.
 */
package com.renlelio.android.setting.app;

public class BandSettingInfo implements Cloneable{
    private int weekTarget;

    private int weekTargetValue;

    public BandSettingInfo() {
    }

    public int getWeekTarget() {
        return weekTarget;
    }

    public void setWeekTarget(int weekTarget) {
        this.weekTarget = weekTarget;
    }

    public int getWeekTargetValue() {
        return weekTargetValue;
    }

    public void setWeekTargetValue(int weekTargetValue) {
        this.weekTargetValue = weekTargetValue;
    }

}
