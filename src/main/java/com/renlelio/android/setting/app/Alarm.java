/*
 * Holds one alarm's settings: key, time, memo, weekdays, type, ring, on/off flag and vibration
 * settings. It implements Serializable, which lets AlarmListActivity and AlarmReceiver pass it as
 * the "ALARM" Intent extra. There is no logic beyond getters and setters.
 */
package com.renlelio.android.setting.app;

import java.io.Serializable;

public class Alarm implements Serializable {

    /**
     * Used as the "ALARM_KEY" extra that AlarmReceiver looks the alarm up by. It is also the
     * PendingIntent request code in AlarmBootReceiver, so two alarms sharing a key would overwrite
     * each other's scheduled intent.
     */
    private int alarmKey;
    /**
     * AlarmBootReceiver takes characters 0–1 as the hour and 3–4 as the minute, so the value must
     * be zero-padded like "07:30", giving hour 7 and minute 30.
     */
    private String alarmTime;       //알람 등록 시간
    private String memo;            //알람 메모
    /**
     * AlarmReceiver fires only if this string contains the digit Calendar.DAY_OF_WEEK minus 1, so
     * Sunday is "0" through Saturday "6". For example, "135" means Monday, Wednesday and Friday.
     * Null or empty fires every day.
     */
    private String dayOfTheWeek;    //알람week
    /**
     * AlarmListActivity opens BandAlarmViewActivity for the value 2 and AlarmViewActivity for any
     * other value.
     */
    private int alarmType;          //알람 수신 Device Type
    private String alarmRing;       //알람 수신 시 벨소리
    private int alarmYN;
    private int alarmVibeIntensity; //알람 울릴 때 진동 세기
    private int alarmVibeType;      //알람 울릴 때 진동 타입
    private int alarmVibeTime;      //알람 울릴 때 진동 시간


    public int getAlarmKey() {
        return alarmKey;
    }

    public void setAlarmKey(int alarmKey) {
        this.alarmKey = alarmKey;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String content) {
        this.memo = content;
    }

    public String getDayOfTheWeek() {
        return dayOfTheWeek;
    }

    public void setDayOfTheWeek(String dayOfTheWeek) {
        this.dayOfTheWeek = dayOfTheWeek;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmRing() {
        return alarmRing;
    }

    public void setAlarmRing(String alarmRing) {
        this.alarmRing = alarmRing;
    }

    public int getAlarmYN() {
        return alarmYN;
    }

    public void setAlarmYN(int alarmYN) {
        this.alarmYN = alarmYN;
    }

    public int getAlarmVibeIntensity() {
        return alarmVibeIntensity;
    }

    public void setAlarmVibeIntensity(int alarmVibeIntensity) {
        this.alarmVibeIntensity = alarmVibeIntensity;
    }

    public int getAlarmVibeType() {
        return alarmVibeType;
    }

    public void setAlarmVibeType(int alarmVibeType) {
        this.alarmVibeType = alarmVibeType;
    }

    public int getAlarmVibeTime() {
        return alarmVibeTime;
    }

    public void setAlarmVibeTime(int alarmVibeTime) {
        this.alarmVibeTime = alarmVibeTime;
    }
}
