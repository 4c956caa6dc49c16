/*
 * Describes one scale-data sync exchange as a Message. The constructor fixes the operation name
 * "sync_scale_v1". The phase, count, email, update-date and ScaleData list fields are then filled
 * and read through plain getters and setters. toString renders every field, and the list through
 * its own toString, for logging.
 */
package com.renlelio.android.service.json;

import com.google.common.collect.Lists;

import java.util.List;

public class SyncScaleData extends Message {
    int phase;
    int count;
    String email;
    String updDate;
    /**
     * Starts as an empty mutable list, so callers can add to it at once and getDataList returns
     * null only after setDataList(null).
     */
    List<ScaleData> dataList = Lists.newArrayList();

    public SyncScaleData (){
        // Every instance carries this fixed operation name, handed to the Message constructor
        // before any field is set.
        super("sync_scale_v1");
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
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

    public List<ScaleData> getDataList() {
        return dataList;
    }

    public void setDataList(List<ScaleData> dataList) {
        this.dataList = dataList;
    }

    @Override
    public String toString() {
        return "SyncScaleData{" +
                "phase=" + phase +
                ", count=" + count +
                ", email='" + email + '\'' +
                ", updDate='" + updDate + '\'' +
                ", dataList=" + dataList +
                '}';
    }
}
