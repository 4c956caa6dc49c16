package com.renlelio.android.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.database.Cursor;
import android.os.Looper;

import com.renlelio.android.MainActivity;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.band.SleepInfo;
import com.renlelio.android.bandjar.BleUuid;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.database.table.TBBandData;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.user.UserType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * BandService links a band "20" through Robolectric's Bluetooth shadows; the test plays the band by
 * handing the app's GATT callbacks what the band would send.
 */
@RunWith(RobolectricTestRunner.class)
public class BandLinkTest {

    private Band20Link mBand;

    /**
     * Starts BandService for the band at mac, as MainActivity or the restart alarm does, and brings
     * the link up; with main, the main screen is open and bound to the service. Returns the band's GATT.
     */
    private BluetoothGatt link(RenleLio app, String mac, boolean main) throws Exception {
        Preferences.setValue(app, "ADDRESS", mac);
        mBand = new Band20Link(mac);
        if (main) {
            // the band as ScanBandActivity stored it
            DeviceInfo paired = new DeviceInfo();
            paired.setDeviceType("20");
            paired.setDeviceName("LS405-B6-" + mac);
            paired.setDeviceId(mac);
            paired.setBroadcastId(mac);
            paired.setDeviceSn(mac);
            DBHelper.useDevice(app).insertDevice(ScreensTestLogin.EMAIL, paired);
            mBand.bind(app);
            Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return mBand.connect();
    }

    /** The band sends a message, in 20-byte fragments as it does (a continuation starts with its number). */
    private static void send(BluetoothGatt gatt, byte[] message) {
        BluetoothGattCharacteristic fcc7 = gatt.getService(BleUuid.serviceFcc).getCharacteristic(BleUuid.charaFcc7);
        for (int from = 0, serial = 1; from < message.length; serial++) {
            int to = Math.min(message.length, from + (serial == 1 ? 20 : 19));
            byte[] part = Arrays.copyOfRange(message, from, to);
            fcc7.setValue(serial == 1 ? part : ByteBuffer.allocate(part.length + 1).put((byte) serial).put(part).array());
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, fcc7);
            from = to;
        }
    }

    /** The packet of the given command that the app wrote to the band. */
    private byte[] written(int command) {
        // the band answers each write on the main looper, and the app writes its next packet then
        shadowOf(Looper.getMainLooper()).idle();
        for (byte[] packet : mBand.written)
            if (packet[4] == (byte) command) return packet;
        throw new AssertionError("no packet 0x" + Integer.toHexString(command) + " sent");
    }

    @After
    public void stopService() {
        if (mBand != null) mBand.service.destroy();
    }

