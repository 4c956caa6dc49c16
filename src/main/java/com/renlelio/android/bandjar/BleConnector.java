/*
 * Drives one BLE GATT link to a band through a single shared instance. initialize obtains the
 * adapter, connect opens or reuses a GATT client, and the GATT callback discovers services,
 * records the write and read characteristics and enables notifications one descriptor write at a
 * time. A login or shipping-mode packet is sent once both that chain has finished and an A501
 * indication has arrived. Outgoing packets go either straight through sendMessage or into a queue
 * that SendTask drains while no write is pending, and both paths share the isWriting flag. State
 * changes, received values, write completions and RSSI results go to the ConnectorCallback given
 * to initialize, so initialize must run before any of them.
 */
package com.renlelio.android.bandjar;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.renlelio.android.band.PacketMaker;
import com.renlelio.android.component.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public class BleConnector {
    private static final String TAG = BleConnector.class.getSimpleName();

    /**
     * Service codes pick the write characteristic. A500 uses writableCharacteristic and FCC uses
     * writableFccCharacteristic; sendMessage returns 1 for any other code, and setMessageQueue
     * stores no characteristic for it, so SendTask polls and drops that entry.
     */
    public static final int SERVICE_A500 = 1;
    public static final int SERVICE_FCC = 2;

    /**
     * Created when the class loads, and the constructor is private, so every caller shares this
     * one connection, queue and flag set.
     */
    private static BleConnector instance = new BleConnector();

    public static BleConnector getInstance() {
        return instance;
    }

    private BleConnector() {
    }

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice device;
    private BluetoothGatt bluetoothGatt;
    private String bluetoothDeviceAddress;
    /**
     * Filled in by checkGattServices: A502 becomes the A500 write target, FCC6 the FCC write
     * target and FCC8 the readable one. They stay null until discovery finds them, and
     * writeCharacteristic returns 2 while the chosen one is null.
     */
    private BluetoothGattCharacteristic writableCharacteristic;
    private BluetoothGattCharacteristic readableCharacteristic;
    private BluetoothGattCharacteristic writableFccCharacteristic;
    /**
     * Holds the last value passed to updateState, so it reads CONNECTED only after services are
     * discovered, not when the link itself comes up.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Every A500 characteristic other than A501 and A502, plus FCC7, in discovery order; they are
     * enabled one per descriptor write.
     */
    private ArrayList<BluetoothGattCharacteristic> notifyCharacteristicList = new ArrayList<>();
    /**
     * Position of the next entry to enable. Reset at each service discovery.
     */
    private int notifyIndex;
    private boolean isShippingMode;
    /**
     * Each entry maps the key data to the packet bytes and the key chr to the target
     * characteristic. The characteristic is captured when the entry is queued, not when it is
     * sent.
     */
    private Queue<Map> messageQueue = new LinkedList<>();
    private PacketMaker packetMaker = new PacketMaker();
    /**
     * Two-step gate for the login. Whichever of the two events comes first (the notification chain
     * finishing or an A501 indication) sets it, and the second sends the login. checkGattServices
     * resets it for each discovery.
     */
    private boolean loginFlag;
    public ConnectorCallback connectorCallback;
    /**
     * Two zero bytes until setRecentReceiveSerial replaces the array. The getter returns this same
     * array, so callers share it and can change it.
     */
    private byte[] recentReceiveSerial = new byte[2];

    private Timer sendTimer = null;

    // 큐에 쌓인 메시지를 쓰기 중이 아닐 때 하나씩 전송
    class SendTask extends TimerTask{
        @Override
        public void run() {
            if(messageQueue.isEmpty()){
                return;
            }

            // A pending write leaves the head entry in the queue, and a later run sends it once
            // onCharacteristicWrite clears the flag.
            if(isWriting){
                return;
            }

            try {
                // poll removes the entry before sending, so an entry that lacks either key, or
                // whose write returns 2 or 3, is dropped rather than retried.
                Map map = messageQueue.poll();
                if(map != null && map.containsKey("chr") && map.containsKey("data")){
                    writeCharacteristic((BluetoothGattCharacteristic) map.get("chr"), (byte[]) map.get("data"));
                }

            }catch (Exception e){
                // A wrongly typed map value throws ClassCastException here; it is printed and the
                // entry is already gone.
                e.printStackTrace();
            }
        }
    }

    /**
     * Set by initialize and passed to connectGatt.
     */
    public Context context;

    /**
     * True from just before a write is issued until the stack reports it finished. It can also be
     * read and changed from outside through isWriting() and setWriting().
     */
    private boolean isWriting = false;


    /**
     * Called only from the two loginFlag checks. Shipping mode replaces the login packet with the
     * shipping-mode packet.
     */
    private void sendLogin() {
        isWriting = true;
        if (isShippingMode) {
            writeCharacteristic(writableCharacteristic, packetMaker.makeShippingMode());
        } else {
            writeCharacteristic(writableCharacteristic, packetMaker.makeLogin());
        }
    }

    /**
     * Queues one entry per row of datas, in order, and sends nothing itself; SendTask sends them
     * one per run. Queuing before discovery stores a null characteristic, so that entry is later
     * dropped with result 2.
     */
    public void  setMessageQueue(byte[][] datas, int serviceCode){
        for (byte[] data : datas) {
            Logger.test(TAG, "send service = " + serviceCode + " bytes = " + Utils.byteArrayToHex(data));

            Map messageMap = new HashMap();
            messageMap.put("data", data);
            if (serviceCode == SERVICE_A500) {
                messageMap.put("chr", writableCharacteristic);
            } else if (serviceCode == SERVICE_FCC) {
                messageMap.put("chr", writableFccCharacteristic);
            }
            messageQueue.offer(messageMap);

        }
    }

    /**
     * Writes at once without checking isWriting. Returns 0 when the write was issued, 1 for an
     * unknown service code, 2 when the characteristic is not discovered and 3 when the write
     * threw or was refused.
     */
    public int sendMessage(byte[] data, int serviceCode) {
        // Both branches return writeCharacteristic's own code. For example, calling with
        // SERVICE_FCC before discovery finds writableFccCharacteristic null and returns 2.
        if (serviceCode == SERVICE_A500) {
           return writeCharacteristic(writableCharacteristic, data);
        } else if (serviceCode == SERVICE_FCC) {
           return writeCharacteristic(writableFccCharacteristic, data);
        }
        return 1;
    }

    /**
     * Enables one list entry per call and is called again by onDescriptorWrite after each
     * successful descriptor write, so the descriptor writes never overlap. The first call follows
     * the A501 descriptor write made during discovery. With two entries, calls one and two enable
     * indices 0 and 1, and the third call takes the else branch. If a descriptor write fails or an
     * entry has no descriptor, the chain stops at that entry.
     */
    private void enableNotifyCharacteristic() {
        if (notifyIndex < notifyCharacteristicList.size()) {
            BluetoothGattCharacteristic characteristic = notifyCharacteristicList.get(notifyIndex);
            // FCC7 is switched on with indications; every other entry uses notifications.
            if (BleUuid.charaFcc7.equals(characteristic.getUuid())) {
                setCharacteristicNotification(characteristic, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, true);
            } else {
                setCharacteristicNotification(characteristic, true);
            }
            // Advanced right after the write is requested, so the next onDescriptorWrite moves on
            // to the following entry.
            notifyIndex++;
        } else {
            BleLogger.i(this, "NotifyCharacteristic all enabled");
            if (loginFlag) {
                sendLogin();
            } else {
                loginFlag = true;
            }
        }
    }

    /**
     * BLE 패킷 송신
     * @param writableCharacteristic
     * @param data
     */
    public int writeCharacteristic(BluetoothGattCharacteristic writableCharacteristic, byte[] data){
        Logger.test(TAG, "isWriting = " + isWriting);
        Logger.test(TAG, "보내려고하는 data = " + Utils.byteArrayToHex(data));
        if(writableCharacteristic == null){
            BleLogger.w(this, "writableCharacteristic is null");
            return 2;
        }

        Logger.test(TAG,"data length = " + data.length);

        Logger.test(TAG,"send data = " + Utils.byteArrayToHex(data));
        Logger.test(TAG, bluetoothGatt == null? "bluetoothGatt null": "bluetoothGatt null no ");
        // The value must be set first, because writeCharacteristic sends the characteristic's
        // current value.
        writableCharacteristic.setValue(data);
        // Set before the call. Cleared by onCharacteristicWrite, by setWriting, or here when the
        // write is not issued.
        isWriting = true;
        try {
            // A false result means the request was not accepted, so no completion callback will
            // arrive to clear the flag; it is reset here.
            if (!bluetoothGatt.writeCharacteristic(writableCharacteristic)) {
                isWriting = false;
                return 3;
            }
        }catch(Exception e){
            e.printStackTrace();
            isWriting = false;
            return 3;
        }
        BleLogger.d(this, "WRITE " + writableCharacteristic.getUuid().toString());
        BleLogger.d(this, Utils.byteArrayToHex(data));
        return 0;
    }

    /**
     * Rebuilds the characteristic roles from a fresh service list: resets the notification chain
     * and the login gate, then sorts each characteristic of the A500 and FCC services. Other
     * services are ignored. Fields whose characteristic is not found keep their previous value.
     */
    public void checkGattServices(List<BluetoothGattService> gattServiceList) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            BleLogger.d(this, "# BluetoothAdapter not initialized");
        }
        notifyCharacteristicList.clear();
        notifyIndex = 0;
        loginFlag = false;
        for (BluetoothGattService gattService : gattServiceList) {
            BleLogger.d(this, "# GATT Service: " + gattService.getUuid().toString());
            if (gattService.getUuid().equals(BleUuid.serviceA500) || gattService.getUuid().equals(BleUuid.serviceFcc)) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    BleLogger.d(this, "# GATT Char: " + gattCharacteristic.getUuid().toString());
                    // Both accepted services reach this point. The A500 one is picked by its
                    // string prefix, and anything else is handled as FCC.
                    if (gattService.getUuid().toString().toLowerCase().startsWith("0000a500")) {
                        // notification enable
                        if (BleUuid.charaA501.equals(gattCharacteristic.getUuid())) {
                            // The descriptor write this issues is what starts the
                            // enableNotifyCharacteristic chain through onDescriptorWrite.
                            setCharacteristicNotification(gattCharacteristic, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, true);
                        } else if (BleUuid.charaA502.equals(gattCharacteristic.getUuid())) {
                            writableCharacteristic = gattCharacteristic;
                        } else {
                            notifyCharacteristicList.add(gattCharacteristic);
                        }
                    } else {
                        // FCC characteristics other than FCC6, FCC7 and FCC8 are ignored.
                        if (BleUuid.charaFcc6.equals(gattCharacteristic.getUuid())) {
                            writableFccCharacteristic = gattCharacteristic;
                        } else if (BleUuid.charaFcc7.equals(gattCharacteristic.getUuid())) {
                            notifyCharacteristicList.add(gattCharacteristic);
                        } else if (BleUuid.charaFcc8.equals(gattCharacteristic.getUuid())) {
                            readableCharacteristic = gattCharacteristic;
                        }
                    }
                }
            }
        }
    }

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // CONNECTED is told once the services are discovered, every other transition at once.
            if (newState != BluetoothProfile.STATE_CONNECTED) updateState(newState);

            // Discovery starts at once. Until it succeeds, the last state reported stays
            // CONNECTING, the value set by connect.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                BleLogger.i(this, "Connected to GATT server.");
                BleLogger.i(this, "Attempting to start service discovery:" +
                        bluetoothGatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Logger.test(TAG, "Disconnected from GATT server.ym");
                BleLogger.i(this, "Disconnected from GATT server.");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery is only logged. No characteristics are set up and CONNECTED is
            // not reported.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                checkGattServices(gatt.getServices());
                // Characteristics are sorted before CONNECTED is reported, so a listener that
                // writes when it gets that event finds the write targets already set.
                updateState(BluetoothProfile.STATE_CONNECTED);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            BleLogger.i(this, "onCharacteristicRead "+characteristic.getUuid().toString());
            // Only a successful read is forwarded; the descriptor below is written either way.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BleLogger.i(this, Utils.byteArrayToHex(characteristic.getValue()));
                connectorCallback.onDataReceived(characteristic.getValue());
            }
            // The indication is enabled once the read is answered, as the stack takes one request at a time.
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                    BleUuid.descriptor);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            BleLogger.i(this, "onCharacteristicChanged "+characteristic.getUuid().toString());
            BleLogger.i(this, Utils.byteArrayToHex(characteristic.getValue()));
            // A501 traffic only drives the login gate and is not forwarded; every other
            // characteristic passes its raw value to the listener.
            if (BleUuid.charaA501.equals(characteristic.getUuid())) {
                if (loginFlag) {
                    sendLogin();
                } else {
                    loginFlag = true;
                }
            } else {
                connectorCallback.onDataReceived(characteristic.getValue());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                enableNotifyCharacteristic();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Cleared for any finished write whatever its status, which lets SendTask send the
            // next entry. The listener then receives false.
            isWriting = false;
            connectorCallback.onWriteCharacteristic(isWriting);
        }


        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            // Answers the readRemoteRssi request made in connectState.
            connectorCallback.onReadRemoteRssi(gatt, rssi, status);
        }
    };


    /**
     * Saves the context and listener on every call but creates the manager only once. Returns null
     * when no manager or adapter is available, and connect then refuses to run.
     */
    public BluetoothAdapter initialize(Context context, ConnectorCallback connectorCallback) {
        this.context = context;
        this.connectorCallback = connectorCallback;
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                BleLogger.e(this, "Unable to initialize BluetoothManager.");
                return null;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            BleLogger.e(this, "Unable to obtain a BluetoothAdapter.");
        }

        return bluetoothAdapter;
    }

    /**
     * Returns true when an attempt has started, not when it has succeeded; the result arrives
     * through onConnectionStateChange. Fails at once if there is no adapter, the address is null
     * or Bluetooth is off.
     */
    public boolean connect(final String address) {
        Logger.test(TAG, "connect " + address);
        Logger.test(TAG, "bluetoothAdapter = " + bluetoothAdapter);
        Logger.test(TAG, "bluetoothAdapter isEnable= " + (bluetoothAdapter != null && bluetoothAdapter.isEnabled()));
        Logger.test(TAG, "bleutoothAdapter isDiscovering = " + (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()));
        if (bluetoothAdapter == null || address == null || bluetoothAdapter.isEnabled() == false) {
            BleLogger.w(this, "BluetoothAdapter not initialized or unspecified address.");

            return false;
        }

        Logger.test(TAG, "return false after");

        // Previously connected device.  Try to reconnect.
        if (bluetoothDeviceAddress != null && address.equals(bluetoothDeviceAddress)
                && bluetoothGatt != null) {
            BleLogger.d(this, "Trying to use an existing bluetoothGatt for connection.");
            // The existing client and its callback are reused. If the reconnect is refused, false
            // is returned without opening a new client.
            if (bluetoothGatt.connect()) {
                updateState(BluetoothProfile.STATE_CONNECTING);
                return true;
            } else {
                return false;
            }
        }

        try
        {
            // A malformed address makes getRemoteDevice throw IllegalArgumentException. It is
            // printed here and the connect fails.
            device = bluetoothAdapter.getRemoteDevice(address);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        // connect to the GATT server on the device
        if (device == null) {
            BleLogger.w(this, "Device not found.  Unable to connect.");
            return false;
        }
        // The previous client is released before its field is replaced by the new one.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        // autoConnect false asks for a direct connection attempt rather than waiting in the
        // background.
        bluetoothGatt = device.connectGatt(context, false, gattCallback);
        BleLogger.d(this, "Trying to create a new connection.");
        // Remembered so that a later connect to the same address takes the reuse path, as long as
        // close has not cleared bluetoothGatt.
        bluetoothDeviceAddress = address;
        updateState(BluetoothProfile.STATE_CONNECTING);

        return true;
    }

    /**
     * Stores the state and calls the listener at once on the calling thread, so the listener must
     * already be set by initialize.
     */
    public void updateState(int state) {
        connectionState = state;
        connectorCallback.onStateChanged(state);
    }

    /**
     * Returns the last state reported, not a live query; connectState asks the manager instead.
     */
    public int getState() {
        return connectionState;
    }

    /**
     * Only starts the disconnect. The client stays open for reuse by connect, and DISCONNECTED
     * arrives later through the callback.
     */
    public void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            BleLogger.w(this, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.disconnect();
    }

    /**
     * Clears the field, so the next connect, even to the same address, creates a new client.
     */
    public void close() {
        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            BleLogger.w(this, "BluetoothAdapter not initialized");
            return;
        }
        // The answer arrives in onCharacteristicRead, which also writes the indication value to
        // this characteristic's descriptor.
        bluetoothGatt.readCharacteristic(characteristic);
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        setCharacteristicNotification(characteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, enabled);
    }

    /**
     * First registers locally for changes, then writes value into the configuration descriptor so
     * the band starts sending. The result arrives in onDescriptorWrite. Nothing is written if
     * local registration fails or the descriptor is missing.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, byte[] value, boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            BleLogger.w(this, "BluetoothAdapter not initialized");
            return;
        }
        if (bluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                    BleUuid.descriptor);
            if (descriptor != null) {
                descriptor.setValue(value);
                bluetoothGatt.writeDescriptor(descriptor);
                BleLogger.i(this, "Notification Enable");
            } else {
                BleLogger.e(this, "Descriptor is null");
            }
        } else {
            BleLogger.e(this, "setCharacteristicNotification fail");
        }
    }

    public byte[] getRecentReceiveSerial() {
        return recentReceiveSerial;
    }

    public void setRecentReceiveSerial(byte[] recentReceiveSerial) {
        this.recentReceiveSerial = recentReceiveSerial;
    }

    /**
     * Read only when the login is sent, so it must be set before both login conditions are met.
     */
    public void setShippingMode(boolean shippingMode) {
        isShippingMode = shippingMode;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public boolean isWriting() {
        return isWriting;
    }

    /**
     * Setting it to false lets SendTask send again; setting it to true holds the queue.
     */
    public void setWriting(boolean writing) {
        isWriting = writing;
    }

    public boolean isEnabled(){
        return bluetoothAdapter==null?false:bluetoothAdapter.isEnabled();
    }

    /**
     * Starts an RSSI read as a side effect and returns the manager's GATT state for the last
     * device. Returns 0, which equals STATE_DISCONNECTED, when there is no manager.
     */
    public int connectState(){
        if(bluetoothGatt!=null){
            bluetoothGatt.readRemoteRssi();
        }
        if(bluetoothManager!=null){
            return bluetoothManager.getConnectionState(device,BluetoothProfile.GATT);
        }else{
            return 0;
        }
    }
}
