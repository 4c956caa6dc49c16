/*
 * Before each test, the default time zone is set so that now is noon, a test user is logged in,
 * and a band is stored with its heart and target settings. A StandInBand is then switched on,
 * ZivaBandService is created, and the setup waits for the link. The band then sends one day of
 * activity, minute heart rates and the night's sleep, all timed from local midnight. The tests
 * open the band dashboard from MainActivity, read text views and the private fields of
 * TargetGaugeView, then walk BandItemActivity's pages and its previous date. tearDown destroys the
 * service, switches the band off and restores the time zone.
 */
package com.renlelio.android.band;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.calrovia.ble.StandInBand;
import com.calrovia.ble.bean.PedometerData;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.bandjar.HeartRateSetting;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.ZivaBandService;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.user.UserType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A Ziva band's day as the band dashboard and the day details show it: the band (StandInBand) sends
 * activity, heart rates and last night's sleep values through ZivaBandService.
 */
@RunWith(RobolectricTestRunner.class)
public class BandDashboardTest {
    /**
     * One address serves as the device id, the broadcast id, the MAC and the stored ADDRESS
     * preference.
     */
    private static final String MAC = "C4:7C:8D:00:00:30";
    /**
     * Kept so tearDown can put back the time zone that bandWithADay replaces.
     */
    private final TimeZone mZone = TimeZone.getDefault();
    private StandInBand mBand;
    private ServiceController<ZivaBandService> mService;

