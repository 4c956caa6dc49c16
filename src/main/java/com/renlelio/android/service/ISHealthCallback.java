/*
 * Declares one callback, onResult, that reports a boolean outcome.
 */
package com.renlelio.android.service;

public interface ISHealthCallback {
    void onResult(boolean result);
}
