/*
 * Stores and queries paired fitness devices per account email in the SQLite table TB_DEVICE, whose
 * rows are keyed by email plus broadcast id. Devices are told apart by a string type code: 10 for
 * a rope and 20 or 30 for bands, as the column comments say, 40 for rows built from a QNBleDevice,
 * and 02 is checked when rows are exported. The insert methods copy fields from three kinds of
 * device object and stamp USE_DATE, while the update, delete and lookup methods filter by email
 * and usually by type code. Band rows also carry the sleep state, which selectSleep reads and
 * restartSleep and updateSleep rewrite. selectDeviceListToSend reads the unsent rows and setSended
 * marks them, and the two must use the same id column.
 */
package com.renlelio.android.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kitnew.ble.QNBleDevice;
import com.calrovia.ble.weight.bean.LsDeviceInfo;
import com.renlelio.android.band.SleepInfo;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.service.json.Device;
import com.renlelio.android.setting.device.DeviceInfo;

import java.util.ArrayList;

public class TBDevice {
    /**
     * TABLE NAME
     */
    public static final String TABLE = "TB_DEVICE";

    /**
     * column names
     */
    public static final String EMAIL = "EMAIL";
    public static final String DEVICE_NAME = "DEVICE_NAME";
    public static final String BROADCAST_ID = "BROADCAST_ID"; // mac address
    public static final String DEVICE_TYPE = "DEVICE_TYPE";   // 10:까록바 ( rope) , 20 : 밴드 (band), 30 : ziva 밴드
    public static final String PASSWORD = "PASSWORD";
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String DEVICE_SN = "DEVICE_SN";
    public static final String MANUFACTURE_NAME = "MANUFACTURE_NAME";
    public static final String MODEL_NUMBER = "MODEL_NUMBER";
    public static final String FIRMWARE_VERSION = "FIRMWARE_VERSION";
    public static final String HARDWARE_VERSION = "HARDWARE_VERSION";
    public static final String SOFTWARE_VERSION = "SOFTWARE_VERSION";
    public static final String USER_NUMBER = "USER_NUMBER";
    public static final String MAX_USER_QUANTITY = "MAX_USER_QUANTITY";
    public static final String PROTOCOL_TYPE = "PROTOCOL_TYPE";
    public static final String PAIR_STATUS = "PAIR_STATUS";
    public static final String COMMENT = "COMMENT";
    public static final String SLEEP_OFFSET = "SLEEP_OFFSET";
    public static final String SLEEP_TIME = "SLEEP_TIME";
    public static final String SLEEP_DATA = "SLEEP_DATA";
    public static final String USE_DATE = "USE_DATE";
    /**
     * Export flag: it is 0 by default, so every new row is unsent until setSended writes 1;
     * selectDeviceListToSend reads only rows still at 0.
     */
    public static final String SENDED = "SENDED";
    /**
     * No insert here puts this column, so SQLite fills it with CURRENT_TIMESTAMP at insert time;
     * selectDeviceListToSend orders by it.
     */
    public static final String PAIRED_DATE = "PAIRED_DATE";