    @Test
    public void bandIsAnsweredWithTheUsersSettingsAndItsActivityIsStored() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        DBHelper.useUser(app).insertUser(ScreensTestLogin.EMAIL, "secret", app.getUserInfo());
        BluetoothGatt gatt = link(app, "C4:7C:8D:00:00:20", true);
        // 0x50 device info: address, model, versions, timezone, heart rate metering and its stop times
        send(gatt, ByteBuffer.allocate(34).put(new byte[]{0x00, 0x01, 30, 0x00, 0x50, (byte) 0xC4, 0x7C, (byte) 0x8D, 0x00, 0x00, 0x20})
                .put("LS405".getBytes()).put("1.00".getBytes()).put("1.00".getBytes()).put((byte) 9).put((byte) 1).array());
        // the answer carries the user's weight (65 kg without a reading, in 1/100 kg) and height
        ByteBuffer answer = ByteBuffer.wrap(written(0x50));
        assertEquals(6500, answer.getInt(9) & 0xFFFFFF);
        assertEquals(1.75f, answer.getFloat(13), 0);
        // 0x51 one day record: 8123 steps at 1700000000, 75 min of exercise, 5400 m
        send(gatt, ByteBuffer.allocate(28).put(new byte[]{0x00, 0x01, 19, 0x00, 0x51}).put(new byte[]{0x00, 0x1F, (byte) 0xBB})
                .putInt(1700000000).putShort((short) 0).put((byte) 0).put(new byte[3]).putShort((short) 75).putShort((short) 5400).array());
        Cursor c = DBHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT STEP, DISTANCE FROM TB_BAND_DATA WHERE EMAIL = ? AND DATA_TYPE = 0",
                new String[]{ScreensTestLogin.EMAIL});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(8123, c.getInt(0));
        assertEquals(5400, c.getInt(1));
        c.close();
    }

    @Test
    public void aWeekOfDayRecordsInOneMessageIsStored() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        BluetoothGatt gatt = link(app, "C4:7C:8D:00:00:24", false);
        // 0x51 with seven day records: its length byte, 133, is above 127
        ByteBuffer week = ByteBuffer.allocate(142).put(new byte[]{0x00, 0x01, (byte) 133, 0x00, 0x51});
        for (int day = 0; day < 7; day++)
            week.position(5 + day * 19).put(new byte[]{0x00, 0x10, 0x00}).putInt(1700000000 + day * 86400);
        send(gatt, week.array());
        Cursor c = DBHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT STEP FROM TB_BAND_DATA WHERE EMAIL = ? AND DATA_TYPE = 0",
                new String[]{ScreensTestLogin.EMAIL});
        assertEquals(7, c.getCount());
        c.close();
    }

    @Test
    public void firstConnectionTellsTheBandTheCallReminderAndThatItsAlarmsAreOff() throws Exception {
        link(ScreensTestLogin.login(UserType.NORMAL), "C4:7C:8D:00:00:23", true);
        // the call reminder switched on, 20 vibrations
        byte[] reminder = written(0x6A);
        assertEquals(1, reminder[6]);
        assertEquals(20, reminder[9]);
        byte[] alarms = written(0x69);
        assertEquals(3, alarms[7]);
        assertEquals("switched off", 0, alarms[9]);
    }

    @Test
    public void fcc7GetsItsIndication() throws Exception {
        BluetoothGatt gatt = link(ScreensTestLogin.login(UserType.NORMAL), "C4:7C:8D:00:00:21", false);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE,
                gatt.getService(BleUuid.serviceFcc).getCharacteristic(BleUuid.charaFcc7).getDescriptor(BleUuid.descriptor).getValue());
    }

    @Test
    public void heartRatesAbove127AreStored() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        BluetoothGatt gatt = link(app, "C4:7C:8D:00:00:22", false);
        // 0x53: header, length 16 (14 + two readings), utc, one reading a minute (12 x 5 s), 150 and 80 bpm
        send(gatt, ByteBuffer.allocate(16).put(new byte[]{0x00, 0x01, 16, 0x00, 0x53})
                .putInt(1700000000).put((byte) 12).putShort((short) 0).putShort((short) 2)
                .put((byte) 150).put((byte) 80).array());
        Cursor c = DBHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT HEART_RATE FROM TB_BAND_DATA WHERE EMAIL = ? AND DATA_TYPE = ? ORDER BY COLLECT_DATE",
                new String[]{ScreensTestLogin.EMAIL, String.valueOf(TBBandData.TYPE_HEARTRATE)});
        StringBuilder rates = new StringBuilder();
        while (c.moveToNext())
            rates.append(rates.length() > 0 ? "," : "").append(c.getInt(0));
        c.close();
        assertEquals("150,80", rates.toString());
    }

    @Test
    public void sleepStartingBeforeTheStoredSleepIsStored() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        BluetoothGatt gatt = link(app, "C4:7C:8D:00:00:25", true);
        // 0x52: header, length 16 (14 + two slots), utc, a slot every 5 minutes (60 x 5 s), two slots
        send(gatt, ByteBuffer.allocate(16).put(new byte[]{0x00, 0x01, 16, 0x00, 0x52})
                .putInt(1700000000).put((byte) 60).putShort((short) 0).putShort((short) 2).put(new byte[]{0x01, 0x02}).array());
        // then a block that starts five minutes earlier
        send(gatt, ByteBuffer.allocate(16).put(new byte[]{0x00, 0x01, 16, 0x00, 0x52})
                .putInt(1699999700).put((byte) 60).putShort((short) 0).putShort((short) 2).put(new byte[]{0x03, 0x04}).array());
        SleepInfo sleep = DBHelper.useDevice(app).selectSleep(ScreensTestLogin.EMAIL);
        assertEquals(1699999700, sleep.getUtc());
        assertEquals("0304", sleep.getSleepString());
    }
}
