/*
 * Runs the history charts with the default time zone shifted so that the local hour is 5, then
 * checks that a single stored measurement is drawn. The set-up picks a whole-hour GMT offset, logs
 * in and builds the timestamp for yesterday at noon. Each test stores one reading through DBHelper
 * and calls pointsShown. That helper opens HistoryActivity for one measure type, drains the held
 * AsyncTask work and the main looper, and counts the chart's y-values. The old default zone is put
 * back after each test.
 */
package com.renlelio.android.history;

import android.content.Intent;
import android.os.Looper;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.bandjar.HeartRateInfo;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.user.UserType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Before 10:00 the history charts' Today window (the last 24 hours) still shows yesterday's measurements; the band chart's left arrow shows the whole of yesterday. */
@RunWith(RobolectricTestRunner.class)
public class TodayWindowTest {
    /**
     * The zone in force before the test, kept so that restoreZone can put it back and later tests
     * in the same JVM don't run at 05:00.
     */
    private TimeZone mZone;
    private RenleLio mApp;
    /** Yesterday 12:00 local time, inside the window that runs from yesterday 05:00. */
    private String mYesterdayNoon;

    @Before
    public void fiveInTheMorning() throws Exception {
        mZone = TimeZone.getDefault();
        // The offset that turns the current UTC hour into 5. For example, at UTC 22 it is
        // floorMod(5 - 22, 24) = 7, and 22 + 7 = 29, which is 5 the next day. At UTC 3 it is 2.
        int offset = Math.floorMod(5 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24);
        // Offsets 15 to 23 are taken as the same hour minus 24, so the result stays within
        // -9..+14. For example, 20 becomes -4 and formats as "GMT-04:00", while 7 formats as
        // "GMT+07:00". Only the hour moves, so the local time is 05 with the current UTC minutes.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
        // The login comes after the zone change, so the app starts with a local time of 05:xx.
        mApp = ScreensTestLogin.login(UserType.NORMAL);
        // The Calendar is built in the new default zone. It goes back one day and sets the hour to
        // 12, keeping the current minutes and seconds, so the timestamp is 12:mm:ss yesterday.
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DATE, -1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        mYesterdayNoon = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(noon.getTime());
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    /**
     * Returns how many y-values the chart with this id holds after the screen has loaded and the
     * given buttons have been pressed in order. If the chart has no data, it returns 0.
     */
    private int pointsShown(int measureType, int chartId, int... buttonsPressed) {
        // AsyncTask work goes to a paused executor and waits there until runAll. Without this, the
        // count could be taken before the data has loaded.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, new Intent().putExtra("measure_type", measureType)).setup().get();
        for (int button : buttonsPressed) {
            // Before each press, held tasks and the main looper are drained, so the click acts on
            // a screen that has finished loading.
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            history.findViewById(button).performClick();
        }
        executor.runAll();
        // idleFor also runs tasks posted with a delay of up to one second, which idle alone would
        // leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ChartData<?> data = ((Chart<?>) history.findViewById(chartId)).getData();
        return data == null ? 0 : data.getYValCount();
    }

    @Test
    public void weightChart() {
        MeasureInfo weight = new MeasureInfo();
        weight.setWeight(70f);
        weight.setDate(mYesterdayNoon);
        DBHelper.useData(mApp).insertManualWeight(ScreensTestLogin.EMAIL, weight, 1.75f);
        // Now is 05:xx today, so the last 24 hours start at 05:xx yesterday, and 12:mm yesterday
        // falls inside them.
        assertEquals(1, pointsShown(ChartFragment.WEIGHT, R.id.chart));
    }

    @Test
    public void bandHeartRateChart() {
        HeartRateInfo heart = new HeartRateInfo();
        heart.setUtc(mYesterdayNoon);
        heart.setHeartRate(90);
        DBHelper.useBandData(mApp).insertHeartRateList(1, Arrays.asList(heart), ScreensTestLogin.EMAIL);
        DBHelper.useBandHeartHr(mApp).insertOrUpdateHeartHr(ScreensTestLogin.EMAIL);
        assertEquals(1, pointsShown(BandChartFragment.HEARTRATE, R.id.bandChart));
    }

    /** Yesterday 02:00 is outside the last 24 hours, but it is on the day the left arrow goes back to. */
    @Test
    public void bandHeartRateChartOfThePreviousDay() {
        HeartRateInfo heart = new HeartRateInfo();
        // substring(0, 11) keeps "yyyy-MM-dd " with its trailing space, so the reading is dated
        // 02:00:00 yesterday, about three hours before the window starts.
        heart.setUtc(mYesterdayNoon.substring(0, 11) + "02:00:00");
        heart.setHeartRate(90);
        DBHelper.useBandData(mApp).insertHeartRateList(1, Arrays.asList(heart), ScreensTestLogin.EMAIL);
        DBHelper.useBandHeartHr(mApp).insertOrUpdateHeartHr(ScreensTestLogin.EMAIL);
        // One press of the left arrow comes before the points are counted.
        assertEquals(1, pointsShown(BandChartFragment.HEARTRATE, R.id.bandChart, R.id.btnBandCalLeft));
    }

    @Test
    public void ropeChart() {
        DBHelper.useData(mApp).insertMeasureRope(60, 120, 15, "", ScreensTestLogin.EMAIL);
        // The UPDATE has no WHERE clause, so it re-dates every TB_DATA row, including the rope row
        // just inserted, to yesterday at noon.
        DBHelper.getInstance(mApp).getWritableDatabase().execSQL("UPDATE TB_DATA SET MEASURE_DATE = ?", new Object[]{mYesterdayNoon});
        assertEquals(1, pointsShown(RopeChartFragment.JUMP_ROPE, R.id.ropeChart));
    }
}
