/*
 * Logs in a normal user, stores a lunch rating and two lunch menus for today directly in the
 * database, then attaches HealthDiaryFragment to a MainActivity and works on the day page it
 * hosts. The test checks how the lunch row combines label, time and menus. It checks that adding a
 * snack writes one row and fills the snack list, and that switching the page to another date
 * clears these views.
 */
package com.renlelio.android.health;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The diary's day page shows the day's meals and snacks and stores the snacks added there. */
@RunWith(RobolectricTestRunner.class)
public class HealthDiaryDetailFragmentTest {

    @Test
    public void dayPageShowsMealsAndKeepsSnacks() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        String today = CommonUtils.getToday();
        ContentValues lunch = new ContentValues();
        lunch.put("MEAL_EXAM_DATE", today);
        // Type 1 is the lunch slot, which the txtDiaryLunch row checked below shows.
        lunch.put("MEAL_EXAM_TYPE", 1);
        lunch.put("MEAL_EXAM_TIME", "12:30");
        lunch.put("EMAIL", ScreensTestLogin.EMAIL);
        DBHelper.useMealExam(app).insertMealExam(lunch);
        DBHelper.useMeal(app).insertMealList(new ArrayList<MealInfo>(Arrays.asList(
                new MealInfo(today, 1, "비빔밥", ""), new MealInfo(today, 1, "된장국", ""))), ScreensTestLogin.EMAIL);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HealthDiaryFragment diary = HealthDiaryFragment.newInstance();
        // commitNow attaches the fragment at once, and idling the main looper runs the work posted
        // during creation before getDetailFragment is read.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, diary).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        HealthDiaryDetailFragment day = diary.getDetailFragment();

        TextView lunchRow = (TextView) day.getView().findViewById(R.id.txtDiaryLunch);
        // Label and time come on the first line, then the day's lunch menus joined with a comma
        // and a space.
        assertEquals(app.getString(R.string.diary_lunch) + " 12:30\n비빔밥, 된장국", lunchRow.getText().toString());

        ((EditText) day.getView().findViewById(R.id.etDiarySnackMenu)).setText("사과");
        day.getView().findViewById(R.id.btnDiarySnackAdd).performClick();
        // The snack is read back from the database, so the click must have stored it and not only
        // listed it.
        Cursor snacks = DBHelper.useSnack(app).selectSnackList(today, ScreensTestLogin.EMAIL);
        assertEquals(1, snacks.getCount());
        snacks.close();
        assertEquals(1, ((ListView) day.getView().findViewById(R.id.listDiarySnack)).getAdapter().getCount());

        // Another day picked in the calendar has nothing yet.
        day.changeDate("2019-03-05");
        // With nothing stored for that date, the lunch row shows the bare label with no time or
        // menus.
        assertEquals("2019-03-05", ((TextView) day.getView().findViewById(R.id.txtDiaryDate)).getText().toString());
        assertEquals(app.getString(R.string.diary_lunch), ((TextView) day.getView().findViewById(R.id.txtDiaryLunch)).getText().toString());
        assertEquals(0, ((ListView) day.getView().findViewById(R.id.listDiarySnack)).getAdapter().getCount());
    }
}
