/*
 * Settings screen that shows one section, chosen by the SETTING_KEY intent extra, out of units,
 * backup and restore, external service, notice, dashboard menu, Bluetooth delay, band step goal,
 * band call reminder, band heart rate and bug report. onCreate binds the views and wires each
 * toggle so that a click flips its selected state and passes the new state to a switch method,
 * which stores it in Preferences, in the DBHelper setting table or in the application's setting
 * info. setDetailMenu then shows the chosen section and loads any stored band values, and
 * setValues restores the general toggles and the unit spinners. The band sections hold their
 * choices in fields until a save button writes them to the band-setting tables, sends them to the
 * band by device type, and closes the screen. Backup writes a CSV file into app storage and
 * restoreData reads that same file back.
 */
package com.renlelio.android.setting.app;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.constant.HeartRateDetectionMode;
import com.opencsv.CSVReader;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.bandjar.CallReminderSetting;
import com.renlelio.android.bandjar.HeartRateSetting;
import com.renlelio.android.bandjar.UserSetting;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.BackupHelper;
import com.renlelio.android.service.BleManager;
import com.renlelio.android.service.IDriveCallback;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.user.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;

public class DetailSettingActivity extends BasicActivity{

	private static final String TAG = "DetailSettingActivity";
	/** The backup file, kept in the app's own storage. */
	private static final String BACKUP_FILE = "backup.csv";

	/**
	 * Section containers. Each branch of setDetailMenu shows the rows for its key and sets many of
	 * the others to GONE; rows a branch doesn't touch keep the visibility the layout gives them.
	 */
	private LinearLayout mLlWeightUnit, mLlHeightUnit, mLlBackup,
			mLlBackupSecond, mLlRestore, mLlRestoreSecond,
			mLlExternalAppConnect, mLlGoogleFit, mLlGoogleFitSecond, mLlDataCollect,
			mLlDataCollectSecond, mLlNotice, mLlNoticeSecond,
			mLlDashboardMenuSet, mLlBlueToothDelay, mLlBlueToothDelaySecond,
			mLlBandGoalSetting, mLlBandGoalSettingOnOff,
			mLlBandGoalSecondSetting, mLlBandReminder, mLlBandHeartSetting,
			mLlSHealth, mLlSHealthSecond;


	/**
	 * Toggle buttons whose selected state is the on/off value itself. Each click handler flips the
	 * state first and then passes the new value to its switch method, so the button and the stored
	 * setting change together.
	 */
	private ImageButton mBtnPushAgree, mBtnDataCollect, mBtnDBWeight, mBtnDBFat,
			mBtnDBWater, mBtnDBMuscle, mBtnDBBone, mBtnDBBMR,
			mBtnDBVisceralFat, mBtnDBBodyAge, mBtnDBSubcataneousFat,
			mBtnDBSkeletalMuscle, mBtnDBProtein, mBtnDBFatFreeWeight,
			mBtnDBBodyShape, mBtnBlueToothDelay, mbtnReminder,
			mbtnHeartRate, mBtnBandGoalSetting;
	/**
	 * Backup toggle. switchBackup and mConnectionCallback both set it back to unselected when
	 * backup could not be turned on, so that the button matches the stored BACKUP value of 0.
	 */
	public ImageButton mBtnBackup;
	private ImageButton mBtnGoogleFit, mBtnSHealth;

	/**
	 * The unit spinners store the chosen item's text, such as "kg". The vibe spinners store only
	 * the item's position into callReminderSetting.
	 */
	private Spinner mSpHeightUnit, mSpWeightUnit, mSpVibeIntensity,
			mSpVibeType, mSpVibeTime, mSpVibeDelay, mSpGoalType;

	private ImageView mIvTitleBarTxt;

	private String mDate;
	/**
	 * These mirror the band toggles, and the save handlers read them when they write rows and
	 * settings. They start false, and setDetailMenu only sets them to true when a stored row is
	 * enabled; it never clears them.
	 */
	private boolean isStartTime, isBandGoalOn, isBandReminderOn, isBandHeartOn, isExceptBandHeartOn,
			isBugReportOn ;
	private TextView mTvTextBurningGoal, mbtnHeartSetting, mTvBandGoal,
			btnBandReminderSave, mBtnBandGoalSettingSave,
			mTvBlueToothDelayComment, mTvVersion;


	/**
	 * Set in onCreate and cleared in onDestroy; getInstance returns it.
	 */
	private static DetailSettingActivity mDetailActivity;

	private UserInfo mUserInfo;
	private String mWeightUnit = "";
	/**
	 * Gathers the four vibe spinner positions, and the switch when saved, until the reminder save
	 * button stores it and sends it to the band service.
	 */
	private CallReminderSetting callReminderSetting;
	/**
	 * Filled by the heart-rate save handler, which sets both stop times to "00:00" and the switch
	 * before it stores and sends the object.
	 */
	private HeartRateSetting heartRateSet;
	/**
	 * Id of the registered band, taken from existBandCheck for the user's email. setDetailMenu
	 * sets it for the band sections, and the goal and heart-rate save handlers set it again. It
	 * stays null on a fresh screen when no band is registered.
	 */
	private String broadcastID;

	private LinearLayout mLlBugReport,mLlbugRportSecond;
	private ImageButton mbtnBugReprot;

	private TextView mBtnBurningGoalSave;
	private Calendar mCalendar;
	private LinearLayout mllUnit;

	/**
	 * Fat-burning heart-rate goal in minutes. The picker sets it to its value times 10, and the
	 * heart section otherwise loads it from HEART_BURNING_TARGET. A value of 0 with the heart
	 * switch on blocks the save.
	 */
	private int targetBurningValue;
	TimePickerDialog mTimePickerDialog;
	/**
	 * Daily step goal sent to the band. A value of 0 means no goal has been chosen, and the goal
	 * save then shows a warning instead of saving. The picker gives 1000 + (value − 1) × 100, and
	 * the goal section otherwise loads it from WEEK_TARGET_VALUE.
	 */
	private int selectWeekValue;
	private int selectWeekNum1;
	private int selectWeekNum2;
	private int selectWeekNum3;
	private int selectWeekNum4;
	/**
	 * Receives WEEK_TARGET_TYPE when the goal section loads. The goal save writes target type 1
	 * whatever this field holds.
	 */
	private int selectWeekTargetNum;
	private String selectWeekTarget;
	private String selectWeekTargetUnit;

	private NumberFormat mNumberFormat = new DecimalFormat("00");

	/**
	 * Result handler for the backup connection. For code 1 it does nothing. For code 2 it sets
	 * MainActivity's mAfterJob to 5 and dismisses the shared progress dialog. For code 3 or 4 it
	 * reverts backup to off in the button, the DB and the setting info, and shows an alert. Any
	 * other code leaves everything as it is.
	 */
	private IDriveCallback mConnectionCallback = new IDriveCallback() {

		@Override
		public void onResult(int errorCode, String errorMsg) {
			log("switchBackup", errorCode + " code" );
			if(errorCode == 1){
				// connected, nothing more to do
			}
			else if(errorCode == 2){
				MainActivity.getInstance().mAfterJob = 5;
				MainActivity.getInstance().mProgress.dismiss();
			}else if ( errorCode == 4 ||  errorCode == 3 ) {
				// Unselect first so the button matches the BACKUP value of 0 stored just below.
				mBtnBackup.setSelected(false);
				alert(getString(R.string.app_name), getString(R.string.msg_drive_conn_fail));

				DBHelper.useSetting(MainActivity.getInstance()).
						updateSetting("BACKUP", 0, getSEApplication().getUserInfo().getEmail());
				getSEApplication().getSettingInfo().setBackup(false);
				MainActivity.getInstance().mProgress.dismiss();
			}
		}
	};

