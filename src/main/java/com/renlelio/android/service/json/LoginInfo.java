/*
 * Message for the login info request that carries the user's email and an adviceNum value.
 */
package com.renlelio.android.service.json;

public class LoginInfo extends Message {
    String email;
    int    adviceNum;

    public LoginInfo() {
        super("login_info");
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getAdviceNum() {
        return adviceNum;
    }

    public void setAdviceNum(int adviceNum) {
        this.adviceNum = adviceNum;
    }


    /**
     * Labels the output RequestLoginInfo and leaves out the inherited Message fields.
     */
    @Override
    public String toString() {
        return "RequestLoginInfo{" +
                "email='" + email + '\'' +
                ", adviceNum=" + adviceNum +
                '}';
    }
}