    /**
     * Column order matters: the positional readers in selectDeviceList(email, deviceType) and
     * selectDeviceListTest read EMAIL as index 0 through COMMENT as index 16, so inserting or
     * reordering a column before COMMENT shifts every one of those indexes. The composite key
     * means one email can pair a given broadcast id only once, and EMAIL and DEVICE_ID must be
     * non-null on insert.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
            EMAIL + "              TEXT        NOT NULL, "     +      // 이메일 (계정)
            DEVICE_NAME + "        TEXT        NULL, "     +
            BROADCAST_ID + "       TEXT        NULL, "     +      // blutooth mac addr
            DEVICE_TYPE + "        TEXT        NULL, "     +     // 10:까록바 ( rope) , 20 : 밴드 (band), 30 : ziva 밴드
            PASSWORD + "           TEXT        NULL, "     +
            DEVICE_ID + "          TEXT        NOT NULL, "     +
            DEVICE_SN + "          TEXT        NULL, "     +
            MANUFACTURE_NAME + "   TEXT        NULL, "     +
            MODEL_NUMBER + "       TEXT        NULL, "     +
            FIRMWARE_VERSION + "   TEXT        NULL, "     +
            HARDWARE_VERSION + "   TEXT        NULL, "     +
            SOFTWARE_VERSION + "   TEXT        NULL, "     +
            USER_NUMBER + "        INTEGER     NULL, "     +
            MAX_USER_QUANTITY + "  TEXT        NULL, "     +
            PROTOCOL_TYPE + "      TEXT        NULL, "     +
            PAIR_STATUS + "        INTEGER     NULL, "     +
            COMMENT + "            TEXT        NULL, "     +
            SLEEP_TIME + "         INTEGER     DEFAULT 0, "     +  // band 의 수면 정보
            SLEEP_OFFSET + "       INTEGER     DEFAULT 0, "     +
            SLEEP_DATA + "         TEXT        DEFAULT '', "     +
            USE_DATE + "           DATETIME    DEFAULT CURRENT_TIMESTAMP, " +
            PAIRED_DATE + "        DATETIME    DEFAULT CURRENT_TIMESTAMP, " +     //db에서 넣어야 하는 시간
            SENDED + "             INTEGER     DEFAULT 0, " +
            "CONSTRAINT " + TABLE + "_PK PRIMARY KEY(" + EMAIL + ", " + BROADCAST_ID + ")" +
            ");";


    /**
     * properties
     */
    private SQLiteDatabase mDatabase;