	/**
	 * The order of steps matters here. The static instance is set before the unit adapters read it
	 * through getInstance. The vibe adapters are attached before setDetailMenu restores their
	 * positions. setValues runs last, after the unit spinners have adapters, so its setSelection
	 * calls have items to select.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_setting);

		// Must come before the unit spinner adapters below, which use getInstance() as their
		// context; otherwise it would still be null on first creation.
		mDetailActivity = this;

		mLlWeightUnit = (LinearLayout) findViewById(R.id.llWeightUnit);
		mLlHeightUnit = (LinearLayout) findViewById(R.id.llHeightUnit);
		mLlBackup = (LinearLayout) findViewById(R.id.llBackup);
		mLlBackupSecond = (LinearLayout) findViewById(R.id.llBackupSecond);
		mLlRestore = (LinearLayout) findViewById(R.id.llRestore);
		mLlRestoreSecond = (LinearLayout) findViewById(R.id.llRestoreSecond);
		mLlExternalAppConnect = (LinearLayout) findViewById(R.id.llExternalAppConnect);
		mLlGoogleFit = (LinearLayout) findViewById(R.id.llGoogleFit);
		mLlGoogleFitSecond = (LinearLayout) findViewById(R.id.llGoogleFitSecond);
		mLlDataCollect = (LinearLayout) findViewById(R.id.llDataCollect);
		mLlDataCollectSecond = (LinearLayout) findViewById(R.id.llDataCollectSecond);
		mLlNotice = (LinearLayout) findViewById(R.id.llNotice);
		mLlNoticeSecond = (LinearLayout) findViewById(R.id.llNoticeSecond);

		mLlDashboardMenuSet = (LinearLayout) findViewById(R.id.llDashboardMenuSet);
		mLlBlueToothDelay = (LinearLayout) findViewById(R.id.llBlueToothDelay);
		mLlBlueToothDelaySecond = (LinearLayout) findViewById(R.id.llBlueToothDelaySecond);

		mLlBandGoalSettingOnOff = (LinearLayout) findViewById(R.id.llBandGoalDetailSettingOnOff);
		mLlBandGoalSetting = (LinearLayout) findViewById(R.id.llBandGoalDetailSetting);
		mLlBandGoalSecondSetting = (LinearLayout) findViewById(R.id.llBandGoalSecondDetailSetting);
		mLlBandReminder = (LinearLayout) findViewById(R.id.llReminder);
		mLlBandHeartSetting = (LinearLayout) findViewById(R.id.llBandHeartare);
		btnBandReminderSave = (TextView) findViewById(R.id.btnBandReminderSave);

		mBtnGoogleFit = (ImageButton) findViewById(R.id.btnGoogleFit);

		mSpHeightUnit = (Spinner) findViewById(R.id.spinHeightUnit);
		mSpWeightUnit = (Spinner) findViewById(R.id.spinWeightUnit);

		mBtnBackup = (ImageButton) findViewById(R.id.btnBackup);

		mIvTitleBarTxt = (ImageView) findViewById(R.id.titlebarTxt);

		mBtnPushAgree = (ImageButton) findViewById(R.id.btnPushAgree);
		mBtnDataCollect = (ImageButton) findViewById(R.id.btnDataCollect);

		mBtnDBWeight = (ImageButton) findViewById(R.id.btnDBWeight);
		mBtnDBWater = (ImageButton) findViewById(R.id.btnDBWater);
		mBtnDBFat = (ImageButton) findViewById(R.id.btnDBFat);
		mBtnDBMuscle = (ImageButton) findViewById(R.id.btnDBMuscle);
		mBtnDBBone = (ImageButton) findViewById(R.id.btnDBBone);
		mBtnDBBMR = (ImageButton) findViewById(R.id.btnDBBMR);
		mbtnReminder = (ImageButton) findViewById(R.id.btnReminder);
		mBtnDBVisceralFat = (ImageButton) findViewById(R.id.btnDBVisceralFat);
		mBtnDBBodyAge = (ImageButton) findViewById(R.id.btnDBBodyAge);
		mBtnDBSubcataneousFat = (ImageButton) findViewById(R.id.btnDBSubcataneousFat);
		mBtnDBSkeletalMuscle = (ImageButton) findViewById(R.id.btnDBSkeletalMuscle);
		mBtnDBProtein = (ImageButton) findViewById(R.id.btnDBProtein);
		mBtnDBFatFreeWeight = (ImageButton) findViewById(R.id.btnDBFatFreeWeight);
		mBtnDBBodyShape = (ImageButton) findViewById(R.id.btnDBBodyShape);

		mBtnBlueToothDelay = (ImageButton) findViewById(R.id.btnBlueToothDelay);
		mTvBlueToothDelayComment = (TextView) findViewById(R.id.txtBlueToothDelayComment);

		mbtnHeartSetting = (TextView) findViewById(R.id.btnBandHeartSave);

		mSpGoalType = (Spinner) findViewById(R.id.spinBandGoalType);

		mTvBandGoal = (TextView) findViewById(R.id.textBandGoal);

		mBtnBandGoalSetting = (ImageButton) findViewById(R.id.btnBandGoalSetting);
		mBtnBandGoalSettingSave = (TextView) findViewById(R.id.btnBandGoalSettingSave);

		mbtnHeartRate = (ImageButton) findViewById(R.id.btnHearteRate);

		mSpVibeIntensity = (Spinner) findViewById(R.id.spinViewIntensity);
		mSpVibeType = (Spinner) findViewById(R.id.spinVibeType);
		mSpVibeTime = (Spinner) findViewById(R.id.spinVibeTime);
		mSpVibeDelay = (Spinner) findViewById(R.id.spinVibeDelay);

		mTvTextBurningGoal = (TextView) findViewById(R.id.textBurningHeartGoal);
		mBtnBurningGoalSave = (TextView) findViewById(R.id.btnBurningHeartGoalSave);

		mLlBugReport = (LinearLayout) findViewById(R.id.llBugReport);
		mbtnBugReprot = (ImageButton) findViewById(R.id.btnBugReport);
		mLlbugRportSecond = (LinearLayout)findViewById(R.id.llbugRportSecond);
		mCalendar = Calendar.getInstance();

		// Starting values for the week-selection fields. setDetailMenu may later replace
		// selectWeekTargetNum with the stored target type.
		selectWeekTargetNum = 0;
		selectWeekNum1 = 1;
		selectWeekNum2 = 0;
		selectWeekNum3 = 0;
		selectWeekNum4 = 0;

		// New holders each time the screen opens. The spinners and the save handlers fill them, so
		// nothing carries over from an earlier screen.
		callReminderSetting = new CallReminderSetting();
		heartRateSet = new HeartRateSetting();

		// Only the position is stored. setDetailMenu later passes the stored VIBE_INTENSITY back
		// to setSelection, so reordering spin_vibe_intense changes which item a stored value
		// selects.
		ArrayAdapter<CharSequence> vibeIntensityAdapter = ArrayAdapter.createFromResource(this, R.array.spin_vibe_intense, R.layout.spinner_item);
		vibeIntensityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSpVibeIntensity.setAdapter(vibeIntensityAdapter);
		mSpVibeIntensity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				callReminderSetting.setVibration(i);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// Same rule as the intensity spinner: the position goes to setVibrationType and is
		// restored from VIBE_TYPE.
		ArrayAdapter<CharSequence> vibeTypeAdapter = ArrayAdapter.createFromResource(this, R.array.spin_vibe_type, R.layout.spinner_item);
		vibeTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSpVibeType.setAdapter(vibeTypeAdapter);
		mSpVibeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				callReminderSetting.setVibrationType(i);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// Position goes to setVibrationTime and is restored from VIBE_TIME.
		ArrayAdapter<CharSequence> vibeTimeAdapter = ArrayAdapter.createFromResource(this, R.array.spin_vibe_time, R.layout.spinner_item);
		vibeTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSpVibeTime.setAdapter(vibeTimeAdapter);
		mSpVibeTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				callReminderSetting.setVibrationTime(i);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// Position goes to setVibrationDelay and is restored from VIBE_DELAY.
		ArrayAdapter<CharSequence> vibeDelayAdapter = ArrayAdapter.createFromResource(this, R.array.spin_vibe_delay, R.layout.spinner_item);
		vibeDelayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSpVibeDelay.setAdapter(vibeDelayAdapter);
		mSpVibeDelay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				callReminderSetting.setVibrationDelay(i);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// Tapping the goal text opens a picker dialog built from the current selectWeekValue. OK
		// converts the picker value into steps and shows it; Cancel leaves the goal unchanged.
		mTvBandGoal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				final RelativeLayout layout = CommonUtils.getViewForGoalStep(DetailSettingActivity.this, selectWeekValue);
				((TextView) layout.findViewById(R.id.txtOneDigitUnit)).setText(getString(R.string.step));

				AlertDialog.Builder b = new AlertDialog.Builder(DetailSettingActivity.this);
				b.setTitle(getString(R.string.step));
				b.setView(layout).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int targetIntLevelNumberPicker = ((NumberPicker) layout.findViewById(R.id.digit_num)).getValue();
						// Picker value 1 gives 1000 steps and value 5 gives 1000 + 4 × 100 = 1400,
						// so each step of the picker adds 100 steps.
						selectWeekValue = 1000 + (targetIntLevelNumberPicker-1) * 100;
						mTvBandGoal.setText(selectWeekValue+" step");
					}
				})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.create().show();
			}
		});

		// Tapping the burning-goal text opens a minute picker built from the current
		// targetBurningValue. OK stores the new value and Cancel keeps the old one.
		mTvTextBurningGoal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				final RelativeLayout layout = CommonUtils.getViewForHeartBurningTarget(
						DetailSettingActivity.this, targetBurningValue);

				((TextView) layout.findViewById(R.id.txtOneDigitUnit)).setText(getString(R.string.minute));

				AlertDialog.Builder b = new AlertDialog.Builder(DetailSettingActivity.this);
				b.setTitle("체지방연소 심박수 목표");
				b.setView(layout)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								int targetIntLevelNumberPicker = ((NumberPicker)layout.findViewById(R.id.digit_num)).getValue();

								// The picker counts in tens of minutes, so picker value 3 becomes
								// 30 minutes.
								targetBurningValue = targetIntLevelNumberPicker * 10;
								mTvTextBurningGoal.setText(targetBurningValue + " " + getString(R.string.minute));
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						})
						.create().show();
			}
		});

		// The goal toggle only updates isBandGoalOn. Nothing is stored or sent until the goal save
		// button is tapped.
		mBtnBandGoalSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.setSelected(!view.isSelected());
				switchBandGoal(view.isSelected());
			}
		});

		String tempStr = getString(R.string.bluetooth_wating_time_setting_description);

		// The second part of the description is wrapped in a red font tag, so only that part shows
		// in red.
		mTvBlueToothDelayComment.setText(Html.fromHtml(tempStr+"<font color='#FF0000'>"+getString(R.string.bluetooth_wating_time_setting_description2)+"</font>"));
		// Requires intent extras holding a non-null SETTING_KEY; without them getExtras() or
		// key.equals throws. A key that matches no branch leaves every section as the layout
		// defines it.
		setDetailMenu(getIntent().getExtras().getString("SETTING_KEY"));

		//백업 복원
		findViewById(R.id.llRestore).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				restoreData();
			}
		});

		// The Google Fit toggle connects or disconnects at once, through the object that
		// MainActivity.getGoogleFit returns.
		mBtnGoogleFit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchGoogleFit(v.isSelected());

			}


		});

		// Turning backup on writes the file straight away, and a failed write flips the button
		// back.
		mBtnBackup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchBackup(v.isSelected());

			}
		});

		// The push toggle writes the preference, the setting info and the PUSH DB value together.
		mBtnPushAgree.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchPush(v.isSelected());
			}
		});

		mBtnDataCollect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchDataCollect(v.isSelected());
			}
		});

		// Each dashboard toggle from here to the body-shape one writes its own DASHBOARD_*
		// preference at once. setDashboardMenu reads those preferences back.
		mBtnDBWeight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchDBWeight(v.isSelected());
			}
		});
		mBtnDBFat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchDBFat(v.isSelected());
			}
		});
		mBtnDBWater.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchDBWater(v.isSelected());
			}
		});
		mBtnDBMuscle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchDBMuscle(v.isSelected());
			}
		});
		mBtnDBBone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchDBBone(v.isSelected());
			}
		});
		mBtnDBBMR.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchDBBMR(v.isSelected());
			}
		});
		mBtnDBVisceralFat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchDBVisceralFat(v.isSelected());
			}
		});
		mBtnDBBodyAge.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchDBBodyAge(v.isSelected());
			}
		});
		mBtnDBSubcataneousFat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchDBSubcataneousFat(v.isSelected());
			}
		});
		mBtnDBSkeletalMuscle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchDBSkeletalMuscle(v.isSelected());
			}
		});
		mBtnDBProtein.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchProtein(v.isSelected());
			}
		});
		mBtnDBFatFreeWeight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchFatFreeWeight(v.isSelected());
			}
		});
		mBtnDBBodyShape.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchBodyShape(v.isSelected());
			}
		});

		// Stores BLUETOOTH_DELAY, which setBlueToothDelay reads when the section opens.
		mBtnBlueToothDelay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchBlueToothDelay(v.isSelected());
			}
		});

		// Like the goal toggle, this only sets isBandReminderOn until the reminder save button is
		// tapped.
		mbtnReminder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchBandReminder(v.isSelected());
			}
		});

		// Only sets isBandHeartOn. The heart save button stores it and sends it to the band.
		mbtnHeartRate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchBandHeart(v.isSelected());
			}
		});


		// Turns log-file writing in LsBleManager on or off and remembers the choice with its start
		// time.
		mbtnBugReprot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
				switchBugReport(v.isSelected());
			}
		});

		ArrayAdapter<CharSequence> weightAdapter = ArrayAdapter.createFromResource(DetailSettingActivity.getInstance(), R.array.spin_weight_unit, R.layout.spinner_item);
		mSpWeightUnit.setAdapter(weightAdapter);
		weightAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Each selection writes WEIGHT_UNIT to the DB and to the setting info. This includes the
		// selection setValues restores when the screen opens.
		mSpWeightUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				String selected = (String) adapterView.getItemAtPosition(i);

				DBHelper.useSetting(DetailSettingActivity.getInstance()).
						updateSetting("WEIGHT_UNIT", selected, getSEApplication().getUserInfo().getEmail());
				getSEApplication().getSettingInfo().setWeightUnit(selected);

				// Only a real change refreshes the profile. With "kg" stored, picking "lb" calls
				// updateProfile; picking "lb" again does not, because mWeightUnit already holds
				// "lb".
				if (!mWeightUnit.equals(selected)) {
					MainActivity.getInstance().updateProfile();
				}

				mWeightUnit = selected;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		ArrayAdapter<CharSequence> heightAdapter = ArrayAdapter.createFromResource(DetailSettingActivity.getInstance(), R.array.spin_height_unit, R.layout.spinner_item);
		mSpHeightUnit.setAdapter(heightAdapter);
		heightAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Each selection, including the one setValues restores, writes HEIGHT_UNIT to the DB and
		// to the setting info. There is no change check as there is for weight.
		mSpHeightUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				String selected = (String) adapterView.getItemAtPosition(i);

				DBHelper.useSetting(DetailSettingActivity.getInstance()).
						updateSetting("HEIGHT_UNIT", selected, getSEApplication().getUserInfo().getEmail());
				getSEApplication().getSettingInfo().setHeightUnit(selected);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// Saves the step goal. It needs a registered band and a nonzero goal. It writes the
		// band-target row, sends the goal to the band by device type, shows a saved toast and
		// closes the screen.
		mBtnBandGoalSettingSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// This expects a registered band. Without one, a warning is shown and nothing is
				// saved.
				DeviceInfo info = DBHelper.useDevice(DetailSettingActivity.this).existBandCheck(getSEApplication().getUserInfo().getEmail());
				if (info == null) {
					customToast.show(getString(R.string.msg_paring_band), Toast.LENGTH_SHORT, "warning");
					return;
				}
				broadcastID = info.getBroadcastId();

				// A goal of 0 means the user has neither picked one nor loaded one, so the handler
				// warns and keeps the screen open.
				if (selectWeekValue != 0) {
					// The arguments are the band id, the enable flag (1 or 0), target type 1 and
					// the step value. The row is written before the band is told, so it is stored
					// even if sending fails.
					DBHelper.useBandSetting(DetailSettingActivity.this).insertBandTargetSetting(broadcastID, isBandGoalOn ? 1 : 0, 1, selectWeekValue);
					// For device type "20" the goal goes out as a UserSetting through
					// MainActivity's band service, together with height and latest weight.
					if (info.getDeviceType().equals("20")) {
						UserSetting mSet = new UserSetting();
						mSet.setHeight(getSEApplication().getUserInfo().getHeight());
						// Used when no weight record exists for the user.
						float mWeight = 65f;

						// When the app has no email, it falls back to the stored EMAIL preference
						// and makes sure it ends in "#": "name" becomes "name#" and "name#" is
						// left as it is.
						String email = getSEApplication().getUserInfo().getEmail();
						if (email == null) {
							email = Preferences.getString(DetailSettingActivity.this, "EMAIL");
							if (!email.contains("#")) {
								email = email + "#";
							}
						}
						// Reads the latest WEIGHT record. When there are zero rows, the default of
						// 65 stays.
						Cursor weight = DBHelper.useData(DetailSettingActivity.this).selectLastData("WEIGHT", email);
						if (weight.getCount() > 0) {
							weight.moveToFirst();
							mWeight = weight.getFloat(weight.getColumnIndex("WEIGHT"));
						}

						mSet.setHeight(getSEApplication().getUserInfo().getHeight());
						mSet.setTargetType(1);
						mSet.setWeekTarget(selectWeekValue);
						mSet.setWeight(mWeight);

						mSet.setUserSettingSwitch(isBandGoalOn);

						// When the band service is null, the goal is only stored in the DB and
						// nothing is sent.
						if (MainActivity.getInstance().getBandService() != null)
							MainActivity.getInstance().getBandService().setUserInfomation(mSet);

						// The cursor is closed only in this branch, which is the only one that
						// opens it.
						weight.close();
					} else if (info.getDeviceType().equals("30")) {
						// For device type "30" the goal goes through LsBleManager. The call
						// returns before the result, and its callbacks only log, so the saved
						// toast and finish below do not wait for it.
						LsBleManager.getInstance().updatePedometerStepGoal(broadcastID, true,selectWeekValue, new OnSettingListener() {

							@Override
							public void onFailure(int arg0) {
								Logger.test("DetailSettingActivity", "ziva setting step goal setting fail = " + arg0);
								super.onFailure(arg0);
							}

							@Override
							public void onSuccess(String arg0) {
								Logger.test("DetailSettingActivity", "ziva setting step goal setting success = " + arg0);
								super.onSuccess(arg0);
							}

						});
					}

					customToast.show(getString(R.string.saved), Toast.LENGTH_SHORT, "check");

					// Closes the screen right after saving, on both device branches.
					DetailSettingActivity.this.finish();
				} else {
					customToast.show(getString(R.string.msg_input_band_goal), Toast.LENGTH_SHORT, "warning");
				}
			}
		});


		// Saves the call reminder under the current broadcastID, which setDetailMenu fills in when
		// it loads the reminder section with a band present. The handler then sends the settings
		// to the band service if there is one, and closes the screen.
		btnBandReminderSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//Band reminder setting save 부분
				DBHelper.useBandSetting(DetailSettingActivity.this).insertBandReminderSetting(broadcastID, callReminderSetting, isBandReminderOn ? 1 : 0);

				//set band reminder state
				callReminderSetting.setReminderSwitch(isBandReminderOn);
				Logger.test("detailSetting callReminderSetting vibration = " + callReminderSetting.getVibration() + " time = " + callReminderSetting.getVibrationTime() + " type = " + callReminderSetting.getVibrationType());

				if (MainActivity.getInstance().getBandService() != null)
					MainActivity.getInstance().getBandService().setCallReminder(callReminderSetting);

				Logger.test("band vibe", "" + callReminderSetting.getVibrationType());
				customToast.show(getString(R.string.saved), Toast.LENGTH_SHORT, "check");
				DetailSettingActivity.this.finish();
			}
		});

		// Saves the heart-rate setting. It checks the goal, needs a registered band, writes the
		// heart row, sends the on/off state by device type, and closes the screen.
		mbtnHeartSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//Band heart rate setting 저장 부분
				if( isBandHeartOn && (!isBandHeartOn || targetBurningValue == 0) ) {
					// Reached only when the switch is on and targetBurningValue is 0. For example,
					// on with 0 warns, off with 0 saves, and on with 30 saves.
					customToast.show(getString(R.string.msg_input_heart_goal), Toast.LENGTH_SHORT, "warning");
				} else {
					// Both stop times are fixed at "00:00" before the object is stored and sent.
					heartRateSet.setStartHRStopTime("00:00");
					heartRateSet.setEndHRStopTime("00:00");
					heartRateSet.setHeartRateSwitch(isBandHeartOn);

					DeviceInfo info = DBHelper.useDevice(DetailSettingActivity.this).existBandCheck(getSEApplication().getUserInfo().getEmail());
					if (info == null) {
						customToast.show(getString(R.string.msg_paring_band), Toast.LENGTH_SHORT, "warning");
						return;
					}
					broadcastID = info.getBroadcastId();

					Logger.test("DetailSettingActivity", "heartrate setting targetValue = " + targetBurningValue);
					// The arguments are the band id, the settings object, the enable flag, a fixed
					// 0 and the burning goal in minutes.
					DBHelper.useBandSetting(DetailSettingActivity.this).insertBandHeartSetting(broadcastID, heartRateSet, isBandHeartOn ? 1 : 0, 0, targetBurningValue);

					// Device type "20" goes through MainActivity's band service, which is skipped
					// when null. Device type "30" only switches the band's heart detection between
					// OPEN and CLOSE; the burning goal stays in the DB.
					if (info.getDeviceType().equals("20")) {
						if (MainActivity.getInstance().getBandService() != null)
							MainActivity.getInstance().getBandService().setHeartRateMeasuring(heartRateSet);
					} else if (info.getDeviceType().equals("30")) {
						LsBleManager.getInstance().updatePedometerHeartDetectionMode(broadcastID, isBandHeartOn ? HeartRateDetectionMode.OPEN : HeartRateDetectionMode.CLOSE, new OnSettingListener() {

							@Override
							public void onFailure(int arg0) {
								Logger.test("DetailSettingActivity", "기기 심박 측정 모드 설정 실패 = " + arg0);
								super.onFailure(arg0);
							}

							@Override
							public void onSuccess(String arg0) {
								Logger.test("DetailSettingActivity", "기기 심박 측정 모드 설정 성공 = " + arg0);
								super.onSuccess(arg0);
							}

						});
					}

					// The toast and finish follow at once, without waiting for the LsBleManager
					// callbacks.
					customToast.show(getString(R.string.saved), Toast.LENGTH_SHORT, "check");
					DetailSettingActivity.this.finish();
				}

			}
		});

		// The back button behaves like the system back key.
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Restores the general toggles and the unit spinners from the setting info. It runs after
		// all adapters are attached.
		setValues();

	}


	/**
	 * Passes results straight to the base class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the most recently created instance, or null before the first onCreate and after its
	 * onDestroy. Unit spinner
	 * setup and the spinner callbacks read the context through it.
	 */
	public static DetailSettingActivity getInstance() {
		return mDetailActivity;
	}

