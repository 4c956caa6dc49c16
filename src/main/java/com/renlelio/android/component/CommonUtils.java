package com.renlelio.android.component;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovia.ble.weight.bean.UnitType;
import com.renlelio.android.R;
import com.renlelio.android.setting.app.AlarmReceiver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared helpers. Dates are local time, "yyyy-MM-dd HH:mm:ss" with a date alone "yyyy-MM-dd", as
 * the tables store and compare them; weights are kept in kg and heights in metres, converted only
 * for display.
 */
public class CommonUtils {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE = "yyyy-MM-dd";
	private static final float LB_PER_KG = 2.20462f;
	private static final float M_PER_FT = 0.3048f;
	/** Key of the password HMAC. Sign-up, login and the server all compare the same hex digest. */
	private static final String HMAC_KEY = "renlelio";
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	private static final Pattern NAME = Pattern.compile("^[가-힣a-zA-Z0-9]+$");
	private static final SecureRandom RANDOM = new SecureRandom();

	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
	}

	private static Date parse(String pattern, String text) throws ParseException {
		return new SimpleDateFormat(pattern, Locale.US).parse(text);
	}

	/** "yyyy-MM-dd HH:mm:ss" to epoch milliseconds; 0 when the text does not parse. */
	public static long convertTimeMillis(String dateTime) {
		try {
			return parse(DATE_TIME, dateTime).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	public static String convertDateTimeStr(long millis) {
		return format(DATE_TIME, millis);
	}

	public static String convertDateStr(long millis) {
		return format(DATE, millis);
	}

	/** Rewrites a "yyyy-MM-dd HH:mm:ss" text in another pattern; text that does not parse is returned as is. */
	public static String convertDateTimeToPattern(String dateTime, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).format(parse(DATE_TIME, dateTime));
		} catch (Exception e) {
			return dateTime;
		}
	}

	public static String getToday() {
		return convertDateStr(System.currentTimeMillis());
	}

	/** Whole days from start to end ("yyyy-MM-dd"), negative when end is earlier. */
	public static int betweenDay(String start, String end) {
		try {
			long diff = parse(DATE, end).getTime() - parse(DATE, start).getTime();
			return (int) Math.round(diff / (double) AlarmManager.INTERVAL_DAY);
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Minutes from start to end ("HH:mm"), negative when end is earlier in the day. */
	public static int betweenTime(String start, String end) {
		return minutes(end) - minutes(start);
	}

	private static int minutes(String time) {
		String[] hm = time.split(":");
		return Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim());
	}

	/**
	 * The day after date ("yyyy-MM-dd"), or date itself for index 0: the chart loops call it with
	 * the running label and the slot index, so slot i is i days after the first.
	 */
	public static String onePlusDay(String date, int index) {
		if (index == 0) return date;
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(parse(DATE, date));
			cal.add(Calendar.DATE, 1);
			return format(DATE, cal.getTimeInMillis());
		} catch (ParseException e) {
			return date;
		}
	}

	/** Local midnight of "yyyy-MM-dd" in milliseconds, the unit of the running tables' UTC columns. */
	public static long dateToUtc(String date) {
		try {
			return parse(DATE, date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Milliseconds to "HH:mm:ss". */
	public static String utcToTime(long millis) {
		return format("HH:mm:ss", millis);
	}

	public static String utcToHHmm(long millis) {
		return format("HH:mm", millis);
	}

	/** An hour key "yyyyMMddHH" to the start of that hour, "yyyy-MM-dd HH:00:00". */
	public static String hrToDate(String hour) {
		return hour.substring(0, 4) + "-" + hour.substring(4, 6) + "-" + hour.substring(6, 8) + " "
				+ hour.substring(8, 10) + ":00:00";
	}

	/** Two digits at least: 7 gives "07". */
	public static String zeroConcats(int value) {
		return String.format(Locale.US, "%02d", value);
	}

	public static String appendNumZeroFitTwoSize(long value) {
		return String.format(Locale.US, "%02d", value);
	}

	/** Removes the "#" that marks an online account's email. */
	public static String removeSharp(String email) {
		return email == null ? null : email.replace("#", "");
	}

	/** HMAC-SHA256 of a password as 64 lower-case hex digits; the form stored in TB_USER and sent to the server. */
	public static String getHmacSha256(String password) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(HMAC_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return binaryToHex(mac.doFinal(password.getBytes(StandardCharsets.UTF_8))).toLowerCase(Locale.US);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** Hangul, Latin letters and digits only. */
	public static boolean isName(String name) {
		return name != null && NAME.matcher(name).matches();
	}

	/** True when any of the texts is null or empty. */
	public static boolean isNullOrEmpty(String... texts) {
		for (String text : texts) {
			if (text == null || text.isEmpty()) return true;
		}
		return false;
	}

	/** True when text has at least min characters. */
	public static boolean length(String text, int min) {
		return text != null && text.length() >= min;
	}

	public static String generateUniquePwdAlpha(int count) {
		return random("abcdefghijklmnopqrstuvwxyz", count);
	}

	public static String generateUniquePwdNumber(int count) {
		return random("0123456789", count);
	}

	private static String random(String chars, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		return sb.toString();
	}

	/** The first max characters followed by "..." when text is longer. */
	public static String stringDot(String text, int max) {
		return text.length() > max ? text.substring(0, max) + "..." : text;
	}

	/** A scale serial in groups of four: "ABCD1234EF" gives "ABCD-1234-EF". */
	public static String insertionDash(String serial) {
		if (serial == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < serial.length(); i += 4) {
			if (i > 0) sb.append('-');
			sb.append(serial, i, Math.min(i + 4, serial.length()));
		}
		return sb.toString();
	}

	/** Upper-case hex, two digits a byte, no separator. */
	public static String binaryToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) sb.append(String.format("%02X", b & 0xff));
		return sb.toString();
	}

	/** The phone's own number with a Korean "+82" prefix turned into "0"; "0" when unknown. */
	public static String getCpNum(Context context) {
		String number = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			number = tm == null ? null : tm.getLine1Number();
		} catch (SecurityException e) {
			Logger.test("CommonUtils", "getCpNum " + e.getMessage());
		}
		if (number == null || number.isEmpty()) return "0";
		return number.startsWith("+82") ? "0" + number.substring(3) : number;
	}

	/** Dashes a Korean number: 01012345678 gives 010-1234-5678, 0212345678 gives 02-1234-5678. */
	public static String getDashCpNum(String number) {
		String d = number.replaceAll("[^0-9]", "");
		int area = d.startsWith("02") ? 2 : 3;
		if (d.length() < area + 7 || d.length() > area + 8) return number;
		return d.substring(0, area) + "-" + d.substring(area, d.length() - 4) + "-" + d.substring(d.length() - 4);
	}

	/** True on Android 6+ when any of the permissions is not granted yet. */
	public static boolean needRequestPermission(Context context, String[] permissions) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return true;
		}
		return false;
	}

	/** True when the request returned results and every one is granted. */
	public static boolean isAllGranted(int[] grantResults) {
		if (grantResults == null || grantResults.length == 0) return false;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}

	/** Full years of age today for a birthday (month 1-12). */
	public static int getAge(int year, int month, int day) {
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - year;
		int nowMonth = now.get(Calendar.MONTH) + 1;
		if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) age--;
		return age;
	}

	public static float kgToLb(float kg) {
		return kg * LB_PER_KG;
	}

	public static float lbToKg(float lb) {
		return lb / LB_PER_KG;
	}

	public static float ftToM(float ft) {
		return ft * M_PER_FT;
	}

	public static float mToFt(float m) {
		return m / M_PER_FT;
	}

	/** The mass of a share of the body weight: 20 % of 70 kg is 14 kg. */
	public static float percentToKg(float percent, float weight) {
		return weight * percent / 100f;
	}

	/** The share of the body weight a mass makes, in percent; 0 when there is no weight. */
	public static float kgToPercent(float kg, float weight) {
		return weight > 0 ? kg / weight * 100f : 0f;
	}

	/** A stored kg value in the unit the user chose ("lb" or else kg). */
	public static float convertUnit(float kg, String unit) {
		return "lb".equals(unit) ? kgToLb(kg) : kg;
	}

	/** The value to one decimal as {whole, ".tenth"}: 72.46 gives {"72", ".5"}. */
	public static String[] splitValue(float value) {
		String text = String.format(Locale.US, "%.1f", value);
		int dot = text.indexOf('.');
		return new String[]{text.substring(0, dot), text.substring(dot)};
	}

	/** Body mass index from kg and metres; 0 without a height. */
	public static float getBMIValue(float weight, float height) {
		return height > 0 ? weight / (height * height) : 0f;
	}

	/** The height in metres, to the centimetre, as the scale's user profile takes it. */
	public static float convertHeightForDevice(float height) {
		return Math.round(height * 100) / 100f;
	}

	public static UnitType stringToUnitType(Context context, String unit) {
		return "lb".equals(unit) ? UnitType.UNIT_LB : UnitType.UNIT_KG;
	}

	/** The gauge result colour: blue for the normal labels, red for the others. */
	public static int getTextColor(Context context, String title) {
		int[] normal = {R.string.normal, R.string.standard, R.string.appropriate_level, R.string.norm};
		for (int id : normal) {
			if (context.getString(id).equals(title)) return ContextCompat.getColor(context, R.color.font_goalblue);
		}
		return ContextCompat.getColor(context, R.color.font_goalred);
	}

	/** Where value sits between min and max, in percent from 0 to 100 (GageView.setRotate's input). */
	public static float getGageAngle(float min, float max, float value) {
		float percent = (value - min) / (max - min) * 100f;
		return Math.max(0f, Math.min(100f, percent));
	}

	public static float getPixelToDp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	public static float getDpToPixel(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/** Schedules a seeded reminder of TB_ALARM daily at hour:minute, as AlarmViewActivity does for new ones. */
	public static void insertFirstAlarm(Context context, int alarmKey, int hour, int minute) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("ALARM_KEY", alarmKey);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmKey, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if (cal.getTimeInMillis() < System.currentTimeMillis()) cal.add(Calendar.DATE, 1);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	private static RelativeLayout inflate(Context context, int layout) {
		return (RelativeLayout) LayoutInflater.from(context).inflate(layout, null);
	}

	private static NumberPicker picker(View layout, int id, int min, int max, int value) {
		NumberPicker picker = (NumberPicker) layout.findViewById(id);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(Math.max(min, Math.min(max, value)));
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		return picker;
	}

	/**
	 * A whole-and-fraction picker (numLeft, numRight) for a unit: "kg"/"lb" weight, "bkg"/"blb"
	 * bone, "%" and "vf" in tenths, "m" height in hundredths, "ft" in tenths; any other unit (years
	 * of age) has the left picker only. big and small start the pickers; 0 and 0 start a weight or
	 * height at a typical value.
	 */
	public static RelativeLayout getViewForUnit(Context context, String unit, int big, int small) {
		RelativeLayout layout = inflate(context, R.layout.picker_unit);
		int max, rightMax = 9, defBig = 0, defSmall = 0;
		String label = unit;
		switch (unit) {
			case "kg": max = 300; defBig = 60; break;
			case "lb": max = 660; defBig = 130; break;
			case "bkg": max = 10; label = "kg"; break;
			case "blb": max = 22; label = "lb"; break;
			case "%": max = 100; break;
			case "vf": max = 60; label = ""; break;
			case "m": max = 2; rightMax = 99; defBig = 1; defSmall = 70; break;
			case "ft": max = 8; defBig = 5; defSmall = 7; break;
			default: max = 150; rightMax = -1; break;
		}
		if (big == 0 && small == 0) {
			big = defBig;
			small = defSmall;
		}
		picker(layout, R.id.numLeft, 0, max, big);
		if (rightMax < 0) {
			layout.findViewById(R.id.numRight).setVisibility(View.GONE);
			layout.findViewById(R.id.txtUnitDot).setVisibility(View.GONE);
		} else {
			picker(layout, R.id.numRight, 0, rightMax, small);
		}
		((TextView) layout.findViewById(R.id.txtUnit)).setText(label);
		return layout;
	}

	/** Four single-digit pickers num1..num4 starting at the given digits. */
	public static RelativeLayout getViewForDigit(Context context, int[] values) {
		RelativeLayout layout = inflate(context, R.layout.picker_digit);
		int[] ids = {R.id.num1, R.id.num2, R.id.num3, R.id.num4};
		for (int i = 0; i < ids.length; i++) picker(layout, ids[i], 0, 9, values[i]);
		return layout;
	}

	/** A year picker (digit_num) up to this year; values[2] is the year shown, 0 for this year. */
	public static RelativeLayout getViewForOneDigit(Context context, int[] values) {
		RelativeLayout layout = inflate(context, R.layout.picker_one_digit);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		picker(layout, R.id.digit_num, 2000, year, values[2] == 0 ? year : values[2]);
		return layout;
	}

	/**
	 * Year and month pickers (digit_year, digit_month 1-12) up to this month; values[2] and
	 * values[3] are the year and zero-based month shown, 0 and 0 for this month.
	 */
	public static RelativeLayout getViewForYearMonthDigit(Context context, int[] values) {
		RelativeLayout layout = inflate(context, R.layout.picker_year_month);
		Calendar now = Calendar.getInstance();
		int year = values[2] == 0 ? now.get(Calendar.YEAR) : values[2];
		int month = values[2] == 0 ? now.get(Calendar.MONTH) : values[3];
		picker(layout, R.id.digit_year, 2000, now.get(Calendar.YEAR), year);
		picker(layout, R.id.digit_month, 1, year == now.get(Calendar.YEAR) ? now.get(Calendar.MONTH) + 1 : 12, month + 1);
		return layout;
	}

	/** A step goal picker (digit_num): value v is 1000 + (v - 1) * 100 steps, up to 30000. */
	public static RelativeLayout getViewForGoalStep(Context context, int steps) {
		RelativeLayout layout = inflate(context, R.layout.picker_one_digit);
		String[] shown = new String[291];
		for (int i = 0; i < shown.length; i++) shown[i] = String.valueOf(1000 + i * 100);
		NumberPicker picker = picker(layout, R.id.digit_num, 1, shown.length, 1);
		picker.setDisplayedValues(shown);
		picker.setValue(Math.max(1, Math.min(shown.length, (steps - 1000) / 100 + 1)));
		return layout;
	}

	/** A fat-burning time picker (digit_num): value v is v * 10 minutes, up to 180. */
	public static RelativeLayout getViewForHeartBurningTarget(Context context, int minutes) {
		RelativeLayout layout = inflate(context, R.layout.picker_one_digit);
		String[] shown = new String[18];
		for (int i = 0; i < shown.length; i++) shown[i] = String.valueOf((i + 1) * 10);
		NumberPicker picker = picker(layout, R.id.digit_num, 1, shown.length, 1);
		picker.setDisplayedValues(shown);
		picker.setValue(Math.max(1, Math.min(shown.length, minutes / 10)));
		return layout;
	}
}
