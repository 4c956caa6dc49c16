/*
 * Shared result holder for the pedometer record parsers, which fill these public fields directly
 * in their constructors; the -1 defaults mark numeric values that were never parsed.
 */
package com.calrovia.ble.weight.protocol.a4.buffer;

import java.text.DecimalFormat;
import java.util.Date;

public class CmdPedometerBase {
	/**
	 * Record counts reported by the device, left at 0 when the record type carries none.
	 */
	public int ProductDataCount=0;
	public int NotUploadDataCount=0;//未上传命令个数
	public String CMD="";
	public int Step=-1;//步数
	public int Status=-1;
	public Date MeasurementDate = null;
	public int UserNo=-1;
	public double Examount=-1;
	public double Calories=-1;
	public double Distance=-1;
	public long Exercise_time=-1;
	
	/**
	 * Formats with the default locale; the subclasses declare their own US-locale formatter, which
	 * hides this one while parsing, while toString prints this one.
	 */
	DecimalFormat df=new DecimalFormat("#.00");		//保留两位小数
	public String UTC = "";
	
	/**
	 * Set by a subclass constructor when any field fails to parse.
	 */
	public boolean IsError = false;
	
	
	public double BatteryVoltage=0;//当前电池的电压值

	@Override
	public String toString() {
		return "\n\nCmdPedometerBase [ProductDataCount=" + ProductDataCount
				+ ", NotUploadDataCount=" + NotUploadDataCount + ", CMD=" + CMD
				+ ", Step=" + Step + ", Status=" + Status
				+ ", MeasurementDate=" + MeasurementDate + ", UserNo="
				+ UserNo + ", Examount=" + Examount + ", Calories=" + Calories
				+ ", Distance=" + Distance + ", Exercise_time=" + Exercise_time
				+ ", df=" + df + ", UTC=" + UTC + ", IsError=" + IsError
				+ ", BatteryVoltage=" + BatteryVoltage + "]\n\n";
	}
	
	

	
}
