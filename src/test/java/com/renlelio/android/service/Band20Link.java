package com.renlelio.android.service;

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

import com.renlelio.android.RenleLio;
import com.renlelio.android.bandjar.BleUuid;
import com.renlelio.android.bandjar.Utils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays a band "20" over Robolectric's Bluetooth shadows: BandService, started for the band at mac, links to
 * the band's GATT table, and what the app writes to the band is kept packet by packet.
 */
public class Band20Link {
    public final ServiceController<BandService> service;
    public final List<byte[]> written = new ArrayList<>();
    private final BluetoothDevice mDevice;

    /** Starts BandService, whose initialize connects from a background task, and waits for that connect. */
    public Band20Link(String mac) throws InterruptedException {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.buildService(BandService.class).create();
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        for (int i = 0; i < 300 && shadowOf(mDevice).getBluetoothGatts().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The band's services: A500 (A503 notify, A502 write, A501 indicate) and FCC0 (FCC6 write, FCC7, FCC8 read). */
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

    /** The band serves its table and the link comes up. Returns the band's GATT. */
    public BluetoothGatt connect() {
        final BluetoothGatt gatt = shadowOf(mDevice).getBluetoothGatts().get(0);
        ShadowBluetoothGatt band = shadowOf(gatt);
        final BluetoothGattCallback app = band.getGattCallback();
        // A real stack answers a write later; the shadow answers inside the call, which would walk the
        // notify list before discovery has filled it.
        band.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                new Handler(Looper.getMainLooper()).post(() -> app.onDescriptorWrite(g, d, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written.add(c.getValue().clone());
                new Handler(Looper.getMainLooper()).post(() -> app.onCharacteristicWrite(g, c, status));
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                app.onCharacteristicChanged(g, c);
            }
        });
        for (BluetoothGattService s : new BluetoothGattService[]{
                service(BleUuid.serviceA500, BleUuid.charaA503, BleUuid.charaA502, BleUuid.charaA501),
                service(BleUuid.serviceFcc, BleUuid.charaFcc6, BleUuid.charaFcc7, BleUuid.charaFcc8)}) {
            band.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics())
                band.allowCharacteristicNotification(c);
        }
        shadowOf(mDevice).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        return gatt;
    }

    /** The app binds the running service, as the main screen does. */
    public void bind(RenleLio app) {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BandService.class), service.get().onBind(new Intent()));
    }

    /** What the app wrote, as hex text. */
    public List<String> hex() {
        List<String> hex = new ArrayList<>();
        for (byte[] packet : written) hex.add(Utils.byteArrayToHex(packet));
        return hex;
    }
}
