/*
 * Bound service that holds at most one GATT connection. A client binds, calls initialize to get
 * the adapter, and then calls connect with an address. The GATT callback drives the rest. On
 * connection it announces the link and discovers services. After discovery it queues a
 * notification-enable write for each notifying characteristic that has the BleUuid.descriptor
 * descriptor, and sends those writes one after another as each completes. Each change notification
 * is decoded from its first four bytes. A disconnect or the last unbind closes the GATT.
 */
package com.renlelio.android.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.renlelio.android.bandjar.BleUuid;
import com.renlelio.android.component.Logger;

import java.util.LinkedList;

/**
 * GATT link to a jump rope. It switches on every notifying characteristic of the rope and reads
 * each notification as the rope's running totals: jump count (uint16) then jumping time in seconds
 * (uint16), both little-endian as BLE sends numbers. Link changes and readings go out as local
 * broadcasts.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";

    public static final String ACTION_GATT_CONNECTED = "com.renlelio.android.rope.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.renlelio.android.rope.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_DATA_AVAILABLE = "com.renlelio.android.rope.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_COUNT = "EXTRA_COUNT";
    public static final String EXTRA_TIME = "EXTRA_TIME";

    /**
     * Returned by onBind so a client in the same process can call the service object directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Null while no connection is open; connect replaces it and close releases it.
     */
    private BluetoothGatt mBluetoothGatt;
    // Android takes one descriptor write at a time, so the notification switches wait here.
    private final LinkedList<BluetoothGattDescriptor> mPendingDescriptors = new LinkedList<BluetoothGattDescriptor>();

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Logger.i(TAG, "connection state " + newState + " status " + status);
            // Service discovery starts right after the connected broadcast is sent.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(new Intent(ACTION_GATT_CONNECTED));
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The GATT is closed before the broadcast, so a receiver that calls connect on
                // hearing it finds no connection still open.
                close();
                broadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery switches on no notifications and is not retried.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            // Cleared so that a second discovery on the same link leaves no writes from the first
            // one in the queue.
            mPendingDescriptors.clear();
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    // setCharacteristicNotification only enables delivery on the phone's side; the
                    // descriptor write is what asks the rope to send.
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        gatt.setCharacteristicNotification(characteristic, true);
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUuid.descriptor);
                        // A notifying characteristic without this descriptor is enabled locally
                        // only and gets no write.
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            mPendingDescriptors.add(descriptor);
                        }
                    }
                }
            }
            // Only the first write is issued here; each later one is issued from
            // onDescriptorWrite.
            writeNextDescriptor(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Runs whatever the status, so one failed write does not stall the rest of the queue.
            writeNextDescriptor(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // Shorter payloads are dropped, and bytes past the fourth are ignored.
            if (value == null || value.length < 4) {
                return;
            }
            Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            // The & 0xFF keeps high bytes from turning negative. For example, bytes 0x2C 0x01 give
            // a count of 44 + 256 = 300, and 0x78 0x00 give 120 seconds.
            intent.putExtra(EXTRA_COUNT, (value[0] & 0xFF) | (value[1] & 0xFF) << 8);
            intent.putExtra(EXTRA_TIME, (value[2] & 0xFF) | (value[3] & 0xFF) << 8);
            broadcast(intent);
        }
    };

    private void writeNextDescriptor(BluetoothGatt gatt) {
        // poll removes the head, so each descriptor is written once, and the chain ends when the
        // queue is empty.
        if (!mPendingDescriptors.isEmpty()) {
            gatt.writeDescriptor(mPendingDescriptors.poll());
        }
    }

    private void broadcast(Intent intent) {
        // The intents stay inside the app's process, and only receivers registered with
        // LocalBroadcastManager get them.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // When the last client unbinds, the GATT is closed so the link does not outlive its
        // clients.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Looks up the adapter once and reuses it afterwards; returns false when the device has no
     * Bluetooth manager or adapter.
     */
    public boolean initialize() {
        if (mBluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        }
        return mBluetoothAdapter != null;
    }

    /** Connects to the rope with this address; the outcome arrives as a broadcast. */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // Any earlier connection is closed first, so the service never holds two GATT objects.
        close();
        // With autoConnect false this is a single direct attempt; getRemoteDevice throws
        // IllegalArgumentException for a malformed address.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        // True only means the attempt started; the result arrives later as ACTION_GATT_CONNECTED
        // or ACTION_GATT_DISCONNECTED.
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // This keeps the GATT object; it is closed in onConnectionStateChange once the
            // disconnected state arrives.
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            // The field is then set to null so that later calls to close or disconnect skip it.
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }
}
