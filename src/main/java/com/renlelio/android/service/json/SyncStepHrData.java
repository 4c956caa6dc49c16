/*
 * Describes one hourly step sync exchange with the band as a Message. The constructor fixes the
 * operation name "sync_band_step_hr". It holds phase, email, update date, a collect-time marker
 * and a StepHrData list. All fields are private and reached only through the accessors. toString
 * prints every field for logging.
 */
package com.renlelio.android.service.json;

import com.google.common.collect.Lists;

import java.util.List;

public class SyncStepHrData extends Message {
    private int phase;
    private String email;
    private String recentCollectTimeHr; // 농축된 데이터를 받는 시작시간
    private String updDate;

    /**
     * Initialised to an empty mutable list so the getter never returns null unless
     * setStepHrDataList(null) is called.
     */
    private List<StepHrData> stepHrDataList = Lists.newArrayList();

    public SyncStepHrData() {
        // Fixed operation name given to the Message constructor.
        super("sync_band_step_hr");
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRecentCollectTimeHr() {
        return recentCollectTimeHr;
    }

    /**
     * This is the one setter for recentCollectTimeHr. Callers write the value under the name
     * maxCollectTimeHr and read it back through getRecentCollectTimeHr.
     */
    public void setMaxCollectTimeHr(String maxCollectTimeHr) {
        this.recentCollectTimeHr = maxCollectTimeHr;
    }

    public String getUpdDate() {
        return updDate;
    }

    public void setUpdDate(String updDate) {
        this.updDate = updDate;
    }

    public List<StepHrData> getStepHrDataList() {
        return stepHrDataList;
    }

    public void setStepHrDataList(List<StepHrData> stepHrDataList) {
        this.stepHrDataList = stepHrDataList;
    }

    @Override
    public String toString() {
        return "SyncStepHrData{" +
                "phase=" + phase +
                ", email='" + email + '\'' +
                ", recentCollectTimeHr='" + recentCollectTimeHr + '\'' +
                ", updDate='" + updDate + '\'' +
                ", stepHrDataList=" + stepHrDataList +
                '}';
    }
}
