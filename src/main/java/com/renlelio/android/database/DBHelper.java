/*
 * Opens and versions the app's SQLite database as one instance per process, and hands out one
 * table-access object per table through the static use* methods. Each use* call goes through
 * getInstance, so whichever is called first builds the helper and brings the schema up to date
 * before any table object is returned. onUpgrade walks forward from the stored version by falling
 * through its switch, then calls onCreate, whose IF NOT EXISTS statements rebuild any table that
 * is still missing. The two probe helpers decide existence by whether a SELECT compiles. The
 * upgrade steps and the constructor both use them to skip work that has already been done.
 * startSatistics runs a fixed sequence of Satistics steps on the same open handle.
 */
package com.renlelio.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renlelio.android.component.Logger;
import com.renlelio.android.database.table.TBAdviceMsg;
import com.renlelio.android.database.table.TBAlarm;
import com.renlelio.android.database.table.TBBandData;
import com.renlelio.android.database.table.TBBandHeartDay;
import com.renlelio.android.database.table.TBBandHeartHr;
import com.renlelio.android.database.table.TBBandSetting;
import com.renlelio.android.database.table.TBBandStepDay;
import com.renlelio.android.database.table.TBBandStepHr;
import com.renlelio.android.database.table.TBData;
import com.renlelio.android.database.table.TBDate;
import com.renlelio.android.database.table.TBDevice;
import com.renlelio.android.database.table.TBExternalAppHistory;
import com.renlelio.android.database.table.TBExternalSession;
import com.renlelio.android.database.table.TBGoal;
import com.renlelio.android.database.table.TBHealthDiary;
import com.renlelio.android.database.table.TBMeal;
import com.renlelio.android.database.table.TBMealExam;
import com.renlelio.android.database.table.TBNotice;
import com.renlelio.android.database.table.TBRunningCalories;
import com.renlelio.android.database.table.TBRunningHeartrate;
import com.renlelio.android.database.table.TBRunningStatus;
import com.renlelio.android.database.table.TBSetting;
import com.renlelio.android.database.table.TBSleepStatus;
import com.renlelio.android.database.table.TBSnack;
import com.renlelio.android.database.table.TBUser;
import com.renlelio.android.database.table.TBZivaBandSetting;
import com.renlelio.android.service.Satistics;

