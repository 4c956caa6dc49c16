/*
 * Drives HistoryActivity as the app opens it from main-screen menus, for weight, rope and step
 * records. It checks the chart and the list, and that a memo and a delete made in the list both
 * reach ServerRule's fake server. Records are inserted straight into TB_DATA and back-dated by
 * storedEarlier. memoThenDelete edits through the list's dialogs, while syncing reads
 * DataSyncService's private mIsProcessing flag and synced polls the server's scale rows. The waits
 * matter because a sync started while another runs is turned away, and the sync tells changes
 * apart only to the second.
 */
package com.renlelio.android.history;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovia.ble.weight.StandInScale;
import com.github.mikephil.charting.charts.Chart;
import com.google.gson.JsonObject;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.ServerRule;
import com.renlelio.android.band.BandItemActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.BleManager;
import com.renlelio.android.service.DataSyncService;
import com.renlelio.android.setting.user.UserType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The history from the main menu: its chart and its list, where a memo is written and a record deleted, both synced. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    @Rule
    public final ServerRule mServer = new ServerRule();

    /**
     * Ten rounds of 20 ms real sleep and 100 ms of looper time give background threads about 200
     * ms to post, and give delayed main-thread work one virtual second.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The main screen on the given menu item, then its history menu; the history after its first half second. */
    private static HistoryActivity openHistory(int menu) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selects the menu item first and idles, so the history menu then opens the history for
        // that item.
        main.findViewById(menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.llMenuHistory).performClick();
        // Built from the intent the main screen started, so the history carries whatever extras
        // that menu chose.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return history;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Writes a memo on the list's first record, waits for its sync to bring it to the server, then deletes the record. */
    private void memoThenDelete(ExpandableListView list, int comment, int delete, String memo) throws Exception {
        // each starts a sync, which a sync still running (the main screen's first) turns away
        ServerRule.await(() -> !syncing());
        // The row is fetched from the adapter again each time, because the list may have changed
        // since the last fetch.
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(comment).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(memo);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A server row carrying the memo shows that the memo's sync arrived.
        synced(r -> r.has("comment") && r.get("comment").getAsString().equals(memo));
        // and the delete comes in a later second than the memo, as the sync tells changes apart
        String memoTime = CommonUtils.convertDateTimeStr(System.currentTimeMillis());
        ServerRule.await(() -> !syncing() && !memoTime.equals(CommonUtils.convertDateTimeStr(System.currentTimeMillis())));
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives the delete and the sync it starts time to run before the caller asserts.
        idle();
    }

    /** The rows were last changed well before the memo. */
    private static void storedEarlier(RenleLio app) {
        // Has no WHERE, so it back-dates every row of TB_DATA, of both accounts.
        DBHelper.getInstance(app).getWritableDatabase().execSQL("UPDATE TB_DATA SET UPD_DATE = '2024-03-01 08:00:00'");
    }

    private static boolean syncing() {
        try {
            // Looked up by name on each call; a missing field fails the test with an
            // AssertionError instead of reading as not syncing.
            Field processing = DataSyncService.class.getDeclaredField("mIsProcessing");
            processing.setAccessible(true);
            return processing.getBoolean(DataSyncService.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The server's copy of the row that a sync has brought there in the given state. */
    private JsonObject synced(Predicate<JsonObject> row) throws Exception {
        // A one-element array lets the polling lambda hand back the matching row.
        JsonObject[] found = new JsonObject[1];
        ServerRule.await(() -> {
            synchronized (mServer.server.sync) {
                // Searched under the sync object's lock; the first row passing the predicate wins.
                mServer.server.sync.scaleRows.stream().filter(row).findFirst().ifPresent(r -> found[0] = r);
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void weightHistoryChartListMemoAndDelete() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.ONLINE);
        // One minute in the past, so the record lies within the last 24 hours and on today's date.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000));
        MeasureInfo today = new MeasureInfo();
        today.setWeight(72.5f);
        today.setDate(now);
        today.setComment("mine");
        DBHelper.useData(app).insertManualWeight(ScreensTestLogin.EMAIL, today, 1.75f);
        MeasureInfo othersToday = new MeasureInfo();
        othersToday.setWeight(58f);
        othersToday.setDate(now);
        othersToday.setComment("theirs");
        // The same timestamp under another account, which the chart's memos must not show.
        DBHelper.useData(app).insertManualWeight("other@example.com", othersToday, 1.6f);
        MeasureInfo before = new MeasureInfo();
        before.setWeight(71f);
        before.setDate("2024-03-01 08:00:00");
        DBHelper.useData(app).insertManualWeight(ScreensTestLogin.EMAIL, before, 1.75f);
        storedEarlier(app);

        HistoryActivity history = openHistory(R.id.llMenuDashboard);
        // the weight chart of the last 24 hours holds today's measurement
        Chart<?> chart = history.findViewById(R.id.chart);
        // Only this account's reading of the last minute counts; the back-dated one and the other
        // account's do not.
        assertEquals(1, chart.getData().getYValCount());
        // in the month, today's point shows the user's memos of the day, not another account's
        history.findViewById(R.id.btnMonth).performClick();
        idle();
        // Highlighting the first point of the first data set at its own x index is what fills
        // llMemoList with that day's memos.
        chart.highlightValue(chart.getData().getDataSets().get(0).getYVals().get(0).getXIndex(), 0);
        LinearLayout memos = history.findViewById(R.id.llMemoList);
        assertEquals(1, memos.getChildCount());
        assertEquals("mine", ((TextView) memos.getChildAt(0)).getText().toString());

        history.findViewById(R.id.btnChange).performClick();
        idle();
        ExpandableListView list = history.findViewById(R.id.listHistory);
        // There are two groups for this account, today and 2024-03-01; the other account's record
        // is not listed.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("72.5kg", text(list.getExpandableListAdapter().getChildView(0, 0, true, null, list), R.id.textWeight));

        memoThenDelete(list, R.id.textComment, R.id.btnDelete, "after a run");
        // Found by its measure time, the deleted row still carries the memo, so the delete's sync
        // sent the row's latest state.
        JsonObject deleted = synced(r -> r.get("measureTime").getAsString().equals(now) && r.get("delYn").getAsInt() == 1);
        assertEquals("after a run", deleted.get("comment").getAsString());
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // The older 71 kg record is now the first group, formatted to one decimal place.
        assertEquals("71.0kg", text(list.getExpandableListAdapter().getChildView(0, 0, true, null, list), R.id.textWeight));
        // now.substring(0, 10) is the yyyy-MM-dd part; no local row of today may remain for this
        // account.
        assertEquals(0, DBHelper.useData(app).selectHistoryMeasure(now.substring(0, 10), ScreensTestLogin.EMAIL).getCount());
    }

    @Test
    public void ropeHistoryFromTheRopeScreen() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.ONLINE);
        DBHelper.useData(app).insertMeasureRope(3725.8, 4000, 400, "", ScreensTestLogin.EMAIL);
        DBHelper.useData(app).insertMeasureRope(95.4, 180, 21, "", ScreensTestLogin.EMAIL);
        // Moves the 4000-jump session to 2024-03-01 and leaves the 180-jump one on today.
        DBHelper.getInstance(app).getWritableDatabase().execSQL("UPDATE TB_DATA SET MEASURE_DATE = '2024-03-01 08:00:00' WHERE ROPE_CNT = 4000");
        storedEarlier(app);

        HistoryActivity history = openHistory(R.id.llMenuRope);
        // rope sessions are not entered by hand
        assertEquals(View.GONE, history.findViewById(R.id.btnAdd).getVisibility());
        // Only today's 180-jump session is in the chart.
        assertEquals(1, ((Chart<?>) history.findViewById(R.id.ropeChart)).getData().getYValCount());

        history.findViewById(R.id.btnChange).performClick();
        idle();
        ExpandableListView list = history.findViewById(R.id.listRopeHistory);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Group 1 holds the older session, so the list runs newest first; 3725.8 seconds is 3600 +
        // 120 + 5.8, shown as 01:02:05.
        View old = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        assertEquals("4000회(01:02:05)", text(old, R.id.textRope));
        assertEquals("400kcal", text(old, R.id.textRopeKcal));

        memoThenDelete(list, R.id.textRopeComment, R.id.btnRopeDelete, "jumped");
        // Group 0 was today's 180-jump session, so that is the row the memo and the delete
        // reached.
        JsonObject deleted = synced(r -> r.get("ropeCnt").getAsInt() == 180 && r.get("delYn").getAsInt() == 1);
        assertEquals("jumped", deleted.get("comment").getAsString());
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void scaleReadingSyncsWhileTheStepHistoryIsOpen() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.ONLINE);
        StandInScale scale = ScreensTestLogin.pairA3Scale(app);
        scale.switchOn();
        try {
            // the step history as the band screens open it: band menu, the day's activity, its step page
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.llMenuBand).performClick();
            idle();
            main.findViewById(R.id.bandActivityLayout).performClick();
            BandItemActivity item = Robolectric.buildActivity(BandItemActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            idle();
            // The tag follows the pager adapter's android:switcher:pagerId:position form, here the
            // step page.
            item.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + BandItemActivity.TYPE_STEP)
                    .getView().findViewById(R.id.rlStepInfo).performClick();
            HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, shadowOf(item).getNextStartedActivity()).setup().get();
            idle();

            // the user steps on the scale; the reading's sync ends while the step history is shown
            assertEquals(1, scale.measure(1, 72.5, 21.5f, 38f, 52f, 3.1f, 1580f, 85));
            // Waits until the reading is on the server and the sync is over, then idles so
            // anything posted at the sync's end has run.
            ServerRule.await(() -> !mServer.server.sync.scaleRows.isEmpty() && !syncing());
            idle();
            // The step history must still be open after that sync ended.
            assertFalse(history.isFinishing());
        } finally {
            BleManager.get().getManager().stopDataReceiveService();
            scale.switchOff();
        }
    }
}
