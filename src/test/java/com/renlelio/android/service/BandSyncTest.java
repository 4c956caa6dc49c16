/*
 * Stores a day of band data locally and checks that it reaches the rule's server over the
 * WebSocket (SyncTask), TCP (DataSyncClient) and HTTP (BandDataSyncService). The server's
 * sync.bandRows holds every uploaded row, and rows() counts local TB_BAND_DATA rows. A row with
 * SYNC_KEY 0 has not been uploaded yet. Calling phone() a second time empties the local database
 * but keeps the server, so the second call stands for another phone that downloads what the first
 * uploaded.
 */
package com.renlelio.android.service;

import android.database.Cursor;

import com.calrovia.lssleepanalyze_ndk.LSSleepStatus;
import com.calrovia.lssleepanalyze_ndk.LSSleepStatusData;
import com.google.gson.JsonObject;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.ServerRule;
import com.renlelio.android.band.SleepInfo;
import com.renlelio.android.bandjar.ActivityInfo;
import com.renlelio.android.bandjar.HeartRateInfo;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.json.DataSyncCallback;
import com.renlelio.android.setting.user.UserType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A band day syncs with the server: over the WebSocket (SyncTask), over TCP (DataSyncClient) and over HTTP (BandDataSyncService). */
@RunWith(RobolectricTestRunner.class)
public class BandSyncTest {
    private static final String EMAIL = ScreensTestLogin.EMAIL;

    @Rule
    public final ServerRule mServer = new ServerRule();

    private static RenleLio phone() throws Exception {
        // Deleting the database before login gives an empty local store, while mServer keeps every
        // row uploaded earlier in the test.
        RuntimeEnvironment.getApplication().deleteDatabase("RenleLio2.db");
        return ScreensTestLogin.login(UserType.ONLINE);
    }

    private static ActivityInfo steps(String time, int step) {
        ActivityInfo a = new ActivityInfo();
        a.setUtc(time);
        a.setStep(step);
        // Calories are one per 25 steps and distance is 0.7 m per step, truncated to a short: 1200
        // steps give 48 calories and 840 m.
        a.setCalories(step / 25f);
        a.setDistance((short) (step * 0.7));
        return a;
    }

    private static HeartRateInfo heart(String time, int bpm) {
        HeartRateInfo h = new HeartRateInfo();
        h.setUtc(time);
        h.setHeartRate(bpm);
        return h;
    }

    private static LSSleepStatusData stretch(long start, long end, LSSleepStatus status) {
        LSSleepStatusData s = new LSSleepStatusData();
        s.startTime = start;
        s.endTime = end;
        // The times are in seconds and duration is in minutes, so a three-hour stretch of 10800 s
        // gives 180.
        s.duration = (int) ((end - start) / 60);
        s.status = status;
        return s;
    }

    /** Nights ending at 07:00 of the given days, each in a deep and a light stretch. */
    private static List<SleepInfo> nights(String... days) {
        List<SleepInfo> nights = new ArrayList<>();
        for (String day : days) {
            // Sleep starts eight hours before the 07:00 get-up, at 23:00 the day before. The
            // 3-hour deep stretch and the 5-hour light stretch match the 180 and 300 minutes set
            // below.
            long getup = CommonUtils.convertTimeMillis(day + " 07:00:00") / 1000, sleep = getup - 8 * 3600;
            SleepInfo night = new SleepInfo();
            night.setSleepTimeUtc(sleep);
            night.setGetupTimeUtc(getup);
            night.setDeepSleepTime(180);
            night.setLightSleepTime(300);
            night.setStatusDataList(Arrays.asList(stretch(sleep, sleep + 3 * 3600, LSSleepStatus.LSSleepStatusDeep),
                    stretch(sleep + 3 * 3600, getup, LSSleepStatus.LSSleepStatusLight)));
            nights.add(night);
        }
        return nights;
    }

    /** A band day as the band services store it: two hours of steps, two heart readings and the night before. */
    private static void bandDay(RenleLio app) {
        // Two step records, two heart readings and one night make the five rows that the upload
        // tests expect on the server.
        DBHelper.useBandData(app).insertActivityList(1, 1, Arrays.asList(steps("2024-05-02 09:00:00", 1200),
                steps("2024-05-02 12:00:00", 3400)), EMAIL);
        DBHelper.useBandData(app).insertHeartRateList(1, Arrays.asList(heart("2024-05-02 09:10:00", 72),
                heart("2024-05-02 12:20:00", 131)), EMAIL);
        DBHelper.useBandData(app).insertSleepData(1, nights("2024-05-02"), EMAIL);
    }

