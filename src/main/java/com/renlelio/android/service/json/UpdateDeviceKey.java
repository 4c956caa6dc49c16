/*
 * Message with the fixed operation name "update_device_key", carrying the previous and the
 * replacement device key strings, which are set and read through plain accessors.
 */
package com.renlelio.android.service.json;

public class UpdateDeviceKey extends Message{

    private String oldDeviceKey;
    private String newDeviceKey;

    public UpdateDeviceKey (){
        super("update_device_key");
    }

    public String getOldDeviceKey() {
        return oldDeviceKey;
    }

    public void setOldDeviceKey(String oldDeviceKey) {
        this.oldDeviceKey = oldDeviceKey;
    }

    public String getNewDeviceKey() {
        return newDeviceKey;
    }

    public void setNewDeviceKey(String newDeviceKey) {
        this.newDeviceKey = newDeviceKey;
    }

    @Override
    public String toString() {
        // Reads op, app, version, resultCode and resultMsg directly, so those fields are inherited
        // from Message and must stay visible to this subclass.
        return """
                UpdateDevicekey [oldDeviceKey=""" + oldDeviceKey + ", newDeviceKey=" + newDeviceKey + ", op="
                + op + ", app=" + app + ", version=" + version + ", resultCode="
                + resultCode + ", resultMsg=" + resultMsg + "]";
    }

}