	/**
	 * On success the BACKUP value and the setting info become 1. On a write failure they become 0.
	 * When turned off, the file already written stays in place, so restore can still read it.
	 */
	private void switchBackup(boolean isChecked) {

		// Turning backup on writes the backup file, which restoreData reads, behind the shared
		// progress dialog and shows a toast. Either way the setting is stored right away.
		if (isChecked) {

			MainActivity.getInstance().mProgress.show();
			customToast.show(getString(R.string.msg_auto_backup), Toast.LENGTH_SHORT, "warning");
			// The file sits in the app's files directory under BACKUP_FILE, the same path
			// restoreData reads. try-with-resources closes the stream even when writing throws.
			try (OutputStream out = new FileOutputStream(new File(getFilesDir(), BACKUP_FILE))) {
				new BackupHelper(this).writeCsv_v11(out);
			} catch (IOException e) {
				e.printStackTrace();
				// Removes a partly written file. Setting isChecked to false makes the DB and
				// setting info below store backup as off.
				new File(getFilesDir(), BACKUP_FILE).delete();
				isChecked = false;
				mBtnBackup.setSelected(false);
				alert(getString(R.string.failure), getString(R.string.msg_drive_conn_fail));
			}
			// Dismissed on both success and failure, because it sits outside the try.
			MainActivity.getInstance().mProgress.dismiss();
		}
		DBHelper.useSetting(DetailSettingActivity.this).updateSetting("BACKUP", isChecked?1:0, getSEApplication().getUserInfo().getEmail());
		getSEApplication().getSettingInfo().setBackup(isChecked);
		// The analytics label records the final state, so a failed write is logged as "Off".
		hitEvent("Connect External App", "GoogleDrive : " + (isChecked ? "On" : "Off"));
	}

