/*
 * Holds one activity record from the band as plain fields, each with a getter and setter, and
 * prints every field in toString. Nothing is checked or converted, so whatever a caller stores is
 * returned unchanged.
 */
package com.renlelio.android.bandjar;

public class ActivityInfo
{
    /**
     * Kept as text: nothing here parses or validates it, so any string, or null, is accepted.
     */
    private String utc;
    private int step;
    private float examount;
    private float calories;
    /**
     * Short fields span -32768 to 32767, and Java's narrowing cast wraps larger counts. For
     * example, (short) 40000 is stored as -25536.
     */
    private short exerciseTime;
    private short distance;
    /**
     * Byte fields are signed. 0x64 (100) fits, but a raw value above 0x7F is held as a negative
     * number: 0xC8 reads back as -56, and value & 0xFF restores the 0 to 255 range.
     */
    private byte batteryLevel;
    private byte sleepStatus;
    private byte exerciseExtensityLevel;
    private byte batteryVoltage;

    /**
     * 걸음수
     * @return
     */
    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /**
     * 활동 UTC
     * @return
     */
    public String getUtc() {
        return utc;
    }

    public void setUtc(String utc) {
        this.utc = utc;
    }

    /**
     * 칼로리(대사량 미적용)
     * @return
     */
    public float getExamount() {
        return examount;
    }

    public void setExamount(float examount) {
        this.examount = examount;
    }

    /**
     * 칼로리(대사량 적용)
     * @return
     */
    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    /**
     * 1분간 운동시간
     * @return
     */
    public short getExerciseTime() {
        return exerciseTime;
    }

    public void setExerciseTime(short exerciseTime) {
        this.exerciseTime = exerciseTime;
    }

    /**
     * 1분간 거리
     * @return
     */
    public short getDistance() {
        return distance;
    }

    public void setDistance(short distance) {
        this.distance = distance;
    }

    /**
     * 밴드 배터리 전압
     * @return
     */
    public byte getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(byte batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    /**
     * 밴드 배터리 레벨 0x00 ~0x64(100%)
     * @return
     */
    public byte getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(byte batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * 1분간 수면상태  0x01 움직임, 0x02 수면, 0x04 수면, 0x05 방해 없는 깊은 수면, 0x0C 고요한방해1, 0x0D 고요한 방해2, 0x0E 고요한 방해 3
     * @return
     */
    public byte getSleepStatus() {
        return sleepStatus;
    }

    public void setSleepStatus(byte sleepStatus) {
        this.sleepStatus = sleepStatus;
    }

    /**
     * 1분간 운동 강도
     * @return
     */
    public byte getExerciseExtensityLevel() {
        return exerciseExtensityLevel;
    }

    public void setExerciseExtensityLevel(byte exerciseExtensityLevel) {
        this.exerciseExtensityLevel = exerciseExtensityLevel;
    }

    @Override
    public String toString() {
        // Byte and short fields print as signed decimals, and utc is wrapped in single quotes, so
        // a null utc prints as utc='null'.
        return "ActivityInfo{" +
                "utc='" + utc + '\'' +
                ", step=" + step +
                ", examount=" + examount +
                ", calories=" + calories +
                ", exerciseTime=" + exerciseTime +
                ", distance=" + distance +
                ", batteryLevel=" + batteryLevel +
                ", sleepStatus=" + sleepStatus +
                ", exerciseExtensityLevel=" + exerciseExtensityLevel +
                ", batteryVoltage=" + batteryVoltage +
                '}';
    }
}
