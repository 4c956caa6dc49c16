/*
 * Holds one cell of the month grid: the day number as text and whether it falls inside the shown
 * month.
 */
package com.renlelio.android.runningmode;

public class DayInfo {

    private String mDay;
    private boolean mInMonth;

    public String getDay()
    {
        return mDay;
    }

    public void setDay(String day)
    {
        this.mDay = day;
    }

    public boolean isInMonth()
    {
        return mInMonth;
    }

    public void setInMonth(boolean inMonth)
    {
        this.mInMonth = inMonth;
    }


}
