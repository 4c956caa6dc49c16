package com.calrovia.ble.weight.protocol.a4.buffer;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Byte-level helpers of the A4 pedometer parsers (CmdPedometerC4/C9/CA) and CRC32. A message is a hex
 * string, two characters a byte.
 */
public class DataTools {

	/**
	 * Bytes start to end (both included, 0-based) of a hex message, as hex. For example bytes 1 to 3
	 * of "C4000797" are "000797".
	 */
	public static String getByteHexCode(String msg, int start, int end) {
		return msg.substring(start * 2, (end + 1) * 2);
	}

	/**
	 * A UTC time in seconds, written as hex with its most significant byte first (reverse: least
	 * significant first), as a Date. For example "53D78400" is 2014-07-29 11:22:40 UTC.
	 */
	public static Date parseUTCCode(String utcHex, boolean reverse) {
		String hex = utcHex;
		if (reverse) {
			StringBuilder sb = new StringBuilder();
			for (int i = hex.length() - 2; i >= 0; i -= 2)
				sb.append(hex, i, i + 2);
			hex = sb.toString();
		}
		return new Date(Long.parseLong(hex, 16) * 1000L);
	}

	/**
	 * The bytes of a string (UTF-8), each as a number from 0 to 255, for CRC32.
	 */
	public static int[] readData2(String data) {
		byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
		int[] values = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			values[i] = bytes[i] & 0xFF;
		return values;
	}
}
