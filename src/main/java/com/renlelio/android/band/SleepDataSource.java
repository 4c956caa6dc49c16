/*
 * Plain mutable holder pairing sleep data with its flags and timing.
 */
package com.renlelio.android.band;

class SleepDataSource {
    public boolean updated;
    public boolean isBand2;
    public int offset;
    public String sleepData;
    public long sleepTime;
}
