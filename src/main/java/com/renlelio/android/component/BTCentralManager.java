/*
 * Gathers the app's Bluetooth calls behind one lazily created shared object. Weight scale work
 * (setup, starting the receive-and-send profile, deleting a measure) goes to BleManager's shared
 * instance. Band work (setup, search, connect, send, disconnect, close, state) goes to
 * SeBleManager's. The class keeps no Bluetooth state of its own. Each method is a one-line
 * forward, so its results and failures are those of the manager it calls.
 */
package com.renlelio.android.component;

import android.content.Context;
import android.content.Intent;

import com.calrovia.ble.LsBleManager;
import com.renlelio.android.MainActivity;
import com.renlelio.android.bandjar.BleBandCallback;
import com.renlelio.android.bandjar.SeBleManager;
import com.renlelio.android.bandjar.SearchCallback;
import com.renlelio.android.service.BleManager;
import com.renlelio.android.service.BluetoothLeService;

public class BTCentralManager {

    private static final String TAG = "BTCentralManager";
    private static BTCentralManager mInstance;
    private Context mContext = null;
    private BasicActivity mActivity = null;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static BTCentralManager getInstance() {
        if(mInstance == null) {
            mInstance = new BTCentralManager();
        }
        return mInstance;
    }

    public void bind(BasicActivity activity) {
        this.mActivity = activity;
    }
    public void startWeightDataReceiveAndSendProfile() {
        BleManager.get().startDataReceiveAndSendProfile();
    }

    public void deleteWeightMeasure(String measureId) {
        BleManager.get().deleteMeasure(measureId);
    }

    public void lsBleManagerInit(Context context) {
        BleManager.get().init(context);
    }

    public void bandDisconnect() {
        SeBleManager.getInstance().disconnect();
    }

    public void bandClose() {
        SeBleManager.getInstance().close();
    }

    public void bandInitialize(Context context) {
        SeBleManager.getInstance().initialize(context);
    }

    public void bandConnect(String deviceAddress, BleBandCallback bleBandCallback) {
        SeBleManager.getInstance().connect(deviceAddress, bleBandCallback);
    }

    public void searchBandDevice(SearchCallback searchCallback) {
        SeBleManager.getInstance().searchDevice(searchCallback);
    }

    public void stopBandSearch() {
        SeBleManager.getInstance().stopSearch();
    }

    public boolean isOpenBluetooth() {
        return SeBleManager.getInstance().isOpenBluetooth();
    }

    public int getBandState() {
        return SeBleManager.getInstance().getState();
    }

    /**
     * Passes the bytes and delay unchanged and returns the band manager's int result as it is.
     */
    public int sendBandMessage(byte[] sendData, int delay) {
       return SeBleManager.getInstance().sendMessage(sendData, delay);
    }

    public SeBleManager getSeBleManager() {
        return SeBleManager.getInstance();
    }

    public LsBleManager getLsBleManager() {
        return LsBleManager.getInstance();
    }

    /**
     * Builds a new Intent for BluetoothLeService with MainActivity's shared instance as its
     * context. It only builds the intent; starting or binding the service is left to the caller.
     */
    public Intent getRopeGattServiceIntent() {
        return new Intent(MainActivity.getInstance(), BluetoothLeService.class);
    }
}
