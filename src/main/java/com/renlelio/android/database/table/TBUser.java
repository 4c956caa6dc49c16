/*
 * Stores and reads user accounts in an SQLite table keyed by email, using the CREATE statement as
 * its schema and the database handle passed to the constructor. The login lookups copy a matched
 * row into a UserInfo, and offline accounts keep a "#" after the email. Three writers try an
 * insert first and fall back to an update when the insert throws on an existing email. Methods
 * that build objects close their own cursors; methods that return a Cursor leave closing it to the
 * caller.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.constant.SexType;
import com.renlelio.android.bandjar.UserSetting;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.setting.user.UserInfo;
import com.renlelio.android.setting.user.UserType;

public class TBUser {
	public static final String TABLE = "TB_USER";
	public static final String EMAIL = "EMAIL";
	public static final String PASSWORD = "PASSWORD";
	public static final String TYPE = "TYPE"; // 관리자 및 회원 구분
	public static final String NAME = "NAME";
	public static final String SEX = "SEX";
	public static final String AGE = "AGE";
    public static final String BIRTH_YEAR = "BIRTH_YEAR";
    public static final String BIRTH_MONTH = "BIRTH_MONTH";
    public static final String BIRTH_DAY = "BIRTH_DAY";
	public static final String HEIGHT = "HEIGHT";
	public static final String ATHLETE = "ATHLETE";
	public static final String LOGIN_DATE = "LOGIN_DATE";
	public static final String JOIN_DATE = "JOIN_DATE";
	public static final String UPD_DATE = "UPD_DATE";	
		
	/**
	 * EMAIL is the primary key, so a second row with the same email makes an insert fail.
	 * JOIN_DATE and UPD_DATE take the current timestamp when an insert leaves them out. The login
	 * methods read columns by position, so reordering the columns here changes what they read.
	 */
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE + " (" 
			+ EMAIL + "       TEXT        NOT NULL, "
			+ PASSWORD + "    TEXT        NULL, "
			+ TYPE + "        TEXT        NULL, "
			+ NAME + "        TEXT        NULL, "
			+ SEX + "         TEXT        NULL, "  //MALE, FEMALE
			+ AGE + "         INTEGER     NULL, "
			+ BIRTH_YEAR + "  INTEGER     NULL, "
			+ BIRTH_MONTH + " INTEGER     NULL, "
			+ BIRTH_DAY + "   INTEGER     NULL, "
			+ HEIGHT + "      REAL        NULL, "
			+ ATHLETE + "     INTEGER     NULL, "
			+ LOGIN_DATE + "  DATETIME    NULL, "
			+ JOIN_DATE + "   DATETIME    DEFAULT CURRENT_TIMESTAMP, "
			+ UPD_DATE + "    DATETIME    DEFAULT CURRENT_TIMESTAMP, "
			+ "CONSTRAINT " + TABLE + "_PK" + " PRIMARY KEY(" + EMAIL + ")"
			+ ");";
	
	
	/**
	 * Every method uses this handle except restoreMember, which writes to the database it is
	 * given.
	 */
	private SQLiteDatabase mDatabase;
	
	public TBUser(SQLiteDatabase database) {
		mDatabase = database;
	}
	
    /**
     * 사용자 로그인 체크
     *
     * @param userId 사용자 ID(이메일)
     * @param pwd 비밀번호
     *
     * @return 로그인 체크 결과
     */
    public UserInfo loginCheck(String userId, String pwd) {
        // Both email and password must match. With no match the loop never runs and an empty
        // UserInfo comes back, not null. Columns are read by their position in CREATE: 0 email, 2
        // type, 3 name, 6 to 8 birth date, 9 height, 10 athlete.
        Cursor cursor = mDatabase.query(TABLE, null, EMAIL + " = ? AND " + PASSWORD + " = ?", new String[] {userId, pwd}, null, null, null);
        UserInfo userInfo = new UserInfo();
        while (cursor.moveToNext()) {
        	userInfo.setEmail(cursor.getString(0));
    		// TYPE must hold a UserType constant name, as the inserts write it with
    		// String.valueOf; any other text makes valueOf throw.
    		userInfo.setUserType(UserType.valueOf(cursor.getString(2)));
    		userInfo.setName(cursor.getString(3));
    		// Any value other than exactly "FEMALE", null included, becomes "MALE".
    		userInfo.setSex("FEMALE".equals(cursor.getString(cursor.getColumnIndex(SEX))) ? "FEMALE" : "MALE");
    		userInfo.setBirthday(new int[] {cursor.getInt(6), cursor.getInt(7), cursor.getInt(8)});
    		// Age is worked out from the stored birth date instead of being read from the AGE
    		// column.
    		userInfo.setAge(CommonUtils.getAge(cursor.getInt(6), cursor.getInt(7), cursor.getInt(8)));
    		userInfo.setHeight(cursor.getFloat(9));
    		userInfo.setAthlete(cursor.getInt(10));
        }
        cursor.close();
        return userInfo;
    }

	// 오프라인 계정은 이메일 뒤에 "#"이 붙어 저장됨
	public UserInfo loginPass(String email) {
		// Matches the plain email or the "#"-suffixed offline form, so one input finds either kind
		// of account. If both rows exist, the values left are from the row the cursor returns
		// last.
		Cursor cursor = mDatabase.query(TABLE, null, EMAIL + " = ? OR " + EMAIL + " = ?", new String[]{email, email + "#"}, null, null, null);
		UserInfo userInfo = new UserInfo();
		while (cursor.moveToNext()) {
			userInfo.setEmail(cursor.getString(0));
			// Unlike loginCheck, this copies the password and takes SEX and AGE exactly as stored.
			userInfo.setPassword(cursor.getString(1));
			userInfo.setUserType(UserType.valueOf(cursor.getString(2)));
			userInfo.setName(cursor.getString(3));
			userInfo.setSex(cursor.getString(4));
			userInfo.setAge(cursor.getInt(5));
			userInfo.setBirthday(new int[] {cursor.getInt(6), cursor.getInt(7), cursor.getInt(8)});
			userInfo.setHeight(cursor.getFloat(9));
			userInfo.setAthlete(cursor.getInt(10));
		}
		cursor.close();
		return userInfo;
	}

	/** The TB_USER email of the user the preferences keep under "EMAIL", which keys that user's band rows; null when there is none. */
	public String selectSavedEmail(Context context) {
		return loginPass(Preferences.getString(context, "EMAIL")).getEmail();
	}

    public void updateLoginDate(String userId) {
    	ContentValues values = new ContentValues();
    	// The update result is discarded, so an email with no row changes nothing and gives no
    	// signal.
    	values.put(LOGIN_DATE, CommonUtils.convertDateTimeStr(System.currentTimeMillis()));
    	mDatabase.update(TABLE, values, EMAIL + " = ?", new String[] {userId});
    }
    
    /**
     * 사용자 정보(비밀번호) 수정
     *
     * @param userId 사용자 ID(이메일)
     * @param modifyPwd 수정된 비밀번호
     *
     * @return 수정된 행 수
     */
    public int updatePassword(String userId, String modifyPwd) {
    	ContentValues values = new ContentValues();
    	values.put(PASSWORD, modifyPwd);
    	return mDatabase.update(TABLE, values, EMAIL + " = ?", new String[] {userId});
    }

	/**
	 * getBirthday() must hold year, month and day at indexes 0 to 2, or the array access throws.
	 */
	public void updateUserProfile(UserInfo user) {
		ContentValues values = new ContentValues();
		values.put(NAME, user.getName());
		values.put(SEX, user.getSex());
		values.put(AGE, user.getAge());
		values.put(BIRTH_YEAR, user.getBirthday()[0]);
		values.put(BIRTH_MONTH, user.getBirthday()[1]);
		values.put(BIRTH_DAY, user.getBirthday()[2]);
		values.put(HEIGHT, user.getHeight());
		values.put(ATHLETE, user.getAthlete());
		mDatabase.update(TABLE, values, EMAIL + " = ?", new String[] {user.getEmail()});
	}
	/**
	 * Sets the single column named by key for this email, and creates the row if none exists. The
	 * result is a row id when a row is inserted, or the count of changed rows when it falls back
	 * to an update. Example: key BIRTH_DAY with {1990, 5, 3} writes 1990, 5 and 3 to the three
	 * birth columns. A value of any other type adds only EMAIL.
	 */
	public long updateUserProfile(String key, Object value, String email) {
		ContentValues values = new ContentValues();
		// The insert path needs EMAIL as the primary key; on the update path this rewrites the
		// same value.
		values.put(EMAIL, email);
		if(value instanceof String) values.put(key, (String)value);
		else if(value instanceof Integer) values.put(key, (Integer)value);
		else if(value instanceof Float) values.put(key, (Float)value);
		else if(value instanceof int[] && key.equals(BIRTH_DAY)) {
			values.put(BIRTH_YEAR, ((int[])value)[0]);
			values.put(BIRTH_MONTH, ((int[])value)[1]);
			values.put(BIRTH_DAY, ((int[])value)[2]);
		}

		long userNum;
		try {
			// insertOrThrow throws SQLException on an existing email, where insert would return
			// -1. That exception is what sends control to the update.
			userNum = mDatabase.insertOrThrow(TABLE, null, values);
		} catch (SQLException e) {
			userNum = mDatabase.update(TABLE, values, EMAIL + " = ?", new String[] {email});
		}
		return userNum;
	}

    /**
     * 회원 가입시 이메일 중복 확인(true-이메일 사용 가능)
     *
     * @param userId 사용자 ID(이메일)
     *
     * @return 회원 가입 가능 여부
     */
    public boolean checkEmail(String userId) {
    	// Compares the exact text only, so an offline "#" row does not count against the plain
    	// email.
    	Cursor cursor = mDatabase.query(TABLE, null, EMAIL + " = ?", new String[] {userId}, null, null, null);
    	int count = cursor.getCount();
    	cursor.close();

    	return count < 1;
    }

    /**
     * 등록된 관리자 계정 확인(true-관리자 계정 없어서 등록 가능함)
     *
     * @return 관리자 계정 등록 가능 여부
     */
    public boolean checkAdminId() {
    	// Returns true when no row has TYPE SHOP_MANAGER.
    	Cursor cursor = mDatabase.query(TABLE, null, TYPE + " = ?", new String[] {String.valueOf(UserType.SHOP_MANAGER)}, null, null, null);
    	int count = cursor.getCount();
    	cursor.close();

    	return count < 1;
    }
    
    public Cursor selectUser(String userId) {  
    	Cursor cursor = mDatabase.query(TABLE, null, EMAIL + " = ?", new String[] {userId}, null, null, null);
		return cursor;
    }
    
    public UserSetting selectUserSetting(String userId) {
    	UserSetting user = new UserSetting();
    	// Copies only HEIGHT. When no row is found, the UserSetting keeps its own defaults.
    	Cursor cursor = mDatabase.query(TABLE, null, EMAIL + " = ?", new String[] {userId}, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			user.setHeight(cursor.getFloat(cursor.getColumnIndex(HEIGHT)));
		}
		cursor.close();
		
		return user;
    }
    
    /**
     * 회원 정보 수정
     *
     * @param userId 사용되지 않음(수정 대상은 user의 이메일)
     * @param user 회원정보(회원구분, 비밀번호, 이름, 성별, 나이, 키, 트레이닝 유무, 로그인 날짜)
     * @param procId 수정 일시
     *
     * @return 수정된 행 수
     */
    public long updateUser(String userId, UserInfo user, String procId)  {
    	ContentValues values = new ContentValues();
    	values.put(PASSWORD, user.getPassword());
    	// Writes the enum constant name, which is the form UserType.valueOf reads back at login.
    	values.put(TYPE, String.valueOf(user.getUserType()));
    	values.put(NAME, user.getName());
    	values.put(SEX, user.getSex());
    	values.put(AGE, user.getAge());
    	values.put(BIRTH_YEAR, user.getBirthday()[0]);
    	values.put(BIRTH_MONTH, user.getBirthday()[1]);
    	values.put(BIRTH_DAY, user.getBirthday()[2]);
    	values.put(HEIGHT, user.getHeight());
    	values.put(ATHLETE, user.getAthlete());
    	values.put(LOGIN_DATE, user.getLoginDate());
    	// procId is stored as given, with no formatting.
    	values.put(UPD_DATE, procId);
    	return mDatabase.update(TABLE, values, EMAIL + " = ?", new String[] {user.getEmail()});
    }
    
    /**
     * 회원 가입 정보 저장
     *
     * @param userId 회원가입 할 사용자 아이디
     * @param userPwd 회원가입 할 사용자 비밀번호
     * @param user 회원정보(회원구분, 이름, 성별, 생년월일, 키, 트레이닝 유무)
     *
     * @return 성공(>0), 실패(<0)
     */
    public long insertUser(String userId, String userPwd, UserInfo user) {
    	ContentValues values = new ContentValues();
    	Logger.test("회원가입 "+userId + " info "+ user.toString());
    	values.put(EMAIL, userId);
    	values.put(PASSWORD, userPwd);
    	values.put(TYPE, String.valueOf(user.getUserType()));
    	values.put(NAME, user.getName());
    	values.put(SEX, user.getSex());
		// AGE is derived from the birth date here, while insertOfflineUser stores getAge() as
		// given.
		values.put(AGE, CommonUtils.getAge(user.getBirthday()[0], user.getBirthday()[1], user.getBirthday()[2]));
		values.put(BIRTH_YEAR, user.getBirthday()[0]);
		values.put(BIRTH_MONTH, user.getBirthday()[1]);
		values.put(BIRTH_DAY, user.getBirthday()[2]);
    	values.put(HEIGHT, user.getHeight());
    	values.put(ATHLETE, user.getAthlete());
    	// insert returns -1 on failure, including an existing email, instead of throwing.
    	long rowId = mDatabase.insert(TABLE, null, values);
    	
    	return rowId;
	}

	public long insertOfflineUser(String userId, String userPwd, UserType userType, UserInfo userInfo) {
		ContentValues values = new ContentValues();
		Logger.test("회원가입 "+userId + " info "+ userInfo.toString());
		values.put(EMAIL, userId);
		values.put(PASSWORD, userPwd);
		// TYPE is always NORMAL here. userId is stored as passed, and no "#" is added.
		values.put(TYPE, String.valueOf(UserType.NORMAL));
		values.put(NAME, userInfo.getName());
		values.put(SEX, userInfo.getSex());
		values.put(AGE, userInfo.getAge());
		values.put(BIRTH_YEAR, userInfo.getBirthday()[0]);
		values.put(BIRTH_MONTH, userInfo.getBirthday()[1]);
		values.put(BIRTH_DAY, userInfo.getBirthday()[2]);
		values.put(HEIGHT, userInfo.getHeight());
		values.put(ATHLETE, userInfo.getAthlete());
		long rowId = mDatabase.insert(TABLE, null, values);

		return rowId;
	}

	/**
	 * Writes a fixed account. If its email already exists, the row is updated back to these
	 * values. Returns the row id or the count of rows updated.
	 */
	public long insertOfflineTestUser() {
		ContentValues values = new ContentValues();
		values.put(EMAIL, "offline_tester@sample.example#");
		values.put(PASSWORD, "aaaaaa");
		values.put(TYPE, String.valueOf(UserType.ONLINE));
		values.put(NAME, "테스트사용자");
		values.put(SEX, "FEMALE");
		values.put(AGE, 27);
		values.put(BIRTH_YEAR, 1989);
		values.put(BIRTH_MONTH, 11);
		values.put(BIRTH_DAY, 11);
		values.put(HEIGHT, 1.65);
		values.put(ATHLETE, 0);
		long userNum;

		try {
			userNum = mDatabase.insertOrThrow(TABLE, null, values);
		} catch (SQLException e) {
			userNum = mDatabase.update(TABLE, values, EMAIL + " = ?", new String[] {"offline_tester@sample.example#"});
		}
		return userNum;
	}
    
    public void deleteUser(String userId) {
    	try {
	    	// Errors are printed and swallowed. An email with no row deletes nothing.
	    	mDatabase.delete(TABLE, EMAIL + " = ?", new String[] {userId});
    	} catch (SQLException e) {
			e.printStackTrace();
    	}
    		
    }
    
    public Cursor selectShopMember() {
    	return mDatabase.query(TABLE,
						null,
		                TYPE + " = ?",
		                new String[] {String.valueOf(UserType.SHOP_MEMBER)},
		                null, null, null);
    }

	/**
	 * Leaves out the row whose email is "guest".
	 */
	public Cursor selectNormalUserList() {
		return mDatabase.query(TABLE,
				null,
				TYPE + " = ? AND " + EMAIL + " != ?",
				new String[] {String.valueOf(UserType.NORMAL), "guest"},
				null, null, null);
	}

    /**
     * Writes one member to mBackDB, always with TYPE SHOP_MEMBER and PASSWORD left unset. data
     * layout: 0 email, 1 name, 2 sex, 3 age, 4 birth date as year-month-day, 5 height, 6 athlete,
     * 7 login date, 8 join date. Fewer than nine entries, or a date without two dashes, throws
     * ArrayIndexOutOfBoundsException.
     */
    public long restoreMember(SQLiteDatabase mBackDB, String[] data)  {
    	ContentValues values = new ContentValues();

    	values.put(EMAIL, data[0]);
    	values.put(TYPE, String.valueOf(UserType.SHOP_MEMBER));
    	values.put(NAME, data[1]);
    	values.put(SEX, data[2]);
    	values.put(AGE, data[3]);
    	// The parts are put as strings, and column affinity turns them into numbers. Example:
    	// "1990-05-03" gives "1990", "05" and "03", stored as 1990, 5 and 3.
    	values.put(BIRTH_YEAR, data[4].split("-")[0]);
    	values.put(BIRTH_MONTH, data[4].split("-")[1]);
    	values.put(BIRTH_DAY, data[4].split("-")[2]);
    	values.put(HEIGHT, data[5]);
    	values.put(ATHLETE, data[6]);
		values.put(LOGIN_DATE, data[7]);
		values.put(JOIN_DATE, data[8]);

		long userNum;
		try {
			// The insert falls back to an update of that email's row when the email already
			// exists.
			userNum = mBackDB.insertOrThrow(TABLE, null, values);
		} catch (SQLException e) {
			userNum = mBackDB.update(TABLE, values, EMAIL + " = ?", new String[]{data[0]});
		}
		return userNum;
    }

    public long updateProfileDate(String email) {
		ContentValues values = new ContentValues();
		// Returns the count of rows changed; 0 means no row has this email.
		values.put(UPD_DATE, CommonUtils.convertDateTimeStr(System.currentTimeMillis()));
		return mDatabase.update(TABLE, values, EMAIL + " = ?", new String[]{email});
	}

	public Cursor selectProfileDate(String email) {
		return mDatabase.query(TABLE,
				null,
				EMAIL + " = ?",
				new String[]{email},
				null, null, null);
	}

	/**
	 * Returns every row except "guest". The caller must close the cursor.
	 */
	public Cursor selectAllUser() {
		return mDatabase.query(TABLE,
				null,
				EMAIL + " != ?",
				new String[]{"guest"},
				null, null, null, null);
	}

	/**
	 * Returns only the email column, with "guest" included.
	 */
	public Cursor selectAllUserEmail() {
		return mDatabase.rawQuery("SELECT " + EMAIL + " FROM " + TABLE, null);
	}

	/**
	 * When a row is found, sets user number 1, athlete level 1 and week start 0, plus stored
	 * HEIGHT and AGE. Any SEX value other than "FEMALE" maps to MALE. When no row is found, the
	 * object keeps its own defaults.
	 */
	public PedometerUserInfo selectZivaUserSetting(String email) {
		PedometerUserInfo user = new PedometerUserInfo();
		Cursor cursor = mDatabase.query(TABLE, null, EMAIL + " = ?", new String[] {email}, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			user.setProductUserNumber((byte) 1);
			user.setAthleteActivityLevel(1);
			user.setWeekStart(0x00);
			user.setHeight(cursor.getFloat(cursor.getColumnIndex(HEIGHT)));
			user.setAge(cursor.getInt(cursor.getColumnIndex(AGE)));
			user.setUserGender("FEMALE".equals(cursor.getString(cursor.getColumnIndex(SEX))) ? SexType.FEMALE : SexType.MALE);
		}
		cursor.close();

		return user;
	}
}
