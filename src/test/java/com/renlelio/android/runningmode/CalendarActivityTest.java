/*
 * Stores one run dated the 5th of last month straight into TB_RUNNING_STATUS. It opens the month
 * calendar from the running screen's title and pages back and forward, comparing the marks that
 * marks() reads from the grid's adapter. In the current month only today is marked, last month
 * shows only the run on the 5th, and next month shows nothing.
 */
package com.renlelio.android.runningmode;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The month calendar, paged to other months, marks the run days and today of the month it shows. */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    /** The marked days of the month shown: "day run" for a run, "day today" for today. */
    private static String marks(CalendarActivity calendar) {
        // The first 7 adapter positions are the weekday row, so day cells start at 7. A visible
        // ivExistRunningData image counts as a run. A day label with a leading space counts as
        // today. For example, last month gives "5 run;".
        GridView grid = calendar.findViewById(R.id.calendarView);
        StringBuilder marks = new StringBuilder();
        for (int i = 7; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            String day = ((TextView) cell.findViewById(R.id.tv_item_gridview)).getText().toString();
            if (cell.findViewById(R.id.ivExistRunningData).getVisibility() == View.VISIBLE) marks.append(day).append(" run;");
            if (day.startsWith(" ")) marks.append(day.trim()).append(" today;");
        }
        return marks.toString();
    }

    @Test
    public void pagedMonthsMarkTheirOwnDays() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Calendar.MONTH is zero-based, hence the +1. In January, adding -1 month rolls back to
        // December of the previous year, and YEAR follows.
        String run = String.format("%04d-%02d-05 07:00:00", lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH) + 1);
        DBHelper.getInstance(app).getWritableDatabase().execSQL("INSERT INTO TB_RUNNING_STATUS (EMAIL, BROADCAST_ID, START_UTC, MEASURE_TIME) VALUES (?, 'C4:7C:8D:00:00:30', 1, ?)",
                new Object[]{ScreensTestLogin.EMAIL, run});

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llMenuRunningMode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.titleText).performClick();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Today is the only mark in the month that opens, because the run is stored in the month
        // before.
        String today = Calendar.getInstance().get(Calendar.DATE) + " today;";
        assertEquals(today, marks(calendar));

        calendar.findViewById(R.id.prevBtn).performClick();
        assertEquals("5 run;", marks(calendar));
        // Two forward presses go from last month to next month, where neither the run nor today
        // falls.
        calendar.findViewById(R.id.nextBtn).performClick();
        calendar.findViewById(R.id.nextBtn).performClick();
        assertEquals("", marks(calendar));
    }
}
