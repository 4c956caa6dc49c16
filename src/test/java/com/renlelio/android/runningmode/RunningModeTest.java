package com.renlelio.android.runningmode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrovia.ble.StandInBand;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.ZivaBandService;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.user.UserType;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A run the Ziva band sends while the running screen is open: the list, the day marks, the details and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class RunningModeTest {
    private static final String MAC = "C4:7C:8D:00:00:30";

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void runFromTheBandIsListedMarkedAndDetailed() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName("SE_HR2");
        device.setDeviceType("30");
        device.setDeviceId(MAC);
        device.setBroadcastId(MAC);
        device.setMacAddress(MAC);
        DBHelper.useDevice(app).insertDevice(ScreensTestLogin.EMAIL, device);
        // The preference and the device row are written before the service is created and the band
        // is switched on.
        Preferences.setValue(app, "ADDRESS", MAC);
        StandInBand band = new StandInBand(MAC, "SE_HR2");
        band.switchOn();
        ServiceController<ZivaBandService> service = Robolectric.buildService(ZivaBandService.class).create();
        try {
            ScreensTestLogin.waitForPageSequence(band, 3000);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.llMenuRunningMode).performClick();
            ScreensTestLogin.idle(300);
            ListView runs = (ListView) main.findViewById(R.id.lvRunningData);
            // The list is empty until the band sends a run.
            assertEquals(0, runs.getAdapter().getCount());

            // five minutes from 06:30 today, 1.2 km
            DateTime start = DateTime.now().withTime(6, 30, 0, 0);
            // Five samples at 60 s each make the 300 s shown as 06:30:00~06:35:00 and 00:05:00.
            // The first array sums to 150+160+170+165+155 = 800 steps, which is 800 / 5 min =
            // 160.0 per minute. The highest value in the second array is 175.
            band.sendRun(start.getMillis() / 1000, 60, new int[]{150, 160, 170, 165, 155},
                    new int[]{70, 70, 175, 175, 175}, new float[]{10f, 11f, 12.5f, 12f, 9.5f}, 1200f);
            ScreensTestLogin.idle(300);

            runs = (ListView) main.findViewById(R.id.lvRunningData);
            assertEquals(1, runs.getAdapter().getCount());
            shadowOf(runs).populateItems();
            View row = runs.getChildAt(0);
            assertEquals("06:30:00~06:35:00", text(row, R.id.textRunningTime).trim());
            assertEquals("55.0kcal", text(row, R.id.textCalories));
            // today is marked in the week strip
            ViewGroup today = (ViewGroup) ((WeekCalendar) main.findViewById(R.id.weekCalendar)).getChildAt(start.getDayOfWeek() % 7);
            assertEquals(View.VISIBLE, today.getChildAt(1).getVisibility());

            shadowOf(runs).performItemClick(0);
            Intent details = shadowOf(main).getNextStartedActivity();
            DetailRunningViewActivity detail = Robolectric.buildActivity(DetailRunningViewActivity.class, details).setup().get();
            ScreensTestLogin.idle(300);
            View shown = detail.findViewById(android.R.id.content);
            assertEquals("800", text(shown, R.id.textStep));
            assertEquals("00:05:00", text(shown, R.id.textExerciseTime));
            assertEquals("160.0", text(shown, R.id.textStepPerMin));
            assertEquals("175", text(shown, R.id.textMaxHeartrate));
            // two readings below every zone, three above all of them
            assertEquals("40%", text(shown, R.id.tvHrZone0));
            assertEquals("60%", text(shown, R.id.tvHrZone4));

            // The delete button asks for confirmation, and only the positive button removes the
            // run.
            row.findViewById(R.id.btnRunningDelete).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ScreensTestLogin.idle(300);
            assertEquals(0, runs.getAdapter().getCount());
            assertEquals(0, DBHelper.useRunningStatus(app).selectSummaryRunningData(start.withTimeAtStartOfDay().getMillis(),
                    ScreensTestLogin.EMAIL, MAC).size());

            // a run stopped as soon as it started has its details too
            band.sendRun(start.plusHours(1).getMillis() / 1000, 60, new int[0], new int[0], new float[0], 0f);
            ScreensTestLogin.idle(300);
            runs = (ListView) main.findViewById(R.id.lvRunningData);
            shadowOf(runs).populateItems();
            shadowOf(runs).performItemClick(0);
            detail = Robolectric.buildActivity(DetailRunningViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            assertEquals("0.0", text(detail.findViewById(android.R.id.content), R.id.textStepPerMin));
        } finally {
            service.destroy();
            band.switchOff();
        }
    }
}
