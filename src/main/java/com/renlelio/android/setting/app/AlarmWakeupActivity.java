/*
 * Shows a full-screen alarm: it displays over the lock screen and turns the screen on, renders the
 * stored time in 12-hour form with AM/PM, shows the memo or a default label, and plays the stored
 * ringtone unless it is empty or MUTE. A background AlarmOffThread counts seconds and finishes the
 * activity after about 60, or stops once onDestroy sets isAlarmEnd. The static mInstance lets
 * other code reach the live screen and set its server message text; onDestroy clears it and stops
 * the ringtone.
 */
package com.renlelio.android.setting.app;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;

public class AlarmWakeupActivity extends BasicActivity {

	private RelativeLayout mRlAndroidTime;
	private ImageView mIvAlarmConfirm;
	private TextView mTvWakeupTime, mTvAlarmServerMessage, mTvWakeupMemo, mTvWakeupAmpm, mTvMoveHealthDiary;
	private LinearLayout mLlExecuteRenleLio;
	private Ringtone mAlarmRingtone;

	/**
	 * Declared volatile so the counting thread sees the value written by onDestroy on the main
	 * thread.
	 */
	private volatile boolean isAlarmEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_wakeup);
		needLoginCheck = false;

		// Published for getInstance; onDestroy clears it only while it still points to this
		// instance, so a newer screen is not unset.
		mInstance = this;

		new AlarmOffThread().start();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		mRlAndroidTime = (RelativeLayout) findViewById(R.id.rlAndroidTime);
		mIvAlarmConfirm = (ImageView) findViewById(R.id.ivAlarmConfirm);
		mTvAlarmServerMessage = (TextView) findViewById(R.id.txtAlarmServerMessage);
		mLlExecuteRenleLio = (LinearLayout) findViewById(R.id.llExecuteRenleLio);
		mTvMoveHealthDiary = (TextView) findViewById(R.id.txtMoveHealthDiary);
		mTvWakeupAmpm = (TextView) findViewById(R.id.txtWakeupAmpm);
		mTvWakeupMemo = (TextView) findViewById(R.id.txtWakeupMemo);
		mTvWakeupTime = (TextView) findViewById(R.id.txtWakeupTime);

		if(getIntent().hasExtra("ALARM")) {
			Alarm alarm = (Alarm) getIntent().getSerializableExtra("ALARM");
			String tempHour = alarm.getAlarmTime().substring(0,2);
			String tempMinute = alarm.getAlarmTime().substring(3,5);

			// Type 1 gets a different background; all other types keep the layout's default.
			if(alarm.getAlarmType() == 1) {
				mRlAndroidTime.setBackgroundResource(R.drawable.bg_alarm_water);
			}

			int mHour = Integer.parseInt(tempHour);
			int mMinute = Integer.parseInt(tempMinute);

			// Converts to 12-hour form. For example, 13:05 becomes hour 1, shown as "01:05" with
			// PM. Hour 0 becomes 12 with AM; other hours below 12 keep their two-digit text.
			if(mHour >= 12) {

				if(mHour > 12) mHour -= 12;
				tempHour = String.valueOf(mHour);
				mTvWakeupAmpm.setText(getString(R.string.pm));
			} else {
				if(mHour == 0) tempHour = "12";
				mTvWakeupAmpm.setText(getString(R.string.am));
			}
			
			// The hour is padded only when the 12-hour conversion shortened it, e.g. "1" becomes
			// "01"; text taken by substring is already two characters long.
			String mHourString = tempHour;
			if(mHourString.length() == 1){
				mHourString = "0"+ mHourString;
			}
			String mMinuteString = tempMinute;
			if(mMinuteString.length() == 1){
				mMinuteString = "0"+ mMinuteString;
			}
			
			mTvWakeupTime.setText(mHourString + ":" + mMinuteString);
			mTvWakeupMemo.setText(alarm.getMemo());

			// A null or empty memo shows the generic alarm string instead.
			if(alarm.getMemo() == null || alarm.getMemo().length() < 1 || alarm.getMemo().equals("")) {
				mTvWakeupMemo.setText(getString(R.string.alarm));
			}

			// An empty, null or MUTE ring plays nothing and leaves mAlarmRingtone null, which
			// onDestroy checks for.
			if(alarm.getAlarmRing() != null && alarm.getAlarmRing().length() >= 1 && !alarm.getAlarmRing().equals(AlarmViewActivity.MUTE)) {
				Uri alarmEc = Uri.parse(alarm.getAlarmRing());
				RingtoneManager ringtoneManager = new RingtoneManager(this);
				mAlarmRingtone = RingtoneManager.getRingtone(this, alarmEc);
				if(mAlarmRingtone != null) mAlarmRingtone.play();
			}
		}

		mIvAlarmConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mLlExecuteRenleLio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String appName = "com.renlelio.android";
				// Opens the app's launcher activity, found by package name.
				Intent intent = getPackageManager().getLaunchIntentForPackage(appName);
				startActivity(intent);

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isAlarmEnd = true;
		// The instance is cleared only when it is this one.
		if(mInstance == this) mInstance = null;

		if(mAlarmRingtone != null && mAlarmRingtone.isPlaying()) {
			mAlarmRingtone.stop();
		}
	}

	private static AlarmWakeupActivity mInstance;
	public static AlarmWakeupActivity getInstance() {
		return mInstance;
	}

	public void updateAlarmMessage(String txt) {
		mTvAlarmServerMessage.setText(txt);
	}

	// closes the screen after about 60 seconds
	public class AlarmOffThread extends Thread {

		@Override
		public void run() {
			// cnt counts one-second sleeps, and at 60 the screen finishes. An exception such as an
			// interruption is printed, and the loop goes on without incrementing the count.
			int cnt = 0;
			while(!isAlarmEnd) {
				try {
					if(isAlarmEnd){
						finish();
						break;
					}else {
						if(cnt == 60) {
							finish();
							break;
						} else {
							sleep(1000);
							cnt++;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
