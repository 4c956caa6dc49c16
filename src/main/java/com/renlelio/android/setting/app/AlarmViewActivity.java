/*
 * Edits one alarm: the user picks a time, weekdays, type, memo and ringtone, and saving writes a
 * row through DBHelper and schedules a daily repeating broadcast to AlarmReceiver. onCreate wires
 * the views, then fills them from an Alarm passed as the "ALARM" extra when editing, or selects
 * every weekday for a new alarm. Seven per-day int flags are kept in step with each day view's
 * selected state by the switch methods and are turned into a digit string on save. The "ALARM"
 * extra also decides between update and insert, and whether the old pending intent is cancelled
 * before rescheduling. The ringtone picker result arrives through onActivityResult with request
 * code 0.
 */
package com.renlelio.android.setting.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.ByteLengthFilter;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.BleManager;

import java.util.Calendar;

public class AlarmViewActivity extends BasicActivity {

	/**
	 * Each day flag holds 1 when that weekday is chosen and 0 otherwise. getmDayOfTheWeek reads
	 * only these flags, so they must change together with the matching view's selected state.
	 */
	private int mSun = 0;
	private TextView mTvSunday;
	private int mMon = 0;
	private TextView mTvMonday;
	private int mTues = 0;
	private TextView mTvTuesday;
	private int mWedns = 0;
	private TextView mTvWednsday;
	private int mThurs = 0;
	private TextView mTvThursday;
	private int mFri = 0;
	private TextView mTvFriday;
	private int mSatur = 0;
	private TextView mTvSaturday;
	private EditText mEtAlarmMemo;
	private ArrayAdapter<String> mRingtoneAdapter;

	/**
	 * mAlarmRing holds a ringtone URI string, the MUTE marker, or stays empty when nothing was
	 * picked or loaded.
	 */
	private String mAlarmTime, mDayOfTheWeek = "", mAlarmRing = "";
	private TimePicker mTpAlarmTimePicker;
	private LinearLayout mLlAlarmCancel, mLlAlarmSave, mLlRingTones;
	private int mHour, mMinute;

	private Alarm mAlarm = null;
	/**
	 * mAlarmKey identifies the stored row and is also used as the PendingIntent request code, so
	 * each alarm key gets its own scheduled broadcast.
	 */
	private int mAlarmKey = 0, mAlarmType = 0;
	private Spinner mSpAlarmType;

