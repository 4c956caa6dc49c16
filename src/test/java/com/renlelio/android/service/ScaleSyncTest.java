package com.renlelio.android.service;

import android.database.Cursor;
import android.os.Looper;

import com.calrovia.ble.weight.StandInScale;
import com.google.gson.JsonObject;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.ServerRule;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.history.MeasureInfo;
import com.renlelio.android.service.json.DataSyncCallback;
import com.renlelio.android.setting.user.UserType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scale readings sync with the server: over HTTP (DataSyncService) and over TCP (DataSyncClient). */
@RunWith(RobolectricTestRunner.class)
public class ScaleSyncTest {
    @Rule
    public final ServerRule mServer = new ServerRule();

    /** A phone with a fresh database and the online user logged in. */
    private static RenleLio phone() throws Exception {
        // Deleting the database file before login leaves TB_DATA empty, so the second phone can
        // only get the reading from the server.
        RuntimeEnvironment.getApplication().deleteDatabase("RenleLio2.db");
        return ScreensTestLogin.login(UserType.ONLINE);
    }

    private static Cursor weights(RenleLio app) {
        // Ordering by MEASURE_DATE puts the oldest reading first. Column 1 is SYNC_KEY, read with
        // getInt(1).
        return DBHelper.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT WEIGHT, SYNC_KEY FROM TB_DATA WHERE EMAIL = ? ORDER BY MEASURE_DATE", new String[]{ScreensTestLogin.EMAIL});
    }

    /** Runs DataSyncService as the app does, once the run in progress (if any) has ended; its result. */
    private static boolean sync(RenleLio app) throws Exception {
        // Stays null until the callback runs, which tells "no answer yet" apart from a false
        // result.
        final AtomicReference<Boolean> result = new AtomicReference<>();
        // start is tried again inside await until it reports that it accepted the run, so a run
        // still in progress from earlier work only delays this one.
        ServerRule.await(() -> DataSyncService.getInstance().start(app, "tester@example.com", new DataSyncCallback() {
            @Override
            public void onResult(boolean success) {
                result.set(success);
            }
        }));
        // The callback may come on another thread, so the result is polled until it is set.
        ServerRule.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void weightMeasuredOnOnePhoneComesDownOnAnother() throws Exception {
        RenleLio app = phone();
        StandInScale scale = ScreensTestLogin.pairA3Scale(app);
        BasicActivity activity = Robolectric.buildActivity(BasicActivity.class).setup().get();
        scale.switchOn();
        // BleManager gets the application and then the activity before reception starts with the
        // user's profile.
        BleManager.get().init(app);
        BleManager.get().bind(activity);
        try {
            BleManager.get().startDataReceiveAndSendProfile();
            assertEquals(1, scale.measure(1, 72.5, 21.5f, 38f, 52f, 3.1f, 1580f, 85));
            // Idling the main looper runs the work BleManager posted for the reading before
            // reception is stopped.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Stopping reception and switching the scale off in finally happens even when an
            // assertion fails, so no receiver outlives the test.
            BleManager.get().getManager().stopDataReceiveService();
            scale.switchOff();
        }
        // the reading's own sync (BleManager) uploads it and keeps the server's key; a later run agrees
        assertTrue(sync(app));
        // The first row the server recorded is this reading's upload.
        JsonObject up = mServer.server.sync.scaleRows.get(0);
        Cursor c = weights(app);
        c.moveToFirst();
        // The local SYNC_KEY equals the server's syncKey, showing the server's key was written
        // back to TB_DATA.
        assertEquals(up.get("syncKey").getAsInt(), c.getInt(1));
        c.close();
        assertEquals("tester@example.com", up.get("email").getAsString());
        assertEquals(72.5, up.get("weight").getAsDouble(), 0.001);

        // The same application logs in again on a fresh database, standing in for a second phone.
        RenleLio second = phone();
        assertTrue(sync(second));
        c = weights(second);
        // Exactly one row shows the download added the reading once and did not duplicate it.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(72.5, c.getDouble(0), 0.001);
        assertEquals(up.get("syncKey").getAsInt(), c.getInt(1));
        c.close();
    }

    @Test
    public void weightSyncsOverTcp() throws Exception {
        RenleLio app = phone();
        MeasureInfo weight = new MeasureInfo();
        weight.setWeight(68.4f);
        weight.setDate("2024-05-02 08:00:00");
        // The reading is stored directly, with a height of 1.75 m, instead of being measured.
        DBHelper.useData(app).insertManualWeight(ScreensTestLogin.EMAIL, weight, 1.75f);

        final AtomicReference<Boolean> result = new AtomicReference<>();
        final DataSyncClient client = DataSyncClient.newInstance();
        // run blocks while it talks to the server, so it gets its own thread while the test thread
        // polls for the result.
        new Thread(() -> { // as the history list's SyncThread does
            client.setCloseEnable(true);
            client.setContext(app, ScreensTestLogin.EMAIL, 0, new DataSyncCallback() {
                @Override
                public void onResult(boolean success) {
                    result.set(success);
                    // The process flag is cleared from inside the callback, after the result has
                    // been stored.
                    client.setProcess(false);
                }
            });
            client.run();
        }).start();
        ServerRule.await(() -> result.get() != null);
        assertTrue(result.get());
        assertEquals(68.4, mServer.server.sync.scaleRows.get(0).get("weight").getAsDouble(), 0.001);
        Cursor c = weights(app);
        c.moveToFirst();
        // The local row keeps the key the server gave the TCP upload, as it does for the HTTP
        // path.
        assertEquals(mServer.server.sync.scaleRows.get(0).get("syncKey").getAsInt(), c.getInt(1));
        c.close();
    }
}
