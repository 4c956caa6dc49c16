/*
 * Declares one callback, updateUI, with no arguments or result.
 */
package com.renlelio.android.service;

public interface IReceiveCallback {
    void updateUI();
}
