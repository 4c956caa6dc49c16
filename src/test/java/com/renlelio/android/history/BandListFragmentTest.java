/*
 * Checks that band days reach the band history's list view, and that deleting one there carries
 * through sync. Days are written straight into the band tables by bandDay, or for a guest are
 * received by the band service from a simulated band. bandList then opens HistoryActivity, loads
 * its chart, switches to the list and returns it. ServerRule supplies a fake server whose band
 * rows serverRows counts, and delete waits both on that count and on DataSyncClient finishing, so
 * each delete's sync is over before the next step.
 */
package com.renlelio.android.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calrovia.ble.StandInBand;
import com.calrovia.ble.bean.PedometerData;
import com.google.gson.JsonObject;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.ServerRule;
import com.renlelio.android.bandjar.ActivityInfo;
import com.renlelio.android.bandjar.HeartRateInfo;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.DataSyncClient;
import com.renlelio.android.service.ZivaBandService;
import com.renlelio.android.setting.user.UserType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The band history, switched from chart to list, shows a stored band day, and a guest's; a day deleted there is deleted on the server too. */
@RunWith(RobolectricTestRunner.class)
public class BandListFragmentTest {
    @Rule
    public final ServerRule mServer = new ServerRule();

    /**
     * Takes the reading time as text in the same date-and-time form that bandDay builds.
     */
    private static HeartRateInfo heart(String utc, int rate) {
        HeartRateInfo info = new HeartRateInfo();
        info.setUtc(utc);
        info.setHeartRate(rate);
        return info;
    }

    /** A band day as the band services store it: the day's steps and its heart readings. */
    private static void bandDay(RenleLio app, String date, int steps, int... hearts) {
        // Stores one activity row plus one row per heart reading, so a day with three readings
        // gives four band rows on the server, as the delete test relies on.
        ActivityInfo day = new ActivityInfo();
        day.setUtc(date + " 00:00:00");
        day.setStep(steps);
        // Calories and distance are fixed; storedBandDayIsListed sees the 5600 divided by 1000 as
        // 5.60km.
        day.setCalories(312);
        day.setDistance((short) 5600);
        DBHelper.useBandData(app).insertActivityList(1, 0, new ArrayList<ActivityInfo>(Arrays.asList(day)), ScreensTestLogin.EMAIL);
        List<HeartRateInfo> rates = new ArrayList<>();
        // Reading i is stamped at hour 1i, so readings fall at 10:00, 11:00, 12:00 and so on
        // within the day.
        for (int i = 0; i < hearts.length; i++) rates.add(heart(date + " 1" + i + ":00:00", hearts[i]));
        DBHelper.useBandData(app).insertHeartRateList(1, rates, ScreensTestLogin.EMAIL);
    }

    /** Opens the band history and switches it to the list. */
    private static ExpandableListView bandList() {
        // AsyncTasks queue on this executor until runAll, so each load runs at a point the test
        // chooses rather than on a background thread.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, new Intent().putExtra("measure_type", 13)).setup().get();
        // The chart comes first and loads; the mode button answers once the first half second has passed.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        history.findViewById(R.id.btnChange).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the list load that the mode switch queued, then lets its results post to the main
        // thread.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (ExpandableListView) history.findViewById(R.id.listHistory);
    }

    @Test
    public void storedBandDayIsListed() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        // The row should show 90 and 70, the maximum and minimum of the two readings.
        bandDay(app, "2019-03-05", 8123, 70, 90);

