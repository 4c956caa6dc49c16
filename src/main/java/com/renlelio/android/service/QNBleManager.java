/*
 * Keeps one shared manager that drives the QN scale SDK. It holds the MAC addresses to manage and
 * the devices currently connected, and keeps a scan running only while the service flag is on and
 * some managed address is still unconnected, or while test mode is on. setServiceOn, addDevice,
 * addDevices and a dropped managed connection all go through refreshScan, which stops any scan and
 * then either restarts it 150 ms later or disconnects everything. Scan hits arrive in onScan,
 * which connects matching devices using the current user's profile; connection and data events
 * update the connected list and are then forwarded to the callback given to getInstance.
 * getInstance must run before any other method, because it creates the lists and the SDK handle.
 */
package com.renlelio.android.service;

import android.content.Context;
import android.os.Handler;

import com.kitnew.ble.QNApiManager;
import com.kitnew.ble.QNBleApi;
import com.kitnew.ble.QNBleCallback;
import com.kitnew.ble.QNBleDevice;
import com.kitnew.ble.QNBleScanCallback;
import com.kitnew.ble.QNData;
import com.kitnew.ble.QNResultCallback;
import com.kitnew.ble.QNUser;
import com.renlelio.android.component.Logger;
import com.renlelio.android.component.QNBleComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * manage connected device by MAC
 */
public class QNBleManager implements QNBleScanCallback, QNBleCallback
{
	private static final String QN_APP_ID = "YOUR_QN_APP_ID";

	/**
	 * When true, onScan connects every scanned device, and refreshScan keeps scanning even after
	 * all managed devices are connected.
	 */
	private boolean testMode;
	/**
	 * No duplicate check is made on these MAC strings, and refreshScan and onConnected compare
	 * only list sizes, so each entry counts toward the number of connections the manager waits
	 * for.
	 */
	private List<String> devices; // added devices
	/**
	 * Entries are added only in onConnected. They are removed in onDisconnected by MAC, ignoring
	 * surrounding whitespace, or all at once when setServiceOn(false) clears the list.
	 */
	private List<QNBleDevice> connected; // connected devices
	private boolean serviceOn;
	/**
	 * Replaced on every getInstance call, so only the most recent caller receives events.
	 */
	private QNBleCallback callback; // event callback

	private Context context;

	public void setTestMode(boolean testMode)
	{
		this.testMode = testMode;
	}

	public boolean serviceIsOn()
	{
		return serviceOn;
	}

	public void setServiceOn(boolean serviceOn)
	{
		// Turning the service off disconnects and forgets all connections first, so refreshScan
		// then sees serviceOn false and disconnects again instead of scanning. Turning it on
		// restarts the scan if any managed device is unconnected.
		this.serviceOn = serviceOn;

		if(!this.serviceOn)
		{
			Logger.send(context, "qnBleApi: disconnectAll");
			qnBleApi.disconnectAll();
			connected.clear();
		}
		refreshScan();
	} // 스캔 켜고 끄는거 할 때 쓰이는 것

	public void setUser(QNUser user)
	{
		this.user = user;
	}

	public void setUnit(int unit)
	{
		Logger.send(context, "qnBleApi: setWeightUnit("+unit+")");
		// Passed straight to the SDK; getInstance starts it at 0, which its log labels kg.
		qnBleApi.setWeightUnit(unit);
	}

	private QNBleApi qnBleApi;
	private QNUser user;

	public QNUser getUser()
	{
		return user;
	}

	public int getUnit()
	{
		return qnBleApi.getWeightUnit();
	}

	public List<String> getDevices()
	{
		// A copy is returned, so callers cannot change the manager's list through it.
		return new ArrayList<>(devices);
	}

	public List<QNBleDevice> getConnected()
	{
		return new ArrayList<>(connected);
	}

	private static QNBleManager instance;

