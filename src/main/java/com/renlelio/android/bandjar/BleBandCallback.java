/*
 * Declares empty callback methods for connection state, parsed heart rate, activity, sleep and
 * device data, raw bytes, write completion and RSSI. A subclass overrides only the events it
 * needs, and the three state constants reuse the platform's profile values.
 */
package com.renlelio.android.bandjar;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import java.util.List;

public abstract class BleBandCallback {
    /** Connection states passed to onStateChanged, the values of BluetoothProfile.STATE_*. */
    public static final int STATE_DISCONNECTED = BluetoothProfile.STATE_DISCONNECTED;
    public static final int STATE_CONNECTING = BluetoothProfile.STATE_CONNECTING;
    public static final int STATE_CONNECTED = BluetoothProfile.STATE_CONNECTED;

    public void onStateChanged(int state) {
    }

    public void onReceiveHeartRateData(List<HeartRateInfo> datas) {
    }

    public void onReceiveActivityData(int type, List<ActivityInfo> datas) {
    }

    public void onReceiveSleepData(SleepReceiveInfo sleepData) {
    }

    public void onReceiveDeviceData(DeviceInfo deviceInfo) {
    }

    public void onReceiveData(byte[] bytes) {
    }

    /**
     * Characteristic이 Write되었다는 것은 Notification 요청등, Band에 이미 보낸 데이타가 Write되어졌다는 것을 의미함
     * @param isWriting
     */
    public void onWriteCharacteristic(boolean isWriting) {
    }

    /**
     * Both fields are public and not final, so any code can reassign them. TIME_DAY has no
     * initializer and starts at 0, while TIME_HOUR starts at 1.
     */
    public static int TIME_HOUR = 0x01;
    public static int TIME_DAY;

    public void onReadRemoteRssi(BluetoothGatt bluetoothGatt,int Rssi, int status){
    }
}