        ExpandableListView list = bandList();
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // Renders group 0's first child straight from the adapter, with no convert view.
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("8123" + app.getString(R.string.one_step), ((TextView) row.findViewById(R.id.textStep)).getText().toString());
        assertEquals("5.60km", ((TextView) row.findViewById(R.id.textDistance)).getText().toString());
        assertEquals("90" + app.getString(R.string.count), ((TextView) row.findViewById(R.id.textMaxHeart)).getText().toString());
        assertEquals("70" + app.getString(R.string.count), ((TextView) row.findViewById(R.id.textMinHeart)).getText().toString());
        assertEquals("2019-03-05", ((TextView) row.findViewById(R.id.textBandTime)).getText().toString());
    }

    @Test
    public void guestsBandDayIsListed() throws Exception {
        RenleLio app = ScreensTestLogin.guest();
        String mac = "C4:7C:8D:00:00:30";
        Preferences.setValue(app, "ADDRESS", mac);
        StandInBand band = new StandInBand(mac, "SE_HR2");
        band.switchOn();
        ServiceController<ZivaBandService> service = Robolectric.buildService(ZivaBandService.class).create();
        try {
            // Waits, with a limit of 3000, for the band's page sequence before any data is sent.
            ScreensTestLogin.waitForPageSequence(band, 3000);
            // 2019-03-05 at noon: the day's steps and two heart rates
            long noon = new GregorianCalendar(2019, Calendar.MARCH, 5, 12, 0).getTimeInMillis() / 1000;
            // The timestamp is in seconds, the local-time noon divided by 1000; 6480 is the step
            // count the list row later shows.
            band.sendActivity(false, new PedometerData(noon, 6480, 250.0, 4300, 10.0, 50, 2, 0));
            band.sendHeartRates(noon, 60, 72, 95);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Destroying the service and switching the band off in finally keeps them from
            // outliving a failed wait.
            service.destroy();
            band.switchOff();
        }
        ExpandableListView list = bandList();
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("6480" + app.getString(R.string.one_step), ((TextView) row.findViewById(R.id.textStep)).getText().toString());
        assertEquals("2019-03-05", ((TextView) row.findViewById(R.id.textBandTime)).getText().toString());
    }

    /** Deletes the listed day there and waits until the sync it starts has left that many of the day's rows deleted on the server. */
    private void delete(String date, int rows) throws Exception {
        ExpandableListView list = bandList();
        // Clicks delete on each group whose date matches; only the latest dialog shown is then
        // confirmed.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            View row = list.getExpandableListAdapter().getChildView(g, 0, true, null, list);
            if (date.equals(((TextView) row.findViewById(R.id.textBandTime)).getText().toString())) {
                row.findViewById(R.id.btnBandDelete).performClick();
            }
        }
        // Answering the confirmation is what deletes the day and starts the sync.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the fake server until exactly that many of the day's rows are marked deleted, then
        // until the client's sync is over, so a following delete isn't started while a sync still
        // runs.
        ServerRule.await(() -> serverRows(date, true) == rows);
        ServerRule.await(() -> !DataSyncClient.getInstance().isProcess());
    }

    /** The server's band rows of that day, deleted (delYn 1) or not. */
    private int serverRows(String date, boolean deleted) {
        // Walks bandRows under the sync object's monitor, so the count isn't taken while another
        // holder of that lock changes the list.
        synchronized (mServer.server.sync) {
            int n = 0;
            for (JsonObject r : mServer.server.sync.bandRows) {
                // A row counts when its collectTime starts with the date and its delYn is 1
                // exactly when deleted is true; a delYn of 0 or any other value counts as not
                // deleted.
                if (r.get("collectTime").getAsString().startsWith(date) && (r.get("delYn").getAsInt() == 1) == deleted) n++;
            }
            return n;
        }
    }

    @Test
    public void syncedDayDeletedInTheListIsDeletedOnTheServerAndStaysDeleted() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.ONLINE);
        // The 15th has one day row and three readings, which makes 4 rows; the 16th has one and
        // four, which makes 5.
        bandDay(app, "2024-12-15", 8120, 62, 70, 88);
        bandDay(app, "2024-12-16", 4321, 60, 66, 71, 93);
        // the first delete's sync brings every row to the server, 12-15's deleted
        delete("2024-12-15", 4);
        // The other day went up in the same sync and is untouched.
        assertEquals(5, serverRows("2024-12-16", false));

        // the sync compares change dates to the second, and a user's next delete comes later than that
        Thread.sleep(1000);
        // The second delete must mark all five of the 16th's rows deleted on the server.
        delete("2024-12-16", 5);
        // STRFTIME keeps only the date part of COLLECT_DATE, so every reading of the day matches
        // whatever its time.
        Cursor kept = DBHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT DEL_YN FROM TB_BAND_DATA WHERE EMAIL = ?"
                + " AND STRFTIME('%Y-%m-%d', COLLECT_DATE) = '2024-12-16' AND DEL_YN = 0", new String[]{ScreensTestLogin.EMAIL});
        assertEquals(0, kept.getCount());
        kept.close();

        // the band's next sync sums the days up again, and the deleted readings stay out of it
        DBHelper.useBandHeartDay(app).insertOrUpdateHeartDay(ScreensTestLogin.EMAIL);
        // A row with MAX_HEART_RATE above 0 for the 16th would mean the recomputed daily summary
        // still counted the deleted readings.
        Cursor day = DBHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT MAX_HEART_RATE FROM TB_BAND_HEART_DAY"
                + " WHERE EMAIL = ? AND COLLECT_TIME_DAY = '2024-12-16' AND MAX_HEART_RATE > 0", new String[]{ScreensTestLogin.EMAIL});
        assertEquals(0, day.getCount());
        day.close();
    }
}