	/**
	 * These three band switches only set fields; their save buttons persist them.
	 */
	private void switchBandGoal(boolean isChecked) {
		isBandGoalOn = isChecked;
	}
	private void switchBandReminder(boolean isChecked) {
		isBandReminderOn = isChecked;
	}
	private void switchBandHeart(boolean isChecked) {
		isBandHeartOn = isChecked;
	}

	/**
	 * Stores the flag in SETTING_REPORT. When turned on it also stores the current time in
	 * SETTING_REPORT_TIME, which the BUG_REPORT section checks later.
	 */
	private void switchBugReport(boolean isChecked) {
		isBugReportOn = isChecked;
		Preferences.setValue(this, "SETTING_REPORT", isBugReportOn);
		LsBleManager ls = LsBleManager.getInstance();
		if(isBugReportOn){
			Preferences.setValue(this, "SETTING_REPORT_TIME", CommonUtils.convertDateTimeStr(System.currentTimeMillis()));
//		程序中启用文件写入调试
			ls.setBlelogFilePath("Calrovia/report", "testuser", "TEST2");
			ls.enableWriteDebugMessageToFiles(true, "calrovia bluetooth");
/*
		程序中停止log写入 disable
*/
		} else {
			ls.enableWriteDebugMessageToFiles(false, "calrovia bluetooth");
		}
	}

