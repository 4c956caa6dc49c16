// Stand-in device for the calrovia scale SDK stand-in: plays a body composition scale with user slots
// for a run or a test. While it is switched on, searches find it and pairing binds one of its slots;
// measure() hands a reading of a slot's user to the apps that receive from that scale user.
package com.calrovia.ble.weight;

import com.calrovia.ble.weight.bean.DeviceUserInfo;
import com.calrovia.ble.weight.bean.LsDeviceInfo;
import com.calrovia.ble.weight.bean.WeightData_A3;
import com.calrovia.ble.weight.commom.DeviceType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class StandInScale {
	private static final Map<String, StandInScale> sSwitchedOn = new LinkedHashMap<>();

	private final String mBroadcastId;
	private final String mName;
	private final String mModelNumber;
	private final String[] mUserNames;
	private String mPassword;

	/** A scale with maxUsers user slots (0: a scale without users, paired as user 0). */
	public StandInScale(String broadcastId, String name, String modelNumber, int maxUsers) {
		mBroadcastId = broadcastId;
		mName = name;
		mModelNumber = modelNumber;
		mUserNames = new String[maxUsers];
		Arrays.fill(mUserNames, "");
	}

	static synchronized List<StandInScale> switchedOn() {
		return new ArrayList<>(sSwitchedOn.values());
	}

	static synchronized StandInScale find(String broadcastId) {
		return sSwitchedOn.get(broadcastId);
	}

	public void switchOn() {
		synchronized (StandInScale.class) {
			sSwitchedOn.put(mBroadcastId, this);
		}
		LsBleManager.switchedOn(this);
	}

	public void switchOff() {
		synchronized (StandInScale.class) {
			sSwitchedOn.remove(mBroadcastId);
		}
	}

	public int getMaxUsers() {
		return mUserNames.length;
	}

	/** The name bound to a user slot, "" when free. */
	public synchronized String getUserName(int userNumber) {
		return mUserNames[userNumber - 1];
	}

	/**
	 * A reading of user slot userNumber, taken now: weight in kg, ratios in %, bone in kg, basal
	 * metabolism in kcal, visceral fat level in tenths. Returns how many apps took it.
	 */
	public int measure(int userNumber, double weight, float fatRatio, float muscleRatio, float waterRatio, float bone,
			float basalMetabolism, int visceralFatLevel) {
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		return LsBleManager.deliver(new WeightData_A3(mBroadcastId, mBroadcastId, userNumber, date, weight, fatRatio,
				muscleRatio, waterRatio, bone, basalMetabolism, visceralFatLevel));
	}

	DeviceType getType() {
		return DeviceType.FAT_SCALE;
	}

	LsDeviceInfo advertisement() {
		LsDeviceInfo info = new LsDeviceInfo();
		info.setBroadcastID(mBroadcastId);
		info.setDeviceName(mName);
		info.setModelNumber(mModelNumber);
		info.setDeviceType("02");
		info.setProtocolType("A3");
		info.setMaxUserQuantity(getMaxUsers());
		return info;
	}

	synchronized List<DeviceUserInfo> users() {
		List<DeviceUserInfo> users = new ArrayList<>();
		for (int i = 0; i < mUserNames.length; i++)
			users.add(new DeviceUserInfo(mBroadcastId, i + 1, mUserNames[i]));
		return users;
	}

	synchronized void bind(int userNumber, String userName) {
		mUserNames[userNumber - 1] = userName;
	}

	/** What pairing gives back: the scale's identity and the password it hands out. */
	synchronized LsDeviceInfo pairedInfo(int userNumber) {
		if (mPassword == null)
			mPassword = String.format("%08X", new Random().nextInt());
		LsDeviceInfo info = advertisement();
		info.setDeviceId(mBroadcastId);
		info.setDeviceSn(mBroadcastId);
		info.setManufactureName("calrovia");
		info.setFirmwareVersion("A3 1.0");
		info.setHardwareVersion("1.0");
		info.setSoftwareVersion("1.0");
		info.setPassword(mPassword);
		info.setDeviceUserNumber(userNumber);
		info.setPairStatus(1);
		return info;
	}
}
