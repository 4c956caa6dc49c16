/*
 * Result codes and a single callback that reports one of these codes together with a message.
 */
package com.renlelio.android.service;

public interface IDriveCallback {
    int SUCCESS             = 0;
    int CONNECTED           = 1;
    int CONNECTION_RESOLUTION  = 2;
    int CONNECTION_SUSPEND  = 3;
    int CONNECTION_FAILED   = 4;
    int RESOLUTION_AFTER_BACKUP   = 5;
    int RESOLUTION_AFTER_RESTORE   = 6;
    int ERROR               = 9;
    void onResult(int result, String resultMsg);
}
