package com.renlelio.android.health;

import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.user.UserType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The health diary from the main menu: a day picked in its calendar, and the radar chart page over one and three months. */
@RunWith(RobolectricTestRunner.class)
public class HealthDiaryFragmentTest {
    private RenleLio mApp;
    private HealthDiaryFragment mDiary;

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
        for (String nutrient : new String[]{"CARBOHYDRATE", "SUGAR", "PROTEIN", "VEGETABLES"}) meal.put(nutrient, 1);
        meal.put("FAT", fatToo ? 1 : 0);
        meal.put("EMAIL", ScreensTestLogin.EMAIL);
        DBHelper.useMealExam(mApp).insertMealExam(meal);
    }

    @Before
    public void diaryOpen() throws Exception {
        mApp = ScreensTestLogin.login(UserType.NORMAL);
        breakfast(daysAgo(5), false);
        breakfast(daysAgo(60), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llMenuHealthDiary).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mDiary = main.getmHealthFragment();
    }

    private static void tapDay(CalendarActivity calendar, String date) {
        if (!date.startsWith(calendar.getYearMonth())) {
            calendar.findViewById(R.id.gv_calendar_activity_b_last).performClick();
        }
        GridView grid = (GridView) calendar.findViewById(R.id.gv_calendar_activity_gv_calendar);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            DayInfo day = (DayInfo) grid.getAdapter().getItem(i);
            if (day.isInMonth() && Integer.parseInt(day.getDay()) == Integer.parseInt(date.substring(8))) {
                View cell = grid.getAdapter().getView(i, null, grid);
                // a day with a diary entry is marked
                assertEquals(R.drawable.bg_date_exist, shadowOf(cell.findViewById(R.id.day_cell_ll_background).getBackground()).getCreatedFromResId());
                cell.findViewById(R.id.day_cell_tv_day).performClick();
                return;
            }
        }
        throw new AssertionError("no cell for " + date);
    }

    @Test
    public void calendarOpensAPastDayButNoFutureOne() {
        TextView date = (TextView) mDiary.getView().findViewById(R.id.txtDiaryDate);
        date.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(mDiary.getActivity()).getNextStartedActivityForResult();
        assertEquals(CalendarActivity.CALENDAR_ACTIVITY, asked.requestCode & 0xffff);

        CalendarActivity future = Robolectric.buildActivity(CalendarActivity.class, asked.intent).setup().get();
        future.findViewById(R.id.gv_calendar_activity_b_next).performClick();
        GridView grid = (GridView) future.findViewById(R.id.gv_calendar_activity_gv_calendar);
        for (int i = 0; ; i++) {
            if (((DayInfo) grid.getAdapter().getItem(i)).isInMonth()) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.day_cell_tv_day).performClick();
                break;
            }
        }
        assertFalse(future.isFinishing());
        assertEquals(mApp.getString(R.string.cant_move), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString());

        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, asked.intent).setup().get();
        tapDay(calendar, daysAgo(5));
        assertTrue(calendar.isFinishing());
        assertEquals(daysAgo(5), date.getText().toString());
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
        assertEquals(mApp.getString(R.string.nutrient), chart.getData().getXVals().get(1));
    }
}
