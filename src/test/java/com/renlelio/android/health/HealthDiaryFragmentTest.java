/*
 * Logs in an online user against ServerRule, stores two rated breakfasts five and sixty days back,
 * and opens the health diary from MainActivity's menu before each test. Tests drive the diary's
 * calendar by building CalendarActivity from the intent the date label started. They enter sleep,
 * water and exercise on the day page, then read back the database row, the JSON the server
 * received and the radar chart page. The five-day breakfast lies within one month and both lie
 * within three months, which the chart scores depend on.
 */
package com.renlelio.android.health;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.google.gson.JsonObject;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.ServerRule;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.user.UserType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The health diary from the main menu: a day picked in its calendar, the day's sleep, water and exercise, and the radar chart page over one and three months. */
@RunWith(RobolectricTestRunner.class)
public class HealthDiaryFragmentTest {
    /**
     * Provides the server the diary entries are sent to; its api.diaries list collects each entry
     * received.
     */
    @Rule
    public final ServerRule mServer = new ServerRule();

    private RenleLio mApp;
    private HealthDiaryFragment mDiary;

    /**
     * Gives the date that many days before today as yyyy-MM-dd, e.g. 0 gives today; tapDay relies
     * on this form for its month prefix and day digits.
     */
    private static String daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    /** A breakfast rated as HealthDiaryMealActivity saves it: carbohydrate, sugar, protein and vegetables, and fat when fatToo. */
    private void breakfast(String date, boolean fatToo) {
        ContentValues meal = new ContentValues();
        meal.put("MEAL_EXAM_DATE", date);
        meal.put("MEAL_EXAM_TYPE", 0);
        meal.put("MEAL_EXAM_TIME", "08:00");
        // Each of these four nutrients is marked 1 and FAT only when fatToo is set, so a meal
        // rates four or five of the five.
        for (String nutrient : new String[]{"CARBOHYDRATE", "SUGAR", "PROTEIN", "VEGETABLES"}) meal.put(nutrient, 1);
        meal.put("FAT", fatToo ? 1 : 0);
        meal.put("EMAIL", ScreensTestLogin.EMAIL);
        DBHelper.useMealExam(mApp).insertMealExam(meal);
    }

    @Before
    public void diaryOpen() throws Exception {
        mApp = ScreensTestLogin.login(UserType.ONLINE);
        // The five-day breakfast also gives that day the marked background that tapDay asserts.
        breakfast(daysAgo(5), false);
        breakfast(daysAgo(60), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the diary through the menu click creates it inside MainActivity;
        // getmHealthFragment reads it once the looper has been idled.
        main.findViewById(R.id.llMenuHealthDiary).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mDiary = main.getmHealthFragment();
    }

    private static void tapDay(CalendarActivity calendar, String date) {
        // The shown month is compared as a prefix of the date, and a date outside it is reached by
        // one step back, so this helper handles dates at most one month earlier.
        if (!date.startsWith(calendar.getYearMonth())) {
            calendar.findViewById(R.id.gv_calendar_activity_b_last).performClick();
        }
        GridView grid = (GridView) calendar.findViewById(R.id.gv_calendar_activity_gv_calendar);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            DayInfo day = (DayInfo) grid.getAdapter().getItem(i);
            // The day number comes from the date's last two characters, e.g. "2024-05-07" gives 7.
            // Only cells of the shown month count, so a neighbouring month's day with the same
            // number is skipped.
            if (day.isInMonth() && Integer.parseInt(day.getDay()) == Integer.parseInt(date.substring(8))) {
                View cell = grid.getAdapter().getView(i, null, grid);
                // a day with a diary entry is marked
                assertEquals(R.drawable.bg_date_exist, shadowOf(cell.findViewById(R.id.day_cell_ll_background).getBackground()).getCreatedFromResId());
                cell.findViewById(R.id.day_cell_tv_day).performClick();
                return;
            }
        }
        // Reached only when no cell matches, so the test fails naming the date it looked for.
        throw new AssertionError("no cell for " + date);
    }

