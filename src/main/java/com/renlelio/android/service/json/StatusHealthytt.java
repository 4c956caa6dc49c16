/*
 * Request message built with the fixed string status_healthytt that carries the user's email and a
 * cpNum string.
 */
package com.renlelio.android.service.json;

public class StatusHealthytt extends Message {
    private String email;
    /**
     * Held as a String, so any leading zeros or dashes are kept as given.
     */
    private String cpNum;

    public StatusHealthytt() {
        super("status_healthytt");
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCpNum() {
        return cpNum;
    }

    public void setCpNum(String cpNum) {
        this.cpNum = cpNum;
    }

    /**
     * Also prints the inherited op, app, version, resultCode and resultMsg fields.
     */
    @Override
    public String toString() {
        return "StatusHealthytt [email=" + email + ", cpNum=" + cpNum + ", op=" + op + ", app=" + app
                + ", version=" + version + ", resultCode=" + resultCode + ", resultMsg=" + resultMsg
                + "]";
    }

}