	/**
	 * Turning on builds and connects the fitness client and stores GOOGLE_FIT as 1. The result of
	 * buildFitnessClient is only logged, and the setting and connect call follow whatever it
	 * returns. Turning off disconnects when connected and stores 0.
	 */
	private void switchGoogleFit(boolean isChecked) {
		if (isChecked) {
			boolean isSuccess;
			isSuccess = MainActivity.getInstance().getGoogleFit()
					.buildFitnessClient();
			Log.d("switchGoogleFit ======", "구글 핏 연동 요청 ===== " + isChecked);
			Log.d("isSuccess ======", "isSuccess ===== " + isSuccess);
			getSEApplication().getSettingInfo().setGoogleFit(isChecked);

			MainActivity.getInstance().getGoogleFit().connect();

			DBHelper.useSetting(MainActivity.getInstance())
					.updateSetting("GOOGLE_FIT",
							isChecked ? 1 : 0,
							getSEApplication().getUserInfo().getEmail());
		} else {
			// Disconnects only an already connected client; the stored value is set to off either
			// way.
			if (MainActivity.getInstance().getGoogleFit().getmClient().isConnected()) {
				MainActivity.getInstance().getGoogleFit().getmClient().disconnect();

			}
			// update db
			DBHelper.useSetting(MainActivity.getInstance())
					.updateSetting("GOOGLE_FIT",
							isChecked ? 1 : 0,
							getSEApplication().getUserInfo().getEmail());
			getSEApplication().getSettingInfo().setGoogleFit(isChecked);
		}
		hitEvent("Connect External App", "GoogleFit : " + (isChecked ? "On" : "Off"));

	}

	/**
	 * The dashboard switches from here to switchDBVisceralFat write true or false to their key by
	 * branch. The later ones pass isChecked directly, with the same result.
	 */
	private void switchDBWeight(boolean isChecked) {
		if (isChecked) {

			Preferences.setValue(DetailSettingActivity.this, "DASHBOARD_WEIGHT", true);

		} else {
			Preferences.setValue(DetailSettingActivity.this, "DASHBOARD_WEIGHT", false);

		}
	}

	private void switchDBFat(boolean isChecked) {
		if (isChecked) {

			Preferences.setValue(DetailSettingActivity.this, "DASHBOARD_FAT", true);

		} else {
			Preferences.setValue(DetailSettingActivity.this, "DASHBOARD_FAT", false);

		}
	}

	private void switchDBWater(boolean isChecked) {
		if (isChecked) {

			Preferences.setValue(DetailSettingActivity.this, "DASHBOARD_WATER", true);

		} else {
			Preferences.setValue(DetailSettingActivity.this, "DASHBOARD_WATER", false);

		}
	}

	private void switchDBMuscle(boolean isChecked) {
		if (isChecked) {

			Preferences.setValue(DetailSettingActivity.this, "DASHBOARD_MUSCLE", true);

		} else {
			Preferences.setValue(DetailSettingActivity.this, "DASHBOARD_MUSCLE", false);

		}
	}

	private void switchDBBone(boolean isChecked) {
		if (isChecked) {

			Preferences.setValue(DetailSettingActivity.this, "DASHBOARD_BONE", true);

		} else {
			Preferences.setValue(DetailSettingActivity.this, "DASHBOARD_BONE", false);

		}
	}

	private void switchDBBMR(boolean isChecked) {
		if (isChecked) {

			Preferences.setValue(DetailSettingActivity.this, "DASHBOARD_BMR", true);

		} else {
			Preferences.setValue(DetailSettingActivity.this, "DASHBOARD_BMR", false);

		}
	}

	private void switchDBVisceralFat(boolean isChecked) {
		if (isChecked) {

			Preferences.setValue(DetailSettingActivity.this, "DASHBOARD_VISCERALFAT", true);

		} else {
			Preferences.setValue(DetailSettingActivity.this, "DASHBOARD_VISCERALFAT", false);

		}
	}

	/**
	 * Writes the same value as the branching form above, in one call.
	 */
	private void switchDBBodyAge(boolean isChecked) {

			Preferences.setValue(DetailSettingActivity.this, "DASHBOARD_BODY_AGE", isChecked);

	}

	private void switchDBSubcataneousFat(boolean isChecked) {

		Preferences.setValue(DetailSettingActivity.this, "DASHBOARD_SUBCUTANEOUS_FAT", isChecked);

	}

	private void switchDBSkeletalMuscle(boolean isChecked) {

		Preferences.setValue(DetailSettingActivity.this, "DASHBOARD_SKELETAL_MUSCLE", isChecked);

	}

	private void switchProtein(boolean isChecked) {

		Preferences.setValue(DetailSettingActivity.this, "DASHBOARD_PROTEIN", isChecked);

	}

	private void switchFatFreeWeight(boolean isChecked) {

		Preferences.setValue(DetailSettingActivity.this, "DASHBOARD_FAT_FREE_WEIGHT", isChecked);

	}

	private void switchBodyShape(boolean isChecked) {

		Preferences.setValue(DetailSettingActivity.this, "DASHBOARD_BODY_SHAPE", isChecked);

	}

	/**
	 * setBlueToothDelay reads this value when the section opens.
	 */
	private void switchBlueToothDelay(boolean isChecked) {
		if (isChecked) {

			Preferences.setValue(DetailSettingActivity.this, "BLUETOOTH_DELAY", true);

		} else {
			Preferences.setValue(DetailSettingActivity.this, "BLUETOOTH_DELAY", false);

		}
	}


	private void switchDataCollect(boolean isChecked) {
	}


	/**
	 * Both branches write the preference, the setting info and the DB PUSH value (1 or 0); they
	 * differ only in order.
	 */
	private void switchPush(boolean isChecked) {
		if (isChecked) {
			Preferences.setValue(DetailSettingActivity.this, "SETTING_PUSH", true);
			getSEApplication().getSettingInfo().setPush(isChecked);
			DBHelper.useSetting(DetailSettingActivity.this).updateSetting("PUSH", isChecked?1:0, getSEApplication().getUserInfo().getEmail());
		} else {
			getSEApplication().getSettingInfo().setPush(isChecked);
			Preferences.setValue(DetailSettingActivity.this, "SETTING_PUSH", false);
			DBHelper.useSetting(DetailSettingActivity.this).updateSetting("PUSH", isChecked?1:0, getSEApplication().getUserInfo().getEmail());
		}
	}

	/**
	 * Pads each part to two digits only when it is a single character: "7","5" gives "07:05" and
	 * "12","30" gives "12:30". Longer parts are kept as they are.
	 */
	private String startTimeCheck(String hour, String minute) {
		String startTime;

		if (hour.length() == 1) {
			startTime = "0" + hour;
		} else {
			startTime = hour;
		}

		if (minute.length() == 1) {
			startTime += ":" + "0" + minute;
		} else {
			startTime += ":" + minute;
		}

		return startTime;
	}

	/**
	 * Same formatting as startTimeCheck: "9","0" gives "09:00".
	 */
	private String endTimeCheck(String hour, String minute) {
		String endTime;

		if (hour.length() == 1) {
			endTime = "0" + hour;
		} else {
			endTime = hour;
		}

		if (minute.length() == 1) {
			endTime += ":" + "0" + minute;
		} else {
			endTime += ":" + minute;
		}

		return endTime;
	}

	/**
	 * Copies the stored settings into the general toggles and unit spinners. The spinner
	 * setSelection calls can fire the listeners set in onCreate, which store the restored value
	 * again.
	 */
	public void setValues() {
		mBtnBackup.setSelected(getSEApplication().getSettingInfo()
				.isBackup());
		mBtnGoogleFit.setSelected(getSEApplication().getSettingInfo()
				.isGoogleFit());

		mBtnPushAgree.setSelected(getSEApplication().getSettingInfo().isPush());
		mBtnDataCollect.setSelected(getSEApplication().getSettingInfo().isDataCollect());

		// "m" selects item 0 and any other value selects item 1.
		if (getSEApplication().getSettingInfo().getHeightUnit()
				.equals("m")) {
			mSpHeightUnit.setSelection(0);
		} else {
			mSpHeightUnit.setSelection(1);
		}

		// Set before the weight selection below, so the listener's change check sees the stored
		// unit as unchanged and does not call updateProfile while the screen opens.
		mWeightUnit = getSEApplication().getSettingInfo()
				.getWeightUnit();
		// "kg" maps to item 0, "lb" to item 1 and any other value to item 2, so spin_weight_unit
		// must have at least three items.
		if (getSEApplication().getSettingInfo().getWeightUnit()
				.equals("kg")) {
			mSpWeightUnit.setSelection(0);
		} else if (getSEApplication().getSettingInfo()
				.getWeightUnit().equals("lb")) {
			mSpWeightUnit.setSelection(1);
		} else {
			mSpWeightUnit.setSelection(2);
		}

	}

