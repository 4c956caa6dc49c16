/*
 * Mutable holder for one sleep record: band type, two UTC-related integers, upsent number and
 * serial, the fall-asleep and get-up times, deep, light and awake totals, the awake count, a sleep
 * string, and the sleep-analysis library's LSSleepStatusData entries. Setters store values as
 * given, with no checks or conversion, and getters return them unchanged. Units and time bases are
 * therefore whatever the code filling the object uses. toString prints every field, for logging.
 */
package com.renlelio.android.band;

import com.calrovia.lssleepanalyze_ndk.LSSleepStatusData;

import java.util.List;

public class SleepInfo {
    private String bandType;
    private int utc;
    private int utcOffset;
    private int upsentNumber;
    private int serial;
    /**
     * These times are long while utc and utcOffset are int; nothing in this class converts between
     * them.
     */
    private long sleepTimeUtc;
    private long getupTimeUtc;
    private long deepSleepTime;
    private long lightSleepTime;
    private long awakeSleepTime;
    private long awakeCount;
    private String sleepString;

    /**
     * Stored by reference: the setter keeps the caller's list, so later changes to that list show
     * through this object and its getter.
     */
    private List<LSSleepStatusData> statusDataList;

    public int getUtc() {
        return utc;
    }

    public void setUtc(int utc) {
        this.utc = utc;
    }

    public int getUtcOffset() {
        return utcOffset;
    }

    public void setUtcOffset(int utcOffset) {
        this.utcOffset = utcOffset;
    }

    public int getUpsentNumber() {
        return upsentNumber;
    }

    public void setUpsentNumber(int upsentNumber) {
        this.upsentNumber = upsentNumber;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public long getSleepTimeUtc() {
        return sleepTimeUtc;
    }

    public void setSleepTimeUtc(long sleepTimeUtc) {
        this.sleepTimeUtc = sleepTimeUtc;
    }

    public long getGetupTimeUtc() {
        return getupTimeUtc;
    }

    public void setGetupTimeUtc(long getupTimeUtc) {
        this.getupTimeUtc = getupTimeUtc;
    }

    public long getDeepSleepTime() {
        return deepSleepTime;
    }

    public void setDeepSleepTime(long deepSleepTime) {
        this.deepSleepTime = deepSleepTime;
    }

    public long getLightSleepTime() {
        return lightSleepTime;
    }

    public void setLightSleepTime(long lightSleepTime) {
        this.lightSleepTime = lightSleepTime;
    }

    public long getAwakeSleepTime() {
        return awakeSleepTime;
    }

    public void setAwakeSleepTime(long awakeSleepTime) {
        this.awakeSleepTime = awakeSleepTime;
    }

    public long getAwakeCount() {
        return awakeCount;
    }

    public void setAwakeCount(long awakeCount) {
        this.awakeCount = awakeCount;
    }

    public String getSleepString() {
        return sleepString;
    }

    public void setSleepString(String sleepString) {
        this.sleepString = sleepString;
    }

    public List<LSSleepStatusData> getStatusDataList() {
        return statusDataList;
    }

    public void setStatusDataList(List<LSSleepStatusData> statusDataList) {
        this.statusDataList = statusDataList;
    }

    public String getBandType() {
        return bandType;
    }

    public void setBandType(String bandType) {
        this.bandType = bandType;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes; null fields print as null, and the list
        // prints through its own toString and each element's.
        return "SleepInfo{" +
                "bandType='" + bandType + '\'' +
                ", utc=" + utc +
                ", utcOffset=" + utcOffset +
                ", upsentNumber=" + upsentNumber +
                ", serial=" + serial +
                ", sleepTimeUtc=" + sleepTimeUtc +
                ", getupTimeUtc=" + getupTimeUtc +
                ", deepSleepTime=" + deepSleepTime +
                ", lightSleepTime=" + lightSleepTime +
                ", awakeSleepTime=" + awakeSleepTime +
                ", awakeCount=" + awakeCount +
                ", sleepString='" + sleepString + '\'' +
                ", statusDataList=" + statusDataList +
                '}';
    }
}
