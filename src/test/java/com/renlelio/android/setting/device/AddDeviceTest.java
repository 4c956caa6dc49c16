package com.renlelio.android.setting.device;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.calrovia.ble.weight.StandInScale;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.setting.user.UserType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device list opens the add-device screen (its button) and the device chooser (its empty view); both lead to
 * the scale scan, which lists only the scale models it pairs.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /**
     * The scale model the scan is expected to list.
     */
    private final StandInScale mScale = new StandInScale("C0FFEE02", "13170", "13170", 2);
    // a QN scale's name: the calrovia scan must leave it out
    private final StandInScale mOther = new StandInScale("C0FFEE03", "CS20C1", "CS20C1", 2);
    private MainActivity mMain;
    private DeviceFragment mDevices;

    @Before
    public void deviceListWithScalesAround() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        // Permissions, the LE feature and the adapter state are set on the shadows before
        // MainActivity is built, so every screen built later in the test sees them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Both scales are switched on before any screen exists, so they are already advertising
        // when a scan starts.
        mScale.switchOn();
        mOther.switchOn();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The idle lets the tab switch commit its fragment before findFragmentById looks it up.
        mMain.findViewById(R.id.llMenuDevice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mDevices = (DeviceFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @After
    public void switchOff() {
        // Runs after each test even when an assertion fails, so neither scale is left advertising
        // into later tests.
        mScale.switchOff();
        mOther.switchOff();
    }

    /** Opens the scale scan MainActivity was asked to open (request 100) and returns the names it lists. */
    private List<String> scaleScanLists() {
        // Both paths must end in a request started for result with code 100 aimed at
        // ScanScaleActivity. Only the most recent such request is read.
        ShadowActivity.IntentForResult started = shadowOf(mMain).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals(ScanScaleActivity.class.getName(), started.intent.getComponent().getClassName());
        // The scan is built from the captured intent so it receives whatever extras the caller put
        // in.
        ScanScaleActivity scan = Robolectric.buildActivity(ScanScaleActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) scan.findViewById(R.id.listDevice);
        List<String> names = new ArrayList<>();
        // Names are collected in adapter order, so the expected list must match that order as well
        // as its contents.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((DeviceInfo) list.getAdapter().getItem(i)).getDeviceName());
        }
        return names;
    }

    @Test
    public void addDeviceScreenOpensTheScaleScan() {
        mDevices.getView().findViewById(R.id.btnAddDevice).performClick();
        // The add-device screen is started without a result request, so it is taken from the plain
        // started-activity queue and built by hand.
        Intent add = shadowOf(mMain).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), add.getComponent().getClassName());
        AddDeviceActivity screen = Robolectric.buildActivity(AddDeviceActivity.class, add).setup().get();
        ListView kinds = (ListView) screen.findViewById(R.id.lvDeviceCategory);
        kinds.performItemClick(kinds.getAdapter().getView(0, null, kinds), 0, 0);   // "02": scale

        // Exactly one name is listed, although the second scale is on and advertising too.
        assertEquals(Arrays.asList("13170"), scaleScanLists());
    }

    @Test
    public void chooserOnTheEmptyListOpensTheScaleScan() {
        mDevices.getView().findViewById(R.id.textEmptyDevice).performClick();
        // The chooser is the most recent dialog. Its scale tile leads to the same request-100 scan
        // as the add-device screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.flScale).performClick();

        assertEquals(Arrays.asList("13170"), scaleScanLists());
    }
}
