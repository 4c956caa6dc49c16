/*
 * Receives connection states, raw received bytes, RSSI results and write completions from the
 * connector.
 */
package com.renlelio.android.bandjar;

import android.bluetooth.BluetoothGatt;

public interface ConnectorCallback {
    void onStateChanged(int state);
    void onDataReceived(byte [] data);
    void onReadRemoteRssi(BluetoothGatt bluetoothGatt,int Rssi, int status);

    void onWriteCharacteristic(boolean isWriting);
}