	/**
	 * Shows the section for the key and hides the others. For the band sections it also loads the
	 * stored values for the registered band into the fields and controls. The title image changes
	 * in every branch except DASHBOARD_MENU.
	 */
	public void setDetailMenu(String key) {
		if (key.equals("UNIT")) {

			// UNIT shows the weight and height rows.
			mIvTitleBarTxt.setImageResource(R.drawable.titlebartxt_unit_kor);

			mLlWeightUnit.setVisibility(View.VISIBLE);
			mLlHeightUnit.setVisibility(View.VISIBLE);

			mLlBackup.setVisibility(View.GONE);
			mLlBackupSecond.setVisibility(View.GONE);

			mLlRestore.setVisibility(View.GONE);
			mLlRestoreSecond.setVisibility(View.GONE);

			mLlGoogleFit.setVisibility(View.GONE);
			mLlGoogleFitSecond.setVisibility(View.GONE);

			mLlDataCollect.setVisibility(View.GONE);
			mLlDataCollectSecond.setVisibility(View.GONE);

			mLlNotice.setVisibility(View.GONE);
			mLlNoticeSecond.setVisibility(View.GONE);

			mLlBandGoalSettingOnOff.setVisibility(View.GONE);
			mLlBandGoalSetting.setVisibility(View.GONE);
			mLlBandGoalSecondSetting.setVisibility(View.GONE);
			mLlBandReminder.setVisibility(View.GONE);
			mLlBandHeartSetting.setVisibility(View.GONE);

			mLlBugReport.setVisibility(View.GONE);
			mLlbugRportSecond.setVisibility(View.GONE);

		} else if (key.equals("BACKUP")) {
			// BACKUP shows the backup and restore rows.
			mIvTitleBarTxt.setImageResource(R.drawable.titlebartxt_backup);

			mLlWeightUnit.setVisibility(View.GONE);
			mLlHeightUnit.setVisibility(View.GONE);

			mLlBackup.setVisibility(View.VISIBLE);
			mLlBackupSecond.setVisibility(View.VISIBLE);

			mLlRestore.setVisibility(View.VISIBLE);
			mLlRestoreSecond.setVisibility(View.VISIBLE);

			mLlGoogleFit.setVisibility(View.GONE);
			mLlGoogleFitSecond.setVisibility(View.GONE);

			mLlDataCollect.setVisibility(View.GONE);
			mLlDataCollectSecond.setVisibility(View.GONE);

			mLlNotice.setVisibility(View.GONE);
			mLlNoticeSecond.setVisibility(View.GONE);

			mLlBandGoalSettingOnOff.setVisibility(View.GONE);
			mLlBandGoalSetting.setVisibility(View.GONE);
			mLlBandGoalSecondSetting.setVisibility(View.GONE);
			mLlBandReminder.setVisibility(View.GONE);
			mLlBandHeartSetting.setVisibility(View.GONE);
			mLlBugReport.setVisibility(View.GONE);
			mLlbugRportSecond.setVisibility(View.GONE);

		} else if (key.equals("CONNECT_OTHER_SERVICE")) {
			// CONNECT_OTHER_SERVICE shows the Google Fit rows.
			mIvTitleBarTxt
					.setImageResource(R.drawable.titlebartxt_connect_other_service_kor);

			mLlWeightUnit.setVisibility(View.GONE);
			mLlHeightUnit.setVisibility(View.GONE);

			mLlBackup.setVisibility(View.GONE);
			mLlBackupSecond.setVisibility(View.GONE);

			mLlRestore.setVisibility(View.GONE);
			mLlRestoreSecond.setVisibility(View.GONE);

			mLlGoogleFit.setVisibility(View.VISIBLE);
			mLlGoogleFitSecond.setVisibility(View.VISIBLE);

			mLlDataCollect.setVisibility(View.GONE);
			mLlDataCollectSecond.setVisibility(View.GONE);

			mLlNotice.setVisibility(View.GONE);
			mLlNoticeSecond.setVisibility(View.GONE);
			mLlBandHeartSetting.setVisibility(View.GONE);

			mLlBugReport.setVisibility(View.GONE);
			mLlbugRportSecond.setVisibility(View.GONE);

			mLlBandGoalSettingOnOff.setVisibility(View.GONE);
			mLlBandGoalSetting.setVisibility(View.GONE);
			mLlBandGoalSecondSetting.setVisibility(View.GONE);
			mLlBandReminder.setVisibility(View.GONE);
			mLlBandHeartSetting.setVisibility(View.GONE);

		} else if (key.equals("ALARM")) {
			// ALARM sets its title and hides the listed rows without showing any of them.
			mIvTitleBarTxt.setImageResource(R.drawable.titlebartxt_alarm_kor);

			mLlWeightUnit.setVisibility(View.GONE);
			mLlHeightUnit.setVisibility(View.GONE);

			mLlBackup.setVisibility(View.GONE);
			mLlBackupSecond.setVisibility(View.GONE);

			mLlRestore.setVisibility(View.GONE);
			mLlRestoreSecond.setVisibility(View.GONE);

			mLlGoogleFit.setVisibility(View.GONE);
			mLlGoogleFitSecond.setVisibility(View.GONE);

			mLlDataCollect.setVisibility(View.GONE);
			mLlDataCollectSecond.setVisibility(View.GONE);

			mLlNotice.setVisibility(View.GONE);
			mLlNoticeSecond.setVisibility(View.GONE);

			mLlBandGoalSettingOnOff.setVisibility(View.GONE);
			mLlBandGoalSetting.setVisibility(View.GONE);
			mLlBandGoalSecondSetting.setVisibility(View.GONE);
			mLlBandReminder.setVisibility(View.GONE);
			mLlBandHeartSetting.setVisibility(View.GONE);

			mLlBugReport.setVisibility(View.GONE);
			mLlbugRportSecond.setVisibility(View.GONE);
		} else if (key.equals("NOTICE")) {
			// NOTICE shows the notice rows.
			mIvTitleBarTxt
					.setImageResource(R.drawable.titlebartxt_notification_kor);

			mLlWeightUnit.setVisibility(View.GONE);
			mLlHeightUnit.setVisibility(View.GONE);

			mLlBackup.setVisibility(View.GONE);
			mLlBackupSecond.setVisibility(View.GONE);

			mLlRestore.setVisibility(View.GONE);
			mLlRestoreSecond.setVisibility(View.GONE);

			mLlGoogleFit.setVisibility(View.GONE);
			mLlGoogleFitSecond.setVisibility(View.GONE);

			mLlDataCollect.setVisibility(View.GONE);
			mLlDataCollectSecond.setVisibility(View.GONE);

			mLlNotice.setVisibility(View.VISIBLE);
			mLlNoticeSecond.setVisibility(View.VISIBLE);

			mLlBandGoalSettingOnOff.setVisibility(View.GONE);
			mLlBandGoalSetting.setVisibility(View.GONE);
			mLlBandGoalSecondSetting.setVisibility(View.GONE);
			mLlBandReminder.setVisibility(View.GONE);
			mLlBandHeartSetting.setVisibility(View.GONE);

			mLlBugReport.setVisibility(View.GONE);
			mLlbugRportSecond.setVisibility(View.GONE);

		} else if (key.equals("DASHBOARD_MENU")) {

			// DASHBOARD_MENU keeps the current title image, shows the menu set and marks the
			// toggles from preferences.
			mLlWeightUnit.setVisibility(View.GONE);
			mLlHeightUnit.setVisibility(View.GONE);

			mLlBackup.setVisibility(View.GONE);
			mLlBackupSecond.setVisibility(View.GONE);

			mLlRestore.setVisibility(View.GONE);
			mLlRestoreSecond.setVisibility(View.GONE);

			mLlGoogleFit.setVisibility(View.GONE);
			mLlGoogleFitSecond.setVisibility(View.GONE);

			mLlDataCollect.setVisibility(View.GONE);
			mLlDataCollectSecond.setVisibility(View.GONE);

			mLlNotice.setVisibility(View.GONE);
			mLlNoticeSecond.setVisibility(View.GONE);

			mLlDashboardMenuSet.setVisibility(View.VISIBLE);

			mLlBandGoalSettingOnOff.setVisibility(View.GONE);
			mLlBandGoalSetting.setVisibility(View.GONE);
			mLlBandGoalSecondSetting.setVisibility(View.GONE);
			mLlBandReminder.setVisibility(View.GONE);
			mLlBandHeartSetting.setVisibility(View.GONE);

			mLlBugReport.setVisibility(View.GONE);
			mLlbugRportSecond.setVisibility(View.GONE);

			setDashboardMenu();
		} else if (key.equals("BLUETOOTH_DELAY")) {
			// BLUETOOTH_DELAY shows its rows and marks the toggle from BLUETOOTH_DELAY.
			mIvTitleBarTxt
					.setImageResource(R.drawable.titlebartxt_bluetooth_delay_kor);

			mLlWeightUnit.setVisibility(View.GONE);
			mLlHeightUnit.setVisibility(View.GONE);

			mLlBackup.setVisibility(View.GONE);
			mLlBackupSecond.setVisibility(View.GONE);

			mLlRestore.setVisibility(View.GONE);
			mLlRestoreSecond.setVisibility(View.GONE);

			mLlGoogleFit.setVisibility(View.GONE);
			mLlGoogleFitSecond.setVisibility(View.GONE);

			mLlDataCollect.setVisibility(View.GONE);
			mLlDataCollectSecond.setVisibility(View.GONE);

			mLlNotice.setVisibility(View.GONE);
			mLlNoticeSecond.setVisibility(View.GONE);

			mLlDashboardMenuSet.setVisibility(View.GONE);

			mLlBlueToothDelay.setVisibility(View.VISIBLE);
			mLlBlueToothDelaySecond.setVisibility(View.VISIBLE);

			mLlBandGoalSettingOnOff.setVisibility(View.GONE);
			mLlBandGoalSetting.setVisibility(View.GONE);
			mLlBandGoalSecondSetting.setVisibility(View.GONE);
			mLlBandReminder.setVisibility(View.GONE);
			mLlBandHeartSetting.setVisibility(View.GONE);

			mLlBugReport.setVisibility(View.GONE);
			mLlbugRportSecond.setVisibility(View.GONE);

			setBlueToothDelay();
		} else if (key.equals("BAND_GOAL_SETTING")) {

			// BAND_GOAL_SETTING shows the goal switch, the goal row and the save button, then
			// loads the stored goal.
			mIvTitleBarTxt
					.setImageResource(R.drawable.titlebartxt_step_goal_kor);

			mLlWeightUnit.setVisibility(View.GONE);
			mLlHeightUnit.setVisibility(View.GONE);

			mLlBackup.setVisibility(View.GONE);
			mLlBackupSecond.setVisibility(View.GONE);

			mLlRestore.setVisibility(View.GONE);
			mLlRestoreSecond.setVisibility(View.GONE);

			mLlGoogleFit.setVisibility(View.GONE);
			mLlGoogleFitSecond.setVisibility(View.GONE);

			mLlDataCollect.setVisibility(View.GONE);
			mLlDataCollectSecond.setVisibility(View.GONE);

			mLlNotice.setVisibility(View.GONE);
			mLlNoticeSecond.setVisibility(View.GONE);

			mLlDashboardMenuSet.setVisibility(View.GONE);

			mLlBlueToothDelay.setVisibility(View.GONE);
			mLlBlueToothDelaySecond.setVisibility(View.GONE);



			mLlBandGoalSettingOnOff.setVisibility(View.VISIBLE);
			mLlBandGoalSecondSetting.setVisibility(View.VISIBLE);
			mBtnBandGoalSettingSave.setVisibility(View.VISIBLE);

			mLlBandReminder.setVisibility(View.GONE);
			mLlBandHeartSetting.setVisibility(View.GONE);

			mLlBugReport.setVisibility(View.GONE);
			mLlbugRportSecond.setVisibility(View.GONE);


			//Band goal setting 초기값 설정 부분
			//설정값 불러오는 부분
			DeviceInfo info = DBHelper.useDevice(this).existBandCheck(getSEApplication().getUserInfo().getEmail());
			// When no band is registered, broadcastID keeps its earlier value, which is null on a
			// fresh screen, and the load below is skipped.
			if (info != null)
				broadcastID = info.getBroadcastId();

			if(broadcastID != null) {
				// Selects the band-setting row of type 0 for this band.
				Cursor cur = DBHelper.useBandSetting(this).selectBandSetting(broadcastID, 0);

				// 값이 있으면..
				if (cur.getCount() > 0) {
					int week_target_type = cur.getInt(cur.getColumnIndex("WEEK_TARGET_TYPE"));
					int week_target = cur.getInt(cur.getColumnIndex("WEEK_TARGET_VALUE"));
					int is_enable = cur.getInt(cur.getColumnIndex("ENABLE"));
					// Only an enabled row turns the switch on. A disabled row leaves the default
					// of off.
					if (is_enable == 1) {
						isBandGoalOn = true;
						mBtnBandGoalSetting.setSelected(isBandGoalOn);
						switchBandGoal(isBandGoalOn);
					}

					// Loading the stored value makes selectWeekValue nonzero, so a later save goes
					// through without the user choosing again.
					selectWeekTargetNum = week_target_type;
					selectWeekValue = week_target;
					mTvBandGoal.setText(String.valueOf(week_target + " step"));
				}
				cur.close();
			}

		} else if (key.equals("BAND_REMINDER_SETTING")) {
			// Band reminder
			mIvTitleBarTxt.setImageResource(R.drawable.titlebartxt_callreminder_kor);
			// BAND_REMINDER_SETTING shows the reminder rows and their save button, then loads the
			// stored reminder.
			btnBandReminderSave.setVisibility(View.VISIBLE);
			mLlBandReminder.setVisibility(View.VISIBLE);

			mLlWeightUnit.setVisibility(View.GONE);
			mLlHeightUnit.setVisibility(View.GONE);

			mLlBackup.setVisibility(View.GONE);
			mLlBackupSecond.setVisibility(View.GONE);

			mLlRestore.setVisibility(View.GONE);
			mLlRestoreSecond.setVisibility(View.GONE);

			mLlGoogleFit.setVisibility(View.GONE);
			mLlGoogleFitSecond.setVisibility(View.GONE);

			mLlDataCollect.setVisibility(View.GONE);
			mLlDataCollectSecond.setVisibility(View.GONE);

			mLlNotice.setVisibility(View.GONE);
			mLlNoticeSecond.setVisibility(View.GONE);

			mLlDashboardMenuSet.setVisibility(View.GONE);

			mLlBlueToothDelay.setVisibility(View.GONE);
			mLlBlueToothDelaySecond.setVisibility(View.GONE);

			mLlBandGoalSettingOnOff.setVisibility(View.GONE);
			mLlBandGoalSetting.setVisibility(View.GONE);
			mLlBandGoalSecondSetting.setVisibility(View.GONE);
			mBtnBandGoalSettingSave.setVisibility(View.GONE);
			mLlBandHeartSetting.setVisibility(View.GONE);

			mLlBugReport.setVisibility(View.GONE);
			mLlbugRportSecond.setVisibility(View.GONE);


			//Band reminder setting 초기값 설정
			//설정값 불러오는 부분
			DeviceInfo info = DBHelper.useDevice(this).existBandCheck(getSEApplication().getUserInfo().getEmail());
			// With no band registered, the spinners keep their first items and the switch stays
			// off.
			if(info != null) {
				broadcastID = info.getBroadcastId();
				// Selects the row of type 1 for this band.
				Cursor cur = DBHelper.useBandSetting(this).selectBandReminderSetting(broadcastID, 1);

				if (cur.getCount() > 0) {
					int vibe_intensity = cur.getInt(cur.getColumnIndex("VIBE_INTENSITY"));
					int vibe_type = cur.getInt(cur.getColumnIndex("VIBE_TYPE"));
					int vibe_time = cur.getInt(cur.getColumnIndex("VIBE_TIME"));
					int vibe_delay = cur.getInt(cur.getColumnIndex("VIBE_DELAY"));
					// The stored values are spinner positions, and setting them fires the
					// listeners, which copy the same values into callReminderSetting.
					mSpVibeIntensity.setSelection(vibe_intensity);
					mSpVibeType.setSelection(vibe_type);
					mSpVibeTime.setSelection(vibe_time);
					mSpVibeDelay.setSelection(vibe_delay);

					// ENABLE of 1 turns the reminder switch on. Any other value leaves it off.
					int is_enable = cur.getInt(cur.getColumnIndex("ENABLE"));
					if (is_enable == 1) {
						isBandReminderOn = true;
						mbtnReminder.setSelected(isBandReminderOn);
						switchBandReminder(isBandReminderOn);
					}
				}

				cur.close();
			}

		} else if (key.equals("BAND_HEARTRATE_SETTING")) {

			// BAND_HEARTRATE_SETTING shows the heart rows and their save button, then loads the
			// stored heart setting.
			mIvTitleBarTxt.setImageResource(R.drawable.titlebartxt_heart_mearure_kor);

			btnBandReminderSave.setVisibility(View.GONE);
			mLlBandReminder.setVisibility(View.GONE);

			mLlWeightUnit.setVisibility(View.GONE);
			mLlHeightUnit.setVisibility(View.GONE);

			mLlBackup.setVisibility(View.GONE);
			mLlBackupSecond.setVisibility(View.GONE);

			mLlRestore.setVisibility(View.GONE);
			mLlRestoreSecond.setVisibility(View.GONE);

			mLlGoogleFit.setVisibility(View.GONE);
			mLlGoogleFitSecond.setVisibility(View.GONE);

			mLlDataCollect.setVisibility(View.GONE);
			mLlDataCollectSecond.setVisibility(View.GONE);

			mLlNotice.setVisibility(View.GONE);
			mLlNoticeSecond.setVisibility(View.GONE);

			mLlDashboardMenuSet.setVisibility(View.GONE);

			mLlBlueToothDelay.setVisibility(View.GONE);
			mLlBlueToothDelaySecond.setVisibility(View.GONE);

			mLlBandGoalSettingOnOff.setVisibility(View.GONE);
			mLlBandGoalSetting.setVisibility(View.GONE);
			mLlBandGoalSecondSetting.setVisibility(View.GONE);
			mBtnBandGoalSettingSave.setVisibility(View.GONE);
			mLlBandHeartSetting.setVisibility(View.VISIBLE);
			mbtnHeartSetting.setVisibility(View.VISIBLE);

			mLlBugReport.setVisibility(View.GONE);
			mLlbugRportSecond.setVisibility(View.GONE);


			//Band heart rate setting 초기값 설정
			//설정값 불러오는 부분
			DeviceInfo info = DBHelper.useDevice(this).existBandCheck(getSEApplication().getUserInfo().getEmail());
			if(info != null) {
				broadcastID = info.getBroadcastId();
				// Selects the row of type 2 for this band.
				Cursor cur = DBHelper.useBandSetting(this).selectBandHeartSetting(broadcastID, 2);
				if(cur.getCount() > 0) {
					// HEART_RATE of 1 turns the heart switch on.
					int is_enable = cur.getInt(cur.getColumnIndex("HEART_RATE"));
					if (is_enable == 1) {
						isBandHeartOn = true;
						mbtnHeartRate.setSelected(isBandHeartOn);
						switchBandHeart(isBandHeartOn);
					}

					// Loads the goal in minutes, so a saved nonzero goal passes the save check
					// without being picked again.
					targetBurningValue = cur.getInt(cur.getColumnIndex("HEART_BURNING_TARGET"));
					mTvTextBurningGoal.setText(targetBurningValue+" "+this.getString(R.string.minute));
				}

				cur.close();
			}
		} else if (key.equals("BUG_REPORT")) {

			// BUG_REPORT shows its rows and reflects SETTING_REPORT in the toggle.
			mIvTitleBarTxt.setImageResource(R.drawable.titlebartxt_log_report_kor);

			mLlWeightUnit.setVisibility(View.GONE);
			mLlHeightUnit.setVisibility(View.GONE);

			mLlBackup.setVisibility(View.GONE);
			mLlBackupSecond.setVisibility(View.GONE);

			mLlRestore.setVisibility(View.GONE);
			mLlRestoreSecond.setVisibility(View.GONE);

			mLlGoogleFit.setVisibility(View.GONE);
			mLlGoogleFitSecond.setVisibility(View.GONE);

			mLlDataCollect.setVisibility(View.GONE);
			mLlDataCollectSecond.setVisibility(View.GONE);

			mLlNotice.setVisibility(View.GONE);
			mLlNoticeSecond.setVisibility(View.GONE);

			mLlBandGoalSettingOnOff.setVisibility(View.GONE);
			mLlBandGoalSetting.setVisibility(View.GONE);
			mLlBandGoalSecondSetting.setVisibility(View.GONE);
			mLlBandReminder.setVisibility(View.GONE);
			mLlBandHeartSetting.setVisibility(View.GONE);

			mLlBugReport.setVisibility(View.VISIBLE);
			mLlbugRportSecond.setVisibility(View.VISIBLE);

			// An empty SETTING_REPORT_TIME keeps the flag. A stored time keeps the flag only when
			// Logger.checkTime accepts it.
			String str = Preferences.getString(this, "SETTING_REPORT_TIME");
			if (str.equals("") || Logger.checkTime(str)) {

			}else{
				// Otherwise the stored flag is cleared, so the toggle below shows off.
				Preferences.setValue(this, "SETTING_REPORT", false);
			}

			// Read after the check above, so the toggle shows the flag that may just have been
			// cleared.
			mbtnBugReprot.setSelected(Preferences.getBoolean(this, "SETTING_REPORT"));
		}
	}

