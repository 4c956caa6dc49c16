/*
 * Parses a C9 pedometer record, which carries counts and a battery reading as well as the step
 * data, into the inherited fields in one constructor pass. CMD is fixed to "C9" and offsets start
 * at 0 because no prefix is added.
 */
package com.calrovia.ble.weight.protocol.a4.buffer;

import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 计步数据解析
 *
 */
public class CmdPedometerC9 extends CmdPedometerBase {

	private String msg = null;

	private DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)); // 保留两位小数

	public CmdPedometerC9(String args) {
		try {
			msg = args;
			CMD = "C9";
			// Bytes 0-1 hold the total record count and bytes 2-3 the count not yet uploaded, both
			// read as unsigned hex.
			ProductDataCount = Integer.parseInt(DataTools.getByteHexCode(msg,
					0, 1), 16);
			NotUploadDataCount = Integer.parseInt(DataTools.getByteHexCode(msg,
					2, 3), 16);
			Step = Integer.parseInt(
					DataTools.getByteHexCode(msg, 4, 6).toLowerCase(), 16);
			
			UTC = DataTools.getByteHexCode(msg, 7, 10); // UTC的测量捕获时间
			Date localData = DataTools.parseUTCCode(UTC, false);
			 
			Calendar ca = Calendar.getInstance();
			ca.setTime(localData);
			ca.add(Calendar.HOUR_OF_DAY, 8); // 加8小时
			ca.add(Calendar.MINUTE, 0);
			MeasurementDate = ca.getTime();
			
			// The top nibble is a signed exponent and the low three nibbles the value: "810A"
			// gives 266 × 10^-7, which rounds to 0.0.
			String tempVal = DataTools.getByteHexCode(msg, 11, 12);
			int value = Integer.parseInt(tempVal.substring(1, 4), 16);
			int extvalue = Integer.parseInt(tempVal.substring(0, 1), 16);
			if (extvalue >= 0x08)// 高位为指数，按有符号处理
				extvalue = extvalue - 16;
			Examount = value * Math.pow(10, extvalue);
			Examount = Double.parseDouble(df.format(Examount));

			String calVal = DataTools.getByteHexCode(msg, 14, 16);
			// Exponent byte 0xFE becomes -2, so a value field of 0009C4 (2500) gives 25.0
			// calories.
			int nnnumber = Integer.parseInt(DataTools.getByteHexCode(msg, 13,
					13), 16);
			if (nnnumber >= 0x80)// 指数字节按有符号处理
				nnnumber = nnnumber - 0x100;
			Calories = Integer.parseInt(calVal, 16) * Math.pow(10, nnnumber);
			Calories = Double.parseDouble(df.format(Calories));
			Exercise_time = Integer.parseInt(
					DataTools.getByteHexCode(msg, 17, 18), 16);
			Distance = Integer.parseInt(DataTools.getByteHexCode(msg, 19, 20),
					16);
			Status = Integer.parseInt(DataTools.getByteHexCode(msg, 21, 21), 16);
			/*
			 * 电池电压值 = 读数 / 100 + 1.6
			 */
			int value_battery = Integer.parseInt(DataTools.getByteHexCode(msg,22,22), 16);
			Log.i("TPedometerRecord", "value=="+value_battery);
			BigDecimal a1=new BigDecimal(value_battery+"");
			BigDecimal b=new BigDecimal(100+"");
			BigDecimal c=new BigDecimal(1.6+"");
			// BigDecimal keeps the arithmetic exact: reading 0x64 (100) gives 1.00 + 1.6 = 2.60
			// volts, with the division rounded half-up to two places.
			BatteryVoltage = a1.divide(b, 2,BigDecimal.ROUND_HALF_UP).add(c).doubleValue();
		} catch (Exception e) {
			// Any failure, including a message too short for byte 22, marks the record as an error
			// and keeps the fields parsed so far.
			IsError = true;
			e.printStackTrace();
		}
	}



}