	/**
	 * Scale initialisation
	 * @param context context
	 * @param callback ble callback
	 * @return initialized instance
	 */
	public static QNBleManager getInstance(final Context context, final QNBleCallback callback)
	{
		// Only the first call builds the manager and initialises the SDK. Later calls ignore
		// context and only swap the event callback.
		if(instance == null)
		{
			Logger.test("qnBleManager getinstance init");
			instance = new QNBleManager();

			instance.devices = new ArrayList<>();
			instance.connected = new ArrayList<>();
			instance.testMode = false;
			instance.context = context;

			instance.setQnBleApi(QNApiManager.getApi(context)); // QNBleApi 객체 얻는다.
			Logger.send(context, "qnBleApi: " + instance.getQnBleApi());

			Logger.send(context, "qnBleApi: setSteadyBodyfat: true");
			instance.getQnBleApi().setSteadyBodyfat(true);

			Logger.send(context, "qnBleApi: setWeightUnit: kg");
			instance.getQnBleApi().setWeightUnit(0);

			Logger.send(context, "qnBleApi: initSDK: " + QN_APP_ID);
			// initSDK reports its result asynchronously, and the error code is only logged.
			// Nothing here waits for or checks a successful init before scanning starts.
			instance.getQnBleApi().initSDK(QN_APP_ID, new QNResultCallback()
			{
				@Override
				public void onCompete(int errorCode)
				{
					Logger.test("qnBleApi init onComplete = " + errorCode);
					Logger.send(instance.context, "qnBleApi: init onComplete = " + errorCode);
				}
			}); // qn SDK 앱 인증
		}
		// Runs on every call, including the first, so the latest callback always replaces the
		// previous one.
		instance.callback = callback;
		return instance;
	}

	// When context change, use this method
	public void setContext(Context context)
	{
		// Only the SDK handle is replaced; the device lists, flags and callback stay as they were.
		instance.setQnBleApi(QNApiManager.getApi(context));
		Logger.send(context, "qnBleApi: qnBleApi: " + instance.getQnBleApi());
	}

	/**
	 * Set by scanNewDevice and cleared by every refreshScan, so it tells whether the last scan
	 * started was a binding scan.
	 */
	private boolean scanningNewDevice;

