/*
 * Holds public static final String and int values grouped under block comments: key strings, sync
 * codes, service flags, band versions and fixed texts. Every field is a compile-time constant, so
 * its value is copied into each class that reads it when that class compiles. A changed value
 * takes effect there only after recompiling. A lookup by one of these strings matches its value,
 * not the field name.
 */
package com.renlelio.android;

/**
 * Has no instance state or methods, so members are read statically, as in Constants.LOGIN_ID.
 */
public class Constants {

	/* Google Analytics Hit Category */
	public static final String HIT_CATEGORY_LOGIN = "Login";
	/**
	 * Category values are plain strings and may contain spaces, as this one does.
	 */
	public static final String HIT_CATEGORY_EXTERNAL_APP = "Connect External App";

	/* SharedPreference Key no */
	public static final String GUEST = "guest";
	public static final String PREF_FIRST_LOGIN = "FIRST_LOGIN";
	public static final String PREF_FIRST_ALARM = "FIRST_ALARM";
	/**
	 * The value differs from the field name, so a search for this entry must use
	 * FIRST_DASHBOARD_PUSH_SETTING.
	 */
	public static final String PREF_FIRST_PUSH = "FIRST_DASHBOARD_PUSH_SETTING";
	public static final String PREF_FIRST_HEALTH_DIARY_NEW_VERSION = "FIRST_HEALTH_DIARY_NEW_VERSION";

	public static final String LOGIN_ID = "ID";
	public static final String LOGIN_PASSWORD = "PASSWORD";
	public static final String LOGIN_AUTO = "AUTO_LOGIN";

	/**
	 * Each dashboard value is the field name without PREF_, except VFAT, whose value reads
	 * DASHBOARD_VISCERALFAT.
	 */
	public static final String PREF_DASHBOARD_WEIGHT = "DASHBOARD_WEIGHT";
	public static final String PREF_DASHBOARD_BMR = "DASHBOARD_BMR";
	public static final String PREF_DASHBOARD_WATER = "DASHBOARD_WATER";
	public static final String PREF_DASHBOARD_SUBCUTANEOUS_FAT = "DASHBOARD_SUBCUTANEOUS_FAT";
	public static final String PREF_DASHBOARD_VFAT = "DASHBOARD_VISCERALFAT";
	public static final String PREF_DASHBOARD_BONE = "DASHBOARD_BONE";
	public static final String PREF_DASHBOARD_PROTEIN = "DASHBOARD_PROTEIN";
	public static final String PREF_DASHBOARD_FAT = "DASHBOARD_FAT";
	public static final String PREF_DASHBOARD_SKELETAL_MUSCLE = "DASHBOARD_SKELETAL_MUSCLE";
	public static final String PREF_DASHBOARD_BODY_SHAPE = "DASHBOARD_BODY_SHAPE";
	public static final String PREF_DASHBOARD_BODY_AGE = "DASHBOARD_BODY_AGE";
	public static final String PREF_DASHBOARD_MUSCLE = "DASHBOARD_MUSCLE";
	public static final String PREF_DASHBOARD_FAT_FREE_WEIGHT = "DASHBOARD_FAT_FREE_WEIGHT";


	/**
	 * Every value from here to PREF_STATISTICS is its field name with any PREF_ prefix dropped.
	 */
	public static final String PREF_CP_NUM = "CP_NUM";
	public static final String PREF_SETTING_REPORT_TIME = "SETTING_REPORT_TIME";
	public static final String PREF_SETTING_REPORT = "SETTING_REPORT";
	public static final String PREF_SETTING_PUSH = "SETTING_PUSH";
	public static final String PREF_EMAIL = "EMAIL";
	public static final String PREF_ADDRESS = "ADDRESS";
	public static final String PREF_BLUETOOTH_DELAY = "BLUETOOTH_DELAY";
	/**
	 * Holds the same string as PREF_BLUETOOTH_DELAY, so both fields reach one entry and must
	 * change together.
	 */
	public static final String BLUETOOTH_DELAY = "BLUETOOTH_DELAY";
	public static final String PREF_ONE_WEEK = "ONE_WEEK";
	public static final String PREF_SHEALTH = "SHEALTH";
	public static final String PREF_DEVICE_TYPE = "DEVICE_TYPE";
	public static final String PREF_DEVICE_NAME = "DEVICE_NAME";
	public static final String PREF_SLEEP_SEND_LAST_TIME = "SLEEP_SEND_LAST_TIME";
	public static final String PREF_SLEEP_SEND_DATA = "SLEEP_SEND_DATA";
	public static final String PREF_STATISTICS = "STATISTICS";

	/* Setting  Key no*/
	public static final String SETTING_KEY = "SETTING_KEY";
	/**
	 * Each value in this group equals its field name.
	 */
	public static final String UTC = "UTC";
	public static final String UNIT = "UNIT";
	public static final String CONNECT_OTHER_SERVICE = "CONNECT_OTHER_SERVICE";
	public static final String BACKUP = "BACKUP";
	public static final String BUG_REPORT = "BUG_REPORT";
	public static final String NOTICE = "NOTICE";
	public static final String DASHBOARD_MENU = "DASHBOARD_MENU";
	public static final String DESCRIPTION_TYPE = "DESCRIPTION_TYPE";

