/*
 * Parses one C4 pedometer record from a hex string into the inherited fields, all in the
 * constructor. Fields are read by byte offset, hex values become integers, and the time code
 * becomes a Date moved forward eight hours.
 */
package com.calrovia.ble.weight.protocol.a4.buffer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 计步数据解析  a4协议
 *
 */
public class CmdPedometerC4 extends CmdPedometerBase {

	private String msg = null;

	private DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)); // 保留两位小数

	public CmdPedometerC4(String args) {
		try {
			// Prefixing "C4" puts the command code at byte 0, so the payload fields start at byte
			// 1.
			msg = "C4" + args;
			CMD = DataTools.getByteHexCode(msg, 0, 0).toLowerCase();
			Step = Integer.parseInt(
					DataTools.getByteHexCode(msg, 1, 3).toLowerCase(), 16);

			UTC = DataTools.getByteHexCode(msg, 4, 7); 	// UTC的测量捕获时间
			Date localData = DataTools.parseUTCCode(UTC, false);
			Calendar ca = Calendar.getInstance();
			ca.setTime(localData);
			ca.add(Calendar.HOUR_OF_DAY, 8); // 加8小时
			ca.add(Calendar.MINUTE, 0);
			MeasurementDate = ca.getTime();
			
			 
			String tempVal = DataTools.getByteHexCode(msg, 8, 9);
			// The two-byte field is a signed exponent nibble followed by a three-nibble value:
			// "F00C" gives exponent -1 and value 12, so Examount becomes 1.2.
			int value = Integer.parseInt(tempVal.substring(1, 4), 16);
			int extvalue = Integer.parseInt(tempVal.substring(0, 1), 16);
			if (extvalue >= 0x08)// 高位为指数，按有符号处理
				extvalue = extvalue - 16;
			Examount = value * Math.pow(10, extvalue);
			// A US-locale format keeps '.' as the decimal mark, so the rounded text always parses
			// back into a double.
			Examount = Double.parseDouble(df.format(Examount));

			// 消耗热量
			String calVal = DataTools.getByteHexCode(msg, 11, 13);
			int nnnumber = Integer.parseInt(DataTools.getByteHexCode(msg, 10,
					10), 16);
			if (nnnumber >= 0x80)// 指数字节按有符号处理
				nnnumber = nnnumber - 0x100;
			// The exponent byte 0xFF becomes -1, so a value field of 000246 (582) yields 58.2.
			Calories = Integer.parseInt(calVal, 16) * Math.pow(10, nnnumber);
			Calories = Double.parseDouble(df.format(Calories));
			
			DataTools.getByteHexCode(msg, 14, 15);
			Exercise_time = Integer.parseInt(
					DataTools.getByteHexCode(msg, 14, 15), 16);
			Distance = Integer.parseInt(DataTools.getByteHexCode(msg, 16, 17),
					16);
			Status = Integer.parseInt(DataTools.getByteHexCode(msg, 18, 18), 16);
		} catch (Exception e) {
			// Parsing stops at the first failure; fields set earlier keep their values, and the
			// rest stay at their defaults.
			IsError = true;
		}
	}

	public static void main(String[] args) {
		CmdPedometerC4 cmd = new CmdPedometerC4(
				"C400079753D78400F00CFF0002460010062C47");
		System.out.println(cmd.Step);
	}

}
