/*
 * Lets a band screen reload its content for a given date string.
 */
package com.renlelio.android.band;

public interface IBandItem {
    void update(String date);
}
