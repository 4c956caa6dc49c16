/*
 * Carries descriptive values of one band device, four strings, two bytes and two byte arrays, with
 * no checks or derivation; each setter stores its argument unchanged, so unset fields read as null
 * or 0.
 */
package com.renlelio.android.bandjar;

import java.util.Arrays;

public class DeviceInfo {

	String 	modelName;
	String 	hardwareVersion;
	String 	macAddress;
	String 	softwareVersion;
	byte	timezone;
	byte    heartRateSwitch;
	/**
	 * The time arrays are kept by reference: setters store and getters return the caller's own
	 * array, so later edits to that array show through here.
	 */
	byte startHRStopTime[];
	byte endHRStopTime[];
	
	public String getMacAddress() {
		return this.macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	
	public String getModelName(){
		return modelName;
	}
	
	public void setModelName(String model){
		this.modelName = model;
	}

	public String getSoftwareVersion(){
		return softwareVersion;
	}
	
	public void setSoftwareVersion(String version){
		softwareVersion = version;
	}

	public String getHardwareVersion(){
		return hardwareVersion;
	}
	
	public void setHardwareVersion(String version){
		hardwareVersion = version;
	}

	public byte getTimezone() {
		return timezone;
	}

	public void setTimezone(byte timezone) {
		this.timezone = timezone;
	}

	public byte getHeartRateSwitch() {
		return heartRateSwitch;
	}


	public void setHeartRateSwitch(byte heartRateSwitch) {
		this.heartRateSwitch = heartRateSwitch;
	}


	public byte[] getStartHRStopTime() {
		return startHRStopTime;
	}


	public void setStartHRStopTime(byte startHRStopTime[]) {
		this.startHRStopTime = startHRStopTime;
	}


	public byte[] getEndHRStopTime() {
		return endHRStopTime;
	}


	public void setEndHRStopTime(byte endHRStopTime[]) {
		this.endHRStopTime = endHRStopTime;
	}


	/**
	 * Arrays.toString prints a null array as "null" instead of throwing, so this works on a partly
	 * filled object.
	 */
	@Override
	public String toString() {
		return "DeviceInfo{" +
				"macAddress='" + macAddress + '\'' +
				", modelName='" + modelName + '\'' +
				", softwareVersion='" + softwareVersion + '\'' +
				", hardwareVersion='" + hardwareVersion + '\'' +
				", timezone=" + timezone +
				", heartRateSwitch=" + heartRateSwitch +
				", startHRStopTime=" + Arrays.toString(startHRStopTime) +
				", endHRStopTime=" + Arrays.toString(endHRStopTime) +
				'}';
	}
}
