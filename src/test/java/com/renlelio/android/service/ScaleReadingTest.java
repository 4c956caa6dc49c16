package com.renlelio.android.service;

import android.bluetooth.BluetoothAdapter;
import android.database.Cursor;
import android.os.Looper;

import com.calrovia.ble.weight.StandInScale;
import com.calrovia.ble.weight.bean.LsDeviceInfo;
import com.kitnew.ble.StandInQNScale;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.QNBleComponent;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A paired scale's reading is stored in TB_DATA: a calrovia scale through BleManager, a QN scale through QNBleComponent. */
@RunWith(RobolectricTestRunner.class)
public class ScaleReadingTest {

    private static Cursor lastRow(RenleLio app) {
        Cursor c = DBHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT WEIGHT, FAT_RATIO, MUSCLE_RATIO, BMI, ABDOMINAL_OBESITY, DATA_TYPE"
                + " FROM TB_DATA WHERE EMAIL = ? ORDER BY DATA_KEY DESC", new String[]{ScreensTestLogin.EMAIL});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        return c;
    }

    @Test
    public void calroviaReadingOfTheUsersSlotIsStored() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        LsDeviceInfo paired = new LsDeviceInfo();
        paired.setBroadcastID("C0FFEE01");
        paired.setDeviceSn("C0FFEE01");
        paired.setDeviceId("C0FFEE01");
        paired.setDeviceName("12571");
        paired.setDeviceType("02");
        paired.setProtocolType("A3");
        paired.setDeviceUserNumber(1);
        DBHelper.useDevice(app).insertDevice(ScreensTestLogin.EMAIL, paired);
        BasicActivity activity = Robolectric.buildActivity(BasicActivity.class).setup().get();
        StandInScale scale = new StandInScale("C0FFEE01", "12571", "12571", 2);
        scale.switchOn();
        BleManager.get().init(app);
        BleManager.get().bind(activity);
        try {
            BleManager.get().startDataReceiveAndSendProfile();
            // slot 2 is someone else on the same scale
            assertEquals(0, scale.measure(2, 90, 30f, 30f, 50f, 3.5f, 1900f, 120));
            assertEquals(1, scale.measure(1, 72.5, 21.5f, 38f, 52f, 3.1f, 1580f, 85));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            BleManager.get().getManager().stopDataReceiveService();
            scale.switchOff();
        }
        Cursor c = lastRow(app);
        assertEquals(72.5, c.getDouble(0), 0.001);
        assertEquals(21.5, c.getDouble(1), 0.001);
        assertEquals(72.5 / (1.75 * 1.75), c.getDouble(3), 0.1);
        assertEquals(8.5, c.getDouble(4), 0.001);
        c.close();
    }

    @Test
    public void qnReadingIsStoredWithTheScalesBmi() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DeviceInfo device = new DeviceInfo();
        device.setDeviceType("40");
        device.setDeviceName("QN-Scale");
        device.setBroadcastId("F0:0D:00:00:00:40");
        device.setDeviceSn("F0:0D:00:00:00:40");
        device.setDeviceId("CS20C1");
        DBHelper.useDevice(app).insertDevice(ScreensTestLogin.EMAIL, device);
        BasicActivity activity = Robolectric.buildActivity(BasicActivity.class).setup().get();
        StandInQNScale scale = new StandInQNScale("F0:0D:00:00:00:40", "QN-Scale", "CS20C1");
        scale.switchOn();
        try {
            QNBleComponent.getInstance().bind(activity);
            QNBleComponent.getInstance().setServiceOn(true);
            // the manager scans 150 ms later and connects the scale it manages
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertTrue(scale.measure(70f, 18.5f, 56f, 42f, 3f, 1600f));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            QNBleComponent.getInstance().setServiceOn(false);
            scale.switchOff();
        }
        Cursor c = lastRow(app);
        assertEquals(70, c.getDouble(0), 0.001);
        assertEquals(18.5, c.getDouble(1), 0.001);
        assertEquals(42, c.getDouble(2), 0.001);
        assertEquals(70 / (1.75 * 1.75), c.getDouble(3), 0.01);
        assertEquals(2, c.getInt(5));
        c.close();
    }
}
