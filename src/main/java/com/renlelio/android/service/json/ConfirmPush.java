/*
 * Message built with the fixed string confirm_push that identifies a push by its number together
 * with an email.
 */
package com.renlelio.android.service.json;

public class ConfirmPush extends Message {
    int pushNo;
    String email;

    public ConfirmPush() {
        super("confirm_push");
    }
    public int getPushNo() {
        return pushNo;
    }

    public void setPushNo(int pushNo) {
        this.pushNo = pushNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Quotes the email and leaves out the inherited Message fields.
     */
    @Override
    public String toString() {
        return "ConfirmPush{" +
                "pushNo=" + pushNo +
                ", email='" + email + '\'' +
                '}';
    }
}
