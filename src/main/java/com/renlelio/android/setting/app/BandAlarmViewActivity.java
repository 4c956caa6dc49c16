/*
 * Edits one alarm for a connected band: onCreate wires seven day toggles, three vibration
 * spinners, a time picker and a memo field, then fills them from an Alarm passed in the "ALARM"
 * extra or with defaults. The day flags and spinner positions live in fields that the listeners
 * update and the save handler reads. Saving writes the row through DBHelper (update when the extra
 * was passed, insert otherwise), then reloads every stored alarm and pushes the whole list to the
 * device picked by the DEVICE_TYPE preference. The day set is stored as a string of digits, 0 for
 * Sunday through 6 for Saturday.
 */
package com.renlelio.android.setting.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.constant.VibrationMode;
import com.calrovia.ble.bean.constant.WeekDay;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.bandjar.AlarmSetting;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.ByteLengthFilter;
import com.renlelio.android.component.Logger;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.BleManager;

import java.util.ArrayList;
import java.util.List;

public class BandAlarmViewActivity extends BasicActivity {
    private LinearLayout mLlBandAlarmCancel, mLlBandAlarmSave;
    private Spinner mSpVibeType, mSpVibeTime, mSpVibeIntensity;
    private EditText mEtBandAlarmMemo;
    private TimePicker mTpAlarmBandTimePicker;
    private String mBandAlarmTime;
    private TextView mTvSunday, mTvMonday, mTvTuesday, mTvWednsday, mTvThursday, mTvFriday, mTvSaturday;
    /**
     * Day flags, 1 when that weekday is chosen and 0 otherwise; the switch methods keep them in
     * step with the labels and getmDayOfTheWeek turns them into the stored digit string.
     */
    private int mSun = 0;
    private int mMon = 0;
    private int mTues = 0;
    private int mWedns = 0;
    private int mThurs = 0;
    private int mFri = 0;
    private int mSatur = 0;
    private String mDayOfTheWeek = "";
    /**
     * Saved as ALARM_TYPE; a new alarm keeps this starting value, while setExistValues replaces it
     * with the edited alarm's type.
     */
    private int mAlarmType = 2;
    /**
     * Spinner positions copied by the item-selected listeners and saved unchanged, so the item
     * order in each array resource is the stored encoding.
     */
    private int mAlarmVibeType, mAlarmVibeTime, mAlarmVibeIntensity;
    /**
     * Key of the alarm being edited; it is only sent with updateAlarm, so it stays 0 for inserts.
     */
    private int mAlarmKey = 0;
    /**
     * Set only when the "ALARM" extra is present, which is what puts the screen into edit mode.
     */
    private Alarm mAlarm = null;
    private String TAG = "BandAlarmViewActicity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_alarm_view);
        mLlBandAlarmCancel = (LinearLayout) findViewById(R.id.llBandAlarmCancel);
        mLlBandAlarmSave = (LinearLayout) findViewById(R.id.llBandAlarmSave);
        mTvSunday = (TextView) findViewById(R.id.txtSunday);
        mTvMonday = (TextView) findViewById(R.id.txtMonday);
        mTvTuesday = (TextView) findViewById(R.id.txtTuesday);
        mTvWednsday = (TextView) findViewById(R.id.txtWednsday);
        mTvThursday = (TextView) findViewById(R.id.txtThursday);
        mTvFriday = (TextView) findViewById(R.id.txtFriday);
        mTvSaturday = (TextView) findViewById(R.id.txtSaturday);
        mSpVibeIntensity = (Spinner) findViewById(R.id.spinVibeIntensity);
        mSpVibeTime = (Spinner) findViewById(R.id.spinVibeTime);
        mSpVibeType = (Spinner) findViewById(R.id.spinVibeType);
        mEtBandAlarmMemo = (EditText) findViewById(R.id.etBandAlarmMemo);
        mEtBandAlarmMemo.setFilters(new InputFilter[]{new ByteLengthFilter(30, "UTF-8")});
        mTpAlarmBandTimePicker = (TimePicker) findViewById(R.id.alarmBandTimePicker);

