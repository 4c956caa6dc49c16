// Stand-in for the calrovia scale SDK's LsBleManager. There is no radio: the scales are StandInScale
// objects switched on in this process. A search reports the scales that are on (of the kinds asked
// for); pairing offers the scale's user slots, binds the chosen one and answers with the paired scale
// (status 0), or fails (status 1) when the scale is off; a reading of a scale user reaches every
// manager whose data receive service runs with that scale and user number among its measure devices.
// Callbacks run on the main thread, as the SDK's do.
package com.calrovia.ble.weight;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.calrovia.ble.weight.bean.LsDeviceInfo;
import com.calrovia.ble.weight.bean.PedometerAlarmClock;
import com.calrovia.ble.weight.bean.WeightData_A3;
import com.calrovia.ble.weight.bean.WeightUserInfo;
import com.calrovia.ble.weight.commom.BroadcastType;
import com.calrovia.ble.weight.commom.DeviceType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LsBleManager {
	/** The managers that search or receive, which the stand-in scales reach. */
	private static final List<LsBleManager> sListening = new ArrayList<>();

	private Context mContext;
	private SearchCallback mSearchCallback;
	private List<DeviceType> mSearchTypes;
	private ReceiveDataCallback mReceiveCallback;
	private final List<LsDeviceInfo> mMeasureDevices = new ArrayList<>();
	private WeightUserInfo mUserInfo;
	private PedometerAlarmClock mAlarmClock;
	private StandInScale mPairingScale;
	private PairCallback mPairCallback;

	private static LsBleManager sInstance;

	/** The one manager of the process, as the SDK's: the scan screen stops the receive service BleManager started. */
	public static synchronized LsBleManager newInstance() {
		if (sInstance == null)
			sInstance = new LsBleManager();
		return sInstance;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void initialize(Context context) {
		mContext = context.getApplicationContext();
	}

	public boolean isOpenBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public boolean isSupportLowEnergy() {
		return mContext != null && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/** False when Bluetooth is off. */
	public boolean searchLsDevice(SearchCallback callback, List<DeviceType> types, BroadcastType broadcastType) {
		if (!isOpenBluetooth())
			return false;
		synchronized (sListening) {
			mSearchCallback = callback;
			mSearchTypes = types;
			listen();
			for (StandInScale scale : StandInScale.switchedOn())
				found(scale);
		}
		return true;
	}

	public void stopSearch() {
		synchronized (sListening) {
			mSearchCallback = null;
			listen();
		}
	}

	/** The profile written to the scale user at the next connection. */
	public void setProductUserInfo(WeightUserInfo userInfo) {
		mUserInfo = userInfo;
	}

	/** Alarm 1 of a connected A4 pedometer. */
	public void setPedometerAlarmClock(PedometerAlarmClock alarmClock) {
		mAlarmClock = alarmClock;
	}

	public void startPairing(final LsDeviceInfo device, final PairCallback callback) {
		final StandInScale scale = StandInScale.find(device.getBroadcastID());
		if (scale == null) {
			post(() -> callback.onPairResults(device, 1));
			return;
		}
		synchronized (this) {
			mPairingScale = scale;
			mPairCallback = callback;
		}
		if (scale.getMaxUsers() > 0)
			post(() -> callback.onDiscoverUserInfo(scale.users()));
		else
			finishPairing(0);
	}

	/** Binds the scale being paired to user slot userNumber (1 to its user count); false without one. */
	public boolean bindDeviceUser(int userNumber, String userName) {
		synchronized (this) {
			if (mPairingScale == null || userNumber < 1 || userNumber > mPairingScale.getMaxUsers())
				return false;
			mPairingScale.bind(userNumber, userName);
		}
		finishPairing(userNumber);
		return true;
	}

	public void addMeasureDevice(LsDeviceInfo device) {
		synchronized (sListening) {
			removeMeasureDevice(device.getBroadcastID(), device.getDeviceUserNumber());
			mMeasureDevices.add(device);
		}
	}

	public void deleteMeasureDevice(String broadcastId) {
		synchronized (sListening) {
			removeMeasureDevice(broadcastId, -1);
		}
	}

	public void startDataReceiveService(ReceiveDataCallback callback) {
		synchronized (sListening) {
			mReceiveCallback = callback;
			listen();
		}
	}

	public void stopDataReceiveService() {
		synchronized (sListening) {
			mReceiveCallback = null;
			listen();
		}
	}

	static void switchedOn(StandInScale scale) {
		synchronized (sListening) {
			for (LsBleManager manager : sListening)
				manager.found(scale);
		}
	}

	/** Hands a reading to every manager that receives from this scale user; how many took it. */
	static int deliver(WeightData_A3 reading) {
		int taken = 0;
		synchronized (sListening) {
			for (LsBleManager manager : sListening) {
				final ReceiveDataCallback callback = manager.mReceiveCallback;
				if (callback != null && manager.isMeasureDevice(reading.getBroadcastId(), reading.getUserId())) {
					post(() -> callback.onReceiveWeightData_A3(reading));
					taken++;
				}
			}
		}
		return taken;
	}

	private void found(StandInScale scale) {
		final SearchCallback callback = mSearchCallback;
		if (callback == null || mSearchTypes == null || !mSearchTypes.contains(scale.getType()))
			return;
		final LsDeviceInfo info = scale.advertisement();
		post(() -> {
			if (mSearchCallback == callback)
				callback.onSearchResults(info);
		});
	}

	private void finishPairing(int userNumber) {
		final PairCallback callback;
		final LsDeviceInfo paired;
		synchronized (this) {
			callback = mPairCallback;
			paired = mPairingScale.pairedInfo(userNumber);
			mPairingScale = null;
			mPairCallback = null;
		}
		post(() -> callback.onPairResults(paired, 0));
	}

	private void listen() {
		sListening.remove(this);
		if (mSearchCallback != null || mReceiveCallback != null)
			sListening.add(this);
	}

	private boolean isMeasureDevice(String broadcastId, int userNumber) {
		for (LsDeviceInfo device : mMeasureDevices)
			if (broadcastId.equals(device.getBroadcastID()) && device.getDeviceUserNumber() == userNumber)
				return true;
		return false;
	}

	/** userNumber -1: every user of the scale. */
	private void removeMeasureDevice(String broadcastId, int userNumber) {
		for (Iterator<LsDeviceInfo> it = mMeasureDevices.iterator(); it.hasNext(); ) {
			LsDeviceInfo device = it.next();
			if (broadcastId != null && broadcastId.equals(device.getBroadcastID())
					&& (userNumber < 0 || device.getDeviceUserNumber() == userNumber))
				it.remove();
		}
	}
}
