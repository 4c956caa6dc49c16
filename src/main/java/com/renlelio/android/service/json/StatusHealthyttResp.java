/*
 * Response message for status_healthytt that carries progressWeek and yjYeobu strings, the same
 * two fields that LoginInfoResp returns.
 */
package com.renlelio.android.service.json;

public class StatusHealthyttResp extends Message {

    /**
     * Kept as a String, so callers that need a number must parse it themselves.
     */
    private String progressWeek;
    private String yjYeobu;

    public StatusHealthyttResp() {
        super("status_healthytt_resp");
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
     * Prints both fields and then the inherited result fields.
     */
    @Override
    public String toString() {
        return "StatusHealthyttResp [progressWeek=" + progressWeek + ", yjYeobu=" + yjYeobu + ", op="
                + op + ", app=" + app + ", version=" + version + ", resultCode=" + resultCode
                + ", resultMsg=" + resultMsg + "]";
    }

}
