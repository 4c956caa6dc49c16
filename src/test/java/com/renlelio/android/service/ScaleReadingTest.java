package com.renlelio.android.service;

import android.bluetooth.BluetoothAdapter;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calrovia.ble.weight.StandInScale;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Field;
import com.google.gson.JsonObject;
import com.kitnew.ble.StandInQNScale;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.ServerRule;
import com.renlelio.android.component.QNBleComponent;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.user.UserType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A paired scale's reading, while the main screen is open for an online user with Google Fit on: stored in
 * TB_DATA, announced in a toast, sent to Google Fit and the server, and shown on the dashboard; a calrovia
 * scale through BleManager. A QN scale's reading does not arrive: the QN SDK's licence is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleReadingTest {
    @Rule
    public final ServerRule mServer = new ServerRule();
    private RenleLio mApp;

    @Before
    public void onlineUserWithGoogleFit() throws Exception {
        Fitness.INSERTED_SESSIONS.clear();
        mApp = ScreensTestLogin.login(UserType.ONLINE);
        mApp.getSettingInfo().setGoogleFit(true);
    }

    private static Cursor lastRow(RenleLio app) {
        Cursor c = DBHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT WEIGHT, FAT_RATIO, MUSCLE_RATIO, BMI, ABDOMINAL_OBESITY, DATA_TYPE"
                + " FROM TB_DATA WHERE EMAIL = ? ORDER BY DATA_KEY DESC", new String[]{ScreensTestLogin.EMAIL});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        return c;
    }

    /** The toast, the Google Fit session, the server's row and the dashboard all carry the reading. */
    private void assertTheReadingWentEverywhere(MainActivity main, float weight, float fat) throws Exception {
        ServerRule.await(() -> !Fitness.INSERTED_SESSIONS.isEmpty() && !mServer.server.sync.scaleRows.isEmpty());
        assertEquals(main.getString(R.string.msg_new_data_receive),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString());
        assertEquals(weight, Fitness.INSERTED_SESSIONS.get(0).getDataSets().get(0).getDataPoints().get(0).getValue(Field.FIELD_WEIGHT).asFloat(), 0.001f);
        assertEquals(fat, Fitness.INSERTED_SESSIONS.get(0).getDataSets().get(1).getDataPoints().get(0).getValue(Field.FIELD_PERCENTAGE).asFloat(), 0.001f);
        JsonObject up = mServer.server.sync.scaleRows.get(0);
        assertEquals("tester@example.com", up.get("email").getAsString());
        assertEquals(weight, up.get("weight").getAsFloat(), 0.001f);
        View screen = main.findViewById(R.id.container);
        assertEquals(String.format(Locale.US, "%.1f", weight), ((TextView) screen.findViewById(R.id.textCenterInt)).getText().toString()
                + ((TextView) screen.findViewById(R.id.textCenterReal)).getText());
    }

    @Test
    public void calroviaReadingOfTheUsersSlot() throws Exception {
        StandInScale scale = ScreensTestLogin.pairA3Scale(mApp);
        scale.switchOn();
        // the main screen starts BleManager's reception with the user's profile
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            // slot 2 is someone else on the same scale
            assertEquals(0, scale.measure(2, 90, 30f, 30f, 50f, 3.5f, 1900f, 120));
            assertEquals(1, scale.measure(1, 72.5, 21.5f, 38f, 52f, 3.1f, 1580f, 85));
            shadowOf(Looper.getMainLooper()).idle();
            assertTheReadingWentEverywhere(main, 72.5f, 21.5f);
        } finally {
            BleManager.get().getManager().stopDataReceiveService();
            scale.switchOff();
        }
        Cursor c = lastRow(mApp);
        assertEquals(72.5, c.getDouble(0), 0.001);
        assertEquals(21.5, c.getDouble(1), 0.001);
        assertEquals(72.5 / (1.75 * 1.75), c.getDouble(3), 0.1);
        assertEquals(8.5, c.getDouble(4), 0.001);
        c.close();
    }

    /** The same reading on a phone whose locale writes decimals with a comma. */
    @Test
    public void calroviaReadingOnACommaDecimalPhone() throws Exception {
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            calroviaReadingOfTheUsersSlot();
        } finally {
            Locale.setDefault(old);
        }
    }

    /** The QN SDK's licence is refused, so the paired QN scale is never linked and its reading stays on the scale. */
    @Test
    public void qnReadingDoesNotArriveWithoutTheSdkLicence() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DeviceInfo device = new DeviceInfo();
        device.setDeviceType("40");
        device.setDeviceName("QN-Scale");
        device.setBroadcastId("F0:0D:00:00:00:40");
        device.setDeviceSn("F0:0D:00:00:00:40");
        device.setDeviceId("CS20C1");
        DBHelper.useDevice(mApp).insertDevice(ScreensTestLogin.EMAIL, device);
        StandInQNScale scale = new StandInQNScale("F0:0D:00:00:00:40", "QN-Scale", "CS20C1");
        scale.switchOn();
        // the dashboard binds QNBleComponent, whose manager scans 150 ms later; the refused SDK finds nothing
        Robolectric.buildActivity(MainActivity.class).setup();
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertFalse(scale.measure(70f, 18.5f, 56f, 42f, 3f, 1600f));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            QNBleComponent.getInstance().setServiceOn(false);
            scale.switchOff();
        }
        Cursor c = DBHelper.useData(mApp).selectAllData(ScreensTestLogin.EMAIL);
        assertEquals(0, c.getCount());
        c.close();
        assertTrue(Fitness.INSERTED_SESSIONS.isEmpty());
    }
}
