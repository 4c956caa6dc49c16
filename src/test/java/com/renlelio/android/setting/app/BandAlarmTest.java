package com.renlelio.android.setting.app;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import com.calrovia.ble.StandInBand;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.bandjar.BleUuid;
import com.renlelio.android.bandjar.Utils;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.BandService;
import com.renlelio.android.service.ZivaBandService;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A band alarm saved from the alarm list goes to the paired band, "20" over GATT or Ziva through the calrovia SDK. */
@RunWith(RobolectricTestRunner.class)
public class BandAlarmTest {

    private static RenleLio loginWithBand(String type, String mac) throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        DeviceInfo band = new DeviceInfo();
        band.setDeviceName("Band");
        band.setDeviceType(type);
        band.setDeviceId(mac);
        band.setBroadcastId(mac);
        DBHelper.useDevice(app).insertDevice(ScreensTestLogin.EMAIL, band);
        Preferences.setValue(app, "ADDRESS", mac);
        return app;
    }

    private static void idle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Settings, alarm list, "band alarm" in the picker dialog, 06:45 saved with the default vibration. */
    private static ActivityController<AlarmListActivity> saveBandAlarm(int hour, int minute) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llMenuSetting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.llAlarm).performClick();
        ActivityController<AlarmListActivity> list = Robolectric.buildActivity(AlarmListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        list.get().findViewById(R.id.btnAlarmAdd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.flBandAlarm).performClick();
        BandAlarmViewActivity editor = Robolectric.buildActivity(BandAlarmViewActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        TimePicker picker = editor.findViewById(R.id.alarmBandTimePicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        editor.findViewById(R.id.llBandAlarmSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void band20GetsTheAlarmPacket() throws Exception {
        String mac = "C4:7C:8D:00:00:21";
        RenleLio app = loginWithBand("20", mac);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ServiceController<BandService> service = Robolectric.buildService(BandService.class).create();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        for (int i = 0; i < 300 && shadowOf(device).getBluetoothGatts().isEmpty(); i++) idle(10);
        // the band: its two services, answering writes later as the stack does, and keeping what it is sent
        ShadowBluetoothGatt gatt = shadowOf(shadowOf(device).getBluetoothGatts().get(0));
        final BluetoothGattCallback app_ = gatt.getGattCallback();
        final List<String> received = new ArrayList<>();
        gatt.setGattCallback(new BluetoothGattCallback() {
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app_.onConnectionStateChange(g, status, state); }
            public void onServicesDiscovered(BluetoothGatt g, int status) { app_.onServicesDiscovered(g, status); }
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                new Handler(Looper.getMainLooper()).post(() -> app_.onDescriptorWrite(g, d, status));
            }
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                received.add(Utils.byteArrayToHex(c.getValue()));
                new Handler(Looper.getMainLooper()).post(() -> app_.onCharacteristicWrite(g, c, status));
            }
        });
        BluetoothGattService a500 = new BluetoothGattService(BleUuid.serviceA500, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattService fcc0 = new BluetoothGattService(BleUuid.serviceFcc, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (Object[] c : new Object[][]{{a500, BleUuid.charaA503}, {a500, BleUuid.charaA502}, {a500, BleUuid.charaA501},
                {fcc0, BleUuid.charaFcc6}, {fcc0, BleUuid.charaFcc7}, {fcc0, BleUuid.charaFcc8}}) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic((java.util.UUID) c[1], BluetoothGattCharacteristic.PROPERTY_NOTIFY
                    | BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
            characteristic.addDescriptor(new BluetoothGattDescriptor(BleUuid.descriptor, 0));
            ((BluetoothGattService) c[0]).addCharacteristic(characteristic);
            gatt.allowCharacteristicNotification(characteristic);
        }
        gatt.addDiscoverableService(a500);
        gatt.addDiscoverableService(fcc0);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        // the main screen binds the running service
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BandService.class), service.get().onBind(new Intent()));
        try {
            received.clear();
            saveBandAlarm(6, 45);
            idle(500);
        } finally {
            service.destroy();
        }
        // 0x69 in one alarm: index 0, on, 06:45, every day (0x7f), continuous, 20 s, strength 9
        assertTrue(received.toString(), received.get(0).startsWith("80 00 11 01 69 01 01 01 00 01 06 2d 7f 00 14 09 09 "));
    }

    @Test
    public void zivaGetsTheAlarmsWhenSavedSwitchedAndDeleted() throws Exception {
        String mac = "C4:7C:8D:00:00:31";
        loginWithBand("30", mac);
        StandInBand ziva = new StandInBand(mac, "SE_HR2");
        ziva.switchOn();
        ServiceController<ZivaBandService> service = Robolectric.buildService(ZivaBandService.class).create();
        try {
            for (int i = 0; i < 300 && ziva.getSetting("pageSequence") == null; i++) idle(10);
            ActivityController<AlarmListActivity> list = saveBandAlarm(21, 5);
            String on = "[true, [PedometerAlarmClock{on=true, time=21:05, days=[SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY], vibration=CONTINUOUS_VIBRATION 20 9/5}]]";
            assertEquals(on, String.valueOf(ziva.getSetting("alarmClock")));

            // back on the list: the band alarm's row, after the five seeded reminders
            list.pause().resume();
            ListView rows = list.get().findViewById(R.id.alarmList);
            View band = rows.getAdapter().getView(5, null, rows);
            band.findViewById(R.id.ivAlarmClock).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // only switched-on alarms go to the band
            assertEquals("[false, []]", String.valueOf(ziva.getSetting("alarmClock")));
            band.findViewById(R.id.ivAlarmClock).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(on, String.valueOf(ziva.getSetting("alarmClock")));

            // a reminder switched off just before does not keep the deleted alarm on the band
            rows.getAdapter().getView(0, null, rows).findViewById(R.id.ivAlarmClock).performClick();
            band.findViewById(R.id.btnAlarmDel).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[false, []]", String.valueOf(ziva.getSetting("alarmClock")));
        } finally {
            service.destroy();
            ziva.switchOff();
        }
    }
}
