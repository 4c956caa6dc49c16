/*
 * Connects the app to band devices through the shared BleConnector: it scans for devices by name
 * prefix, starts connections, forwards connection events to a BleBandCallback and rebuilds
 * incoming fragments of up to 20 bytes into whole messages. initialize must run first, since it
 * fetches the adapter the scan methods use and registers connectorCallback for incoming events.
 * Fragments gather in dataList while serialTot holds the serial of the last fragment still
 * awaited; analysisData merges and clears them. The remaining calls pass straight to the
 * connector.
 */
package com.renlelio.android.bandjar;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.util.Log;

import com.renlelio.android.band.PacketMaker;
import com.renlelio.android.band.PacketParser;
import com.renlelio.android.component.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SeBleManager {

	private static final String TAG = SeBleManager.class.getSimpleName();
	
	private static SeBleManager instance = new SeBleManager();

	private SeBleManager() {
	}

	public static SeBleManager getInstance() {
		return instance;
	}

	private Context context;
	private BluetoothAdapter bluetoothAdapter;
	private BleConnector bleConnector = BleConnector.getInstance();
	
	private PacketParser packetParser = new PacketParser();
	private PacketMaker packetMaker = new PacketMaker();
	private UserSetting userSetting = new UserSetting();
	private DeviceInfo deviceInfo;
	private BleBandCallback bleBandCallback;
	private List<byte[]> dataList = new ArrayList<>();
	private int serialTot = 0;

	/**
	 * True only when a non-null context was given and the connector returned an adapter; a null
	 * context changes nothing.
	 */
	public boolean initialize(Context context) {
		if ( context != null ) {
			this.context = context;
			this.bluetoothAdapter = bleConnector.initialize(context, connectorCallback);
		}
		
		return context != null && this.bluetoothAdapter != null;
	}

	private SearchCallback searchCallback;
	/**
	 * Calling this before a successful initialize fails on the null adapter.
	 */
	public void searchDevice(SearchCallback searchCallback) {
		this.searchCallback = searchCallback;
		this.bluetoothAdapter.startLeScan(leScanCallback);
	}

	public void stopSearch() {
		bluetoothAdapter.stopLeScan(leScanCallback);
	}

	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			// Each result runs on its own new thread, so onSearchResults is called off the scan
			// thread and results may arrive in any order.
			final Thread scanThread = new Thread(new Runnable() {
				@Override
				public void run() {
					if(device.getName() != null && device.getName().length() > 0) {

						// Lower-casing with Locale.ROOT makes the prefix match case-insensitive.
						if(device.getName().toLowerCase(Locale.ROOT).startsWith("ls_noi92")||
								device.getName().toLowerCase(Locale.ROOT).startsWith("ls405-b6")||
								device.getName().toLowerCase(Locale.ROOT).startsWith("Mambo HR".toLowerCase())||
								device.getName().toLowerCase(Locale.ROOT).startsWith("ZiVa".toLowerCase())||
								device.getName().toLowerCase(Locale.ROOT).startsWith("LSBAND2S".toLowerCase())||
								device.getName().toLowerCase(Locale.ROOT).startsWith("ls418-b")||
								device.getName().toLowerCase(Locale.ROOT).startsWith("se_hr2".toLowerCase())||
								device.getName().toLowerCase(Locale.ROOT).startsWith("se_hr2.5".toLowerCase())||
								device.getName().toLowerCase(Locale.ROOT).startsWith("se_safe".toLowerCase())) {

							searchCallback.onSearchResults(device);
						}

					}
				}
			});
			scanThread.start();
		}
	};

	public void connect(final String address, BleBandCallback bleBandCallback) {
		BleLogger.i(this, "connect : " + address);
		this.bleBandCallback = bleBandCallback;
		bleConnector.connect(address);
	}

	/**
	 * Events other than received data are dropped while no band callback is set; received data is
	 * still buffered.
	 */
	public ConnectorCallback connectorCallback = new ConnectorCallback() {

		@Override
		public void onStateChanged(int newState) {
			if (null != bleBandCallback)
			        bleBandCallback.onStateChanged(newState);
		}

		@Override
		public void onDataReceived(byte[] packet) {
			Logger.test(TAG, "onDataReceived = "+ Utils.byteArrayToHex(packet));
			collectData(packet);
		}

		@Override
		public void onWriteCharacteristic(boolean status) {
			Logger.test(TAG, "onWriteCharacteristic " + status);
			if (null != bleBandCallback)
				bleBandCallback.onWriteCharacteristic(status);
		}
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status){
			if (null != bleBandCallback)
					bleBandCallback.onReadRemoteRssi(gatt, rssi, status);
		}
	};
	