        // Both the back button and the cancel area leave without saving, so no row is written and
        // RESULT_OK is not set.
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mLlBandAlarmCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each day label flips its own selected state first and then passes the new state to its
        // switch method, which recolors the label and sets the matching flag; the seven handlers
        // differ only in the day.
        mTvSunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                switchSunday(v.isSelected());
            }
        });

        mTvMonday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                switchMonday(v.isSelected());
            }
        });

        mTvTuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                switchTuesday(v.isSelected());
            }
        });

        mTvWednsday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                switchWednsday(v.isSelected());
            }
        });

        mTvThursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                switchThursday(v.isSelected());
            }
        });

        mTvFriday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                switchFriday(v.isSelected());
            }
        });

        mTvSaturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                switchSaturday(v.isSelected());
            }
        });

        // The spinner listeners are attached before the setSelection calls at the end of onCreate,
        // so the positions chosen there reach the vibe fields through onItemSelected.
        ArrayAdapter adapterIntensity = ArrayAdapter.createFromResource(this,
                R.array.spin_vibe_intense, R.layout.spinner_item);
        adapterIntensity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpVibeIntensity.setAdapter(adapterIntensity);
        mSpVibeIntensity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored as the intensity; setZivaAlarm also derives a second
                // intensity from it.
                mAlarmVibeIntensity = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter adapterType = ArrayAdapter.createFromResource(this,
                R.array.spin_vibe_type, R.layout.spinner_item);
        adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpVibeType.setAdapter(adapterType);
        mSpVibeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 4 are later turned into a VibrationMode by getVibrationMode.
                mAlarmVibeType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter adapterTime = ArrayAdapter.createFromResource(this,
                R.array.spin_vibe_time, R.layout.spinner_item);
        adapterTime.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpVibeTime.setAdapter(adapterTime);
        mSpVibeTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mAlarmVibeTime = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Builds the row, writes it, syncs the device, then closes the screen with RESULT_OK.
        mLlBandAlarmSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hour;
                String min;
                // Hour and minute are zero-padded to two digits so the time is always "HH:mm",
                // e.g. 7 and 5 give "07:05"; setExistValues depends on this fixed layout when it
                // cuts the string apart again.
                hour = String.valueOf(mTpAlarmBandTimePicker.getCurrentHour());
                if (hour.length() == 1) hour = "0" + hour;

                min = String.valueOf(mTpAlarmBandTimePicker.getCurrentMinute());
                if (min.length() == 1) min = "0" + min;

                mBandAlarmTime = hour + ":" + min;

                // Rebuilt from the day flags at save time, so whatever the toggles show now is
                // what gets stored.
                mDayOfTheWeek = getmDayOfTheWeek();

                ContentValues values = new ContentValues();
                values.put("ALARM_TIME", mBandAlarmTime);
                values.put("MEMO", mEtBandAlarmMemo.getText().toString());
                values.put("DAY_OF_THE_WEEK", mDayOfTheWeek);
                values.put("ALARM_TYPE", mAlarmType);
                values.put("ALARM_VIBE_INTENSITY", mAlarmVibeIntensity);
                values.put("ALARM_VIBE_TYPE", mAlarmVibeType);
                values.put("ALARM_VIBE_TIME", mAlarmVibeTime);
                // Saving always switches the alarm on, even one that was off before editing.
                values.put("ALARM_YN", 1);
                Log.e("alarm band vibe", mAlarmVibeType + "");

                // The same extra test used in onCreate picks update over insert, and only the
                // update carries ALARM_KEY.
                if (getIntent().hasExtra("ALARM")) {
                    values.put("ALARM_KEY", mAlarmKey);
                    DBHelper.useAlarm(BandAlarmViewActivity.this).updateAlarm(values);
                } else {
                    DBHelper.useAlarm(BandAlarmViewActivity.this).insertAlarm(values);
                }

                // The database write comes first because both sync methods read every alarm back
                // from the database, so the list sent to the device already holds this change. Any
                // other or missing DEVICE_TYPE saves locally only.
                if (Preferences.getString(BandAlarmViewActivity.this, "DEVICE_TYPE") != null) {
                    if (Preferences.getString(BandAlarmViewActivity.this, "DEVICE_TYPE").equals("20")) {
                        setBandAlarm();
                    }else if(Preferences.getString(BandAlarmViewActivity.this, "DEVICE_TYPE").equals("30")){
                        setZivaAlarm();
                    }

                }
                // The toast, RESULT_OK and finish run regardless of the device sync; the
                // LsBleManager result arrives through its listener and is only logged.
                customToast.show(getString(R.string.saved), Toast.LENGTH_SHORT, "check");
                setResult(RESULT_OK);
                finish();

            }
        });
        if (getIntent().hasExtra("ALARM")) {
            // The Alarm comes serialized in the intent and must be read before setExistValues,
            // which uses mAlarm throughout.
            mAlarm = (Alarm) getIntent().getSerializableExtra("ALARM");
            setExistValues();
        } else {
            // A new alarm starts at intensity position 9, vibration time position 20 and every day
            // selected, while the type spinner keeps its first item.
            mSpVibeIntensity.setSelection(9);
            mSpVibeTime.setSelection(20);
            setValues();
        }

    }

    @Override protected void onResume() {
        super.onResume();
        // Binds BleManager on every resume, so the binding is renewed whenever the screen comes
        // back to the front.
        BleManager.get().bind(this);
    }

    /**
     * Turns every stored alarm into an AlarmSetting and hands the full list to the band service;
     * each day digit found in DAY_OF_THE_WEEK sets that day's flag, so "135" marks Monday,
     * Wednesday and Friday.
     */
    private void setBandAlarm() {
        Cursor cursor = DBHelper.useAlarm(this).getAllBandAlarmList();
        List<AlarmSetting> list = new ArrayList<>();
        do {
            AlarmSetting alarmSetting = new AlarmSetting();
            // An ALARM_YN of 1 turns the alarm on; any other value leaves it off.
            if (cursor.getInt(cursor.getColumnIndex("ALARM_YN")) == 1)
                alarmSetting.setAlarmSwitch(true);
            else
                alarmSetting.setAlarmSwitch(false);
            alarmSetting.setVibration(cursor.getInt(cursor.getColumnIndex("ALARM_VIBE_INTENSITY")));
            alarmSetting.setVibrationTime(cursor.getInt(cursor.getColumnIndex("ALARM_VIBE_TIME")));
            alarmSetting.setVibrationType(cursor.getInt(cursor.getColumnIndex("ALARM_VIBE_TYPE")));
            String dayofweek = cursor.getString(cursor.getColumnIndex("DAY_OF_THE_WEEK"));
            if (dayofweek.contains("0")) alarmSetting.setSun(1);
            if (dayofweek.contains("1")) alarmSetting.setMon(1);
            if (dayofweek.contains("2")) alarmSetting.setTues(1);
            if (dayofweek.contains("3")) alarmSetting.setWedns(1);
            if (dayofweek.contains("4")) alarmSetting.setThurs(1);
            if (dayofweek.contains("5")) alarmSetting.setFri(1);
            if (dayofweek.contains("6")) alarmSetting.setSatur(1);
            alarmSetting.setTime(cursor.getString(cursor.getColumnIndex("ALARM_TIME")));
            list.add(alarmSetting);
        } while (cursor.moveToNext());
        cursor.close();

        // The list is sent only when MainActivity exposes a band service; otherwise the device is
        // not updated, though the database already is.
        if (MainActivity.getInstance().getBandService() != null)  MainActivity.getInstance().getBandService().setAlarmClick(list);
    }

    /**
     * Builds one PedometerAlarmClock per stored alarm and sends the whole list through
     * LsBleManager to the device address kept in the ADDRESS preference.
     */
    private void setZivaAlarm() {
        Cursor cursor = DBHelper.useAlarm(this).getAllBandAlarmList();
        List<PedometerAlarmClock> list = new ArrayList<>();
        boolean alarm_switch = false;
        // The master switch is on only when at least one alarm row exists; with no rows an empty
        // list goes out with the switch off.
        if(cursor.getCount() > 0) {
            alarm_switch = true;
            cursor.moveToFirst();
            do {
                PedometerAlarmClock pedometerAlarmClock = new PedometerAlarmClock();

                if (cursor.getInt(cursor.getColumnIndex("ALARM_YN")) == 1)
                    pedometerAlarmClock.setEnableSwitch(true);
                else
                    pedometerAlarmClock.setEnableSwitch(false);
                pedometerAlarmClock.setTime(cursor.getString(cursor.getColumnIndex("ALARM_TIME")));
                pedometerAlarmClock.setVibrationIntensity1(cursor.getInt(cursor.getColumnIndex("ALARM_VIBE_INTENSITY")));
                // The second intensity is half the first plus one under integer division, e.g. 9
                // gives 4 + 1 = 5 and 0 gives 1.
                pedometerAlarmClock.setVibrationIntensity2(pedometerAlarmClock.getVibrationIntensity1() / 2 + 1);
                pedometerAlarmClock.setVibrationDuration(cursor.getInt(cursor.getColumnIndex("ALARM_VIBE_TIME")));
                // Stored type positions 0 to 4 become the matching VibrationMode; other values
                // give null.
                pedometerAlarmClock.setVibrationMode(getVibrationMode(cursor.getInt(cursor.getColumnIndex("ALARM_VIBE_TYPE"))));
                List<WeekDay> weekDay = new ArrayList<>();
                String dayofweek = cursor.getString(cursor.getColumnIndex("DAY_OF_THE_WEEK"));
                // Digits map in order to WeekDay values, so "036" repeats on Sunday, Wednesday and
                // Saturday.
                if (dayofweek.contains("0")) weekDay.add(WeekDay.SUNDAY);
                if (dayofweek.contains("1")) weekDay.add(WeekDay.MONDAY);
                if (dayofweek.contains("2")) weekDay.add(WeekDay.TUESDAY);
                if (dayofweek.contains("3")) weekDay.add(WeekDay.WEDNESDAY);
                if (dayofweek.contains("4")) weekDay.add(WeekDay.THURSDAY);
                if (dayofweek.contains("5")) weekDay.add(WeekDay.FRIDAY);
                if (dayofweek.contains("6")) weekDay.add(WeekDay.SATURDAY);
                pedometerAlarmClock.setRepeatDay(weekDay);
                list.add(pedometerAlarmClock);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Logger.test(TAG," macAddress="+Preferences.getString(this, "ADDRESS"));
        // The callback only logs the failure code or success message and then defers to the base
        // listener.
        LsBleManager.getInstance().updatePedometerAlarmClock(Preferences.getString(this, "ADDRESS"), alarm_switch, list, new OnSettingListener() {
            @Override
            public void onFailure(int i) {
                Logger.test(TAG,"ZIVA 알람 set 실패 = "+i);
                super.onFailure(i);
            }

            @Override
            public void onSuccess(String s) {
                Logger.test(TAG,"ZIVA 알람 set 성공 = "+s);
                super.onSuccess(s);
            }
        });
    }

    /**
     * Maps the vibration-type spinner position to the library's VibrationMode: 0 is continuous, 1
     * to 4 are the four intermittent modes, and any other value returns null.
     */
    private VibrationMode getVibrationMode(int aInt) {
        VibrationMode mode = null;

        switch (aInt) {
            case 0:
                mode = VibrationMode.CONTINUOUS_VIBRATION;
                break;
            case 1:
                mode = VibrationMode.INTERMITTENT_VIBRATION1;
                break;
            case 2:
                mode = VibrationMode.INTERMITTENT_VIBRATION2;
                break;
            case 3:
                mode = VibrationMode.INTERMITTENT_VIBRATION3;
                break;
            case 4:
                mode = VibrationMode.INTERMITTENT_VIBRATION4;
                break;
        }
        return mode;
    }

    /**
     * Keeps a day label's color, selected state and flag together; it is called from the label's
     * click handler after the state was flipped and from setValues to force the day on. The other
     * six switch methods follow the same pattern.
     */
    public void switchSunday(boolean select) {
        if (select) {
            mTvSunday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvSunday.setSelected(true);
            mSun = 1;
        } else {
            mTvSunday.setTextColor(Color.parseColor("#68727B"));
            mTvSunday.setSelected(false);
            mSun = 0;
        }
    }

    public void switchMonday(boolean select) {
        if (select) {
            mTvMonday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvMonday.setSelected(true);
            mMon = 1;
        } else {
            mTvMonday.setTextColor(Color.parseColor("#68727B"));
            mTvMonday.setSelected(false);
            mMon = 0;
        }
    }

    private void switchTuesday(boolean select) {
        if (select) {
            mTvTuesday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvTuesday.setSelected(true);
            mTues = 1;
        } else {
            mTvTuesday.setTextColor(Color.parseColor("#68727B"));
            mTvTuesday.setSelected(false);
            mTues = 0;
        }
    }

    private void switchWednsday(boolean select) {
        if (select) {
            mTvWednsday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvWednsday.setSelected(true);
            mWedns = 1;
        } else {
            mTvWednsday.setTextColor(Color.parseColor("#68727B"));
            mTvWednsday.setSelected(false);
            mWedns = 0;
        }
    }

    private void switchThursday(boolean select) {
        if (select) {
            mTvThursday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvThursday.setSelected(true);
            mThurs = 1;
        } else {
            mTvThursday.setTextColor(Color.parseColor("#68727B"));
            mTvThursday.setSelected(false);
            mThurs = 0;
        }
    }

    private void switchFriday(boolean select) {
        if (select) {
            mTvFriday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvFriday.setSelected(true);
            mFri = 1;
        } else {
            mTvFriday.setTextColor(Color.parseColor("#68727B"));
            mTvFriday.setSelected(false);
            mFri = 0;
        }
    }

    private void switchSaturday(boolean select) {
        if (select) {
            mTvSaturday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvSaturday.setSelected(true);
            mSatur = 1;
        } else {
            mTvSaturday.setTextColor(Color.parseColor("#68727B"));
            mTvSaturday.setSelected(false);
            mSatur = 0;
        }

    }

    /**
     * Appends the digit of each chosen day in Sunday-to-Saturday order, e.g. Sunday, Tuesday and
     * Friday give "025"; with no day chosen it returns an empty string, which is stored as is.
     */
    private String getmDayOfTheWeek() {
        String dayOfTheWeek = "";

        if (mSun == 1) dayOfTheWeek = dayOfTheWeek.concat("0");
        if (mMon == 1) dayOfTheWeek = dayOfTheWeek.concat("1");
        if (mTues == 1) dayOfTheWeek = dayOfTheWeek.concat("2");
        if (mWedns == 1) dayOfTheWeek = dayOfTheWeek.concat("3");
        if (mThurs == 1) dayOfTheWeek = dayOfTheWeek.concat("4");
        if (mFri == 1) dayOfTheWeek = dayOfTheWeek.concat("5");
        if (mSatur == 1) dayOfTheWeek = dayOfTheWeek.concat("6");

        return dayOfTheWeek;
    }

    /**
     * Defaults for a new alarm: each switch method called with true sets its own flag and paints
     * its label selected, so every day ends up chosen.
     */
    private void setValues() {
        mSun = 1;
        mMon = 1;
        mTues = 1;
        mThurs = 1;
        mFri = 1;
        mSatur = 1;

        switchSunday(true);
        switchMonday(true);
        switchTuesday(true);
        switchWednsday(true);
        switchThursday(true);
        switchFriday(true);
        switchSaturday(true);
    }

    /**
     * Loads the edited alarm into the form; the spinner selections reach the vibe fields through
     * the listeners set in onCreate.
     */
    private void setExistValues() {
        mAlarmKey = mAlarm.getAlarmKey();
        mAlarmType = mAlarm.getAlarmType();
        mSpVibeIntensity.setSelection(mAlarm.getAlarmVibeIntensity());
        mSpVibeTime.setSelection(mAlarm.getAlarmVibeTime());
        mSpVibeType.setSelection(mAlarm.getAlarmVibeType());

        String dayOfTheWeek = mAlarm.getDayOfTheWeek();

        // Only days found in the stored string are switched on; the others keep their initial
        // unselected state and 0 flag, and a null day string leaves every day off.
        if (dayOfTheWeek != null && dayOfTheWeek.contains("0")) {
            mTvSunday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvSunday.setSelected(true);
            mSun = 1;
        }
        if (dayOfTheWeek != null && dayOfTheWeek.contains("1")) {
            mTvMonday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvMonday.setSelected(true);
            mMon = 1;
        }
        if (dayOfTheWeek != null && dayOfTheWeek.contains("2")) {
            mTvTuesday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvTuesday.setSelected(true);
            mTues = 1;
        }
        if (dayOfTheWeek != null && dayOfTheWeek.contains("3")) {
            mTvWednsday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvWednsday.setSelected(true);
            mWedns = 1;
        }
        if (dayOfTheWeek != null && dayOfTheWeek.contains("4")) {
            mTvThursday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvThursday.setSelected(true);
            mThurs = 1;
        }
        if (dayOfTheWeek != null && dayOfTheWeek.contains("5")) {
            mTvFriday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvFriday.setSelected(true);
            mFri = 1;
        }
        if (dayOfTheWeek != null && dayOfTheWeek.contains("6")) {
            mTvSaturday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvSaturday.setSelected(true);
            mSatur = 1;
        }
        String alarmTimeHour = "";
        String alarmTimeMin = "";
        // Reads the "HH:mm" layout written by the save handler: characters 0 and 1 are the hour
        // and 3 and 4 the minute, e.g. "07:05" gives 7 and 5.
        alarmTimeHour = mAlarm.getAlarmTime().substring(0, 2);
        alarmTimeMin = mAlarm.getAlarmTime().substring(3, 5);
        int hour = Integer.parseInt(alarmTimeHour);
        int min = Integer.parseInt(alarmTimeMin);

        mTpAlarmBandTimePicker.setCurrentHour(hour);
        mTpAlarmBandTimePicker.setCurrentMinute(min);
        mEtBandAlarmMemo.setText(mAlarm.getMemo());
    }
}
