// Stand-in device for the calrovia band SDK stand-in: plays a Ziva band for a run or a test. While it is
// switched on, LsBleManager's searches find it and pairing connects to it; it keeps the settings the app
// writes and the app messages it is sent; the send* methods hand a packet to the app's
// ReceiveDataCallback as the band would, or keep it until the next connection when none takes it.
package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerRunningCalorieData;
import com.calrovia.ble.bean.PedometerRunningStatus;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.RunningState;
import com.calrovia.ble.bean.constant.PacketProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInBand {
	private static final Map<String, StandInBand> sSwitchedOn = new LinkedHashMap<>();

	private final String mMacAddress;
	private final String mName;
	private final Map<String, Object> mSettings = new HashMap<>();
	private final List<String> mShownMessages = new ArrayList<>();
	private final List<Object[]> mStored = new ArrayList<>();

	public StandInBand(String macAddress, String name) {
		mMacAddress = macAddress;
		mName = name;
	}

	static synchronized List<StandInBand> switchedOn() {
		return new ArrayList<>(sSwitchedOn.values());
	}

	static synchronized StandInBand find(String key) {
		return sSwitchedOn.get(key);
	}

	public void switchOn() {
		synchronized (StandInBand.class) {
			sSwitchedOn.put(key(), this);
		}
		LsBleManager.getInstance().bandSwitchedOn(this);
	}

	/** Switches off; a connected app sees DISCONNECTED. */
	public void switchOff() {
		synchronized (StandInBand.class) {
			sSwitchedOn.remove(key());
		}
		LsBleManager.getInstance().bandSwitchedOff(this);
	}

	public String getMacAddress() {
		return mMacAddress;
	}

	public boolean isConnected() {
		return LsBleManager.getInstance().isLinked(this);
	}

	/** The last value the app wrote under a setting name of LsBleManager (userInfo, stepGoal, alarmClock …). */
	public synchronized Object getSetting(String name) {
		return mSettings.get(name);
	}

	/** The app messages the band has shown, "TYPE: text". */
	public synchronized List<String> getShownMessages() {
		return new ArrayList<>(mShownMessages);
	}

	/** Activity records: one day's totals each, or one hour's each when perHour. */
	public void sendActivity(boolean perHour, PedometerData... records) {
		send(perHour ? PacketProfile.PER_HOUR_MEASUREMENT_DATA : PacketProfile.DAILY_MEASUREMENT_DATA,
				new ArrayList<>(Arrays.asList(records)));
	}

	/** Heart rates measured every deltaUtc seconds from utc (seconds). */
	public void sendHeartRates(long utc, int deltaUtc, Integer... rates) {
		send(PacketProfile.HEART_RATE_DATA, new PedometerHeartRateData(utc, deltaUtc, Arrays.asList(rates)));
	}

	/** Sleep activity values, one every deltaUtc seconds from utc (seconds). */
	public void sendSleep(long utc, int deltaUtc, byte... values) {
		List<Byte> list = new ArrayList<>();
		for (byte value : values)
			list.add(value);
		send(PacketProfile.SLEEP_DATA, new PedometerSleepData(utc, deltaUtc, list));
	}

	/**
	 * A run from startUtc (seconds), one interval of deltaUtc seconds per entry of steps, heart rates
	 * and calories, over distanceMetres: the band sends its summary, then the heart rates, then the
	 * calories.
	 */
	public void sendRun(long startUtc, int deltaUtc, int[] steps, int[] heartRates, float[] calories, float distanceMetres) {
		int seconds = steps.length * deltaUtc;
		int totalSteps = 0, maxSteps = 0, heartSum = 0, maxHeart = 0;
		float totalCalories = 0;
		for (int s : steps) {
			totalSteps += s;
			maxSteps = Math.max(maxSteps, s);
		}
		List<Integer> heartList = new ArrayList<>();
		for (int h : heartRates) {
			heartSum += h;
			maxHeart = Math.max(maxHeart, h);
			heartList.add(h);
		}
		List<Float> calorieList = new ArrayList<>();
		for (float c : calories) {
			totalCalories += c;
			calorieList.add(c);
		}
		send(PacketProfile.SPORTS_STATUS_DATA, new PedometerRunningStatus(
				Collections.singletonList(new RunningState(startUtc, startUtc + seconds)), totalSteps,
				heartRates.length == 0 ? 0 : heartSum / heartRates.length, maxHeart, totalCalories,
				maxSteps * 60 / deltaUtc, seconds == 0 ? 0 : totalSteps * 60 / seconds,
				seconds == 0 ? 0 : distanceMetres / 1000f / (seconds / 3600f)));
		send(PacketProfile.RUNNING_HEART_RATE_DATA, new PedometerHeartRateData(startUtc, deltaUtc, heartList));
		send(PacketProfile.RUNNING_CALORIE_DATA, new PedometerRunningCalorieData(startUtc, deltaUtc, calorieList));
	}

	String key() {
		return LsBleManager.key(mMacAddress);
	}

	LsDeviceInfo advertisement() {
		LsDeviceInfo info = new LsDeviceInfo();
		info.setMacAddress(mMacAddress);
		info.setBroadcastID(key());
		info.setDeviceName(mName);
		info.setDeviceType("04");
		info.setProtocolType("A5");
		return info;
	}

	synchronized void keep(String name, Object value) {
		mSettings.put(name, value);
	}

	synchronized void show(String message) {
		mShownMessages.add(message);
	}

	/** Sends what was kept while no app took it. */
	void sendStored() {
		List<Object[]> stored;
		synchronized (this) {
			stored = new ArrayList<>(mStored);
			mStored.clear();
		}
		for (Object[] packet : stored)
			send((PacketProfile) packet[0], packet[1]);
	}

	private void send(PacketProfile profile, Object data) {
		if (LsBleManager.getInstance().deliver(this, profile, data))
			return;
		synchronized (this) {
			mStored.add(new Object[]{profile, data});
		}
	}
}