/* Merge split data	*/
	private void collectData(byte[] data) {
		// A first fragment needs at least 5 bytes so that the length byte at index 2 and the
		// command word at index 4 exist; rejected fragments leave dataList and serialTot
		// unchanged.
		if (data == null || data.length == 0 || data.length > 20
				|| (serialTot == 0 && data.length < 5)) {
			BleLogger.d(this, "Invalid packet length, ignored");
			return;
		}
		ByteBuffer buffer = ByteBuffer.allocate(20);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.put(data);
		buffer.flip();
		dataList.add(data);
		BleLogger.d(this, "dataList add, size: " + dataList.size() + " serialTot: " + serialTot);
		
		if(serialTot == 0) {
			// Byte 2 of a first fragment is the message length, read unsigned.
			int length = buffer.get(2) & 0xFF; //command start package
			BleLogger.d(this, "Start Serial, length: " + length);
			// Above 16 the message spans more fragments, each later one carrying 19 bytes after
			// its serial byte, and serialTot becomes the serial of the last. Example: length 17
			// gives 0/19+2 = 2, length 36 gives 19/19+2 = 3.
			if(length > 16) {
				serialTot = ((length - 17) / 19) + 2;
				BleLogger.d(this, "length > 16, serialTot = " + serialTot);
			} else {
				analysisData();
			}
		} else {
			// Fragments whose serial is not serialTot are only buffered; the match triggers the
			// merge, and resetting serialTot makes the next fragment a new first one.
			byte serial = buffer.get(0); //package continuing
			BleLogger.d(this, "Append Serial, serial: " + serial);
			if(serial == serialTot) {
				analysisData();
				serialTot = 0;
			}
		}
	}

	private void analysisData() {
		// 20 bytes per fragment always suffices, since the first is at most 20 and copyOfRange
		// zero-pads each later fragment to exactly 19 bytes.
		ByteBuffer mergeBuffer = ByteBuffer.allocate(dataList.size() * 20);
		mergeBuffer.order(ByteOrder.BIG_ENDIAN);
		for(int i = 0; i < dataList.size(); i++) {
			byte[] split = dataList.get(i);
			if(i == 0) mergeBuffer.put(split);
			else mergeBuffer.put(Arrays.copyOfRange(split, 1, 20));
		}
		mergeBuffer.flip();
		// Cleared before the callback so the next message starts from an empty list.
		dataList.clear();
		BleLogger.i(this, "Merged Data: " + Utils.byteArrayToHex(mergeBuffer.array()));
		Logger.test(TAG, "Merged Data : " + Utils.byteArrayToHex(mergeBuffer.array()));
		byte bCom[] = Arrays.copyOfRange(mergeBuffer.array(), 4, 5);
		byte b1 = mergeBuffer.get(4);
		byte[] aa = new byte[1];
		aa[0] = b1;
		Logger.test(TAG, "command = " + Utils.byteArrayToHex(aa));
		BleLogger.d(this, "Command word: " + Utils.byteArrayToHex(bCom));

		//Save current recent_receive_serial.
		byte mbRecvSerial[] = Arrays.copyOfRange(mergeBuffer.array(), 0, 2);
		bleConnector.setRecentReceiveSerial(mbRecvSerial);

		List<String> timeSyncWeatherOrInfo = new ArrayList<>();

	    // The whole backing array is passed, dataList.size() * 20 bytes long, so any tail past the
	    // written bytes is zero.
	    if (null != bleBandCallback)
			bleBandCallback.onReceiveData(mergeBuffer.array());
	}
	
	
	public void disconnect() {
		Log.e(TAG, "disconnect");
		bleConnector.disconnect();
	}

	
	public void close() {
		bleConnector.close();
	}

	public int getState() {
		return bleConnector.getState();
	}

	public boolean isWriting() {
		return bleConnector.isWriting();
	}
	
	/**
	 * Check Bluetooth Open Status
	 * 
	 * @return < true : open, false : close >
	 */
	public boolean isOpenBluetooth() {
		// False if the connector is missing; otherwise the adapter's own enabled flag decides.
		if (bleConnector == null) {
			return false;
		}
		return bleConnector.getBluetoothAdapter().isEnabled();
	}

	public void setBleBandCallback(BleBandCallback bleBandCallback) {
		this.bleBandCallback = bleBandCallback;
	}

	public void setShippingMode(boolean enabled) {
		bleConnector.setShippingMode(enabled);
	}

	public void notifySms(String source_number, short code, int uiTime) {
		// The reminder comes back as an array of packets, queued together on the connector rather
		// than written here.
		byte[][] msg2 = packetMaker.smsReminderFcc(source_number, code, uiTime);
		bleConnector.setMessageQueue(msg2, 2);
        
	}

	public int sendMessage(byte[] msg, int flow_ctrl) {
		return bleConnector.sendMessage(msg, flow_ctrl);
	}

	public boolean isEnabled() {
		return bleConnector.isEnabled();
	}

	public int connectState() {
	   return bleConnector.connectState();
	}

}