    private CalendarActivity calendar() {
        mDiary.getView().findViewById(R.id.txtDiaryDate).performClick();
        // The date label starts the calendar for a result, and the calendar is built from that
        // same intent so it opens as the diary asked.
        return Robolectric.buildActivity(CalendarActivity.class, shadowOf(mDiary.getActivity()).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Enters the shown day's sleep, water (unit 0 cups, 1 ml) and exercise on the day page and saves them. */
    private EditText enter(String hour, String minute, String water, int unit, boolean exercise) {
        View day = mDiary.getDetailFragment().getView();
        ((EditText) day.findViewById(R.id.etDiarySleepHour)).setText(hour);
        ((EditText) day.findViewById(R.id.etDiarySleepMinute)).setText(minute);
        ((EditText) day.findViewById(R.id.etDiaryWater)).setText(water);
        ((Spinner) day.findViewById(R.id.spDiaryWaterUnit)).setSelection(unit);
        ((CheckBox) day.findViewById(R.id.cbDiaryExercise)).setChecked(exercise);
        day.findViewById(R.id.btnDiarySave).performClick();
        // The minute field is handed back so the test can see what the page shows after another
        // day is picked.
        return (EditText) day.findViewById(R.id.etDiarySleepMinute);
    }

    private List<JsonObject> diaries() {
        // Copied under the api object's lock, so the test works on a snapshot of the entries
        // received so far.
        synchronized (mServer.server.api) {
            return new ArrayList<>(mServer.server.api.diaries);
        }
    }

    @Test
    public void dayEntriesAreStoredSentAndScored() throws Exception {
        // Today: 8 h 0 min, 5 cups, exercise; saving sends the first entry.
        EditText minutes = enter("8", "0", "5", 0, true);
        tapDay(calendar(), daysAgo(5));
        // Five days ago has no entry yet, so the minute field is empty.
        assertEquals("", minutes.getText().toString());
        // Five days ago: 6 h 10 min, 500 ml, no exercise; this is the second entry sent.
        enter("6", "10", "500", 1, false);
        // today is marked by its entry alone, shown again, and entered anew
        tapDay(calendar(), daysAgo(0));
        // Today's earlier entry is loaded back and shows its 0 minutes.
        assertEquals("0", minutes.getText().toString());
        // Saving today again replaces the earlier row rather than adding one, as the count below
        // shows, and it is sent as the third entry.
        enter("7", "30", "6", 0, true);

        Cursor row = DBHelper.useHealthDiary(mApp).selectHealthDiary(daysAgo(0), ScreensTestLogin.EMAIL);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        // Columns 1 to 5 hold hour, minute, water, unit and exercise: 7, 30, 6 cups with unit 0,
        // and exercise 1.
        assertEquals("7 30 6 0 1", row.getInt(1) + " " + row.getInt(2) + " " + row.getInt(3) + " " + row.getInt(4) + " " + row.getInt(5));
        row.close();

        // Three saves give three entries; index 1 is the one for five days ago.
        ServerRule.await(() -> diaries().size() == 3);
        JsonObject sent = diaries().get(1);
        assertEquals("tester@example.com " + daysAgo(5), sent.get("email").getAsString() + " " + sent.get("date").getAsString());
        // The JsonElements print without quotes, so each field was sent as a number; unit 1 is ml
        // and exercise 0 means unchecked.
        assertEquals("6 10 500 1 0", sent.get("sleepHour") + " " + sent.get("sleepMinute") + " " + sent.get("waterEat") + " " + sent.get("waterUnit") + " " + sent.get("exerciseLevel"));

        ((ViewPager) mDiary.getView().findViewById(R.id.healthViewPager)).setCurrentItem(HealthDiaryFragment.HEALTH_CHART);
        shadowOf(Looper.getMainLooper()).idle();
        RadarChart chart = (RadarChart) ((RelativeLayout) mDiary.getView().findViewById(R.id.rlRadarChart)).getChildAt(0);
        // sleep: (7h30 + 6h10) / 2 = 410 minutes, 10 short of 7 hours, 99 − 10; exercise on one day of two, 100 / 2 − 1
        assertEquals(89f, chart.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0.001f);
        assertEquals(49f, chart.getData().getDataSets().get(0).getYVals().get(2).getVal(), 0.001f);
    }

    @Test
    public void calendarOpensAPastDayButNoFutureOne() {
        TextView date = (TextView) mDiary.getView().findViewById(R.id.txtDiaryDate);
        date.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(mDiary.getActivity()).getNextStartedActivityForResult();
        // Masking with 0xffff drops the fragment index that FragmentActivity puts in the upper 16
        // bits of a request started from a fragment.
        assertEquals(CalendarActivity.CALENDAR_ACTIVITY, asked.requestCode & 0xffff);

        CalendarActivity future = Robolectric.buildActivity(CalendarActivity.class, asked.intent).setup().get();
        // One step forward shows next month, where every day is after today.
        future.findViewById(R.id.gv_calendar_activity_b_next).performClick();
        GridView grid = (GridView) future.findViewById(R.id.gv_calendar_activity_gv_calendar);
        // Taps the first day of that month; the loop stops at the first in-month cell.
        for (int i = 0; ; i++) {
            if (((DayInfo) grid.getAdapter().getItem(i)).isInMonth()) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.day_cell_tv_day).performClick();
                break;
            }
        }
        // A future day is refused: the calendar stays open and shows the cant_move toast.
        assertFalse(future.isFinishing());
        assertEquals(mApp.getString(R.string.cant_move), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString());

        // A second calendar is built from the same intent, since the first was left on next month.
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, asked.intent).setup().get();
        tapDay(calendar, daysAgo(5));
        assertTrue(calendar.isFinishing());
        assertEquals(daysAgo(5), date.getText().toString());
        // The breakfast row for that day shows only label and time, because no menus were stored
        // for it.
        assertEquals(mApp.getString(R.string.diary_breakfast) + " 08:00",
                ((TextView) mDiary.getView().findViewById(R.id.txtDiaryBreakfast)).getText().toString());
    }

    @Test
    public void chartPageScoresTheMealsOfThePeriod() {
        ((ViewPager) mDiary.getView().findViewById(R.id.healthViewPager)).setCurrentItem(HealthDiaryFragment.HEALTH_CHART);
        shadowOf(Looper.getMainLooper()).idle();
        RelativeLayout holder = (RelativeLayout) mDiary.getView().findViewById(R.id.rlRadarChart);
        // one month: one meal with four of the five nutrients, 4 × 20 − 1
        assertEquals(79f, ((RadarChart) holder.getChildAt(0)).getData().getDataSets().get(0).getYVals().get(1).getVal(), 0.001f);

        // three months: two meals, nine nutrients in all, 9 × 20 / 2 − 1
        mDiary.getView().findViewById(R.id.tvThreeMonth).performClick();
        RadarChart chart = (RadarChart) holder.getChildAt(0);
        assertEquals(89f, chart.getData().getDataSets().get(0).getYVals().get(1).getVal(), 0.001f);
        // Index 1 of the values is the nutrient axis, as its X label shows.
        assertEquals(mApp.getString(R.string.nutrient), chart.getData().getXVals().get(1));
    }
}
