/*
 * Holds a phone number, an on/off flag and four integer vibration settings, with plain getters and
 * setters. Nothing is validated or converted.
 */
package com.renlelio.android.bandjar;

public class CallReminderSetting {
    private String phoneNumber;
    private boolean reminderSwitch;
    private int vibration;
    private int vibrationType;
    /**
     * Delay and time start at 0 explicitly, as the other two vibration fields do by default. A new
     * instance therefore reports all four as 0 and the switch as false.
     */
    private int vibrationDelay = 0;
    private int vibrationTime = 0;

    public int getVibration() {
        return vibration;
    }

    public void setVibration(int vibration) {
        this.vibration = vibration;
    }

    public int getVibrationType() {
        return vibrationType;
    }

    public void setVibrationType(int vibrationType) {
        this.vibrationType = vibrationType;
    }

    public int getVibrationDelay() {
        return vibrationDelay;
    }

    public void setVibrationDelay(int vibrationDelay) {
        this.vibrationDelay = vibrationDelay;
    }

    public int getVibrationTime() {
        return vibrationTime;
    }

    public void setVibrationTime(int vibrationTime) {
        this.vibrationTime = vibrationTime;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isReminderSwitch() {
        return reminderSwitch;
    }

    public void setReminderSwitch(boolean reminderSwitch) {
        this.reminderSwitch = reminderSwitch;
    }
}
