/*
 * Parses a CA pedometer record, the same layout as C9 but without the two leading count fields, so
 * every offset is three lower. CMD is left at its empty default, and the battery reading is
 * decoded into BatteryVoltage.
 */
package com.calrovia.ble.weight.protocol.a4.buffer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 计步数据解析  a4协议
 *
 */
public class CmdPedometerCA extends CmdPedometerBase {

	private String msg = null;

	private DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)); // 保留两位小数

	public CmdPedometerCA(String args) {
		try {
			msg =  args;
			// Bytes 0-2 hold the step count as a three-byte unsigned hex number, so the largest
			// value is 16777215.
			Step = Integer.parseInt(
					DataTools.getByteHexCode(msg, 0, 2).toLowerCase(), 16);

			UTC = DataTools.getByteHexCode(msg, 3, 6); // UTC的测量捕获时间
			Date localData = DataTools.parseUTCCode(UTC, false);
			 
			Calendar ca = Calendar.getInstance();
			ca.setTime(localData);
			ca.add(Calendar.HOUR_OF_DAY, 8); // 加8小时
			ca.add(Calendar.MINUTE, 0);
			MeasurementDate = ca.getTime();
			
			// A value of "2005" has exponent nibble 2 and value 5, so Examount becomes 500.0;
			// nibbles 8 to F become -8 to -1.
			String tempVal = DataTools.getByteHexCode(msg, 7, 8);
			int value = Integer.parseInt(tempVal.substring(1, 4), 16);
			int extvalue = Integer.parseInt(tempVal.substring(0, 1), 16);
			if (extvalue >= 0x08)// 高位为指数，按有符号处理
				extvalue = extvalue - 16;
			Examount = value * Math.pow(10, extvalue);
			Examount = Double.parseDouble(df.format(Examount));

			String calVal = DataTools.getByteHexCode(msg, 10, 12);
			int nnnumber = Integer.parseInt(DataTools.getByteHexCode(msg, 9,
					9), 16);
			if (nnnumber >= 0x80)// 指数字节按有符号处理
				nnnumber = nnnumber - 0x100;
			// The exponent byte 0x00 with a value field of 000010 gives exactly 16.0.
			Calories = Integer.parseInt(calVal, 16) * Math.pow(10, nnnumber);
			Calories = Double.parseDouble(df.format(Calories));
			
			DataTools.getByteHexCode(msg, 13, 14);
			Exercise_time = Integer.parseInt(
					DataTools.getByteHexCode(msg, 13, 14), 16);
			// Distance and Exercise_time are raw two-byte unsigned counts, kept without any
			// scaling.
			Distance = Integer.parseInt(DataTools.getByteHexCode(msg, 15, 16),
					16);
			Status = Integer.parseInt(DataTools.getByteHexCode(msg, 17, 17), 16);

			// 电池电压值 = 读数 / 100 + 1.6
			int value_battery = Integer.parseInt(DataTools.getByteHexCode(msg,18,18), 16);
			BigDecimal a1=new BigDecimal(value_battery+"");
			BigDecimal b=new BigDecimal(100+"");
			BigDecimal c=new BigDecimal(1.6+"");
			// A reading of 0 gives the base 1.6 volts, and 0xFF gives 2.55 + 1.6 = 4.15 volts.
			BatteryVoltage = a1.divide(b, 2,BigDecimal.ROUND_HALF_UP).add(c).doubleValue();
		} catch (Exception e) {
			// Errors leave IsError set and the later fields at -1, so callers should check IsError
			// before using the record.
			IsError = true;
			e.printStackTrace();
		}
	}
 

}