	/**
	 * The first seven toggles are only ever selected from their preference, never cleared. The
	 * last six copy their stored value either way.
	 */
	private void setDashboardMenu() {

		if (Preferences.getBoolean(DetailSettingActivity.this, "DASHBOARD_WEIGHT"))
			mBtnDBWeight.setSelected(true);
		if (Preferences.getBoolean(DetailSettingActivity.this, "DASHBOARD_FAT"))
			mBtnDBFat.setSelected(true);
		if (Preferences.getBoolean(DetailSettingActivity.this, "DASHBOARD_WATER"))
			mBtnDBWater.setSelected(true);
		if (Preferences.getBoolean(DetailSettingActivity.this, "DASHBOARD_MUSCLE"))
			mBtnDBMuscle.setSelected(true);
		if (Preferences.getBoolean(DetailSettingActivity.this, "DASHBOARD_BONE"))
			mBtnDBBone.setSelected(true);
		if (Preferences.getBoolean(DetailSettingActivity.this, "DASHBOARD_BMR"))
			mBtnDBBMR.setSelected(true);
		if (Preferences.getBoolean(DetailSettingActivity.this, "DASHBOARD_VISCERALFAT"))
			mBtnDBVisceralFat.setSelected(true);
		mBtnDBBodyAge.setSelected(Preferences.getBoolean(DetailSettingActivity.this, "DASHBOARD_BODY_AGE"));
		mBtnDBSubcataneousFat.setSelected(Preferences.getBoolean(DetailSettingActivity.this, "DASHBOARD_SUBCUTANEOUS_FAT"));
		mBtnDBSkeletalMuscle.setSelected(Preferences.getBoolean(DetailSettingActivity.this, "DASHBOARD_SKELETAL_MUSCLE"));
		mBtnDBProtein.setSelected(Preferences.getBoolean(DetailSettingActivity.this, "DASHBOARD_PROTEIN"));
		mBtnDBFatFreeWeight.setSelected(Preferences.getBoolean(DetailSettingActivity.this, "DASHBOARD_FAT_FREE_WEIGHT"));
		mBtnDBBodyShape.setSelected(Preferences.getBoolean(DetailSettingActivity.this, "DASHBOARD_BODY_SHAPE"));
	}

