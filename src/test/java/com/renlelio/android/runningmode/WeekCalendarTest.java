/*
 * Checks the running screen's week strip and its link to the month calendar. One test stores a run
 * for now directly in TB_RUNNING_STATUS, adds RunningModeMainFragment to the content view, and
 * compares each of the seven cells with the dates from Sunday to Saturday of this week. The other
 * test opens the running screen from the menu, taps the month title, and checks the
 * CalendarActivity that starts: its title and its cell count.
 */
package com.renlelio.android.runningmode;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.user.UserType;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The running screen's week strip runs Sunday to Saturday and marks the days with a run; its month title opens the month calendar. */
@RunWith(RobolectricTestRunner.class)
public class WeekCalendarTest {

    @Test
    public void runningDayIsMarked() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        DateTime today = DateTime.now();
        ContentValues run = new ContentValues();
        run.put("EMAIL", ScreensTestLogin.EMAIL);
        run.put("BROADCAST_ID", "ZIVA0001");
        // START_UTC holds epoch milliseconds and MEASURE_TIME holds the same instant formatted in
        // local time.
        run.put("START_UTC", today.getMillis());
        run.put("MEASURE_TIME", today.toString("yyyy-MM-dd HH:mm:ss"));
        DBHelper.getInstance(app).getWritableDatabase().insert("TB_RUNNING_STATUS", null, run);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RunningModeMainFragment running = RunningModeMainFragment.newInstance();
        // commitNow attaches the fragment at once, so its view exists. The idle that follows runs
        // any work it posted before the strip is read.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, running).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        WeekCalendar week = (WeekCalendar) running.getView().findViewById(R.id.weekCalendar);
        // The week's Sunday is found by stepping back by the day index. A Wednesday (Joda 3) goes
        // back 3 days, and a Sunday (7 % 7 = 0) stays on itself.
        DateTime sunday = today.minusDays(today.getDayOfWeek() % 7);
        for (int i = 0; i < 7; i++) {
            ViewGroup cell = (ViewGroup) week.getChildAt(i);
            DateTime day = sunday.plusDays(i);
            assertEquals(String.valueOf(day.getDayOfMonth()), ((TextView) cell.getChildAt(0)).getText().toString());
            // The date is the assertion message, so a failure names the day. Only today's cell is
            // VISIBLE, and every other day is INVISIBLE.
            assertEquals(day.toString("yyyy-MM-dd"), i == today.getDayOfWeek() % 7 ? View.VISIBLE : View.INVISIBLE,
                    cell.getChildAt(1).getVisibility());
        }
    }

    @Test
    public void monthTitleOpensTheMonthCalendar() throws Exception {
        ScreensTestLogin.login(UserType.NORMAL);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llMenuRunningMode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btnCalendar).performClick();
        main.findViewById(R.id.titleText).performClick();

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), open.getComponent().getClassName());
        CalendarActivity month = Robolectric.buildActivity(CalendarActivity.class, open).setup().get();
        DateTime today = DateTime.now();
        // Joda months are 1-based and unpadded, so March shows the year, a space and "3".
        assertEquals(today.getYear() + " " + today.getMonthOfYear(), ((TextView) month.findViewById(R.id.titleText)).getText().toString());
        // the weekday row and six weeks
        assertEquals(7 + 42, ((GridView) month.findViewById(R.id.calendarView)).getAdapter().getCount());
    }
}
