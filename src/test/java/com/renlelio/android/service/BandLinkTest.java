package com.renlelio.android.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.bandjar.BleUuid;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.database.table.TBBandData;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * BandService links a band "20" through Robolectric's Bluetooth shadows; the test plays the band by
 * handing the app's GATT callbacks what the band would send.
 */
@RunWith(RobolectricTestRunner.class)
public class BandLinkTest {

    /** The band's GATT table: A500 (A503 notify, A502 write, A501 indicate) and FCC0 (FCC6 write, FCC7, FCC8 read). */
    private static BluetoothGattService service(UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(c,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
            characteristic.addDescriptor(new BluetoothGattDescriptor(BleUuid.descriptor, 0));
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    /** Starts BandService for the band at mac and brings the link up; returns the band's GATT. */
    private static BluetoothGatt link(RenleLio app, String mac, ServiceController<?>[] started) throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Preferences.setValue(app, "ADDRESS", mac);
        started[0] = Robolectric.buildService(BandService.class).create();
        // initialize connects from a background task
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        for (int i = 0; i < 300 && shadowOf(device).getBluetoothGatts().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        final BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt band = shadowOf(gatt);
        final BluetoothGattCallback appCallback = band.getGattCallback();
        // A real stack answers a descriptor write later; the shadow answers inside the call, which
        // would walk the notify list before discovery has filled it.
        band.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
                new Handler(Looper.getMainLooper()).post(() -> appCallback.onDescriptorWrite(g, d, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                appCallback.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                appCallback.onCharacteristicChanged(g, c);
            }
        });
        BluetoothGattService a500 = service(BleUuid.serviceA500, BleUuid.charaA503, BleUuid.charaA502, BleUuid.charaA501);
        BluetoothGattService fcc0 = service(BleUuid.serviceFcc, BleUuid.charaFcc6, BleUuid.charaFcc7, BleUuid.charaFcc8);
        for (BluetoothGattService s : new BluetoothGattService[]{a500, fcc0}) {
            band.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics())
                band.allowCharacteristicNotification(c);
        }
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        return gatt;
    }

    @Test
    public void fcc7GetsItsIndication() throws Exception {
        ServiceController<?>[] service = new ServiceController<?>[1];
        try {
            BluetoothGatt gatt = link(ScreensTestLogin.login(UserType.NORMAL), "C4:7C:8D:00:00:21", service);
            assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE,
                    gatt.getService(BleUuid.serviceFcc).getCharacteristic(BleUuid.charaFcc7).getDescriptor(BleUuid.descriptor).getValue());
        } finally {
            service[0].destroy();
        }
    }

    @Test
    public void heartRatesAbove127AreStored() throws Exception {
        ServiceController<?>[] service = new ServiceController<?>[1];
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        try {
            BluetoothGatt gatt = link(app, "C4:7C:8D:00:00:22", service);
            // 0x53: header, length 16 (14 + two readings), utc, one reading a minute (12 x 5 s), 150 and 80 bpm
            BluetoothGattCharacteristic fcc7 = gatt.getService(BleUuid.serviceFcc).getCharacteristic(BleUuid.charaFcc7);
            fcc7.setValue(ByteBuffer.allocate(16).put(new byte[]{0x00, 0x01, 16, 0x00, 0x53})
                    .putInt(1700000000).put((byte) 12).putShort((short) 0).putShort((short) 2)
                    .put((byte) 150).put((byte) 80).array());
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, fcc7);
        } finally {
            service[0].destroy();
        }
        Cursor c = DBHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT HEART_RATE FROM TB_BAND_DATA WHERE EMAIL = ? AND DATA_TYPE = ? ORDER BY COLLECT_DATE",
                new String[]{ScreensTestLogin.EMAIL, String.valueOf(TBBandData.TYPE_HEARTRATE)});
        StringBuilder rates = new StringBuilder();
        while (c.moveToNext())
            rates.append(rates.length() > 0 ? "," : "").append(c.getInt(0));
        c.close();
        assertEquals("150,80", rates.toString());
    }
}