	/**
	 * Stored as ALARM_RING when the picker returns no URI; the wakeup screen checks for it and
	 * skips playback.
	 */
	public static String MUTE = "MUTE";
	private TextView mTvRingtone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_view);

		String[] spinner_text = new String[]{"s", "s2"};
		
		mSpAlarmType = (Spinner)findViewById(R.id.spinAlarmType);
		mTpAlarmTimePicker = (TimePicker) findViewById(R.id.alarmTimePicker);
		// Only an initial value; the save handler rebuilds this string in zero-padded form before
		// storing it.
		mAlarmTime = mTpAlarmTimePicker.getCurrentHour() + ":" + mTpAlarmTimePicker.getCurrentMinute();
		mTvSunday = (TextView) findViewById(R.id.txtSunday);
		mTvMonday = (TextView) findViewById(R.id.txtMonday);
		mTvWednsday = (TextView) findViewById(R.id.txtWednsday);
		mTvTuesday = (TextView) findViewById(R.id.txtTuesday);
		mTvThursday = (TextView) findViewById(R.id.txtThursday);	
		mTvFriday = (TextView) findViewById(R.id.txtFriday);	
		mTvSaturday = (TextView) findViewById(R.id.txtSaturday);
		mEtAlarmMemo = (EditText) findViewById(R.id.etAlarmMemo);
		mTvRingtone = (TextView) findViewById(R.id.txtRingtone);
		mLlAlarmCancel = (LinearLayout) findViewById(R.id.llAlarmCancel);
		mLlAlarmSave = (LinearLayout) findViewById(R.id.llAlarmSave);
		mLlRingTones = (LinearLayout) findViewById(R.id.llRingTones);

		mEtAlarmMemo.setFilters( new InputFilter[]{ new ByteLengthFilter(30,"UTF-8")});

		ArrayAdapter<CharSequence> spinnerAdapter =
				ArrayAdapter.createFromResource(this, R.array.spin_alarm_type, R.layout.spinner_item);
		mSpAlarmType.setAdapter(spinnerAdapter);

		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
		mSpAlarmType.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The spinner position is stored directly as ALARM_TYPE, so the order of
						// entries in spin_alarm_type defines the type numbers; the wakeup screen
						// treats type 1 specially.
						mAlarmType = position;
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// Default selection; for an existing alarm setExistValues later re-selects the stored
		// type.
		mSpAlarmType.setSelection(0);
		
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mTvSunday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The view is toggled first, then the switch method copies the new state into the
				// day flag and sets the text color.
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

		// The presence of the "ALARM" extra marks edit mode; the same check is repeated on save
		// and in setAlarm.
		if (getIntent().hasExtra("ALARM")) {
			mAlarm = (Alarm) getIntent().getSerializableExtra("ALARM");
			setExistValues();
		} else {
			setValues();
		}

		mLlAlarmCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mLlAlarmSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ContentValues values;
				// Zero-padded to "HH:mm", e.g. hour 7 and minute 5 become "07:05". setExistValues
				// and the wakeup screen read fixed positions 0–2 and 3–5 of this format.
				String mHour = String.valueOf(mTpAlarmTimePicker.getCurrentHour());
				if(mHour.length() == 1){
					mHour = "0"+ mHour;
				}
				String mMinute = String.valueOf(mTpAlarmTimePicker.getCurrentMinute());
				if(mMinute.length() == 1){
					mMinute = "0"+ mMinute;
				}
				mAlarmTime = mHour + ":" + mMinute;
				mDayOfTheWeek = getmDayOfTheWeek();

				values = new ContentValues();
				values.put("ALARM_TIME", mAlarmTime);
				values.put("MEMO", mEtAlarmMemo.getText().toString());
				values.put("DAY_OF_THE_WEEK", mDayOfTheWeek);
				values.put("ALARM_RING", mAlarmRing);
				values.put("ALARM_TYPE", mAlarmType);
				// Saving marks the alarm as enabled.
				values.put("ALARM_YN", 1);

				if(getIntent().hasExtra("ALARM")) {
					// An update targets the existing row by key; an insert lets the database
					// assign one, which setAlarm reads back.
					values.put("ALARM_KEY", mAlarmKey);
					DBHelper.useAlarm(AlarmViewActivity.this).updateAlarm(values);
				} else {
					DBHelper.useAlarm(AlarmViewActivity.this).insertAlarm(values);
				}
				// Must run after the insert so that selectLatestAlarmKey sees the new row.
				setAlarm();
				
				customToast.show(getString(R.string.saved), 0, "check");
				
				// Reports success to the activity that started this one for a result.
				setResult(RESULT_OK);
				finish();
			}
		});

		mLlRingTones.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =  new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				// Request code 0 matches the check in onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * Defaults for a new alarm: every weekday is selected. The switch calls set each flag,
	 * including Wednesday's, along with the colors.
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
	 * Loads an existing alarm into the views. The stored day string holds digits from 0 (Sunday)
	 * to 6 (Saturday), and each digit present selects its day; for example, "135" selects Monday,
	 * Wednesday and Friday. Days that are absent keep their flag at 0 and stay unselected.
	 */
	private void setExistValues() {
		mAlarmKey = mAlarm.getAlarmKey();
		mAlarmType = mAlarm.getAlarmType();
		
		mSpAlarmType.setSelection(mAlarmType);

		String tempDayOfTheWeek = mAlarm.getDayOfTheWeek();
		if(tempDayOfTheWeek != null && tempDayOfTheWeek.contains("0")) {
			mTvSunday.setTextColor(Color.parseColor("#FFFFFF"));
			mTvSunday.setSelected(true);
			mSun = 1;
		}

		if(tempDayOfTheWeek != null && tempDayOfTheWeek.contains("1")) {
			mTvMonday.setTextColor(Color.parseColor("#FFFFFF"));
			mTvMonday.setSelected(true);
			mMon = 1;
		}

		if(tempDayOfTheWeek != null && tempDayOfTheWeek.contains("2")) {
			mTvTuesday.setTextColor(Color.parseColor("#FFFFFF"));
			mTvTuesday.setSelected(true);
			mTues = 1;
		}

		if(tempDayOfTheWeek != null && tempDayOfTheWeek.contains("3")) {
			mTvWednsday.setTextColor(Color.parseColor("#FFFFFF"));
			mTvWednsday.setSelected(true);
			mWedns = 1;
		}

		if(tempDayOfTheWeek != null && tempDayOfTheWeek.contains("4")) {
			mTvThursday.setTextColor(Color.parseColor("#FFFFFF"));
			mTvThursday.setSelected(true);
			mThurs = 1;
		}

		if(tempDayOfTheWeek != null && tempDayOfTheWeek.contains("5")) {
			mTvFriday.setTextColor(Color.parseColor("#FFFFFF"));
			mTvFriday.setSelected(true);
			mFri = 1;
		}

		if(tempDayOfTheWeek != null && tempDayOfTheWeek.contains("6")) {
			mTvSaturday.setTextColor(Color.parseColor("#FFFFFF"));
			mTvSaturday.setSelected(true);
			mSatur = 1;
		}

		// Expects the "HH:mm" form written by the save handler; for example, "07:30" gives hour 7
		// and minute 30.
		String tempHour = mAlarm.getAlarmTime().substring(0,2);
		String tempMinute = mAlarm.getAlarmTime().substring(3,5);

		int mHour = Integer.parseInt(tempHour);
		int mMinute = Integer.parseInt(tempMinute);

		mTpAlarmTimePicker.setCurrentHour(mHour);
		mTpAlarmTimePicker.setCurrentMinute(mMinute);
		mEtAlarmMemo.setText(mAlarm.getMemo());

		// When the stored ring is empty, the label is left as it is and mAlarmRing stays empty.
		if(mAlarm.getAlarmRing().length() >= 1){
			if(mAlarm.getAlarmRing().equals(MUTE)) {
				mTvRingtone.setText(getString(R.string.mute));
				mAlarmRing = MUTE;
			}else {
				Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(mAlarm.getAlarmRing()));
				mAlarmRing = mAlarm.getAlarmRing();
				// getRingtone may return null for a URI it cannot resolve. The URI is kept
				// regardless; only the label update is skipped.
				if(ringtone != null) mTvRingtone.setText(ringtone.getTitle(this));
			}
		}
	}

	private static AlarmViewActivity mInstance;
	public static AlarmViewActivity getInstance() {
		return mInstance;
	}

	/**
	 * Returns today at the picker's hour and minute with seconds zeroed. If that moment has
	 * already passed, it returns the same time tomorrow. For example, at 08:00 a 07:30 alarm
	 * yields tomorrow 07:30, while a 09:00 alarm yields today 09:00.
	 */
	private long setTriggerTime() {

		final long now = System.currentTimeMillis();

		final Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, mTpAlarmTimePicker.getCurrentHour());
		calendar.set(Calendar.MINUTE, mTpAlarmTimePicker.getCurrentMinute());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		long alarmTime = calendar.getTimeInMillis();

		// time already passed today: start tomorrow
		if( now > alarmTime ) {
			alarmTime += AlarmManager.INTERVAL_DAY;
		}
		return alarmTime;
	}

	/**
	 * In edit mode, cancels the previous PendingIntent for AlarmReceiver with request code
	 * mAlarmKey before creating a new one. For a new alarm, it takes the key of the latest row
	 * instead. The broadcast carries ALARM_KEY and repeats every INTERVAL_DAY from setTriggerTime;
	 * the day string is not used here.
	 */
	private void setAlarm() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		if(getIntent().hasExtra("ALARM")) {
			Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
			// PendingIntent matching ignores extras, so this intent without ALARM_KEY still
			// matches the one scheduled with it.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, mAlarmKey,  intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
		} else {
			mAlarmKey = DBHelper.useAlarm(this).selectLatestAlarmKey();
		}
		Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
		intent.putExtra("ALARM_KEY", mAlarmKey);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), mAlarmKey, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, setTriggerTime(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	/**
	 * Sets Sunday's color, selected state and flag together: white when chosen, gray when not. The
	 * other six switch methods do the same for their own day.
	 */
	private void switchSunday(boolean isChecked){

		if(isChecked) {
			mTvSunday.setTextColor(Color.parseColor("#FFFFFF"));
			mTvSunday.setSelected(true);
			mSun = 1;
		} else {
			mTvSunday.setTextColor(Color.parseColor("#68727B"));
			mTvSunday.setSelected(false);
			mSun = 0;
		}
	}

	private void switchMonday(boolean isChecked){

		if(isChecked) {
			mTvMonday.setTextColor(Color.parseColor("#FFFFFF"));
			mTvMonday.setSelected(true);
			mMon = 1;
		} else {
			mTvMonday.setTextColor(Color.parseColor("#68727B"));
			mTvMonday.setSelected(false);
			mMon = 0;
		}
	}

	private void switchTuesday(boolean isChecked){

		if(isChecked) {
			mTvTuesday.setTextColor(Color.parseColor("#FFFFFF"));
			mTvTuesday.setSelected(true);
			mTues = 1;
		} else {
			mTvTuesday.setTextColor(Color.parseColor("#68727B"));
			mTvTuesday.setSelected(false);
			mTues = 0;
		}
	}

	private void switchWednsday(boolean isChecked){

		if(isChecked) {
			mTvWednsday.setTextColor(Color.parseColor("#FFFFFF"));
			mTvWednsday.setSelected(true);
			mWedns = 1;
		} else {
			mTvWednsday.setTextColor(Color.parseColor("#68727B"));
			mTvWednsday.setSelected(false);
			mWedns = 0;
		}
	}

	private void switchThursday(boolean isChecked){

		if(isChecked) {
			mTvThursday.setTextColor(Color.parseColor("#FFFFFF"));
			mTvThursday.setSelected(true);
			mThurs = 1;
		} else {
			mTvThursday.setTextColor(Color.parseColor("#68727B"));
			mTvThursday.setSelected(false);
			mThurs = 0;
		}
	}

	private void switchFriday(boolean isChecked){

		if(isChecked) {
			mTvFriday.setTextColor(Color.parseColor("#FFFFFF"));
			mTvFriday.setSelected(true);
			mFri = 1;
		} else {
			mTvFriday.setTextColor(Color.parseColor("#68727B"));
			mTvFriday.setSelected(false);
			mFri = 0;
		}
	}
	private void switchSaturday(boolean isChecked){

		if(isChecked) {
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
	 * Builds the day string in order from Sunday to Saturday; for example, Sunday, Tuesday and
	 * Saturday give "026". With no days chosen, it returns an empty string.
	 */
	private String getmDayOfTheWeek() {

		String newDayOfTheWeek = "";

		if(mSun == 1) {
			newDayOfTheWeek = newDayOfTheWeek.concat("0");
		} 
		if(mMon == 1) {
			newDayOfTheWeek = newDayOfTheWeek.concat("1");
		}
		if(mTues == 1) {
			newDayOfTheWeek = newDayOfTheWeek.concat("2");
		}
		if(mWedns == 1) {
			newDayOfTheWeek = newDayOfTheWeek.concat("3");
		}
		if(mThurs == 1) {
			newDayOfTheWeek = newDayOfTheWeek.concat("4");
		}
		if(mFri == 1) {
			newDayOfTheWeek = newDayOfTheWeek.concat("5");
		}
		if(mSatur == 1) {
			newDayOfTheWeek = newDayOfTheWeek.concat("6");
		}
		return newDayOfTheWeek;
	}

	public void setmDayOfTheWeek(Alarm mAlarm) {
	}

	/**
	 * Handles the ringtone picker result. When no URI was picked, it stores MUTE; otherwise it
	 * stores the URI string and shows the ringtone's title. When data is null, nothing changes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 0) {
			if(data != null) {

				if(data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI) == null){
					mTvRingtone.setText(getString(R.string.mute));
					mAlarmRing = MUTE;
				}else {
					Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
					mAlarmRing = uri.toString();
					mTvRingtone.setText(ringtone.getTitle(this));
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Binds BleManager each time this screen returns to the foreground.
		BleManager.get().bind(this);
	}
}
