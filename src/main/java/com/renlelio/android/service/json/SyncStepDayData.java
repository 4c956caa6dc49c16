/*
 * Describes one daily-step sync exchange with the band as a Message. The constructor fixes the
 * operation name "sync_band_step_day". The syncKey and nextKey ints sit beside phase, email and
 * update date, along with a StepDayData list. Getters and setters are plain field access with no
 * checks. toString renders all fields for logging.
 */
package com.renlelio.android.service.json;

import com.google.common.collect.Lists;

import java.util.List;

public class SyncStepDayData extends Message {
    int phase;
    int syncKey;
    int nextKey;
    String email;
    String updDate;
    /**
     * Begins empty rather than null, so getStepDayDataList can be appended to directly unless a
     * setter call replaces it with null.
     */
    List<StepDayData> stepDayDataList = Lists.newArrayList();

    public SyncStepDayData (){
        // Fixed operation name passed up to Message; it is the same for every instance.
        super("sync_band_step_day");
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public int getSyncKey() {
        return syncKey;
    }

    public void setSyncKey(int syncKey) {
        this.syncKey = syncKey;
    }

    public int getNextKey() {
        return nextKey;
    }

    public void setNextKey(int nextKey) {
        this.nextKey = nextKey;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUpdDate() {
        return updDate;
    }

    public void setUpdDate(String updDate) {
        this.updDate = updDate;
    }

    public List<StepDayData> getStepDayDataList() {
        return stepDayDataList;
    }

    public void setStepDayDataList(List<StepDayData> stepDayDataList) {
        this.stepDayDataList = stepDayDataList;
    }

    @Override
    public String toString() {
        // The text block's closing delimiter sits on the same line, so it adds no newline.
        // Incidental indentation is stripped, and the result is the plain prefix
        // "SyncStepDayData{" followed by the concatenated fields.
        return """
                SyncStepDayData{""" +
                "phase=" + phase +
                ", syncKey=" + syncKey +
                ", nextKey=" + nextKey +
                ", email='" + email + '\'' +
                ", updDate='" + updDate + '\'' +
                ", stepDayDataList=" + stepDayDataList +
                '}';
    }
}