	/**
	 * Only selects the toggle when BLUETOOTH_DELAY is true; otherwise it keeps its layout state.
	 */
	private void setBlueToothDelay() {

		if (Preferences.getBoolean(DetailSettingActivity.this, "BLUETOOTH_DELAY"))
			mBtnBlueToothDelay.setSelected(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binds this activity to the shared BleManager each time it comes to the foreground.
		BleManager.get().bind(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only when it still points here, so destroying an older
		// instance does not drop a newer one.
		if (mDetailActivity == this) {
			mDetailActivity = null;
		}
	}

	/**
	 * A message dialog whose only button, OK, just closes it.
	 */
	@Override
	public void alert(String title, String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(title);
		b.setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
				.create().show();
	}

	/**
	 * Reads the backup file that switchBackup wrote and restores it in the layout that its first
	 * row names (v1.0 or v1.1). A missing or unreadable file shows the read failure.
	 */
	private void restoreData() {
		// Reads every row of the file at once. try-with-resources closes the reader on success and
		// on failure.
		try (CSVReader reader = new CSVReader(new FileReader(new File(getFilesDir(), BACKUP_FILE)))) {
			List<String[]> list = reader.readAll();
			// Compares the second column of the first row with BackupHelper.VERSION_10. Any other
			// value goes to the v1.1 reader. An empty file makes get(0) throw, which the catch
			// turns into the read-failure alert.
			boolean v10 = BackupHelper.VERSION_10.equals(list.get(0)[1]);
			// Uses this activity's own progress dialog, which is separate from MainActivity's
			// dialog that switchBackup uses.
			mProgress.show();
			if (v10) {
				new BackupHelper(this).readCsv_v10(list);
			} else {
				new BackupHelper(this).readCsv_v11(list);
			}
		} catch (Exception e) {
			// Any exception, such as a missing file, an empty list or a short first row, ends in
			// this one read-failure alert.
			alert(getString(R.string.failure), getString(R.string.msg_drive_read_fail));
		}
	}
}
