/*
 * Base callback for band state changes and received data, with empty defaults to override.
 */
package com.renlelio.android.service;

public abstract class BandCallback {

	public void onStateChanged(int state) {}

	public void onDataReceived() {}
}