/**
 * Singleton SQLiteOpenHelper for the RenleLio2.db file that also holds one table object per
 * table. Field initializers run after the super constructor call and before the constructor body.
 * The first getWritableDatabase() call below therefore opens the file and runs onCreate or
 * onUpgrade before any patch in the constructor. SQLiteOpenHelper keeps the database it opened, so
 * every table object is built with the same open handle.
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * 사용자 정보 테이블
	 */
	private TBUser mUser = new TBUser(getWritableDatabase());

	/**
	 * 사용자 체중,체지방 정보 테이블
	 */
	private TBData mData = new TBData(getWritableDatabase());

	/**
	 * 기기 정보 테이블
	 */
	private TBDevice mDevice = new TBDevice(getWritableDatabase());

	/**
	 * 사용자 목표 정보 테이블
	 */
	private TBGoal mGoal = new TBGoal(getWritableDatabase());

	/**
	 * 애플리케이션 사용 날짜 정보 테이블
	 */
	private TBDate mDate = new TBDate(getWritableDatabase());

	/**
	 * 애플리케이션 설정 정보 테이블
	 */
	private TBSetting mSetting = new TBSetting(getWritableDatabase());

	/**
	 * 사용자에게 전송된 조언 문구 정보 테이블
	 */
	private TBAdviceMsg mAdviceMsg = new TBAdviceMsg(getWritableDatabase());

	/**
	 * 알람 정보 테이블
	 */
	private TBAlarm mAlarm = new TBAlarm(getWritableDatabase());

	/**
	 * 사용자 건강일기 정보 테이블
	 */
	private TBHealthDiary mHealthDiary = new TBHealthDiary(getWritableDatabase());

	/**
	 * 식사 설문 정보 테이블
	 */
	private TBMealExam mMealExam = new TBMealExam(getWritableDatabase());

	/**
	 * 사용자 식사 일기 정보 테이블
	 */
	private TBMeal mMeal = new TBMeal(getWritableDatabase());

	/**
	 * 사용자 간식 테이블
	 */
	private TBSnack mSnack = new TBSnack(getWritableDatabase());

	/**
	 * 공지사항 정보 테이블
	 */
	private TBNotice mNotice = new TBNotice(getWritableDatabase());

	/**
	 * 밴드 데이터 테이블
	 */
	private TBBandData mBandData = new TBBandData(getWritableDatabase());
	
	/**
	 * 밴드 셋팅 테이블
	 */
	private TBBandSetting mBandSetting = new TBBandSetting(getWritableDatabase());

	/**
	 * 수면 테이블
	 */
	private TBSleepStatus mSleepStatus = new TBSleepStatus(getWritableDatabase());

	/**
	 * 연동된 외부 앱과의 세션 정보 테이블
	 */
	private TBExternalSession mExternalSession = new TBExternalSession(getWritableDatabase());

	/**
	 * S Health or Google Fit 의 연동 정보 최종 일자 정보 테이블
	 */
	private TBExternalAppHistory mExternalAppHistory = new TBExternalAppHistory(getWritableDatabase());

	/**
	 * 일 별 스텝 데이터 테이블
	 */
	private TBBandStepDay mBandStepDay = new TBBandStepDay(getWritableDatabase());

	/**
	 * 시간 별 스텝 데이터 테이블
	 */
	private TBBandStepHr mBandStepHr = new TBBandStepHr(getWritableDatabase());

	/**
	 * 일 별 심박데이터 테이블
	 */
	private TBBandHeartDay mBandHeartDay= new TBBandHeartDay(getWritableDatabase());

	/**
	 * 시간 별 심박데이터 테이블
	 */
	private TBBandHeartHr mBandHeartHr = new TBBandHeartHr(getWritableDatabase());

	/**
	 * 밴드 설정 테이블
	 */
	private TBZivaBandSetting mZivaBandSetting = new TBZivaBandSetting(getWritableDatabase());

	/**
	 * Smart Running 상태 테이블
	 */
	private TBRunningStatus mRunningStatus = new TBRunningStatus(getWritableDatabase());

	/**
	 * Smart Running 칼로리 테이블
	 */
	private TBRunningCalories mRunningCalories = new TBRunningCalories(getWritableDatabase());

	/**
	 * Smart Running 심박 테이블
	 */
	private TBRunningHeartrate mRunningHeartrate= new TBRunningHeartrate(getWritableDatabase());

	/**
	 * Plain in-memory value held on the singleton, starting at 0. Whatever setFromDate stores is
	 * seen by every holder of the instance until the process ends. It is never written to the
	 * database.
	 */
	public long fromDate;
	/**
	 * File name SQLiteOpenHelper opens in the app's database directory. Changing it points the
	 * helper at a new, empty file, which then goes through onCreate rather than onUpgrade.
	 */
	private static final String DB_NAME = "RenleLio2.db";
	/**
	 * Schema version stored in the file. When the stored value is lower, SQLiteOpenHelper calls
	 * onUpgrade with it as oldVersion; a stored 12, for example, runs only case 12 and then
	 * onCreate. Raising this number needs a matching case placed before default so the
	 * fall-through reaches it.
	 */
	private static final int VERSION = 13;
	/**
	 * The single instance, filled lazily by getInstance and never cleared here. The open database
	 * and every table object therefore live as long as the process.
	 */
	private static DBHelper sDBHelper;

	/**
	 * Builds the helper on the first call and returns the stored one on every later call; the null
	 * check and the assignment are not synchronized. Construction opens the database, so the first
	 * caller pays for creation or upgrade plus the constructor's patches.
	 */
	public static DBHelper getInstance(Context context) {
		if (sDBHelper == null) {
			// The application context is passed on, so the static instance holds the app-wide
			// context rather than the caller's activity or service. Later calls ignore their
			// context argument entirely.
			sDBHelper = new DBHelper(context.getApplicationContext());
		}
		
		return sDBHelper;
	}

	/**
	 * Private so that only getInstance builds it. By the time the body runs, every table object
	 * already holds the open database. Each block below probes the schema and patches only what is
	 * missing, so once the schema is complete a constructor run changes nothing.
	 */
	private DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        // TB_BAND_SETTING tables made by onCreate already declare this column, with no default, so
        // this branch runs only on an older table. Rows already present then read 30 for it.
        if(!isColumnExists(getWritableDatabase(),"TB_BAND_SETTING","HEART_BURNING_TARGET")){
            getWritableDatabase().execSQL("ALTER TABLE TB_BAND_SETTING ADD COLUMN HEART_BURNING_TARGET INTEGER DEFAULT 30");
        }
        // Only SLEEP_TIME is probed, yet all three sleep columns are added together, so the trio
        // is treated as either fully present or fully absent. Case 7 of onUpgrade adds the same
        // three, after which this probe finds SLEEP_TIME and skips.
        if(!isColumnExists(getWritableDatabase(),"TB_DEVICE","SLEEP_TIME")){
            getWritableDatabase().execSQL("ALTER TABLE TB_DEVICE ADD COLUMN SLEEP_TIME   INTEGER DEFAULT 0");
            getWritableDatabase().execSQL("ALTER TABLE TB_DEVICE ADD COLUMN SLEEP_OFFSET INTEGER DEFAULT 0");
            getWritableDatabase().execSQL("ALTER TABLE TB_DEVICE ADD COLUMN SLEEP_DATA   TEXT    DEFAULT ''");
        }
		// SYNC_YN defaults to 0, so hourly step rows stored before the column existed read 0.
		if(!isColumnExists(getWritableDatabase(),"TB_BAND_STEP_HR","SYNC_YN")){
			getWritableDatabase().execSQL("ALTER TABLE TB_BAND_STEP_HR ADD COLUMN SYNC_YN INTEGER DEFAULT 0");
		}
		// onCreate and case 8/9 of onUpgrade both declare COLLECT_TIME_DAY. On tables either of
		// them created, the probe succeeds and the ALTER is skipped.
		if(!isColumnExists(getWritableDatabase(),"TB_BAND_STEP_DAY","COLLECT_TIME_DAY")){
			getWritableDatabase().execSQL("ALTER TABLE TB_BAND_STEP_DAY ADD COLUMN COLLECT_TIME_DAY TEXT NOT NULL");
		}
		// Same probe for the daily heart table, whose primary key also includes COLLECT_TIME_DAY.
		if(!isColumnExists(getWritableDatabase(),"TB_BAND_HEART_DAY","COLLECT_TIME_DAY")){
			getWritableDatabase().execSQL("ALTER TABLE TB_BAND_HEART_DAY ADD COLUMN COLLECT_TIME_DAY TEXT NOT NULL");
		}
		// The status table stands for all three running tables: when it is missing, all three are
		// created. Their IF NOT EXISTS clauses leave either of the other two alone if it already
		// exists. The DDL repeats onCreate's and case 8/9's, so all three places must change
		// together when a running column changes.
		if(!isTableExists(getWritableDatabase(), "TB_RUNNING_STATUS")){
			Logger.test("DBHelper","테이블 없음");
			// LONG is not one of SQLite's type names, so by its affinity rules these columns get
			// NUMERIC affinity, which still stores whole UTC values as integers. MEASURE_TIME
			// defaults to local wall-clock text in YYYY-MM-DD HH:MM:SS form, unlike the UTC
			// CURRENT_TIMESTAMP used by the older tables.
			getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS TB_RUNNING_STATUS ("
					+ "EMAIL                 TEXT       NOT NULL , "
					+ "BROADCAST_ID          TEXT       NOT NULL , "
					+ "START_UTC             LONG       NOT NULL , "
					+ "END_UTC               LONG                , "
					+ "TOTAL_STEP            TEXT       DEFAULT 0, "
					+ "AVG_HEARTRATE         INTEGER    DEFAULT 0, "
					+ "MAX_HEARTRATE         INTEGER    DEFAULT 0, "
					+ "MAX_CALORIES          REAL       DEFAULT 0, "
					+ "MAX_PITCH             INTEGER    DEFAULT 0, "
					+ "AVG_PITCH             INTEGER    DEFAULT 0, "
					+ "AVG_SPEED             INTEGER    DEFAULT 0, "
					+ "MEASURE_TIME          DATETIME   DEFAULT (datetime('now', 'localtime')), "
					+ "DEL_YN                INTEGER    DEFAULT 0, "
					+ "CONSTRAINT TB_RUNNING_STATUS_PK PRIMARY KEY(EMAIL, BROADCAST_ID, START_UTC)"
					+ ");");
			// Keyed by account, band and sample UTC, so a plain insert of a second sample with the
			// same UTC for the same band and account is rejected.
			getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS TB_RUNNING_HEARTRATE ("
					+ "EMAIL                 TEXT       NOT NULL, "
					+ "BROADCAST_ID          TEXT       NOT NULL, "
					+ "UTC                   LONG       NOT NULL, "
					+ "HEARTRATE             INTEGER            , "
					+ "MEASURE_TIME          DATETIME   DEFAULT (datetime('now', 'localtime')), "
					+ "DEL_YN                INTEGER    DEFAULT 0, "
					+ "CONSTRAINT TB_RUNNING_HEARTRATE_PK PRIMARY KEY(EMAIL, BROADCAST_ID, UTC)"
					+ ");");
			// Same shape as the heart-rate table, with a REAL CALORIES value in place of
			// HEARTRATE.
			getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS TB_RUNNING_CALORIES ("
					+ "EMAIL                 TEXT       NOT NULL, "
					+ "BROADCAST_ID          TEXT       NOT NULL, "
					+ "UTC                   LONG       NOT NULL, "
					+ "CALORIES              REAL               , "
					+ "MEASURE_TIME          DATETIME   DEFAULT (datetime('now', 'localtime')), "
					+ "DEL_YN                INTEGER    DEFAULT 0, "
					+ "CONSTRAINT TB_RUNNING_CALORIES_PK PRIMARY KEY(EMAIL, BROADCAST_ID, UTC)"
					+ ");");
		}
		// Placed after the creation block so the probe always queries an existing table. Status
		// tables built by that block or by onCreate already have this column, so only an older
		// status table is altered.
		if(!isColumnExists(getWritableDatabase(),"TB_RUNNING_STATUS","MAX_CALORIES")){
			getWritableDatabase().execSQL("ALTER TABLE TB_RUNNING_STATUS ADD COLUMN MAX_CALORIES REAL DEFAULT 0");
		}
		// Added as nullable text with no default, so setting rows already stored read NULL for it.
		if(!isColumnExists(getWritableDatabase(),"TB_ZIVA_BAND_SETTING","MESSAGE_SETTING")){
			getWritableDatabase().execSQL("ALTER TABLE TB_ZIVA_BAND_SETTING ADD COLUMN MESSAGE_SETTING TEXT");
		}
		// FAT_FREE_WEIGHT stands for all six body-composition columns, matching the probe in case
		// 11 of onUpgrade. If that case has already run, this probe finds the column and skips.
		if(!isColumnExists(getWritableDatabase(),"TB_DATA","FAT_FREE_WEIGHT")){
			getWritableDatabase().execSQL("ALTER TABLE TB_DATA ADD COLUMN BODY_AGE REAL DEFAULT 0");
			getWritableDatabase().execSQL("ALTER TABLE TB_DATA ADD COLUMN SKELETAL_MUSCLE REAL DEFAULT 0");
			getWritableDatabase().execSQL("ALTER TABLE TB_DATA ADD COLUMN SUBCUTANEOUS_FAT REAL DEFAULT 0");
			getWritableDatabase().execSQL("ALTER TABLE TB_DATA ADD COLUMN PROTEIN REAL DEFAULT 0");
			getWritableDatabase().execSQL("ALTER TABLE TB_DATA ADD COLUMN BODY_SHAPE REAL DEFAULT 0");
			getWritableDatabase().execSQL("ALTER TABLE TB_DATA ADD COLUMN FAT_FREE_WEIGHT REAL DEFAULT 0");
		}
	}

	/**
	 * Every use* accessor goes through getInstance, so the first one called anywhere opens the
	 * database and brings the schema up to date. Each returns the same table object for the life
	 * of the process, with no per-call wrapper or copy.
	 */
	public static TBUser useUser(Context context) {
		return getInstance(context).mUser;
	}

	public static TBData useData(Context context) {
		return getInstance(context).mData;
	}

	public static TBDevice useDevice(Context context) {
		return getInstance(context).mDevice;
	}

	public static TBGoal useGoal(Context context) {
		return getInstance(context).mGoal;
	}

	public static TBDate useDate(Context context) {
		return getInstance(context).mDate;
	}

	public static TBSetting useSetting(Context context) {
		return getInstance(context).mSetting;
	}

	/**
	 * Advice table accessor. On files that came through onUpgrade, this table may have gained
	 * SUBJECT, READ_YN, IMAGE, URL and EMAIL as added columns rather than from onCreate.
	 */
	public static TBAdviceMsg useAdviceMsg(Context context) {
		return getInstance(context).mAdviceMsg;
	}

	public static TBAlarm useAlarm(Context context){
        return getInstance(context).mAlarm;
    }

	public static TBHealthDiary useHealthDiary(Context context){
        return getInstance(context).mHealthDiary;
    }

	public static TBMealExam useMealExam(Context context){
        return getInstance(context).mMealExam;
    }

	/**
	 * Meal table accessor. On a file upgraded through case 10, its NEED_TO_SEND column defaults to
	 * 1. On a freshly created file it has no default, so inserts should set it explicitly to get
	 * the same reading.
	 */
	public static TBMeal useMeal(Context context){
        return getInstance(context).mMeal;
    }
    
	public static TBSnack useSnack(Context context){
        return getInstance(context).mSnack;
    }
    
	public static TBNotice useNotice(Context context) {
		return getInstance(context).mNotice;
	}    
    
	/**
	 * Band data accessor. The object shares the one writable handle with every other table object,
	 * so a write through it is visible to all of them.
	 */
	public static TBBandData useBandData(Context context) {
		return getInstance(context).mBandData;
	}
	
	/**
	 * Returns the band setting table whose HEART_BURNING_TARGET column the constructor may have
	 * added with a default of 30.
	 */
	public static TBBandSetting useBandSetting(Context context) {
		return getInstance(context).mBandSetting;
	}

	public static TBSleepStatus useSleepStatus(Context context) {
		return getInstance(context).mSleepStatus;
	}

	public static TBExternalSession useExternalSession(Context context) {
		return getInstance(context).mExternalSession;
	}

	public static TBExternalAppHistory  useExternalAppHistory(Context context) {
		return getInstance(context).mExternalAppHistory;
	}
	/**
	 * Daily step table accessor, keyed by account and the COLLECT_TIME_DAY text, so there is one
	 * row per account per day string.
	 */
	public static TBBandStepDay  useBandStepDay(Context context) {
		return getInstance(context).mBandStepDay;
	}

	public static TBBandStepHr  useBandStepHr(Context context) {
		return getInstance(context).mBandStepHr;
	}

	public static TBBandHeartDay  useBandHeartDay(Context context) {
		return getInstance(context).mBandHeartDay;
	}

	/**
	 * Hourly heart table accessor, keyed by account and the COLLECT_TIME_HR text.
	 */
	public static TBBandHeartHr  useBandHeartHr(Context context) {
		return getInstance(context).mBandHeartHr;
	}

	/**
	 * Returns the band settings table keyed by broadcast id and setting type. If the constructor
	 * added MESSAGE_SETTING, older rows hold NULL in it.
	 */
	public static TBZivaBandSetting useZivaBandSetting(Context context) {
		return getInstance(context).mZivaBandSetting;
	}

	/**
	 * The three running tables key on EMAIL and BROADCAST_ID followed by a time column: START_UTC
	 * for the status table, UTC for the sample tables.
	 */
	public static TBRunningStatus useRunningStatus(Context context) {
		return getInstance(context).mRunningStatus;
	}

	public static TBRunningCalories useRunningCalories(Context context) {
		return getInstance(context).mRunningCalories;
	}

	public static TBRunningHeartrate useRunningHeartrate(Context context) {
		return getInstance(context).mRunningHeartrate;
	}


	/**
	 * SQLiteOpenHelper calls this only for a file with no stored version, and onUpgrade calls it
	 * again at its end. Every statement is CREATE TABLE IF NOT EXISTS, so on an existing file it
	 * creates only missing tables and never adds columns to tables already there; those must come
	 * from onUpgrade or the constructor. SQLiteOpenHelper runs it inside its transaction, so if a
	 * statement fails, no version is stored and the next open tries again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//******************************************************************************
        // 사용자 정보 테이블
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_USER ("
				+"EMAIL       TEXT        NOT NULL, "
				+"PASSWORD    TEXT        NULL, "
				+"TYPE        TEXT        NULL, "
				+"NAME        TEXT        NULL, "
				+"SEX         TEXT        NULL, "
				+"AGE         INTEGER     NULL, "
				+"BIRTH_YEAR  INTEGER     NULL, "
				+"BIRTH_MONTH INTEGER     NULL, "
				+"BIRTH_DAY   INTEGER     NULL, "
				+"HEIGHT      REAL        NULL, "
				+"ATHLETE     INTEGER     NULL, "
				+"LOGIN_DATE  DATETIME    NULL, "
				+"JOIN_DATE   DATETIME    DEFAULT CURRENT_TIMESTAMP, "
				+"UPD_DATE    DATETIME    DEFAULT CURRENT_TIMESTAMP, "
				+"CONSTRAINT TB_USER_PK PRIMARY KEY(EMAIL)"
				+");");

		//******************************************************************************
        // 사용자 체지방 정보 테이블
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_DATA ("
				+"DATA_KEY         INTEGER     PRIMARY KEY AUTOINCREMENT, "
				+"EMAIL            TEXT        NOT NULL, "
				+"WEIGHT           REAL        DEFAULT 0, "                	// 체중
				+"FAT_RATIO              REAL        DEFAULT 0, "			// 체지방률
				+"MUSCLE_RATIO           REAL        DEFAULT 0, "			// 골격근률
				+"WATER_RATIO            REAL        DEFAULT 0, "			// 체수분률
				+"BONE_DENSITY             REAL        DEFAULT 0, "			// 골밀도
				+"BMI              REAL        DEFAULT 0, "              		// 체질량 지수 -> kg / (m * m)
				+"COMMENT          TEXT        NULL, "
				+"MEASURE_DATE     DATETIME    NOT NULL, "
				+"BMR              REAL        DEFAULT 0, "      			 	// 기초 대사량
				+"ABDOMINAL_OBESITY     REAL        DEFAULT 0, "	 		    // 복부 비만율
				+"MIN_BLOOD_PRESSURE  REAL        DEFAULT 0, "               // 혈압 최소치
				+"MAX_BLOOD_PRESSURE  REAL        DEFAULT 0, "               // 혈압 최대치
				+"BLOOD_SUGAR         REAL        DEFAULT 0, "               // 혈당
				+"BLOOD_SUGAR_STAT    REAL        DEFAULT 0, "				// 혈당 측정 상태
				+"ROPE_TIME        REAL        DEFAULT 0, "                // 줄넘기시간
				+"ROPE_CNT         INTEGER     DEFAULT 0, "                // 줄넘기횟수
				+"DATA_TYPE        INTEGER     DEFAULT 0, "                // 데이터 타입
				+"KCAL             INTEGER     DEFAULT 0, "				// Kcal
				+"FUTURE_DATA01       REAL        DEFAULT 0, "            	// 미래에 쓸 데이터 1
				+"FUTURE_DATA02       REAL        DEFAULT 0, "            	// 미래에 쓸 데이터 2
				+"FUTURE_DATA03       REAL        DEFAULT 0, "            	// 미래에 쓸 데이터 3
				+"FUTURE_DATA04       REAL        DEFAULT 0, "            	// 미래에 쓸 데이터 4
				+"FUTURE_DATA05       REAL        DEFAULT 0, "            	// 미래에 쓸 데이터 5
				+"FUTURE_DATA06       REAL        DEFAULT 0, "            	// 미래에 쓸 데이터 6
				+"FUTURE_DATA07       REAL        DEFAULT 0, "            	// 미래에 쓸 데이터 7
				+"FUTURE_DATA08       REAL        DEFAULT 0, "            	// 미래에 쓸 데이터 8
				+"FUTURE_DATA09       REAL        DEFAULT 0, "            	// 미래에 쓸 데이터 9
				+"FUTURE_DATA10       REAL        DEFAULT 0, "            	// 미래에 쓸 데이터 10
				+"BODY_AGE         REAL        DEFAULT 0, "      			 	// 신체나이
				+"SKELETAL_MUSCLE  REAL        DEFAULT 0, "      			 	// 골격근량
				+"SUBCUTANEOUS_FAT REAL        DEFAULT 0, "      			 	// 피하지방
				+"PROTEIN          REAL        DEFAULT 0, "      			 	// 단백질량
				+"FAT_FREE_WEIGHT  REAL        DEFAULT 0, "      			 	// 제지방량
				+"BODY_SHAPE       REAL        DEFAULT 0, "      			 	// 체형
				+"UPD_DATE DATETIME    DEFAULT (datetime('now', 'localtime')), "
				+"SYNC_KEY INTEGER     DEFAULT 0 ,"
				+"DEL_YN INTEGER     DEFAULT 0 "
				+"); ");

		//******************************************************************************
        // 장치 정보 테이블
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_DEVICE ("
				+"EMAIL              TEXT        NOT NULL, "
				+"DEVICE_NAME        TEXT        NULL, "
				+"BROADCAST_ID       TEXT        NULL, "
				+"DEVICE_TYPE        TEXT        NULL, "
				+"PASSWORD           TEXT        NULL, "
				+"DEVICE_ID          TEXT        NOT NULL, "
				+"DEVICE_SN          TEXT        NULL, "
				+"MANUFACTURE_NAME   TEXT        NULL, "
				+"MODEL_NUMBER       TEXT        NULL, "
				+"FIRMWARE_VERSION   TEXT        NULL, "
				+"HARDWARE_VERSION   TEXT        NULL, "
				+"SOFTWARE_VERSION   TEXT        NULL, "
				+"USER_NUMBER        INTEGER     NULL, "
				+"MAX_USER_QUANTITY  TEXT        NULL, "
				+"PROTOCOL_TYPE      TEXT        NULL, "
				+"PAIR_STATUS        INTEGER     NULL, "
				+"COMMENT            TEXT        NULL, "
				+"SLEEP_TIME         INTEGER     DEFAULT 0, "
				+"SLEEP_OFFSET       INTEGER     DEFAULT 0, "
				+"SLEEP_DATA         TEXT        DEFAULT '', "
				+"USE_DATE           DATETIME    DEFAULT CURRENT_TIMESTAMP, "
				+"PAIRED_DATE        DATETIME    DEFAULT CURRENT_TIMESTAMP, "
				+"SENDED             INTEGER     DEFAULT 0, "
				+"CONSTRAINT TB_DEVICE_PK PRIMARY KEY(EMAIL, BROADCAST_ID)"
				+");");

		//******************************************************************************
        // 목표 설정 정보 테이블
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_GOAL ("
				+"EMAIL          TEXT       NOT NULL, "
				+"ENABLE         INTEGER    NOT NULL, "
				+"START_WEIGHT   FLOAT      NOT NULL, "
				+"START_DATE     DATETIME   DEFAULT CURRENT_TIMESTAMP, "
				+"GOAL_WEIGHT    FLOAT      NOT NULL, "
				+"WEEK_WAY       INTEGER    NULL, "
				+"WEEK_WEIGHT    FLOAT      NULL, "
				+"GOAL_DATE      DATETIME   NULL, "
				+"SET_DATE       DATETIME   DEFAULT CURRENT_TIMESTAMP, "
				+"UPD_DATE       DATETIME   DEFAULT CURRENT_TIMESTAMP, "
				+"CONSTRAINT TB_GOAL_PK PRIMARY KEY(EMAIL)" 
				+");");

		//******************************************************************************
        // 환경 설정 정보 테이블
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_SETTING ("
				+"EMAIL                 TEXT       NOT NULL, "
				+"BACKUP                INTEGER    DEFAULT 0, "
				+"WEIGHT_UNIT           TEXT       DEFAULT 'kg', "
				+"HEIGHT_UNIT           TEXT       DEFAULT 'm', "
				+"SHEALTH               INTEGER    DEFAULT 0, "
				+"SERVER                INTEGER    DEFAULT 0, "
				+"PUSH                  INTEGER    DEFAULT 1, "
				+"GOOGLE_FIT            INTEGER    DEFAULT 0, "
				+"CONSTRAINT TB_SETTING_PK PRIMARY KEY(EMAIL)" 
				+");");

		//******************************************************************************
        // 사용자 어플리케이션 사용 날짜 테이블
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_DATE ("
				+"TEMP_DATE DATETIME PRIMARY KEY"
				+");");

		//******************************************************************************
        // 외부 어플리케이션의 세션
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_EXTERNAL_SESSION ("
				+"PACKAGE        TEXT       NOT NULL, "
				+"EMAIL          TEXT       NOT NULL, "
				+"LOGIN          INTEGER    DEFAULT 0, "
				+"CONSTRAINT TB_EXTERNAL_SESSION_PK PRIMARY KEY(PACKAGE, EMAIL)"
				+");");

		//******************************************************************************
        // 사용자에게 보낸 조언 문구
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_ADVICE_MSG ("
				+"ADVICE_KEY          INTEGER    PRIMARY KEY AUTOINCREMENT, "
				+"EMAIL               TEXT       NULL, "
				+"SUBJECT             TEXT       NOT NULL, "
				+"CONTENT             TEXT       NOT NULL, "
				+"IMAGE               TEXT       NULL, "
				+"URL                 TEXT       NULL, "
				+"READ_YN INTEGER     DEFAULT 0, "
				+"CONFIRM_YN          INTEGER    DEFAULT 0, "
				+"RCV_DATE            DATETIME   NOT NULL " + " "
				+");");

		//******************************************************************************
        // 사용자 건강일기
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_HEALTH_DIARY ("
				+"HEALTH_DATE DATETIME   NOT NULL, "
                +"SLEEP_HOUR            INTEGER    DEFAULT 0, "
				+"SLEEP_MINUTE          INTEGER    DEFAULT 0, "
				+"WATER_EAT             INTEGER    DEFAULT 0, "
				+"WATER_UNIT            INTEGER    DEFAULT 0, "
				+"EXERCISE_LEVEL        INTEGER    DEFAULT 0, "
				+"EMAIL                 TEXT       NULL, "
				+"CONSTRAINT TB_HEALTH_DIARY_PK PRIMARY KEY(HEALTH_DATE)" 
				+");");
				
      //******************************************************************************
        // 식사 설문
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_MEAL_EXAM ("
                +"MEAL_EXAM_DATE           DATETIME  NOT NULL , "		// DATE
                +"MEAL_EXAM_TYPE           INTEGER   DEFAULT 0 NOT NULL,  " // 식사 구분
                +"SATIETY                  INTEGER    DEFAULT 0, "		// 포만감
                +"MEAL_EXAM_TIME                DATETIME            , "
                +"CARBOHYDRATE             INTEGER    DEFAULT 0, "		// 탄수화물
                +"SUGAR                    INTEGER    DEFAULT 0, "		// 당류
                +"PROTEIN                  INTEGER    DEFAULT 0, "		// 단백질
                +"VEGETABLES               INTEGER    DEFAULT 0, "		// 채소류
                +"FAT                      INTEGER    DEFAULT 0, "		// 지방
                +"EAT_YN                   INTEGER    DEFAULT 0, "		// 식사여부
                +"EMAIL                    TEXT       NULL, "
                +"CONSTRAINT TB_MEAL_EXAM_PK PRIMARY KEY(MEAL_EXAM_DATE, MEAL_EXAM_TYPE)" 
                +");");
      //******************************************************************************
        // SNACK DIARY -> MEAL 따로 관리
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_SNACK ("
                +"SNACK_KEY             INTEGER    PRIMARY KEY AUTOINCREMENT, "	//간식 일기 키값
                +"SNACK_DATE            DATETIME   NOT NULL, "				// 간식 일기 등록 날짜
                +"SNACK_MENU            TEXT               , "					// 간식 이름
                +"SNACK_TIME            DATETIME           , "						// 간식 시간
                +"EMAIL                 TEXT       NULL, "		                 	// 이메일
                +"SNACK_PHOTO           TEXT               "					// 사진 경로
                +");");
	    //******************************************************************************
        // MEAL DIARY
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_MEAL ("
                +"MEAL_KEY                  INTEGER  PRIMARY KEY AUTOINCREMENT, "	//식사 일기 키값
                +"MEAL_DATE                 DATETIME NOT NULL, "	        			// 식사 일기 등록 날짜
                +"MEAL_TYPE                 INTEGER  DEFAULT 0, "	    			// 식사 구분
                +"MEAL_MENU                 TEXT              , "			    	// 식사 이름
                +"EMAIL                     TEXT     NULL     , "			    	// 이메일
                +"MEAL_PHOTO                TEXT              , "			    	// 사진 경로
                +"NEED_TO_SEND              INTEGER            "			    	// 전송 필요 여부
                +"); ");

		//******************************************************************************
		// 공지사항
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_NOTICE ("
				+"NOTICE_KEY            INTEGER    PRIMARY KEY, "
				+"CATEGORY              INTEGER    NOT NULL, "
				+"SUBJECT               TEXT               , "
				+"CONTENT               TEXT,                 "
				+"DATE                  DATETIME              "
				+");");

	    //******************************************************************************
        // 알람
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_ALARM ("
                +"ALARM_KEY            INTEGER    PRIMARY KEY AUTOINCREMENT, "
                +"ALARM_TIME           DATETIME   NOT NULL, "
                +"MEMO                 TEXT, "
                +"DAY_OF_THE_WEEK      TEXT, "
                +"ALARM_RING           TEXT, "
                +"ALARM_TYPE           INTEGER    DEFAULT 0, "
                +"ALARM_YN             INTEGER    DEFAULT 0, "
				+"ALARM_VIBE_INTENSITY INTEGER DEFAULT 0," // 진동세기 변수
				+"ALARM_VIBE_TYPE      INTEGER DEFAULT 0," // 진동패턴 변수
				+"ALARM_VIBE_TIME      INTEGER DEFAULT 0"  // 진동시간 변수
                +");");

		//******************************************************************************
		// 사용자 밴드 데이터 테이블
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_BAND_DATA ("
				+"DATA_KEY        INTEGER     PRIMARY KEY AUTOINCREMENT, "
				+"COLLECT_DATE    DATETIME    NOT NULL, "
				+"EMAIL           TEXT        NOT NULL, "
				+"DATA_TYPE       INTEGER     DEFAULT 0, "			// 동기화 구분
				+"STEP            INTEGER     DEFAULT 0, "
				+"CALORIES         REAL       DEFAULT 0, "
				+"DISTANCE        REAL        DEFAULT 0, "
				+"EX_AMOUNT       INTEGER     DEFAULT 0, "
				+"EX_TIME         TEXT        NULL,      "
				+"EX_LEVEL        INTEGER     DEFAULT 0, "
				+"SLEEP_STAT      INTEGER     DEFAULT 0, "
				+"SLEEP_LEVEL     INTEGER     DEFAULT 0, "
				+"HEART_RATE      INTEGER     DEFAULT 0, "
				+"BATTERY_VOLTAGE INTEGER     DEFAULT 0, "
				+"AWAKE_COUNT     INTEGER     DEFAULT 0, "
				+"AWAKE_SLEEP_TIME INTEGER    DEFAULT 0, "
				+"DEEP_SLEEP_TIME INTEGER    DEFAULT 0, "
				+"LIGHT_SLEEP_TIME INTEGER    DEFAULT 0, "
				+"SLEEP_TIME      DATETIME    DEFAULT (datetime('now', 'localtime')), "
				+"GETUP_TIME      DATETIME    DEFAULT (datetime('now', 'localtime')), "
				+"SYNC_KEY        INTEGER     DEFAULT 0, "
				+"DEL_YN          INTEGER     DEFAULT 0, "
				+"UPD_DATE        DATETIME    DEFAULT (datetime('now', 'localtime')), "
				+"BAND_VERSION    INTEGER     DEFAULT 1"
				+");");

		//******************************************************************************
		// 사용자 밴드 설정 테이블
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_BAND_SETTING ("
				+"BROADCAST_ID            TEXT    NOT NULL, "
				+"SETTING_TYPE            INTEGER NOT NULL, "
				+"WEEK_TARGET_TYPE        INTEGER, "
				+"WEEK_TARGET_VALUE       INTEGER, "
				+"ENABLE                  INTEGER, "
				+"REMINDER_REMOVE         INTEGER, "
				+"VIBE_INTENSITY          INTEGER, "
				+"VIBE_TYPE               INTEGER, "
				+"VIBE_TIME               INTEGER, "
				+"VIBE_DELAY              INTEGER, "
				+"HEART_RATE              INTEGER, "
				+"HEART_RATE_START_HOUR   INTEGER, "
				+"HEART_RATE_START_MINUTE INTEGER, "
				+"HEART_RATE_END_HOUR     INTEGER, "
				+"HEART_RATE_END_MINUTE   INTEGER, "
				+"EXCEPT_HEART_RATE       INTEGER, "
				+"HEART_BURNING_TARGET    INTEGER, "
				+"UPD_DATE                DATETIME DEFAULT (datetime('now', 'localtime'))"
				+","
				+"CONSTRAINT TB_BAND_SETTING_PK PRIMARY KEY(BROADCAST_ID, SETTING_TYPE)"
				+");");

		//******************************************************************************
        // 수면상태 테이블
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_SLEEP_STATUS ("
				+"DATA_KEY        INTEGER    NOT NULL,"
				+"DURATION        INTEGER    DEFAULT 0, "
				+"END_TIME        INTEGER    DEFAULT 0, "
				+"START_TIME      INTEGER    DEFAULT 0, "
				+"STATUS          INTEGER    DEFAULT 0"
				+"); ");
		//******************************************************************************
        // 외부 어플리케이션 최종 일자 정보 테이블
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_EXTERNAL_APP_HISTORY ("
				+"EMAIL                     TEXT           NOT NULL , "
				+"SHEALTH_HEART_TIME        DATETIME       NULL     , "
				+"SHEALTH_HEART_KEY         INTEGER        DEFAULT 0, "
				+"SHEALTH_STEP_TIME         DATETIME       NULL     , "
				+"SHEALTH_STEP_KEY          INTEGER        DEFAULT 0, "
				+"SHEALTH_SLEEP_TIME        DATETIME       NULL     , "
				+"SHEALTH_SLEEP_KEY         INTEGER        DEFAULT 0, "
				+"FIT_HEART_TIME            DATETIME       NULL     , "
				+"FIT_HEART_KEY             INTEGER        DEFAULT 0, "
				+"FIT_STEP_TIME             DATETIME       NULL     , "
				+"FIT_STEP_KEY              INTEGER        DEFAULT 0, "
				+"FIT_SLEEP_TIME            DATETIME       NULL     , "
				+"FIT_SLEEP_KEY             INTEGER        DEFAULT 0, "
				+"CONSTRAINT TB_EXTERNAL_APP_HISTORY_PK PRIMARY KEY(EMAIL)" 
				+");");

		//******************************************************************************
		// 일 별 스텝 데이터 테이블
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_BAND_STEP_DAY ("
				+"EMAIL               TEXT      NOT NULL, "
				+"COLLECT_TIME_DAY    TEXT      NOT NULL, "
				+"STEP                INTEGER   DEFAULT 0, "
				+"CALORIES            REAL      DEFAULT 0, "
				+"DISTANCE            REAL      DEFAULT 0, "
				+"DEL_YN              INTEGER   DEFAULT 0, "
				+"INS_DATE            DATETIME  DEFAULT (datetime('now', 'localtime')), "
				+"UPD_DATE            DATETIME  DEFAULT (datetime('now', 'localtime')), "
				+"CONSTRAINT TB_BAND_STEP_DAY_PK PRIMARY KEY(EMAIL, COLLECT_TIME_DAY)"
				+");");

		//******************************************************************************
		// 시간 별 스텝 데이터 테이블
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_BAND_STEP_HR ("
				+"EMAIL               TEXT      NOT NULL, "
				+"COLLECT_TIME_HR     TEXT      NOT NULL, "
				+"STEP                INTEGER   DEFAULT 0, "
				+"CALORIES            REAL      DEFAULT 0, "
				+"DISTANCE            REAL      DEFAULT 0, "
				+"SYNC_YN             INTEGER   DEFAULT 0, "
				+"DEL_YN              INTEGER   DEFAULT 0, "
				+"INS_DATE            DATETIME  DEFAULT (datetime('now', 'localtime')), "
				+"UPD_DATE            DATETIME  DEFAULT (datetime('now', 'localtime')), "
				+"CONSTRAINT TB_BAND_STEP_HR_PK PRIMARY KEY(EMAIL, COLLECT_TIME_HR)"
				+");");

		//******************************************************************************
		// 일 별 심박 데이터 테이블
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_BAND_HEART_DAY ("
				+"EMAIL                    TEXT      NOT NULL, "
				+"COLLECT_TIME_DAY         TEXT      NOT NULL, "
				+"AVG_HEART_RATE         INTEGER   DEFAULT 0, "
				+"MIN_HEART_RATE         INTEGER   DEFAULT 0, "
				+"MAX_HEART_RATE         INTEGER   DEFAULT 0, "
				+"DEL_YN                   INTEGER   DEFAULT 0, "
				+"INS_DATE                 DATETIME  DEFAULT (datetime('now', 'localtime')), "
				+"CONSTRAINT TB_BAND_HEART_DAY_PK PRIMARY KEY(EMAIL, COLLECT_TIME_DAY)"
				+");");

		//******************************************************************************
		// 시간 별 심박 데이터 테이블
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_BAND_HEART_HR ("
				+"EMAIL                    TEXT      NOT NULL, "
				+"COLLECT_TIME_HR          TEXT      NOT NULL, "
				+"AVG_HEART_RATE           INTEGER   DEFAULT 0, "
				+"MIN_HEART_RATE           INTEGER   DEFAULT 0, "
				+"MAX_HEART_RATE           INTEGER   DEFAULT 0, "
				+"DEL_YN                   INTEGER   DEFAULT 0, "
				+"INS_DATE                 DATETIME  DEFAULT (datetime('now', 'localtime')), "
				+"CONSTRAINT TB_BAND_HEART_HR_PK PRIMARY KEY(EMAIL, COLLECT_TIME_HR)"
				+");");


		//******************************************************************************
		// 밴드 환경 설정 정보 테이블
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_ZIVA_BAND_SETTING ("
				+"BROADCAST_ID       TEXT           NOT NULL, "
				+"SETTING_TYPE        INTEGER        NOT NULL, "
				+"ENABLE              INTEGER        DEFAULT 0, "
				+"DELAY_TIME          INTEGER        DEFAULT 0, "
				+"VIBRATION_MODE      INTEGER        DEFAULT 0, "
				+"VIBRATION_INTENSITY INTEGER        DEFAULT 0, "
				+"VIBRATION_TIME      INTEGER        DEFAULT 0, "
				+"START_TIME          TEXT           NULL, "
				+"END_TIME            TEXT           NULL, "
				+"DISPLAY_TIME       INTEGER        NULL, "
				+"MODE   INTEGER        DEFAULT 0, "
				+"DISPLAY_ORIENTATION INTEGER        DEFAULT 0, "
				+"ALERT_WAIT_TIME     INTEGER        DEFAULT 0, "
				+"GOAL_TYPE           INTEGER        DEFAULT 0, "
				+"GOAL_AMOUNT         INTEGER        DEFAULT 0, "
				+"DAYS                TEXT           NULL, "
				+"MESSAGE_SETTING     TEXT           NULL, "
				+"DISPLAY_ENABLE_SETTING TEXT       NULL, "
				+"CONSTRAINT TB_ZIVA_BAND_SETTING_PK PRIMARY KEY(BROADCAST_ID, SETTING_TYPE)"
				+");");

		//******************************************************************************
		// Smart Running status table
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_RUNNING_STATUS ("
				+"EMAIL                 TEXT       NOT NULL , "
				+"BROADCAST_ID          TEXT       NOT NULL , "
				+"START_UTC             LONG       NOT NULL , "	// PK, 러닝시작UTC
				+"END_UTC               LONG                , "	// 러닝끝난UTC
				+"TOTAL_STEP            TEXT       DEFAULT 0, "
				+"AVG_HEARTRATE         INTEGER    DEFAULT 0, "
				+"MAX_HEARTRATE         INTEGER    DEFAULT 0, "
				+"MAX_CALORIES          REAL       DEFAULT 0, "
				+"MAX_PITCH             INTEGER    DEFAULT 0, "
				+"AVG_PITCH             INTEGER    DEFAULT 0, "
				+"AVG_SPEED             INTEGER    DEFAULT 0, "
				+"MEASURE_TIME          DATETIME   DEFAULT (datetime('now', 'localtime')), "
				+"DEL_YN                INTEGER    DEFAULT 0, "
				+"CONSTRAINT TB_RUNNING_STATUS_PK PRIMARY KEY(EMAIL, BROADCAST_ID, START_UTC)"
				+");");

		//******************************************************************************
		// Smart Running heartrate table
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_RUNNING_HEARTRATE ("
				+"EMAIL                 TEXT       NOT NULL, "
				+"BROADCAST_ID          TEXT       NOT NULL, "
				+"UTC                   LONG       NOT NULL, "
				+"HEARTRATE             INTEGER            , "
				+"MEASURE_TIME          DATETIME   DEFAULT (datetime('now', 'localtime')), "
				+"DEL_YN                INTEGER    DEFAULT 0, "
				+"CONSTRAINT TB_RUNNING_HEARTRATE_PK PRIMARY KEY(EMAIL, BROADCAST_ID, UTC)"
				+");");

		//******************************************************************************
		// Smart Running calories table
		db.execSQL( "CREATE TABLE IF NOT EXISTS TB_RUNNING_CALORIES ("
				+"EMAIL                 TEXT       NOT NULL, "
				+"BROADCAST_ID          TEXT       NOT NULL, "
				+"UTC                   LONG       NOT NULL, "
				+"CALORIES              REAL               , "
				+"MEASURE_TIME          DATETIME   DEFAULT (datetime('now', 'localtime')), "
				+"DEL_YN                INTEGER    DEFAULT 0, "
				+"CONSTRAINT TB_RUNNING_CALORIES_PK PRIMARY KEY(EMAIL, BROADCAST_ID, UTC)"
				+");");

		// Logged once per run of this method, which includes every upgrade, because onUpgrade ends
		// by calling it.
		Logger.test("DBHelper","DBHelper onCreate");

	}

	/**
	 * Brings a file from oldVersion up to VERSION. The switch has no break until default, so
	 * control enters at the case for oldVersion and runs every later case in order. Example:
	 * oldVersion 10 runs cases 10, 11 and 12, then onCreate; oldVersion 1 runs every step. This
	 * also runs inside SQLiteOpenHelper's transaction.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("DBAdapter", "Upgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

		// Rows are removed only in case 4, which drops five tables. Every other step alters tables
		// in place or creates missing ones.
		switch (oldVersion) {
			// Versions 1 and 2 share this entry point, and both start by adding SHEALTH to the
			// settings table with a default of 0.
			case 1:
			case 2:
				db.execSQL("ALTER TABLE TB_SETTING ADD COLUMN SHEALTH INTEGER DEFAULT 0");
			// These three ALTERs run without probes. PUSH defaults to 1 and the other two to 0,
			// matching TB_SETTING as onCreate defines it.
			case 3:
				db.execSQL("ALTER TABLE TB_SETTING ADD COLUMN SERVER INTEGER DEFAULT 0");

				db.execSQL("ALTER TABLE TB_SETTING ADD COLUMN PUSH INTEGER DEFAULT 1");

				db.execSQL("ALTER TABLE TB_SETTING ADD COLUMN GOOGLE_FIT INTEGER DEFAULT 0");
			// Each ALTER is guarded by a table probe and a column probe, so it runs only on an
			// advice table that exists but lacks the column.
			case 4:
				if(isTableExists(db, "TB_ADVICE_MSG") && !isColumnExists(db, "TB_ADVICE_MSG", "SUBJECT")) {
					db.execSQL("ALTER TABLE TB_ADVICE_MSG ADD COLUMN SUBJECT TEXT");
				}

				if(isTableExists(db, "TB_ADVICE_MSG") && !isColumnExists(db, "TB_ADVICE_MSG", "READ_YN")) {
					db.execSQL("ALTER TABLE TB_ADVICE_MSG ADD COLUMN READ_YN INTEGER DEFAULT 0");
				}

				// The diary, meal, snack, exam and alarm tables are dropped here together with
				// their rows. No later case recreates them; the closing onCreate call rebuilds
				// them with their current columns.
				db.execSQL("DROP TABLE IF EXISTS TB_SNACK");
				db.execSQL("DROP TABLE IF EXISTS TB_MEAL");
				db.execSQL("DROP TABLE IF EXISTS TB_HEALTH_DIARY");
				db.execSQL("DROP TABLE IF EXISTS TB_MEAL_EXAM");
				db.execSQL("DROP TABLE IF EXISTS TB_ALARM");

			// Entered directly from version 5, the four diary tables still exist and the guarded
			// ALTERs below add EMAIL to them. Entered from an older version, those tables were
			// just dropped in case 4, so the guards skip and onCreate later builds them with EMAIL
			// already present.
			case 5:
				if(!isColumnExists(db, "TB_USER", "UPD_DATE")) {
					db.execSQL("ALTER TABLE TB_USER ADD COLUMN UPD_DATE DATETIME DEFAULT_CURRENT_TIMESTAMP");
				}
				if(!isColumnExists(db, "TB_GOAL", "UPD_DATE")) {
					db.execSQL("ALTER TABLE TB_GOAL ADD COLUMN UPD_DATE DATETIME DEFAULT_CURRENT_TIMESTAMP");
				}
				if(!isColumnExists(db, "TB_DATA", "UPD_DATE")) {
					db.execSQL("ALTER TABLE TB_DATA ADD COLUMN UPD_DATE DATETIME DEFAULT_CURRENT_TIMESTAMP");
				}

				// DEL_YN and SYNC_KEY both default to 0, so measurement rows already stored read 0
				// for both.
				if(!isColumnExists(db, "TB_DATA", "DEL_YN")) {
					db.execSQL("ALTER TABLE TB_DATA ADD COLUMN DEL_YN INTEGER DEFAULT 0");
				}
				if(!isColumnExists(db, "TB_DATA", "SYNC_KEY")) {
					db.execSQL("ALTER TABLE TB_DATA ADD COLUMN SYNC_KEY INTEGER DEFAULT 0");
				}

				if(isTableExists(db, "TB_SNACK") && !isColumnExists(db, "TB_SNACK", "EMAIL")) {
					db.execSQL("ALTER TABLE TB_SNACK ADD COLUMN EMAIL TEXT NULL");
				}
				if(isTableExists(db, "TB_HEALTH_DIARY") && !isColumnExists(db, "TB_HEALTH_DIARY", "EMAIL")) {
					db.execSQL("ALTER TABLE TB_HEALTH_DIARY ADD COLUMN EMAIL TEXT NULL");
				}
				if(isTableExists(db, "TB_MEAL_EXAM") && !isColumnExists(db, "TB_MEAL_EXAM", "EMAIL")) {
					db.execSQL("ALTER TABLE TB_MEAL_EXAM ADD COLUMN EMAIL TEXT NULL");
				}
				if(isTableExists(db, "TB_MEAL") && !isColumnExists(db, "TB_MEAL", "EMAIL")) {
					db.execSQL("ALTER TABLE TB_MEAL ADD COLUMN EMAIL TEXT NULL");
				}
				// The three advice columns are added as nullable text, so advice rows already
				// stored read NULL for IMAGE, URL and EMAIL.
				if(!isColumnExists(db, "TB_ADVICE_MSG", "IMAGE")) {
					db.execSQL("ALTER TABLE TB_ADVICE_MSG ADD COLUMN IMAGE TEXT NULL");
				}
				if(!isColumnExists(db, "TB_ADVICE_MSG", "URL")) {
					db.execSQL("ALTER TABLE TB_ADVICE_MSG ADD COLUMN URL TEXT NULL");
				}
				if(!isColumnExists(db, "TB_ADVICE_MSG", "EMAIL")) {
					db.execSQL("ALTER TABLE TB_ADVICE_MSG ADD COLUMN EMAIL TEXT NULL");
				}

			// ROPE_TIME is added here as nullable with no default, while onCreate declares it
			// DEFAULT 0. Rows present before this step therefore hold NULL in it, and new rows get
			// NULL too unless they set it.
			case 6:
				db.execSQL("ALTER TABLE TB_DATA ADD COLUMN ROPE_TIME REAL    NULL");
				db.execSQL("ALTER TABLE TB_DATA ADD COLUMN ROPE_CNT INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE TB_DATA ADD COLUMN DATA_TYPE INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE TB_DATA ADD COLUMN KCAL INTEGER DEFAULT 0");

			// The vibration columns are added only if the alarm table exists. When control arrives
			// from case 4 or earlier, that table was dropped, and onCreate recreates it with these
			// three columns.
			case 7:
				if(isTableExists(db, "TB_ALARM")) {
					db.execSQL("ALTER TABLE TB_ALARM ADD COLUMN ALARM_VIBE_INTENSITY INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE TB_ALARM ADD COLUMN ALARM_VIBE_TYPE INTEGER DEFAULT 0");
					db.execSQL("ALTER TABLE TB_ALARM ADD COLUMN ALARM_VIBE_TIME INTEGER DEFAULT 0");
				}
				// These are the three sleep columns the constructor probes through SLEEP_TIME, so
				// after this step its patch is skipped.
				db.execSQL("ALTER TABLE TB_DEVICE ADD COLUMN SLEEP_TIME   INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE TB_DEVICE ADD COLUMN SLEEP_OFFSET INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE TB_DEVICE ADD COLUMN SLEEP_DATA   TEXT    DEFAULT ''");

			// Versions 8 and 9 share this entry. The tables created below repeat onCreate's DDL,
			// so an upgraded file and a new file end with the same definitions. IF NOT EXISTS
			// keeps each statement from failing when its table is already present.
			case 8:
			case 9:
				db.execSQL("CREATE TABLE IF NOT EXISTS TB_BAND_STEP_DAY ("
						+"EMAIL               TEXT      NOT NULL, "
						+"COLLECT_TIME_DAY    TEXT      NOT NULL, "
						+"STEP                INTEGER   DEFAULT 0, "
						+"CALORIES            REAL      DEFAULT 0, "
						+"DISTANCE            REAL      DEFAULT 0, "
						+"DEL_YN              INTEGER   DEFAULT 0, "
						+"INS_DATE            DATETIME  DEFAULT (datetime('now', 'localtime')), "
						+"UPD_DATE            DATETIME  DEFAULT (datetime('now', 'localtime')), "
						+"CONSTRAINT TB_BAND_STEP_DAY_PK PRIMARY KEY(EMAIL, COLLECT_TIME_DAY)"
						+");");
				// The hourly step table is created with SYNC_YN. The constructor adds that column
				// only to an older copy that lacks it.
				db.execSQL("CREATE TABLE IF NOT EXISTS TB_BAND_STEP_HR ("
						+"EMAIL               TEXT      NOT NULL, "
						+"COLLECT_TIME_HR     TEXT      NOT NULL, "
						+"STEP                INTEGER   DEFAULT 0, "
						+"CALORIES            REAL      DEFAULT 0, "
						+"DISTANCE            REAL      DEFAULT 0, "
						+"SYNC_YN             INTEGER   DEFAULT 0, "
						+"DEL_YN              INTEGER   DEFAULT 0, "
						+"INS_DATE            DATETIME  DEFAULT (datetime('now', 'localtime')), "
						+"UPD_DATE            DATETIME  DEFAULT (datetime('now', 'localtime')), "
						+"CONSTRAINT TB_BAND_STEP_HR_PK PRIMARY KEY(EMAIL, COLLECT_TIME_HR)"
						+");");
				// Daily heart table, keyed like the daily step table by account and day string,
				// with average, minimum and maximum rates defaulting to 0.
				db.execSQL("CREATE TABLE IF NOT EXISTS TB_BAND_HEART_DAY ("
						+"EMAIL                    TEXT      NOT NULL, "
						+"COLLECT_TIME_DAY         TEXT      NOT NULL, "
						+"AVG_HEART_RATE         INTEGER   DEFAULT 0, "
						+"MIN_HEART_RATE         INTEGER   DEFAULT 0, "
						+"MAX_HEART_RATE         INTEGER   DEFAULT 0, "
						+"DEL_YN                   INTEGER   DEFAULT 0, "
						+"INS_DATE                 DATETIME  DEFAULT (datetime('now', 'localtime')), "
						+"CONSTRAINT TB_BAND_HEART_DAY_PK PRIMARY KEY(EMAIL, COLLECT_TIME_DAY)"
						+");");
				// Hourly heart table keyed by account and COLLECT_TIME_HR. It mirrors the hourly
				// step table but has no distance, calorie or sync columns.
				db.execSQL("CREATE TABLE IF NOT EXISTS TB_BAND_HEART_HR ("
						+"EMAIL                    TEXT      NOT NULL, "
						+"COLLECT_TIME_HR          TEXT      NOT NULL, "
						+"AVG_HEART_RATE           INTEGER   DEFAULT 0, "
						+"MIN_HEART_RATE           INTEGER   DEFAULT 0, "
						+"MAX_HEART_RATE           INTEGER   DEFAULT 0, "
						+"DEL_YN                   INTEGER   DEFAULT 0, "
						+"INS_DATE                 DATETIME  DEFAULT (datetime('now', 'localtime')), "
						+"CONSTRAINT TB_BAND_HEART_HR_PK PRIMARY KEY(EMAIL, COLLECT_TIME_HR)"
						+");");

				// Band setting table keyed by broadcast id and setting type, so each band holds at
				// most one row per setting type.
				db.execSQL("CREATE TABLE IF NOT EXISTS TB_ZIVA_BAND_SETTING ("
						+"BROADCAST_ID       TEXT           NOT NULL, "
						+"SETTING_TYPE        INTEGER        NOT NULL, "
						+"ENABLE              INTEGER        DEFAULT 0, "
						+"DELAY_TIME          INTEGER        DEFAULT 0, "
						+"VIBRATION_MODE      INTEGER        DEFAULT 0, "
						+"VIBRATION_INTENSITY INTEGER        DEFAULT 0, "
						+"VIBRATION_TIME      INTEGER        DEFAULT 0, "
						+"START_TIME          TEXT           NULL, "
						+"END_TIME            TEXT           NULL, "
						+"DISPLAY_TIME       INTEGER        NULL, "
						+"MODE   INTEGER        DEFAULT 0, "
						+"DISPLAY_ORIENTATION INTEGER        DEFAULT 0, "
						+"ALERT_WAIT_TIME     INTEGER        DEFAULT 0, "
						+"GOAL_TYPE           INTEGER        DEFAULT 0, "
						+"GOAL_AMOUNT         INTEGER        DEFAULT 0, "
						+"DAYS                TEXT           NULL, "
						+"MESSAGE_SETTING     TEXT           NULL, "
						+"DISPLAY_ENABLE_SETTING TEXT       NULL, "
						+"CONSTRAINT TB_ZIVA_BAND_SETTING_PK PRIMARY KEY(BROADCAST_ID, SETTING_TYPE)"
						+");");

				// BAND_VERSION defaults to 1, so band rows stored before this step read version 1.
				db.execSQL("ALTER TABLE TB_BAND_DATA ADD COLUMN BAND_VERSION INTEGER DEFAULT 1");

				// Smart Running
				db.execSQL("CREATE TABLE IF NOT EXISTS TB_RUNNING_STATUS ("
						+"EMAIL                 TEXT       NOT NULL , "
						+"BROADCAST_ID          TEXT       NOT NULL , "
						+"START_UTC             LONG       NOT NULL , "	// PK, 러닝시작UTC
						+"END_UTC               LONG                , "	// 러닝끝난UTC
						+"TOTAL_STEP            TEXT       DEFAULT 0, "
						+"AVG_HEARTRATE         INTEGER    DEFAULT 0, "
						+"MAX_HEARTRATE         INTEGER    DEFAULT 0, "
						+"MAX_CALORIES          REAL       DEFAULT 0, "
						+"MAX_PITCH             INTEGER    DEFAULT 0, "
						+"AVG_PITCH             INTEGER    DEFAULT 0, "
						+"AVG_SPEED             INTEGER    DEFAULT 0, "
						+"MEASURE_TIME          DATETIME   DEFAULT (datetime('now', 'localtime')), "
						+"DEL_YN                INTEGER    DEFAULT 0, "
						+"CONSTRAINT TB_RUNNING_STATUS_PK PRIMARY KEY(EMAIL, BROADCAST_ID, START_UTC)"
						+");");
				// Created here in a different order than in onCreate. The order does not matter
				// because none of the three running tables refers to another.
				db.execSQL("CREATE TABLE IF NOT EXISTS TB_RUNNING_CALORIES ("
						+"EMAIL                 TEXT       NOT NULL, "
						+"BROADCAST_ID          TEXT       NOT NULL, "
						+"UTC                   LONG       NOT NULL, "
						+"CALORIES              REAL               , "
						+"MEASURE_TIME          DATETIME   DEFAULT (datetime('now', 'localtime')), "
						+"DEL_YN                INTEGER    DEFAULT 0, "
						+"CONSTRAINT TB_RUNNING_CALORIES_PK PRIMARY KEY(EMAIL, BROADCAST_ID, UTC)"
						+");");
				db.execSQL("CREATE TABLE IF NOT EXISTS TB_RUNNING_HEARTRATE ("
						+"EMAIL                 TEXT       NOT NULL, "
						+"BROADCAST_ID          TEXT       NOT NULL, "
						+"UTC                   LONG       NOT NULL, "
						+"HEARTRATE             INTEGER            , "
						+"MEASURE_TIME          DATETIME   DEFAULT (datetime('now', 'localtime')), "
						+"DEL_YN                INTEGER    DEFAULT 0, "
						+"CONSTRAINT TB_RUNNING_HEARTRATE_PK PRIMARY KEY(EMAIL, BROADCAST_ID, UTC)"
						+");");

			// Runs only if TB_MEAL exists; otherwise onCreate later creates the table with
			// NEED_TO_SEND and no default.
			case 10:
				// 기존 식사 기록은 전송 대상에서 제외
				if(isTableExists(db, "TB_MEAL")) {
					// The column default of 1 applies to rows inserted later without a value,
					// while the UPDATE below sets every row already present to 0. Example: three
					// existing meals read 0 after this step, and a meal inserted afterwards
					// without NEED_TO_SEND reads 1.
					db.execSQL("ALTER TABLE TB_MEAL ADD COLUMN NEED_TO_SEND INTEGER DEFAULT 1");
					db.execSQL("UPDATE TB_MEAL SET NEED_TO_SEND=0");
				}

			// Uses the same FAT_FREE_WEIGHT probe as the constructor, so whichever runs first adds
			// the six body-composition columns and the other finds them and skips. All six default
			// to 0 for rows already stored.
			case 11:
                // TB_DATA에 체성분 항목 추가
                if(!isColumnExists(db,"TB_DATA","FAT_FREE_WEIGHT")) {
                    db.execSQL("ALTER TABLE TB_DATA ADD COLUMN BODY_AGE REAL DEFAULT 0");
                    db.execSQL("ALTER TABLE TB_DATA ADD COLUMN SKELETAL_MUSCLE REAL DEFAULT 0");
                    db.execSQL("ALTER TABLE TB_DATA ADD COLUMN SUBCUTANEOUS_FAT REAL DEFAULT 0");
                    db.execSQL("ALTER TABLE TB_DATA ADD COLUMN PROTEIN REAL DEFAULT 0");
                    db.execSQL("ALTER TABLE TB_DATA ADD COLUMN FAT_FREE_WEIGHT REAL DEFAULT 0");
                    db.execSQL("ALTER TABLE TB_DATA ADD COLUMN BODY_SHAPE REAL DEFAULT 0");
                }

			// SENDED is added with default 0, so devices already stored read 0.
			case 12:
                // TB_DEVICE에 전송 여부를 저장할 SENDED 컬럼 추가
                db.execSQL("ALTER TABLE TB_DEVICE ADD COLUMN SENDED INTEGER DEFAULT 0");
			// Every case above falls into this label, which ends the switch.
			default:
				break;
		}

		// Creates every table still missing after the steps above, most notably the five dropped
		// in case 4. Existing tables keep their rows and columns as they are.
		onCreate(db);
	}

	/**
	 * Returns the singleton's writable handle, the same object every table object was built with.
	 * getInstance runs first, so this call also creates or upgrades the database if that has not
	 * happened yet.
	 */
	public static SQLiteDatabase getWritableDatabase(Context context) {
		return (getInstance(context).getWritableDatabase());
	}

	// 테이블이 없으면 rawQuery가 예외를 던져 false를 반환한다
	public boolean isTableExists(SQLiteDatabase db, String tableName) {
		Cursor cursor = null;
		// Starts false, so any path that does not reach the column-count check reports the table
		// as missing.
		boolean bool = false;
		
		try {
			// The table name is concatenated because names cannot be bound as query parameters.
			// Every caller in this class passes a fixed literal. Only the column count is asked
			// for, so the probe does not need the table's rows.
			cursor = db.rawQuery("SELECT * FROM " + tableName, null);
			String test = "컬럼수"+ cursor.getColumnCount();
			// The count is logged on every probe, including the one the constructor makes on each
			// process start.
			Logger.test("DBHelper", test);

			// Reached only when rawQuery returned a cursor; the flag is then set from that
			// cursor's column count.
			if (cursor.getColumnCount() != -1) {
				bool = true;
			}
		} catch (Exception e) {
			// Any exception, not only a missing table, is printed here and leaves the result
			// false.
			e.printStackTrace();
		} finally {
			// The cursor is closed whether or not the checks succeeded. It is null only when
			// rawQuery threw.
			if (cursor != null) {
				cursor.close();
			}
		}

		return bool;
	}


	// 컬럼이 없으면 rawQuery가 예외를 던져 false를 반환한다
	public static boolean isColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        // Static, so the constructor and onUpgrade can probe whichever handle they hold.
        boolean isExist = false;
        Cursor cursor = null;
        try {
            // Naming one column makes SQLite reject the statement when either the column or the
            // table is missing, so a missing table also gives false. Example: probing
            // FAT_FREE_WEIGHT in a TB_DATA without it throws, this returns false, and the caller
            // adds the six columns.
            cursor = db.rawQuery("SELECT " + columnName + " FROM " + tableName, null);
			Logger.test("DBHelper", "isColumnExists"+"컬럼수"+ cursor.getColumnCount());
            // As in isTableExists, the result follows from whether rawQuery threw rather than from
            // the count itself.
            if (cursor.getColumnCount()!= -1) {
                isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * Builds a Satistics object on the shared writable handle and runs its steps in a fixed order:
     * the user select first, then the daily and hourly heart steps, then the daily and hourly step
     * steps. A log line follows each step, so if one throws, the log shows how far the run got;
     * nothing here catches exceptions.
     */
    public void startSatistics(){
		Logger.test("DBHelper","통계 테스트 startSatistics");
		Satistics stistics = new Satistics(getWritableDatabase());
		// Runs first; the log line after it reports the user email list as built, and every make
		// step comes after it.
		stistics.selectAllUser(); // 유저정보 Select
		Logger.test("DBHelper","통계 user emailList 만듬");
		stistics.makeSatisticsHeartDayData(); // heart_day 만들기
		Logger.test("DBHelper","통계 heart_day_data 만듬");
		stistics.makeSatisticsHeartHrData(); // heart_hr 만들기
		Logger.test("DBHelper","통계 heart_hr_data 만듬");
		stistics.makeSatisticsStepDayData(); // step_day 만들기
		Logger.test("DBHelper","통계 step_day_data 만듬");
		stistics.makeSatisticsStepHrData(); // step_hr 만들기
		Logger.test("DBHelper","통계 step_hr_data 만듬");
	}

	/**
	 * Returns the last value passed to setFromDate, or 0 if none was set since the process
	 * started.
	 */
	public long getFromDate() {
		return fromDate;
	}

	/**
	 * Overwrites the shared value for every holder of the singleton. The value is not checked.
	 */
	public void setFromDate(long fromDate) {
		this.fromDate = fromDate;
	}
}
