/*
 * Calls RestartService.onReceive directly with an intent whose action names one restart alarm and
 * whose "address" extra holds a band address. It then takes the next service start recorded by the
 * Robolectric application. Each listed action must start BandService or ZivaBandService with the
 * address passed through under BandService.EXTRA_ADDRESS. An unrelated action must start nothing.
 */
package com.renlelio.android.service;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The band services' restart alarms start the matching service again with the band's address. */
@RunWith(RobolectricTestRunner.class)
public class RestartServiceTest {

    /**
     * Returns the service start the receiver caused, or null when it started none, as the
     * boot-completed case expects.
     */
    private Intent restart(String action) {
        Application app = RuntimeEnvironment.getApplication();
        new RestartService().onReceive(app, new Intent(action).putExtra("address", "AA:BB:CC:DD:EE:FF"));
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void eachAlarmRestartsItsOwnService() {
        // Each row holds an action and the service class it must start. Two actions lead to
        // BandService and two to ZivaBandService.
        String[][] cases = {
                {"ACTION.RESTART.PersistentService", BandService.class.getName()},
                {"ACTION.RESTART.PersistentService.ONE", BandService.class.getName()},
                {"ACTION.RESTART.ZIVA.SERVICE.KILLED", ZivaBandService.class.getName()},
                {"ACTION.RESTART.ZIVA.MANUAL.CLOSE", ZivaBandService.class.getName()}};
        for (String[] c : cases) {
            Intent started = restart(c[0]);
            // The action is the assertion message, so a failure names the case that broke.
            assertEquals(c[0], c[1], started.getComponent().getClassName());
            // The extra is written as "address" and read back through the EXTRA_ADDRESS constant,
            // so both must name the same key.
            assertEquals("AA:BB:CC:DD:EE:FF", started.getStringExtra(BandService.EXTRA_ADDRESS));
        }
    }

    @Test
    public void anotherActionStartsNothing() {
        // A system action such as boot completed is not one of the restart actions.
        assertNull(restart(Intent.ACTION_BOOT_COMPLETED));
    }
}