    private static int rows(RenleLio app, String where) {
        // The where clause is pasted into the SQL as it is, and only the email is bound as a
        // parameter.
        Cursor c = DBHelper.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT DATA_KEY FROM TB_BAND_DATA WHERE EMAIL = ? AND " + where, new String[]{EMAIL});
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The TCP band sync as the band history list's SyncThread runs it; its result. */
    private static boolean tcpSync(RenleLio app) throws Exception {
        // The result stays null until the callback fires, and that is what the test thread polls
        // for.
        final AtomicReference<Boolean> result = new AtomicReference<>();
        final DataSyncClient client = DataSyncClient.newInstance();
        // client.run() is called on its own thread, while the test thread waits in
        // ServerRule.await.
        new Thread(() -> {
            client.setCloseEnable(true);
            client.setContext(app, EMAIL, 1, new DataSyncCallback() {
                @Override
                public void onResult(boolean success) {
                    result.set(success);
                    client.setProcess(false);
                }
            });
            client.run();
        }).start();
        ServerRule.await(() -> result.get() != null);
        return result.get();
    }

    private static boolean httpSync(RenleLio app) throws Exception {
        final AtomicReference<Boolean> result = new AtomicReference<>();
        BandDataSyncService.getInstance().start(app, EMAIL, new DataSyncCallback() {
            @Override
            public void onResult(boolean success) {
                result.set(success);
            }
        });
        ServerRule.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void bandDayUploadsOverTheWebSocket() throws Exception {
        RenleLio app = phone();
        bandDay(app);
        // SyncTask runs directly on the test thread. Completion is read from the STATISTICS
        // preference turning true.
        new SyncTask(false, "BandService", app, EMAIL).run();
        ServerRule.await(() -> Preferences.getBoolean(app, "STATISTICS"));
        assertEquals(5, mServer.server.sync.bandRows.size());
        // After the upload no local row is left with SYNC_KEY 0, so every row has been marked as
        // synced.
        assertEquals(0, rows(app, "SYNC_KEY = 0"));
        JsonObject night = mServer.server.sync.bandRows.get(4);
        // The night's collectTime is its get-up time, and its sleepDataList holds the deep and the
        // light stretch.
        assertEquals("2024-05-02 07:00:00", night.get("collectTime").getAsString());
        assertEquals(2, night.getAsJsonArray("sleepDataList").size());
    }

    @Test
    public void bandDayUploadsOverTcp() throws Exception {
        RenleLio app = phone();
        bandDay(app);
        assertTrue(tcpSync(app));
        assertEquals(5, mServer.server.sync.bandRows.size());
        assertEquals(0, rows(app, "SYNC_KEY = 0"));
        // The second uploaded row carries the 131 bpm reading taken at 12:20.
        assertEquals(131, mServer.server.sync.bandRows.get(1).get("heartrate").getAsInt());
    }

    @Test
    public void tcpSyncRefillsAServerThatLostTheBandDays() throws Exception {
        RenleLio app = phone();
        bandDay(app);
        assertTrue(tcpSync(app));
        // The server loses its rows while the phone keeps its own rows marked as synced. The test
        // expects the next TCP sync to upload all five again.
        mServer.server.sync.bandRows.clear();
        assertTrue(tcpSync(app));
        assertEquals(5, mServer.server.sync.bandRows.size());
    }

    @Test
    public void bandDaysComeDownOverHttpOnAnotherPhone() throws Exception {
        RenleLio app = phone();
        bandDay(app);
        assertTrue(httpSync(app));
        assertEquals(5, mServer.server.sync.bandRows.size());
        RenleLio second = phone();
        assertTrue(httpSync(second));
        // The second phone starts empty, and all five rows it downloads carry a non-zero SYNC_KEY.
        assertEquals(5, rows(second, "SYNC_KEY > 0"));
    }

    @Test
    public void mainWebSocketSyncPagesThroughManyNights() throws Exception {
        RenleLio app = phone();
        String[] days = new String[101];
        // Each day is 86400000 ms after the last, counted from noon on the first day, so 101
        // consecutive dates are produced.
        for (int i = 0; i < days.length; i++) days[i] = CommonUtils.convertDateStr(CommonUtils.convertTimeMillis("2024-01-01 12:00:00") + i * 86400000L);
        DBHelper.useBandData(app).insertSleepData(1, nights(days), EMAIL);
        assertTrue(tcpSync(app));
        RenleLio second = phone();
        final AtomicReference<Boolean> result = new AtomicReference<>();
        BandSyncSocketAdapter main = BandSyncSocketAdapter.getInstance();
        main.setContext(second, RenleLio.SYNC_WEB_URL, EMAIL, BandSyncSocketAdapter.SYNC_MAIN, new DataSyncCallback() {
            @Override
            public void onResult(boolean success) {
                result.set(success);
            }
        });
        // The main WebSocket sync runs on the test thread, and the second phone must end up with
        // one DATA_TYPE 2 row for each of the 101 nights.
        main.run();
        ServerRule.await(() -> result.get() != null);
        assertTrue(result.get());
        assertEquals(101, rows(second, "DATA_TYPE = 2"));
    }
}