	/**
	 * scan new device for binding
	 * @param callback BleCallback
	 */
	public void scanNewDevice(final QNBleScanCallback callback)
	{
		// Any running managed-device scan is stopped so that the binding scan takes over. Its
		// results go to the given callback, not to onScan here.
		if(qnBleApi.isScanning())
		{
			Logger.send(context, "qnBleApi: stopScan");
			qnBleApi.stopScan();
		}
		scanningNewDevice = true;

		// new Handler() posts to the calling thread's looper, so this must be called on a thread
		// that has one. The 150 ms delay separates the stop from the restart.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				/* just scan first devices
                 * SCAN_MODE_ALL will scan around measure devices,
                 * otherwise just scan around first one device
                 */
				Logger.send(context, "qnBleApi: setScanMode(QNBleApi.SCAN_MODE_FIRST)");
				qnBleApi.setScanMode(0);
				Logger.send(context, "qnBleApi: startLeScan(null, null, callback)");
				qnBleApi.startLeScan(null, null, callback);
			}
		}, 150);
	}

	/**
	 * connect device by first time
	 * @param bleDevice device to connect
	 */
	public void firstConnect(final QNBleDevice bleDevice)
	{
		// Uses the profile set through setUser. Connection events come back to this manager, so a
		// successful bind is added to connected like any other device.
		qnBleApi.connectDevice(bleDevice, user.getId(), user.getHeight(), user.getGender(), user.getBirthday(), this);
	}

	/**
	 * add device in managing list
	 * @param device MAC address
	 */
	public void addDevice(String device)
	{
		devices.add(device);
		refreshScan();
	}

	public void addDevices(List<String> devices)
	{
		this.devices.addAll(devices);
		refreshScan();
	}

	/* remove single device
	 * return true when removed, false no device
     */
	public boolean removeDevice(String device)
	{
		// List.remove drops only the first matching entry, and the device is disconnected only if
		// it was listed. The scan is not refreshed here.
		boolean result = devices.remove(device);
		if(result)
		{
			Logger.send(context, "qnBleApi: disconnectDevice("+device+")");
			qnBleApi.disconnectDevice(device);
		}
		return result;
	}

	/**
	 * remove all device in managing list
	 */
	public void removeAllDevices()
	{
		// Connected entries are left for onDisconnected to remove.
		devices.clear();
		Logger.send(context, "qnBleApi: disconnectAll");
		qnBleApi.disconnectAll();
	}

	/**
	 * restart scanning while managed devices are not all connected (or in test mode),
	 * otherwise disconnect all
	 */
	private void refreshScan()
	{
		// Any refresh ends a binding scan, so isScanningNewDevice turns false.
		scanningNewDevice = false;
		Logger.test("qnBleManager", "refreshScan");
		Logger.test("qnBleManager", "refreshScan " + serviceOn+" : "+connected.size()+"/"+devices.size());
		if(qnBleApi.isScanning())
		{
			Logger.send(context, "qnBleApi: stopScan");
			qnBleApi.stopScan();
		}

		// Example: with the service on, 2 managed devices and 1 connected, 2 > 1, so the scan
		// restarts. With 2 connected and test mode off, the else branch disconnects all.
		if(serviceOn && (devices.size() > connected.size() || testMode))
		{
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					/* just scan first devices
					 * SCAN_MODE_ALL will scan around measure devices,
					 * otherwise just scan around first one device
					 */
					Logger.send(context, "qnBleApi: setScanMode(QNBleApi.SCAN_MODE_ALL)");
					qnBleApi.setScanMode(1);
					Logger.send(context, "qnBleApi: startLeScan(null, null, QNBleManager.this)");
					qnBleApi.startLeScan(null, null, QNBleManager.this);
				}
			}, 150);
		}
		else
		{
			Logger.send(context, "qnBleApi: disconnectAll");
			qnBleApi.disconnectAll();
		}
	}

	/**
	 * connects a scanned device when it is managed and not yet connected
	 * @param bleDevice device
     */
	@Override
	public void onScan(QNBleDevice bleDevice)
	{
		final String MAC = bleDevice.getMac();
		Logger.test("qnBleManager", "onScan: " + MAC);

		boolean added = false;
		// In test mode every device seen is connected and reported as added, whether or not it is
		// managed.
		if(testMode)
		{

			Logger.send(context, "qnBleApi: connectDevice("+bleDevice.getMac()+", "+user.getId()+", "+user.getHeight()+", "+user.getGender()+", "+user.getBirthday()+", "+this+")");
			qnBleApi.connectDevice(bleDevice, user.getId(), user.getHeight(), user.getGender(), user.getBirthday(), this);
			added = true;
		} // test mode: connect to every scanned device
		else if(devices.contains(MAC))
		{
			boolean alreadyConnected = false;
			for(QNBleDevice device : connected)
			{
				// MACs are compared after trim, so stray whitespace does not hide an existing
				// connection.
				if(device.getMac().trim().equals(MAC.trim()))
				{
					alreadyConnected = true;
					break;
				}
			}
			// A managed device that is already connected falls through and is reported with added
			// false, the same as an unmanaged device.
			if(!alreadyConnected)
			{

				Logger.send(context, "qnBleApi: connectDevice("+bleDevice.getMac()+", "+user.getId()+", "+user.getHeight()+", "+user.getGender()+", "+user.getBirthday()+", "+this+")");
				qnBleApi.connectDevice(bleDevice, user.getId(), user.getHeight(), user.getGender(), user.getBirthday(), this);
				((QNBleComponent)callback).onScan(bleDevice, true);
				// Returns early so the callback gets a single report with true, not a second one
				// with false.
				return;
			}
		}
		((QNBleComponent)callback).onScan(bleDevice, added);
	}

	// 접속을 시작했을때.
	@Override
	public void onConnectStart(QNBleDevice bleDevice)
	{
		Logger.test("qn onConnectStart = " + bleDevice.toString());
		if(callback != null)
		{
			callback.onConnectStart(bleDevice);
		}
	}

	@Override
	public void onConnected(QNBleDevice bleDevice)
	{
		Logger.test("qn onConnected = " + bleDevice.toString());
		connected.add(bleDevice);
		// Example: with 2 managed devices, the second connection gives 2 <= 2, so scanning stops
		// unless test mode keeps it running.
		if(!testMode && devices.size() <= connected.size() && qnBleApi.isScanning())
		{
			Logger.send(context, "qnBleApi: stopScan");
			qnBleApi.stopScan();
		}
		if(callback != null)
		{
			callback.onConnected(bleDevice);
		}
	}

	@Override
	public void onDisconnected(QNBleDevice bleDevice, int errorCode)
	{
		Logger.test("qn onDisconnected = " + bleDevice.toString());
		boolean removed = false;
		// Walks backwards so that removing an entry does not skip the next one, and every entry
		// with this MAC is removed.
		for(int i = connected.size() - 1; i >= 0; i--)
		{
			if(connected.get(i).getMac().trim().equals(bleDevice.getMac().trim()))
			{
				connected.remove(i);
				removed = true;
			}
		}
		// Only a dropped connection that was in the list restarts the scan. Disconnects of devices
		// that were never recorded are just forwarded.
		if(removed)
		{
			refreshScan();
		}
		if(callback != null)
		{
			callback.onDisconnected(bleDevice, errorCode);
		}
	}

	@Override
	public void onLowPower()
	{
		// Low-power warnings are only logged and are not forwarded to the callback.
		Logger.test("qnBleComponent", "onLowPower");
	}

	@Override
	public void onUnsteadyWeight(QNBleDevice bleDevice, float weight)
	{
		Logger.test("qn onUnsteadyWeight = " + bleDevice.toString() + " v = " + weight);
		if(callback != null)
		{
			callback.onUnsteadyWeight(bleDevice, weight);
		}
	}

	// 디바이스에서 데이터가 왔을때.
	@Override
	public void onReceivedData(QNBleDevice bleDevice, QNData qnData)
	{
		Logger.test("qn onReceivedData = " + bleDevice.toString() + " qnData = " + qnData);
		if(callback != null)
		{
			callback.onReceivedData(bleDevice, qnData); // 그리고나서 콜백을 날려준다...
		}
	}

	@Override
	public void onReceivedStoreData(QNBleDevice qnBleDevice, List<QNData> list)
	{
		Logger.test("qn onReceivedStoreData = " + qnBleDevice.toString() + " list = " + list);
		if(callback != null)
		{
			callback.onReceivedStoreData(qnBleDevice, list);
		}
	}

	@Override
	public void onDeviceModelUpdate(QNBleDevice qnBleDevice)
	{
		Logger.test("qn onDeviceModelUpdate = " + qnBleDevice.toString());
		if(callback != null)
		{
			callback.onDeviceModelUpdate(qnBleDevice);
		}
	}

	@Override
	public void onCompete(int errorCode)
	{
		Logger.test("qn onCompete = " + errorCode);
		if(callback != null)
		{
			callback.onCompete(errorCode);
		}
	}

	public QNBleApi getQnBleApi()
	{
		return qnBleApi;
	}

	public void setQnBleApi(QNBleApi qnBleApi)
	{
		Logger.send(context, "qnBleApi: setQnBleApi "+qnBleApi);
		this.qnBleApi = qnBleApi;
	}

	public QNBleCallback getCallback()
	{
		return callback;
	}

	public boolean isScanningNewDevice()
	{
		return scanningNewDevice;
	}

	/**
	 * sets the new-device scanning flag without touching the scan itself
	 * @param scanningNewDevice whether a new device is being scanned
     */
	public void setScanningNewDevice(boolean scanningNewDevice)
	{
		this.scanningNewDevice = scanningNewDevice;
	}
}
