/*
 * Message that confirms one advice item by its integer key.
 */
package com.renlelio.android.service.json;

public class ConfirmAdvice extends Message {

    private int adviceKey;

    public ConfirmAdvice() {
        super("confirm_advice");
    }

    public int getAdviceKey() {
        return adviceKey;
    }

    public void setAdviceKey(int adviceKey) {
        this.adviceKey = adviceKey;
    }

    /**
     * Logs under the label AdviceConfirm and leaves out the inherited Message fields.
     */
    @Override
    public String toString() {
        return "AdviceConfirm [adviceKey=" + adviceKey + "]";
    }

}
