package com.renlelio.android.history;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.bandjar.ActivityInfo;
import com.renlelio.android.bandjar.HeartRateInfo;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The band history, switched from chart to list, shows a stored band day. */
@RunWith(RobolectricTestRunner.class)
public class BandListFragmentTest {

    private static HeartRateInfo heart(String utc, int rate) {
        HeartRateInfo info = new HeartRateInfo();
        info.setUtc(utc);
        info.setHeartRate(rate);
        return info;
    }

    @Test
    public void storedBandDayIsListed() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        ActivityInfo day = new ActivityInfo();
        day.setUtc("2019-03-05 00:00:00");
        day.setStep(8123);
        day.setCalories(312);
        day.setDistance((short) 5600);
        DBHelper.useBandData(app).insertActivityList(1, 0, new ArrayList<ActivityInfo>(Arrays.asList(day)), ScreensTestLogin.EMAIL);
        DBHelper.useBandData(app).insertHeartRateList(1, Arrays.asList(heart("2019-03-05 09:00:00", 70), heart("2019-03-05 10:00:00", 90)), ScreensTestLogin.EMAIL);

        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, new Intent().putExtra("measure_type", 13)).setup().get();
        // The chart comes first and loads; the mode button answers once the first half second has passed.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        history.findViewById(R.id.btnChange).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ExpandableListView list = (ExpandableListView) history.findViewById(R.id.listHistory);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("8123" + app.getString(R.string.one_step), ((TextView) row.findViewById(R.id.textStep)).getText().toString());
        assertEquals("5.60km", ((TextView) row.findViewById(R.id.textDistance)).getText().toString());
        assertEquals("90" + app.getString(R.string.count), ((TextView) row.findViewById(R.id.textMaxHeart)).getText().toString());
        assertEquals("70" + app.getString(R.string.count), ((TextView) row.findViewById(R.id.textMinHeart)).getText().toString());
        assertEquals("2019-03-05", ((TextView) row.findViewById(R.id.textBandTime)).getText().toString());
    }
}