	/**
	 * Distinct int codes, 0 and 1, so one int tells the two sync sources apart, and a new source
	 * needs an unused value.
	 */
	public static final int SCALE_SYNC = 0;
	public static final int BAND_SYNC = 1;

	/* Meal Count no*/
	public static final String MEAL_PRINCIPLE = "MEAL_PRINCIPLE";
	public static final String SNACK = "SNACK";
	public static final String SATIETY = "SATIETY";
	public static final String SLEEP = "SLEEP";
	public static final String ALARM = "ALARM";
	public static final String EXERCISE = "EXERCISE";
	public static final String DRINK = "DRINK";

	public static final String MEAL_RECORD = "MEAL_RECORD";
	public static final String MEAL_TIME = "MEAL_TIME";
	public static final String MEAL_TYPE = "MEAL_TYPE";

	/* SharedPreference Key no - Description */
	public static final String DATE = "DATE";

	/**
	 * DELIMITER is a slash followed by the letter s, and neither is special in a regular
	 * expression. So splitting a/sb with it yields a and b, while plain whitespace does not split.
	 */
	public static final String DELIMITER = "/s";

	/* DATE SETTING */
	public static final String SATISTICS = "SATISTICS_";

	/* EMAIL */
	public static final String EMAIL_QNA_ADDRESS = "support@vendor.example";

	/*app_no*/
	public static final int APP_NO = 0;

	/* HOMEPAGE_URL */
	public static final String SEVENELEC_HOME_URL = "http://www.vendor.example";

	/* CAFE_URL */
	public static final String CAFE_FAQ_URL = "https://m.cafe.naver.com/ArticleList.nhn?search.clubid=27726270&search.menuid=24&search.boardtype=Q";
	/**
	 * Differs from CAFE_FAQ_URL only in the value of its menu id query parameter.
	 */
	public static final String CAFE_QNA_URL = "https://m.cafe.naver.com/ArticleList.nhn?search.clubid=27726270&search.menuid=13&search.boardtype=Q";

	/* CAFE KEY */
	public static final String PACKAGE_NAME_NAVER = "com.nhn.android.navercafe";

	/* BLE */
	public static final String BLE_LOG_FILE_PATH_0 = "Calrovia/report";
	/**
	 * The three BLE log path parts are separate strings, and part 0 already holds a slash, so it
	 * spans two directory levels.
	 */
	public static final String BLE_LOG_FILE_PATH_1 = "devuser";
	public static final String BLE_LOG_FILE_PATH_2 = "TEST2";

	/* DEFAULT HEART TIME INTERVAL*/
	public static final int TIMER_INTERVAL = 1000 * 60 * 5;

	/* PERMISSION REQUEST ID */
	public static final int REQUEST_PERMISSIONS_LOCATION = 200;

	/* p_service */
	public static final int SERVICE_A500 = 0x01;
	/**
	 * SERVICE_A500 and SERVICE_FCC use separate bits, so 0x01 | 0x02 gives 0x03 and each can be
	 * tested with &.
	 */
	public static final int SERVICE_FCC = 0x02;

	/* band version */
	public static final int BAND_VERSION1 = 1;
	/**
	 * Band versions are the plain ints 1 and 2, comparable by value or order.
	 */
	public static final int BAND_VERSION2 = 2;

	/* 정지시간 설정 */
	public static final String ZIVA_SEDENTARY_SETTING = "ZIVA_SEDENTARY_SETTING";

	/* 리마인더 설정 */
	public static final String ZIVA_REMINDER_SETTING = "ZIVA_REMINDER_SETTING";

	/* 야간모드 설정 */
	public static final String ZIVA_NIGHT_MODE_SETTING = "ZIVA_NIGHT_MODE_SETTING";
	
	/* 화면모드 설정 */
	public static final String ZIVA_SCREEN_MODE_SETTING = "ZIVA_SCREEN_MODE_SETTING";

	/* 목표 설정*/
	public static final String BAND_GOAL_SETTING = "BAND_GOAL_SETTING";

	/* 리마인더 설정*/
	public static final String BAND_REMINDER_SETTING = "BAND_REMINDER_SETTING";

	/* 심박 설정*/
	public static final String BAND_HEARTRATE_SETTING = "BAND_HEARTRATE_SETTING";

	/* 메세지 리마인더 설정*/
	public static final String ZIVA_MESSAGE_REMINDER_SETTING = "ZIVA_MESSAGE_REMINDER_SETTING";

	/**
	 * Its value equals its field name, unlike the PREF_ keys, whose values drop that prefix.
	 */
	public static final String EXERCISE_TIME = "EXERCISE_TIME";

}
