/*
 * Maps a restart broadcast to one of two service classes by its action string, then starts that
 * service with the band address taken from the "address" extra. Two actions lead to BandService
 * and two lead to ZivaBandService. Any other action returns before an intent is built.
 */
package com.renlelio.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.renlelio.android.component.Logger;

/**
 * Receives the restart alarms that BandService and ZivaBandService arm for themselves and starts
 * the service again with the band's address.
 */
public class RestartService extends BroadcastReceiver {
    private static final String TAG = "RestartService";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.test(TAG, "onReceive " + action + " address = " + intent.getStringExtra("address"));

        Class<?> service;
        // The ".ONE" action and the plain action restart the same BandService; here they differ
        // only in the action that gets logged.
        if ("ACTION.RESTART.PersistentService".equals(action) || "ACTION.RESTART.PersistentService.ONE".equals(action)) {
            service = BandService.class;
        } else if ("ACTION.RESTART.ZIVA.SERVICE.KILLED".equals(action) || "ACTION.RESTART.ZIVA.MANUAL.CLOSE".equals(action)) {
            service = ZivaBandService.class;
        } else {
            return;
        }

        Intent serviceIntent = new Intent(context, service);
        // The value read under "address" is written under BandService.EXTRA_ADDRESS for both
        // target services. An incoming intent without that extra passes null on.
        serviceIntent.putExtra(BandService.EXTRA_ADDRESS, intent.getStringExtra("address"));
        // From Android O, a service started from the background must go through
        // startForegroundService. The started service then has to call startForeground soon, or
        // the system raises an error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
