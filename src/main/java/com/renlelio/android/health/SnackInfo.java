/*
 * Plain holder for one snack record: a key plus date, menu, photo and time strings. It has only
 * the default constructor, so unset strings are null and the key is 0.
 */
package com.renlelio.android.health;

public class SnackInfo {
    private int snackKey;
    private String currentDate;
    private String snackMenu;
    private String snackPhoto;
    /**
     * ListSnackAdapter calls equals on this, so it must be non-null when bound; an empty value
     * hides the time row.
     */
    private String snackTime;

    public int getSnackKey() {
        return snackKey;
    }

    public void setSnackKey(int snackKey) {
        this.snackKey = snackKey;
    }

    public String getSnackMenu() {
        return snackMenu;
    }

    public void setSnackMenu(String snackMenu) {
        this.snackMenu = snackMenu;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }
    
    public String getSnackTime() {
        return snackTime;
    }

    public void setSnackTime(String snackTime) {
        this.snackTime = snackTime;
    }

    public String getSnackPhoto() {
        return snackPhoto;
    }

    public void setSnackPhoto(String snackPhoto) {
        this.snackPhoto = snackPhoto;
    }
}
