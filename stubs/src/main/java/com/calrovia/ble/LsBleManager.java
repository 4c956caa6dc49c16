// Stand-in for the calrovia band SDK's LsBleManager (the Ziva band link). There is no radio: the bands
// are StandInBand objects switched on in this process. A search reports the bands that are on;
// pairingWithDevice connects to the band with that MAC (at once, or when it switches on); a connected
// band's packets go to the ReceiveDataCallback while it is a measure device; a setting is written to a
// connected band and answered with onSuccess(mac), or onFailure(ERROR_NOT_CONNECTED) when the band is
// not connected; while the message service is registered, app notifications that
// StandInNotificationListener or StandInAccessibilityService see are shown on the connected bands whose
// filter lets that app through. Every callback runs on the main thread, as the SDK's do.
package com.calrovia.ble;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.util.Log;

import com.calrovia.ble.bean.AppMessage;
import com.calrovia.ble.bean.DefaultCallConfig;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerCallReminderInfo;
import com.calrovia.ble.bean.PedometerNightMode;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.HeartRateDetectionMode;
import com.calrovia.ble.bean.constant.HourSystem;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PedometerPage;
import com.calrovia.ble.bean.constant.PedometerScreenMode;
import com.calrovia.ble.bean.constant.PedometerWearingStyles;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LsBleManager {
	private static final String TAG = "LsBleManager";
	/** onFailure code of a setting for a band that is not connected. */
	public static final int ERROR_NOT_CONNECTED = 2;

	private static LsBleManager sInstance;

	private Context mContext;
	private boolean mMessageService;
	private DefaultCallConfig mCallConfig;
	private SearchCallback mSearchCallback;
	private ReceiveDataCallback mReceiveCallback;
	private final List<LsDeviceInfo> mMeasureDevices = new ArrayList<>();
	private final Map<String, LsDeviceInfo> mPairingDevices = new HashMap<>();
	private final Map<String, PairCallback> mPairCallbacks = new HashMap<>();
	private final Map<String, StandInBand> mLinks = new HashMap<>();
	private final Map<String, Set<MessageType>> mMessageFilters = new HashMap<>();
	private File mLogFile;
	private boolean mLogToFile;
	private String mLastMessage;
	private long mLastMessageTime;

	public static synchronized LsBleManager getInstance() {
		if (sInstance == null)
			sInstance = new LsBleManager();
		return sInstance;
	}

	/** A MAC address without colons, upper case: the form bands are matched by. */
	static String key(String mac) {
		return mac == null ? "" : mac.replace(":", "").toUpperCase(Locale.US);
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void initialize(Context context) {
		mContext = context.getApplicationContext();
	}

	public boolean hasInitialized() {
		return mContext != null;
	}

	public void registerMessageService() {
		mMessageService = true;
	}

	public void unregisterMessageService() {
		mMessageService = false;
	}

	public void setCustomConfig(DefaultCallConfig config) {
		mCallConfig = config;
		log("call config " + config);
	}

	public synchronized void searchLsDevice(SearchCallback callback, List<DeviceType> types, BroadcastType broadcastType) {
		mSearchCallback = types != null && types.contains(DeviceType.PEDOMETER) ? callback : null;
		for (StandInBand band : StandInBand.switchedOn())
			found(band);
	}

	public synchronized void stopSearch() {
		mSearchCallback = null;
	}

	public synchronized void setMeasureDevice(List<LsDeviceInfo> devices) {
		mMeasureDevices.clear();
		if (devices != null)
			mMeasureDevices.addAll(devices);
	}

	public synchronized void addMeasureDevice(LsDeviceInfo device) {
		removeMeasureDevice(key(device.getMacAddress()));
		mMeasureDevices.add(device);
	}

	public synchronized void deleteMeasureDevice(String mac) {
		String key = key(mac);
		removeMeasureDevice(key);
		mPairingDevices.remove(key);
		mLinks.remove(key);
	}

	public synchronized void startDataReceiveService(ReceiveDataCallback callback) {
		mReceiveCallback = callback;
	}

	/** Stops receiving: the links are dropped and pending pairings forgotten. */
	public synchronized void stopDataReceiveService() {
		mReceiveCallback = null;
		mPairingDevices.clear();
		mLinks.clear();
	}

	public synchronized void pairingWithDevice(LsDeviceInfo device, PairCallback callback) {
		String key = key(device.getMacAddress());
		mPairingDevices.put(key, device);
		mPairCallbacks.put(key, callback);
		stateChange(DeviceConnectState.CONNECTING, device.getMacAddress());
		StandInBand band = StandInBand.find(key);
		if (band != null)
			connect(band);
	}

	public synchronized DeviceConnectState checkDeviceConnectState(String mac) {
		return mLinks.containsKey(key(mac)) ? DeviceConnectState.CONNECTED_SUCCESS : DeviceConnectState.DISCONNECTED;
	}

	public void updatePedometerUserInfo(String mac, PedometerUserInfo info, OnSettingListener listener) {
		write(mac, "userInfo", info, listener);
	}

	public void updatePedometerCallRemind(String mac, boolean enable, PedometerCallReminderInfo info, OnSettingListener listener) {
		write(mac, "callRemind", Arrays.asList(enable, info), listener);
	}

	public void updatePedometerHeartDetectionMode(String mac, HeartRateDetectionMode mode, OnSettingListener listener) {
		write(mac, "heartDetectionMode", mode, listener);
	}

	public void updatePedometerStepGoal(String mac, boolean enable, int steps, OnSettingListener listener) {
		write(mac, "stepGoal", Arrays.asList(enable, steps), listener);
	}

	public void updatePedometerSedentary(String mac, boolean enable, List<PedometerSedentaryInfo> infos, OnSettingListener listener) {
		write(mac, "sedentary", Arrays.asList(enable, infos), listener);
	}

	public void updatePedometerNightMode(String mac, boolean enable, PedometerNightMode nightMode, OnSettingListener listener) {
		write(mac, "nightMode", Arrays.asList(enable, nightMode), listener);
	}

	public void updatePedometerScreenMode(String mac, PedometerScreenMode mode, OnSettingListener listener) {
		write(mac, "screenMode", mode, listener);
	}

	public void updatePedometerWearingStyles(String mac, PedometerWearingStyles style, OnSettingListener listener) {
		write(mac, "wearingStyle", style, listener);
	}

	public void updateDeviceTimeFormat(String mac, HourSystem hourSystem, OnSettingListener listener) {
		write(mac, "timeFormat", hourSystem, listener);
	}

	public void updatePedometerPageSequence(String mac, List<PedometerPage> pages, OnSettingListener listener) {
		write(mac, "pageSequence", pages, listener);
	}

	public void updatePedometerAlarmClock(String mac, boolean enable, List<PedometerAlarmClock> clocks, OnSettingListener listener) {
		write(mac, "alarmClock", Arrays.asList(enable, clocks), listener);
	}

	/** Lets the messages of one app through to the band, or stops them. */
	public synchronized void setAppMessageFilter(String mac, boolean enable, AppMessage message) {
		Set<MessageType> filter = mMessageFilters.get(key(mac));
		if (filter == null)
			mMessageFilters.put(key(mac), filter = EnumSet.noneOf(MessageType.class));
		if (enable)
			filter.add(message.getType());
		else
			filter.remove(message.getType());
	}

	/** The debug log file: dir under external storage, named after the user and the name. */
	public void setBlelogFilePath(String dir, String user, String name) {
		mLogFile = new File(new File(Environment.getExternalStorageDirectory(), dir), user + "_" + name + ".txt");
	}

	public void enableWriteDebugMessageToFiles(boolean enable, String tag) {
		mLogToFile = enable;
		log("debug file " + (enable ? "on" : "off") + " (" + tag + ")");
	}

	synchronized void bandSwitchedOn(StandInBand band) {
		found(band);
		if (mPairingDevices.containsKey(band.key()))
			connect(band);
	}

	synchronized void bandSwitchedOff(StandInBand band) {
		if (mLinks.remove(band.key()) != null)
			stateChange(DeviceConnectState.DISCONNECTED, band.getMacAddress());
	}

	synchronized boolean isLinked(StandInBand band) {
		return mLinks.get(band.key()) == band;
	}

	/** Hands a packet of a connected measure device to the app; false when nobody takes it. */
	synchronized boolean deliver(final StandInBand band, final PacketProfile profile, final Object data) {
		final ReceiveDataCallback callback = mReceiveCallback;
		if (callback == null || !isLinked(band) || !isMeasureDevice(band.key()))
			return false;
		log("packet " + profile + " from " + band.getMacAddress());
		post(() -> callback.onReceivePedometerMeasureData(data, profile, band.getMacAddress()));
		return true;
	}

	/** A notification of another app, from the message services. */
	synchronized void onAppNotification(String packageName, String text) {
		MessageType type = mMessageService ? typeOf(packageName) : null;
		if (type == null)
			return;
		String message = type + ": " + text;
		long now = System.currentTimeMillis();
		// the listener and the accessibility service both see one notification: show it once
		if (message.equals(mLastMessage) && now - mLastMessageTime < 2000)
			return;
		mLastMessage = message;
		mLastMessageTime = now;
		for (Map.Entry<String, StandInBand> link : mLinks.entrySet()) {
			Set<MessageType> filter = mMessageFilters.get(link.getKey());
			if (filter != null && filter.contains(type))
				link.getValue().show(message);
		}
	}

	private MessageType typeOf(String packageName) {
		if (mContext == null || packageName == null)
			return null;
		if (packageName.equals(mContext.getPackageName()))
			return MessageType.SE_WELLNESS;
		if (packageName.equals(Telephony.Sms.getDefaultSmsPackage(mContext)))
			return MessageType.SMS;
		switch (packageName) {
			case "com.kakao.talk": return MessageType.KAKAO;
			case "jp.naver.line.android": return MessageType.LINE;
			case "com.google.android.gm": return MessageType.GMAIL;
			case "com.facebook.katana": case "com.facebook.orca": return MessageType.FACEBOOK;
			case "com.twitter.android": return MessageType.TWITTER;
			default: return null;
		}
	}

	private void found(StandInBand band) {
		final SearchCallback callback = mSearchCallback;
		if (callback == null)
			return;
		final LsDeviceInfo info = band.advertisement();
		post(() -> {
			if (mSearchCallback == callback)
				callback.onSearchResults(info);
		});
	}

	private void connect(StandInBand band) {
		String key = band.key();
		final LsDeviceInfo device = mPairingDevices.remove(key);
		final PairCallback callback = mPairCallbacks.remove(key);
		mLinks.put(key, band);
		log("connected " + band.getMacAddress());
		if (callback != null)
			post(() -> callback.onPairResults(device, 0));
		stateChange(DeviceConnectState.CONNECTED_SUCCESS, band.getMacAddress());
		band.sendStored();
	}

	private void stateChange(final DeviceConnectState state, final String mac) {
		final ReceiveDataCallback callback = mReceiveCallback;
		if (callback != null)
			post(() -> callback.onDeviceConnectStateChange(state, mac));
	}

	private synchronized void write(final String mac, String name, Object value, final OnSettingListener listener) {
		StandInBand band = mLinks.get(key(mac));
		log("setting " + name + " for " + mac + (band == null ? " (not connected)" : ""));
		if (band == null) {
			post(() -> listener.onFailure(ERROR_NOT_CONNECTED));
			return;
		}
		band.keep(name, value);
		post(() -> listener.onSuccess(mac));
	}

	private boolean isMeasureDevice(String key) {
		for (LsDeviceInfo device : mMeasureDevices)
			if (key(device.getMacAddress()).equals(key))
				return true;
		return false;
	}

	private void removeMeasureDevice(String key) {
		for (Iterator<LsDeviceInfo> it = mMeasureDevices.iterator(); it.hasNext(); )
			if (key(it.next().getMacAddress()).equals(key))
				it.remove();
	}

	private void log(String message) {
		Log.d(TAG, message);
		if (!mLogToFile || mLogFile == null)
			return;
		mLogFile.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(mLogFile, true)) {
			out.write(System.currentTimeMillis() + " " + message + "\n");
		} catch (IOException e) {
			Log.w(TAG, "log file " + mLogFile + ": " + e);
		}
	}
}
