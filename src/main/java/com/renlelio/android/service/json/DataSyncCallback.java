/*
 * Single-method callback that reports the outcome of an operation as one boolean.
 */
package com.renlelio.android.service.json;

public interface DataSyncCallback {
	public void onResult(boolean result);
}