    /**
     * Arguments come in (value, count) pairs, each value written count times; values(0x50, 12,
     * 0x02, 24) gives 36 bytes. An odd number of arguments overruns the array on the last pair.
     */
    private static byte[] values(int... valueAndCount) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < valueAndCount.length; i += 2)
            for (int n = 0; n < valueAndCount[i + 1]; n++) b.write(valueAndCount[i]);
        return b.toByteArray();
    }

    /**
     * Throws ClassCastException if id is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What a gauge draws: "value/target" and the inner number. */
    private static String gauge(View view) throws Exception {
        StringBuilder shown = new StringBuilder();
        for (String name : new String[]{"value", "target", "innerValue"}) {
            Field f = TargetGaugeView.class.getDeclaredField(name);
            f.setAccessible(true);
            shown.append(shown.length() == 0 ? "" : name.equals("target") ? "/" : " ").append(f.get(view));
        }
        return shown.toString();
    }

    @Before
    public void bandWithADay() throws Exception {
        // The sleep analysis runs from 07:00 on: the test's day is at noon local time.
        int offset = 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));

        // login also resets the database singleton, so the device rows below go into a new
        // database.
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName("SE_HR2");
        device.setDeviceType("30");
        device.setDeviceId(MAC);
        device.setBroadcastId(MAC);
        device.setMacAddress(MAC);
        DBHelper.useDevice(app).insertDevice(ScreensTestLogin.EMAIL, device);
        // the defaults ScanBandActivity gives a new band: 10000 steps, 30 burning minutes
        HeartRateSetting heart = new HeartRateSetting();
        heart.setStartHRStopTime("00:00");
        heart.setEndHRStopTime("00:00");
        // Both heart-rate stop times are "00:00", and 30 is the burning-minute target the heart
        // gauge later shows.
        DBHelper.useBandSetting(app).insertBandHeartSetting(MAC, heart, 1, 0, 30);
        DBHelper.useBandSetting(app).insertBandTargetSetting(MAC, 1, 1, 10000);
        Preferences.setValue(app, "ADDRESS", MAC);

        mBand = new StandInBand(MAC, "SE_HR2");
        // The band is switched on before the service is created; waitForPageSequence then waits up
        // to 3 s for the service to finish linking.
        mBand.switchOn();
        mService = Robolectric.buildService(ZivaBandService.class).create();
        ScreensTestLogin.waitForPageSequence(mBand, 3000);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Seconds since the epoch at local midnight of the shifted day; every timestamp the band
        // sends is measured from it.
        long today = midnight.getTimeInMillis() / 1000;
        // Sent at 01:00 with 8123 steps; 321.5 and 5400 come back as the calories and the distance
        // "5.40" on the screens.
        mBand.sendActivity(false, new PedometerData(today + 3600, 8123, 321.5, 5400, 12.5, 75, 2, 0));
        // every minute from 06:00; 5 is no reading
        mBand.sendHeartRates(today + 6 * 3600, 60, 72, 5, 80, 130, 125);
        // from 21:00: awake 1 h, deep 2 h, awake 20 min, light 3 h, deep 1 h, then awake until 08:00
        mBand.sendSleep(today - 3 * 3600, 300, values(0x50, 12, 0x02, 24, 0x60, 4, 0x14, 36, 0x03, 12, 0x50, 44));
        // today - 3 * 3600 is 21:00 on the evening before, and the 132 sleep readings at 300 s
        // each cover 11 hours, up to 08:00.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // The service is destroyed before the band is switched off.
        mService.destroy();
        mBand.switchOff();
        TimeZone.setDefault(mZone);
    }

    @Test
    public void dashboardShowsTheDayAndLastNight() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The band menu swaps the dashboard into R.id.container; 200 ms lets its loading tasks
        // post their results.
        main.findViewById(R.id.llMenuBand).performClick();
        ScreensTestLogin.idle(200);
        View screen = main.findViewById(R.id.container);

        assertEquals("8123/10000 8123", gauge(screen.findViewById(R.id.stepTargetGauge)));
        assertEquals("5.40", text(screen, R.id.distanceTxt));
        // 2 minutes at or above the burning rate against the 30 minute target; the latest rate inside
        assertEquals("2/30 125", gauge(screen.findViewById(R.id.heartTargetGauge)));
        assertEquals("130", text(screen, R.id.txtStableHeartRate));
        // the band's activity carries no battery level, and none is stored
        assertEquals(-1, DBHelper.useBandData(main).selectRecentBatteryVoltage(ScreensTestLogin.EMAIL));
        // the night was analysed into light and deep sleep, the rest kept for the next night
        assertEquals("6:00", text(screen, R.id.txtSleepTime));
        assertEquals("3:00", text(screen, R.id.txtDeepSleepTime));
        SleepInfo rest = DBHelper.useDevice(main).selectSleep(ScreensTestLogin.EMAIL);
        // Only the last 44 readings are kept, at two characters each.
        assertEquals(2 * 44, rest.getSleepString().length());
    }

    @Test
    public void dayDetailsOfSleepStepsAndHeart() throws Exception {
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = started.get();
        main.findViewById(R.id.llMenuBand).performClick();
        ScreensTestLogin.idle(200);
        main.findViewById(R.id.sleepLayout).performClick();
        // Tapping the sleep area starts BandItemActivity, which is built here from that intent.
        Intent details = shadowOf(main).getNextStartedActivity();
        BandItemActivity item = Robolectric.buildActivity(BandItemActivity.class, details).setup().get();
        ScreensTestLogin.idle(200);

        View sleep = page(item, BandItemActivity.TYPE_SLEEP);
        assertEquals("6:00", text(sleep, R.id.textSleepTime));
        assertEquals("3:00", text(sleep, R.id.textDeepSleep));
        assertEquals("3:00", text(sleep, R.id.textLightSleep));
        // 22:00 is the 21:00 start plus the first awake hour; 4:20 is where the last deep hour
        // ends (22:00 + 2 h + 20 min + 3 h + 1 h).
        assertEquals("22:00", text(sleep, R.id.textAwakeTime));
        assertEquals("4:20", text(sleep, R.id.textGetupTime));

        // From the sleep page, "previous" leads to the steps page and then to the heart-rate page.
        item.findViewById(R.id.btnPrevItem).performClick();
        ScreensTestLogin.idle(200);
        View steps = page(item, BandItemActivity.TYPE_STEP);
        assertEquals("8123", text(steps, R.id.textTopValue));
        assertEquals(main.getString(R.string.distance) + " 5.40", text(steps, R.id.textLeftLabel) + " " + text(steps, R.id.textLeftValue));
        assertEquals(main.getString(R.string.calories) + " 321.5", text(steps, R.id.textRightLabel) + " " + text(steps, R.id.textRightValue));

        item.findViewById(R.id.btnPrevItem).performClick();
        ScreensTestLogin.idle(200);
        View heart = page(item, BandItemActivity.TYPE_HEARTRATE);
        // The reading 5 is skipped, so the lowest is 72; 130 is the highest, and 125 is the
        // latest.
        assertEquals("72", text(heart, R.id.textMinHR));
        assertEquals("130", text(heart, R.id.textMaxHR));
        assertEquals("2/30 125", gauge(heart.findViewById(R.id.heartFragmentGauge)));
        heart.findViewById(R.id.ivQuestion).performClick();
        Intent photo = shadowOf(item).getNextStartedActivity();
        assertEquals(HeartPhotoDialog.class.getName(), photo.getComponent().getClassName());
        HeartPhotoDialog dialog = Robolectric.buildActivity(HeartPhotoDialog.class, photo).setup().get();
        dialog.findViewById(R.id.btnClose).performClick();
        assertTrue(dialog.isFinishing());

        // the day before has nothing, and the dashboard follows to that day
        item.findViewById(R.id.btnPrevDate).performClick();
        ScreensTestLogin.idle(200);
        // The pages fetched before still show the new date's data once it loads.
        assertEquals("--", text(heart, R.id.textMaxHR));
        assertEquals("0", text(steps, R.id.textTopValue));
        assertEquals("--:--", text(sleep, R.id.textSleepTime));
        item.onBackPressed();
        // Pausing and resuming MainActivity makes the dashboard read the date chosen in the detail
        // screen.
        started.pause().resume();
        ScreensTestLogin.idle(200);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The title uses the app's Korean year-month-day pattern with zero-padded month and day.
        assertEquals(String.format("%tY년%<tm월%<td일", yesterday), text(main.findViewById(R.id.container), R.id.titleDateTxt));
    }

    /**
     * FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<item id>"; an item id is
     * its position by default, so type is the page index. A page that was never created gives null
     * here.
     */
    private static View page(BandItemActivity item, int type) {
        Fragment page = item.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + type);
        return page.getView();
    }
}
