package com.renlelio.android.setting.device;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.kitnew.ble.StandInQNScale;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Yolanda (QN) scale search, opened from the scale picker over the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanYorandaScaleActivityTest {
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private static ScanYorandaScaleActivity open(RenleLio app, StandInQNScale scale) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        scale.switchOn();
        // the dashboard binds the QN component; the picker then covers the main screen
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        return Robolectric.buildActivity(ScanYorandaScaleActivity.class,
                new Intent(app, ScanYorandaScaleActivity.class).putExtra("filter", new String[]{"CS20C1"})).setup().get();
    }

    @Test
    public void grantedPermissionStartsTheSearch() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        StandInQNScale scale = new StandInQNScale("F0:0D:00:00:00:42", "QN-Scale", "CS20C1");
        try {
            ScanYorandaScaleActivity scan = open(app, scale);
            shadowOf(app).grantPermissions(LOCATION);
            scan.onRequestPermissionsResult(200, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(1, ((ListView) scan.findViewById(R.id.listDevice)).getAdapter().getCount());
        } finally {
            scale.switchOff();
        }
    }

    @Test
    public void searchThatFoundAScaleDoesNotEndAsFailed() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        shadowOf(app).grantPermissions(LOCATION);
        StandInQNScale scale = new StandInQNScale("F0:0D:00:00:00:43", "QN-Scale", "CS20C1");
        try {
            ScanYorandaScaleActivity scan = open(app, scale);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            assertEquals(1, ((ListView) scan.findViewById(R.id.listDevice)).getAdapter().getCount());
            assertEquals(app.getString(R.string.msg_scan_find), ((TextView) scan.findViewById(R.id.textMsg)).getText().toString());
        } finally {
            scale.switchOff();
        }
    }
}
