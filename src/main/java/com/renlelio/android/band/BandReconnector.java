/*
 * Holds one of two services, chosen by the constructor, and calls its reconnect on a new thread.
 * deviceType records which service is held: "20" by default for BandService and "30" for
 * ZivaBandService.
 */
package com.renlelio.android.band;

import com.renlelio.android.component.Logger;
import com.renlelio.android.service.BandService;
import com.renlelio.android.service.ZivaBandService;

/**
 * Reconnects the band service matching the device type on its own thread.
 */
public class BandReconnector extends Thread {

    private BandService mBandService;
    private ZivaBandService mZivaBandService;
    private String deviceType = "20";

    public BandReconnector(BandService mService) {
        this.mBandService = mService;
    }

    public BandReconnector(ZivaBandService mService) {
        this.deviceType = "30";
        this.mZivaBandService = mService;
    }

    /**
     * Sleeps on the caller's thread for delay milliseconds and then starts this thread, so the
     * caller blocks meanwhile. If the sleep is interrupted, the thread never starts. A Thread can
     * be started only once, so a second call throws IllegalThreadStateException.
     */
    public void postDelayed(int delay) {
        try {
            Thread.sleep(delay);
            this.start();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the new thread and dispatches reconnect to the service matching deviceType.
     */
    public void run() {
        Logger.test("BandReconnector", "device type = " + this.deviceType);
        if(this.deviceType.equals("20")) {
            this.mBandService.reconnect();
        } else if(this.deviceType.equals("30")) {
            this.mZivaBandService.reconnect();
        }
    }
}
