/*
 * Logs in a normal user and builds the main screen. It checks that each menu entry swaps the
 * fragment in the container or starts an activity, and that a stored band opens the band screen
 * and starts BandService with its address. It also checks that a pairing result of device type
 * "30" starts ZivaBandService as a new device and moves to the device screen. Each check that
 * reads the container first idles the main looper so pending fragment commits have run.
 */
package com.renlelio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.renlelio.android.band.BandDashboardFragment;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.dashboard.DashboardFragment;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.health.HealthDiaryFragment;
import com.renlelio.android.history.HistoryActivity;
import com.renlelio.android.rope.RopeFragment;
import com.renlelio.android.runningmode.RunningModeMainFragment;
import com.renlelio.android.service.BandService;
import com.renlelio.android.service.ZivaBandService;
import com.renlelio.android.setting.app.SettingFragment;
import com.renlelio.android.setting.device.AddDeviceFragment;
import com.renlelio.android.setting.device.DeviceFragment;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.device.ScanBandActivity;
import com.renlelio.android.setting.user.ProfileFragment;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's menu switches screens, starts on the last device's screen, and runs the paired band's service. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Fragment transactions are committed through the main looper, so it is idled before the
     * container is read.
     */
    private static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void eachMenuItemShowsItsScreen() throws Exception {
        ScreensTestLogin.login(UserType.NORMAL);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(main) instanceof DashboardFragment);

        // Each row pairs a menu view id with the fragment class it must show. The dashboard comes
        // last so the loop ends where it began.
        Object[][] menu = {
                {R.id.llMenuBand, BandDashboardFragment.class}, {R.id.llMenuRope, RopeFragment.class},
                {R.id.llMenuHealthDiary, HealthDiaryFragment.class}, {R.id.llMenuRunningMode, RunningModeMainFragment.class},
                {R.id.llMenuDevice, DeviceFragment.class}, {R.id.llMenuAddDevice, AddDeviceFragment.class},
                {R.id.llMenuSetting, SettingFragment.class}, {R.id.llMenuProfile, ProfileFragment.class},
                {R.id.llMenuDashboard, DashboardFragment.class}};
        for (Object[] item : menu) {
            main.findViewById((Integer) item[0]).performClick();
            assertEquals(item[1], shown(main).getClass());
        }
        // 액션바에는 화면의 actionbar_* 레이아웃이 보인다
        assertNotNull(main.getActionBar().getCustomView());

        // History is an activity rather than a fragment, so it is checked as a started intent.
        main.findViewById(R.id.llMenuHistory).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lastBandOpensBandScreenAndStartsItsService() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        DeviceInfo band = new DeviceInfo();
        band.setDeviceName("Band");
        band.setDeviceType("20");
        band.setDeviceId("AA:BB:CC:DD:EE:01");
        band.setBroadcastId("AA:BB:CC:DD:EE:01");
        band.setMacAddress("AA:BB:CC:DD:EE:01");
        // A device of type "20" stored for the logged-in email makes the band the last device.
        DBHelper.useDevice(app).insertDevice(ScreensTestLogin.EMAIL, band);
        // Login data is set again once the device row exists, before the main screen is built.
        app.setLoginData(app.getUserInfo());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(main) instanceof BandDashboardFragment);
        // The service is started on the application, so it is looked up there and not on the
        // activity.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BandService.class.getName(), service.getComponent().getClassName());
        assertEquals("AA:BB:CC:DD:EE:01", service.getStringExtra(BandService.EXTRA_ADDRESS));
        assertNotNull(main.getmServiceConn());

        // Stopping the service with true also clears its connection.
        main.stopBandService(true);
        assertNull(main.getmServiceConn());
    }

    @Test
    public void pairedZivaBandStartsZivaServiceAsNewDevice() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Services started while the screen was set up are cleared, so the next one found comes
        // from the pairing result.
        shadowOf(app).clearStartedServices();

        Intent paired = new Intent().putExtra(ScanBandActivity.EXTRA_DEVICE_TYPE, "30")
                .putExtra(ScanBandActivity.EXTRA_ADDRESS, "AA:BB:CC:DD:EE:02")
                .putExtra(ScanBandActivity.EXTRA_DEVICE_NAME, "Ziva");
        // as AddDeviceFragment starts the pairing screen
        main.startActivityForResult(main.getActivityIntent(ScanBandActivity.class), 102);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // The result is delivered to the pending request built just above, as the scan screen
        // would return it.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, paired);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ZivaBandService.class.getName(), service.getComponent().getClassName());
        // The pairing result marks the service start as a new device.
        assertTrue(service.getBooleanExtra(ZivaBandService.EXTRA_NEW_DEVICE, false));
        // The paired device's name is kept in the preferences under "EXTRA_DEVICE_NAME".
        assertEquals("Ziva", Preferences.getString(main, "EXTRA_DEVICE_NAME"));
        assertNotNull(main.getmZivaServiceConn());
        // After pairing, the container shows the device list.
        assertTrue(shown(main) instanceof DeviceFragment);
    }
}
