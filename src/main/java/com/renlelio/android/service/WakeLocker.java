package com.renlelio.android.service;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one screen wake lock, so a popup shown while the phone sleeps turns the screen on.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock mWakeLock;

	@SuppressWarnings("deprecation")
	public static void acquire(Context context) {
		release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "renlelio:WakeLocker");
		mWakeLock.acquire();
	}

	public static void release() {
		if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
		mWakeLock = null;
	}
}