    /**
     * The database handle is supplied by the caller, and this class never opens or closes it.
     */
    public TBDevice(SQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * 장치 목록 가져오기
     * @param email
     * @return
     */
    public ArrayList<DeviceInfo> selectDeviceList(String email) {
        Cursor c = null;
        // A null projection returns every column, and with no ORDER BY the row order is whatever
        // SQLite returns.
        c = mDatabase.query(TABLE, null, EMAIL + " = ?", new String[]{email}, null, null, null);
        ArrayList<DeviceInfo> devList = new ArrayList<DeviceInfo>();

        // Reads by column name, so this loop does not depend on the CREATE order; sleep,
        // paired-date and sent columns are not copied into DeviceInfo.
        while(c.moveToNext()) {
            DeviceInfo dev = new DeviceInfo();
            dev.setEmail(c.getString(c.getColumnIndex(EMAIL)));
            dev.setDeviceName(c.getString(c.getColumnIndex(DEVICE_NAME)));
            dev.setBroadcastId(c.getString(c.getColumnIndex(BROADCAST_ID)));
            dev.setDeviceType(c.getString(c.getColumnIndex(DEVICE_TYPE)));
            dev.setPassword(c.getString(c.getColumnIndex(PASSWORD)));
            dev.setDeviceId(c.getString(c.getColumnIndex(DEVICE_ID)));
            dev.setDeviceSn(c.getString(c.getColumnIndex(DEVICE_SN)));
            dev.setManufactureName(c.getString(c.getColumnIndex(MANUFACTURE_NAME)));
            dev.setModelNumber(c.getString(c.getColumnIndex(MODEL_NUMBER)));
            dev.setFirmwareVersion(c.getString(c.getColumnIndex(FIRMWARE_VERSION)));
            dev.setHardwareVersion(c.getString(c.getColumnIndex(HARDWARE_VERSION)));
            dev.setSoftwareVersion(c.getString(c.getColumnIndex(SOFTWARE_VERSION)));
            dev.setUserNumber(c.getInt(c.getColumnIndex(USER_NUMBER)));
            dev.setMaxUserQuantity(c.getString(c.getColumnIndex(MAX_USER_QUANTITY)));
            dev.setProtocolType(c.getString(c.getColumnIndex(PROTOCOL_TYPE)));
            dev.setPairStatus(c.getInt(c.getColumnIndex(PAIR_STATUS)));
            dev.setComment(c.getString(c.getColumnIndex(COMMENT)));
            dev.setUseDate(c.getString(c.getColumnIndex(USE_DATE)));

            devList.add(dev);
        }
        c.close();

        return devList;
    }

    public ArrayList<DeviceInfo> selectDeviceList(String email, String deviceType) {
        Cursor c = null;
        // Newest use first: USE_DATE is compared as stored, as text written by
        // CommonUtils.convertDateTimeStr or as the default timestamp.
        c = mDatabase.query(TABLE, null, EMAIL + " = ? AND " + DEVICE_TYPE + " = ?",
                new String[]{email, deviceType}, null, null, USE_DATE + " DESC");
        ArrayList<DeviceInfo> devList = new ArrayList<DeviceInfo>();

        while(c.moveToNext()) {
            DeviceInfo dev = new DeviceInfo();
            // Indexes 0 to 16 follow the CREATE column order (0 EMAIL, 2 BROADCAST_ID, 12
            // USER_NUMBER, 15 PAIR_STATUS, 16 COMMENT); only USE_DATE is looked up by name.
            dev.setEmail(c.getString(0));
            dev.setDeviceName(c.getString(1));
            dev.setBroadcastId(c.getString(2));
            dev.setDeviceType(c.getString(3));
            dev.setPassword(c.getString(4));
            dev.setDeviceId(c.getString(5));
            dev.setDeviceSn(c.getString(6));
            dev.setManufactureName(c.getString(7));
            dev.setModelNumber(c.getString(8));
            dev.setFirmwareVersion(c.getString(9));
            dev.setHardwareVersion(c.getString(10));
            dev.setSoftwareVersion(c.getString(11));
            dev.setUserNumber(c.getInt(12));
            dev.setMaxUserQuantity(c.getString(13));
            dev.setProtocolType(c.getString(14));
            dev.setPairStatus(c.getInt(15));
            dev.setComment(c.getString(16));
            dev.setUseDate(c.getString(c.getColumnIndex(USE_DATE)));

            devList.add(dev);
        }
        c.close();

        return devList;
    }

    /**
     * 등록된 밴드 (20, 30) 확인
     *
     * @return
     */
    public DeviceInfo existBandCheck(String email) {
        // The single projection entry holds both column names joined by a comma, so it is spliced
        // into the SELECT list and yields two columns that getColumnIndex can find; type codes 20
        // and 30 both count as a band.
        Cursor c = mDatabase.query(TABLE, new String[]{BROADCAST_ID + ", " + DEVICE_TYPE}, EMAIL + " = ? AND (" + DEVICE_TYPE + " = ? OR " + DEVICE_TYPE + " = ?)", new String[]{email, "20", "30"}, null, null, null);

        // Returns null when the email has no band, otherwise only the first matching row, with
        // just the broadcast id and type filled in.
        if(c.getCount() == 0) {
            c.close();
            return null;
        } else {
            c.moveToFirst();
            Logger.test("mfc", "mfc " + c.getString(c.getColumnIndex(DEVICE_TYPE)));
            DeviceInfo device = new DeviceInfo();
            device.setBroadcastId(c.getString(c.getColumnIndex(BROADCAST_ID)));
            device.setDeviceType(((c.getString(c.getColumnIndex(DEVICE_TYPE)) == null)? "20" : c.getString(c.getColumnIndex(DEVICE_TYPE))));

            c.close();
            return device;
        }
    }

    public String existBand(String email) {
        // Returns the broadcast id of the first type-20 row for the email, or null when none
        // exists; the type-30 and type-10 lookups below follow the same pattern.
        Cursor c = mDatabase.query(TABLE, new String[]{BROADCAST_ID}, EMAIL + " = ? AND " + DEVICE_TYPE + " = ?", new String[]{email, "20"}, null, null, null);

        String broadcastId = null;
        if(c.getCount() > 0) {
            c.moveToFirst();
            broadcastId = c.getString(0);
        }
        c.close();

        return broadcastId;
    }

    /**
     * Same lookup as existBand but for type code 30.
     */
    public String existZivaBand(String email) {
        Cursor c = mDatabase.query(TABLE, new String[]{BROADCAST_ID}, EMAIL + " = ? AND " + DEVICE_TYPE + " = ?", new String[]{email, "30"}, null, null, null);

        String broadcastId = null;
        if(c.getCount() > 0) {
            c.moveToFirst();
            broadcastId = c.getString(0);
        }
        c.close();

        return broadcastId;
    }

    /**
     * Same lookup for type code 10; selectPairRopeCnt counts these rows instead of returning one.
     */
    public String existRope(String email) {
        Cursor c = mDatabase.query(TABLE, new String[]{BROADCAST_ID}, EMAIL + " = ? AND " + DEVICE_TYPE + " = ?", new String[]{email, "10"}, null, null, null);

        String broadcastId = null;
        if(c.getCount() > 0) {
            c.moveToFirst();
            broadcastId = c.getString(0);
        }
        c.close();

        return broadcastId;
    }

    /**
     * 이미 등록된 다른 유저의 밴드 체크
     * @return
     */
    public Cursor existBandOtherUser() {
        // Not filtered by email, so it lists the band rows of all accounts. The cursor is returned
        // open and already on its first row when non-empty, so the caller must read from the
        // current position before moving and must close it.
        Cursor c = mDatabase.query(TABLE, new String[]{BROADCAST_ID + ", " + EMAIL}, "(" + DEVICE_TYPE + " = ? OR " + DEVICE_TYPE + " = ?)", new String[]{"20", "30"}, null, null, null);
        if(c.getCount() > 0) {
            c.moveToFirst();
        }
        return c;
    }

    //테스트
    public ArrayList<DeviceInfo> selectDeviceListTest(String email) {
        // Same positional reading as selectDeviceList(email, deviceType), but fixed to type 10 and
        // unordered.
        Cursor c = mDatabase.query(TABLE, null, EMAIL + " = ? AND " + DEVICE_TYPE + " = ?", new String[]{email, "10"}, null, null, null);

        ArrayList<DeviceInfo> devList = new ArrayList<DeviceInfo>();

        while(c.moveToNext()) {
            DeviceInfo dev = new DeviceInfo();
            dev.setEmail(c.getString(0));
            dev.setDeviceName(c.getString(1));
            dev.setBroadcastId(c.getString(2));
            dev.setDeviceType(c.getString(3));
            dev.setPassword(c.getString(4));
            dev.setDeviceId(c.getString(5));
            dev.setDeviceSn(c.getString(6));
            dev.setManufactureName(c.getString(7));
            dev.setModelNumber(c.getString(8));
            dev.setFirmwareVersion(c.getString(9));
            dev.setHardwareVersion(c.getString(10));
            dev.setSoftwareVersion(c.getString(11));
            dev.setUserNumber(c.getInt(12));
            dev.setMaxUserQuantity(c.getString(13));
            dev.setProtocolType(c.getString(14));
            dev.setPairStatus(c.getInt(15));
            dev.setComment(c.getString(16));
            dev.setUseDate(c.getString(c.getColumnIndex(USE_DATE)));

            devList.add(dev);
        }
        c.close();

        return devList;
    }

    public long insertDevice(String email, LsDeviceInfo dev) {
        ContentValues values = new ContentValues();

        // insert returns the new row id, or -1 when the insert fails, for example when the same
        // email and broadcast id pair exists already or DEVICE_ID is null.
        values.put(EMAIL, email);
        values.put(DEVICE_NAME, dev.getDeviceName());
        values.put(BROADCAST_ID, dev.getBroadcastID());
        values.put(DEVICE_TYPE, dev.getDeviceType());
        values.put(PASSWORD, dev.getPassword());
        values.put(DEVICE_ID, dev.getDeviceId());
        values.put(DEVICE_SN, dev.getDeviceSn());
        values.put(MANUFACTURE_NAME, dev.getManufactureName());
        values.put(MODEL_NUMBER, dev.getModelNumber());
        values.put(FIRMWARE_VERSION, dev.getFirmwareVersion());
        values.put(HARDWARE_VERSION, dev.getHardwareVersion());
        values.put(SOFTWARE_VERSION, dev.getSoftwareVersion());
        values.put(USER_NUMBER, dev.getDeviceUserNumber());
        values.put(MAX_USER_QUANTITY, dev.getMaxUserQuantity());
        values.put(PROTOCOL_TYPE, dev.getProtocolType());
        values.put(PAIR_STATUS, dev.getPairStatus());
        // USE_DATE is set explicitly here, while PAIRED_DATE is left to its column default.
        values.put(USE_DATE, CommonUtils.convertDateTimeStr(System.currentTimeMillis()));

        return mDatabase.insert(TABLE, null, values);
    }



    /**
     * yorand-a
     * @param email
     * @return
     */
    public long insertYorandaDevice(String email, QNBleDevice device) {
        ContentValues values = new ContentValues();

        values.put(EMAIL, email);
        values.put(DEVICE_NAME, device.getDeviceName());
        // The MAC address fills both BROADCAST_ID, the key column, and DEVICE_SN;
        // updateYolandaUseDate and setSended later match type-40 rows through DEVICE_SN.
        values.put(BROADCAST_ID, device.getMac());
        values.put(DEVICE_SN, device.getMac());
        values.put(DEVICE_TYPE, "40");
        // The model doubles as DEVICE_ID, which is NOT NULL, so a device with no model makes
        // insert return -1; selectDeviceListToSend takes the name of type-40 rows from
        // MODEL_NUMBER.
        values.put(DEVICE_ID, device.getModel());
        values.put(MODEL_NUMBER, device.getModel());
        values.put(PAIR_STATUS, device.getDeviceState());
        values.put(USE_DATE, CommonUtils.convertDateTimeStr(System.currentTimeMillis()));

        return mDatabase.insert(TABLE, null, values);
    }

    public long insertDevice(String email, DeviceInfo info) {
        ContentValues values = new ContentValues();

        // Same field mapping as the LsDeviceInfo insert, with DeviceInfo as source; a duplicate
        // email and broadcast id pair makes insert return -1.
        values.put(EMAIL, email);
        values.put(DEVICE_NAME, info.getDeviceName());
        values.put(BROADCAST_ID, info.getBroadcastId());
        values.put(DEVICE_TYPE, info.getDeviceType());
        values.put(PASSWORD, info.getPassword());
        values.put(DEVICE_ID, info.getDeviceId());
        values.put(DEVICE_SN, info.getDeviceSn());
        values.put(MANUFACTURE_NAME, info.getManufactureName());
        values.put(MODEL_NUMBER, info.getModelNumber());
        values.put(FIRMWARE_VERSION, info.getFirmwareVersion());
        values.put(HARDWARE_VERSION, info.getHardwareVersion());
        values.put(SOFTWARE_VERSION, info.getSoftwareVersion());
        values.put(USER_NUMBER, info.getUserNumber());
        values.put(MAX_USER_QUANTITY, info.getMaxUserQuantity());
        values.put(PROTOCOL_TYPE, info.getProtocolType());
        values.put(PAIR_STATUS, info.getPairStatus());
        values.put(USE_DATE, CommonUtils.convertDateTimeStr(System.currentTimeMillis()));

        return mDatabase.insert(TABLE, null, values);
    }

    public long updateUseDate(String email, String DevId, String broadCastId) {
        ContentValues values = new ContentValues();
        values.put(USE_DATE, CommonUtils.convertDateTimeStr(System.currentTimeMillis()));

        // The second argument is matched against DEVICE_SN and the third against USER_NUMBER; the
        // return value is the number of rows updated, 0 when nothing matched.
        return mDatabase.update(TABLE, values, EMAIL + " = ? AND " + DEVICE_SN + " = ? AND " + USER_NUMBER + " = ?", new String[]{email, DevId, broadCastId});
    }

    public long updateUseDate(String email, String deviceID) {
        ContentValues values = new ContentValues();
        values.put(USE_DATE, CommonUtils.convertDateTimeStr(System.currentTimeMillis()));

        // Matches on DEVICE_ID, so every row of this email with that id is restamped, whatever its
        // type.
        return mDatabase.update(TABLE, values, EMAIL + " = ? AND " + DEVICE_ID + " = ?", new String[]{email, deviceID});
    }


    public long updateYolandaUseDate(String email, String deviceID) {
        ContentValues values = new ContentValues();
        values.put(USE_DATE, CommonUtils.convertDateTimeStr(System.currentTimeMillis()));

        // Matches on DEVICE_SN, where insertYorandaDevice stored the MAC address.
        return mDatabase.update(TABLE, values, EMAIL + " = ? AND " + DEVICE_SN + " = ?", new String[]{email, deviceID});
    }

    /**
     * 밴드 (20, 30) 의 사용 시간 update
     * @param email
     * @return
     */
    public long updateUseDate(String email) {
        ContentValues values = new ContentValues();
        values.put(USE_DATE, CommonUtils.convertDateTimeStr(System.currentTimeMillis()));
        Logger.test("update Usedate = " + values);
        // Restamps every band row of the email, types 20 and 30 alike.
        return mDatabase.update(TABLE, values, EMAIL + " = ? AND (" + DEVICE_TYPE + " = ? OR " + DEVICE_TYPE + " = ?)", new String[]{email, "20", "30"});
    }


    public long deleteDevice(String email, String comment, String broadcastId) {
        // The comment argument is compared with DEVICE_SN, not with COMMENT; all three values must
        // match for a row to be deleted.
        return mDatabase.delete(TABLE, EMAIL + " = ? AND " + DEVICE_SN + " = ? AND " + BROADCAST_ID + " = ?", new String[]{email, comment, broadcastId});
    }

    /**
     * 밴드 삭제 메서드
     *
     * @param broadcastId
     * @param email
     * @return
     */
    public long deleteBandDevice(String broadcastId, String email) {
        // Deletes only band rows, types 20 or 30, so a rope or type-40 row with the same broadcast
        // id is kept.
        return mDatabase.delete(TABLE, EMAIL + " = ? AND " + BROADCAST_ID + " = ? AND (" + DEVICE_TYPE + " = ? OR " + DEVICE_TYPE + " = ?)", new String[]{email, broadcastId, "20", "30"});
    }

    public long updateDeviceComment(String email, String broadcastId, String updatedComment) {
        ContentValues values = new ContentValues();
        values.put(COMMENT, updatedComment);

        // Email and broadcast id form the primary key, so at most one row changes.
        return mDatabase.update(TABLE, values, EMAIL + " = ? AND " + BROADCAST_ID + " = ?", new String[]{email, broadcastId});
    }

    public long updateNewId(String email, String newEmail) {
        ContentValues values = new ContentValues();
        values.put(EMAIL, newEmail);

        // Moves every device row of the account to the new email; if the new email already pairs
        // the same broadcast id, the update breaks the primary key and fails.
        return mDatabase.update(TABLE, values, EMAIL + " = ?", new String[]{email});
    }

    /**
     * 까록바 몇대 등록 되어 있는지 리턴
     * @param email
     * @return
     */
    public int selectPairRopeCnt(String email) {
        // Only the row count is used, so the null projection costs nothing extra; it returns 0
        // when the email has no rope.
        Cursor c = mDatabase.query(TABLE,
                                null,
                                EMAIL + " = ? AND " + DEVICE_TYPE + " = ?",
                                new String[]{email, "10"},
                                 null,
                                null,
                                null);
        int count = c.getCount();
        c.close();
        return count;

    }

    /**
     * 수면데이터 (시간, offset, 데이터) 저장
     * @param email
     * @param utc
     * @param utcOffset
     * @param dataInfo
     * @return
     */
    public int restartSleep (String email, int utc, int utcOffset, String dataInfo) {
        // Writes time, offset and data together on every band row of the email, so with both a 20
        // and a 30 band they end up holding the same sleep state.
        ContentValues values = new ContentValues();
        values.put(SLEEP_TIME, utc);
        values.put(SLEEP_OFFSET, utcOffset);
        values.put(SLEEP_DATA, dataInfo );
        return mDatabase.update(TABLE,
                values,
                EMAIL + " = ? AND (" + DEVICE_TYPE + " = ? OR " + DEVICE_TYPE + " = ?)",
                new String[]{email, "20", "30"});
    }

    /**
     * 수면정보를 가져오는 메서드
     * @param email
     * @return
     */
    public SleepInfo selectSleep(String email){
        SleepInfo sleepInfo = null;

        String[] columns = {SLEEP_TIME, SLEEP_OFFSET, SLEEP_DATA, DEVICE_TYPE};
        // The type is read back too, so the caller can tell which band kind the sleep state
        // belongs to.
        Cursor c = mDatabase.query(TABLE, columns, EMAIL + " = ? AND ( " + DEVICE_TYPE + " = ? OR " + DEVICE_TYPE + " = ?)", new String[]{email, "20", "30"}, null, null, null);

        // Returns null when no band is paired; otherwise only the first band row is read, which is
        // the same state restartSleep wrote to each band row.
        if(c.getCount() == 0) {
            c.close();
            return null;
        } else {
            c.moveToFirst();

            sleepInfo = new SleepInfo();
            sleepInfo.setUtc(c.getInt(c.getColumnIndex(SLEEP_TIME)));
            sleepInfo.setUtcOffset(c.getInt(c.getColumnIndex(SLEEP_OFFSET)));
            sleepInfo.setSleepString(c.getString(c.getColumnIndex(SLEEP_DATA)));
            sleepInfo.setBandType (c.getString(c.getColumnIndex(DEVICE_TYPE)));

            c.close();
            return sleepInfo;
        }
    }

    public int updateSleep(String email, String dataInfo) {
        ContentValues values = new ContentValues();
        values.put(SLEEP_DATA, dataInfo);

        // Replaces only SLEEP_DATA; SLEEP_TIME and SLEEP_OFFSET keep their last values.
        return mDatabase.update(TABLE, values, EMAIL + " = ? AND (" + DEVICE_TYPE + " = ? OR " + DEVICE_TYPE + " = ?)", new String[]{email, "20", "30"});
    }


    /**
     * sleepTime, dataInfo 두값 변경
     * @param email
     * @param sleepTime
     * @param dataInfo
     * @return
     */
    public int updateSleep(String email, long sleepTime, String dataInfo) {
        // SLEEP_OFFSET is left unchanged here; the long time is stored in the INTEGER column
        // without truncation.
        ContentValues values = new ContentValues();
        values.put(SLEEP_TIME, sleepTime);
        values.put(SLEEP_DATA, dataInfo );

        return mDatabase.update(TABLE,
                values,
                EMAIL + " = ? AND (" + DEVICE_TYPE + " = ? OR " + DEVICE_TYPE + " = ?)",
                new String[]{email, "20", "30"});
    }



    public ArrayList<Device> selectDeviceListToSend() {
        ArrayList<Device> deviceList = new ArrayList<>();
        // Unsent rows across all accounts, oldest pairing first because PAIRED_DATE is ordered
        // ascending by default.
        Cursor c = mDatabase.query(
                TABLE,
                null,
                SENDED + " = 0",
                null,
                null,
                null,
                PAIRED_DATE);

        while(c.moveToNext()) {
            // DEVICE_TYPE is compared with equals, so an unsent row whose type is null throws
            // NullPointerException here.
            String deviceType = c.getString(c.getColumnIndex(DEVICE_TYPE));
            Device device = new Device();
            device.setEmail(c.getString(c.getColumnIndex(EMAIL)));
            // Type-40 rows report MODEL_NUMBER as their name and every other type reports
            // DEVICE_NAME; a type-40 row from insertYorandaDevice has both set from the device.
            device.setDeviceName(c.getString(c.getColumnIndex(deviceType.equals("40") ? MODEL_NUMBER : DEVICE_NAME)));
            device.setDeviceType(deviceType);
            // The exported id is DEVICE_ID for type 02 and DEVICE_SN otherwise; for example, a
            // type-40 row exports its MAC address, copied into DEVICE_SN at insert.
            device.setDeviceId(c.getString(c.getColumnIndex(deviceType.equals("02") ? DEVICE_ID : DEVICE_SN)));
            device.setPairedDate(c.getString(c.getColumnIndex(PAIRED_DATE)));

            deviceList.add(device);
        }
        c.close();

        return deviceList;
    }

    public int setSended(Device device) {
        String email = device.getEmail();
        String deviceId = device.getDeviceId();
        ContentValues values = new ContentValues();

        values.put(SENDED, 1);

        // The id column is chosen by the same type rule as in selectDeviceListToSend, so a Device
        // read there marks its own rows: type 02 matches DEVICE_ID, while type 40 with its MAC
        // address matches DEVICE_SN. It returns the number of rows set to 1.
        return mDatabase.update(TABLE, values, EMAIL + " = ? AND " + (device.getDeviceType().equals("02") ? DEVICE_ID : DEVICE_SN) + " = ?", new String[]{email, deviceId});
    }
}
