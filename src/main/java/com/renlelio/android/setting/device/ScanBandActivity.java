/*
 * Scans for nearby bands over Bluetooth, lists each newly seen address, and registers the one the
 * user taps as the current user's device. Control runs from initViews through
 * requestScanPermission (and onRequestPermissionsResult) into scanBand, which starts a
 * BTCentralManager search and posts a 20-second timeout. Search callbacks drop repeated addresses
 * with addressList and add rows on the UI thread. A tap stops the search, requires this app's
 * accessibility service for type "30" devices, and calls registBand, which may first unregister an
 * existing device. insertBand or insertZivaBand then store the device in Preferences and the
 * database, send the device list, set the result intent, write default settings and finish.
 */
package com.renlelio.android.setting.device;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.constant.VibrationMode;
import com.calrovia.ble.bean.constant.WeekDay;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.band.BandListAdapter;
import com.renlelio.android.bandjar.AlarmSetting;
import com.renlelio.android.bandjar.CallReminderSetting;
import com.renlelio.android.bandjar.HeartRateSetting;
import com.renlelio.android.bandjar.SeBleManager;
import com.renlelio.android.bandjar.SearchCallback;
import com.renlelio.android.bandjar.UserSetting;
import com.renlelio.android.component.BTCentralManager;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.BleManager;
import com.renlelio.android.service.HttpClient;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ScanBandActivity extends BasicActivity {
	private static final String TAG = "ScanBandActivity";

	/**
	 * Milliseconds until the runnable posted by scanBand stops the search and shows the found or
	 * fail message.
	 */
	private static final long SCAN_PERIOD = 20000; // 20 sec.
	/**
	 * Request code matched in onRequestPermissionsResult; the re-request from the denial dialog
	 * uses it too, so that path loops back to the same handler.
	 */
	private static final int REQUEST_PERMISSIONS_LOCATION = 200;

	/**
	 * Keys of the result intent built by insertBand and insertZivaBand; only the band path puts
	 * EXTRA_NEW_BAND and only the Ziva path puts EXTRA_NEW_ZIVA.
	 */
	public static final String EXTRA_DEVICE_TYPE = "EXTRA_DEVICE_TYPE";
	public static final String EXTRA_ADDRESS = "EXTRA_ADDRESS";
	public static final String EXTRA_NEW_ZIVA = "EXTRA_NEW_ZIVA";
	public static final String EXTRA_NEW_BAND = "EXTRA_NEW_BAND";
	public static final String EXTRA_DEVICE_NAME = "EXTRA_DEVICE_NAME";
	private TextView mTvMsg;
	private ProgressBar mPbScan;
	private ImageButton mBtnScan;
	private ListView mLvBandDevice; // 검색된 장치를 표시해 준다.

	/**
	 * Status texts for updateScanState; the timeout runnable picks mMsgFind or mMsgFail by whether
	 * addressList has entries.
	 */
	private String mMsgScan;
	private String mMsgFind;
	private String mMsgFail;

	/**
	 * Created in initViews on the activity's thread; holds the scan timeout runnable, which
	 * onDestroy removes.
	 */
	private Handler mHandler;

	/**
	 * Rows are added by ChangeListAdapter as a "name-address" label plus the address; a row click
	 * casts its item back to DeviceInfo.
	 */
	private BandListAdapter deviceAdapter;
	/**
	 * Device from the last row tap; registBand and its dialog button handlers read this field when
	 * they run.
	 */
	private DeviceInfo item;

	/**
	 * Broadcast id found by registBand, kept in a field so the dialog handlers that run later can
	 * delete and unregister it.
	 */
	private String existBandBrodcastId;

	/**
	 * Non-null while a replacement dialog is showing; its dismiss listener sets it back to null,
	 * and registBand returns early while it is set.
	 */
	private AlertDialog dialog;

	/**
	 * Defaults that zivaBandDefaultSet passes to insertSedentarySetting together with the enabled
	 * flag; the time value is in minutes.
	 */
	private final String DEFAULT_SEDENTARY_DAYS = "12345";
	private final String DEFAULT_SEDENTARY_START_TIME = "09:00";
	private final String DEFAULT_SEDENTARY_END_TIME = "18:00";
	private final int DEFAULT_SEDENTARY_TIME = 60;

	private final int DISPLAY_VERTICAL = 1;

	/**
	 * Six display entries and six matching enable flags, passed as a pair to
	 * insertDisplayOrderSetting.
	 */
	private final String DEFAULT_DISPLAY_ORDER = "TIME,STEP,CALORIES,DISTANCE,HEARTRATE,RUNNING";
	private final String DEFAULT_DISPLAY_ENABLES = "1,1,1,1,1,1";

	private boolean deviceSelected;
	/**
	 * Last result from the search callback; overwritten on every callback before the duplicate
	 * check.
	 */
	private String deviceName;
	private String deviceAddress;
	/**
	 * Addresses already listed in the current scan; used to drop duplicate search results and, at
	 * timeout, to pick the found or fail message.
	 */
	private ArrayList addressList = new ArrayList();
	/**
	 * Duplicate flag for a single search result; reset at the start of each callback.
	 */
	private boolean addressCheck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_band);
		// initViews ends by asking for permissions, so a scan can start as soon as the screen is
		// created.
		initViews();
	}

	/**
	 * View 초기화
	 */
	private void initViews() {
		// 블루투스
		mTvMsg = (TextView) findViewById(R.id.textMsg);
		mPbScan = (ProgressBar) findViewById(R.id.progressBar);
		mBtnScan = (ImageButton) findViewById(R.id.btnScan);
		mLvBandDevice = (ListView) findViewById(R.id.listBandDevice);

		deviceAdapter = new BandListAdapter();

		mMsgScan = getString(R.string.msg_scan_ing);
		mMsgFind = getString(R.string.msg_scan_find);
		mMsgFail = getString(R.string.msg_scan_fail);
		mHandler = new Handler();

		// The band stack is initialized before the requestScanPermission call at the end of this
		// method can reach scanBand.
		BTCentralManager.getInstance().bandInitialize(this);

		addressList.add("");

		mLvBandDevice.setAdapter(deviceAdapter);

		mTvMsg.setText(getString(R.string.msg_scan_ing));
		mLvBandDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				deviceSelected = false;
				Logger.test("click device -----------------------------------------------------");
				// 선택 장치 1개!
				item = (DeviceInfo)parent.getItemAtPosition(position);

				// Stopping the search first keeps new results from arriving while registration or
				// the accessibility dialog runs.
				SeBleManager.getInstance().stopSearch();
				mTvMsg.setText("");


				// Ziva 기기와 연결시 접근성 권한 필요
				if(item.getDeviceType().equals("30") && !checkAccessibilityPermissions()) {

					// For a type "30" device with no accessibility service of this app enabled,
					// only this dialog to the system accessibility settings appears and nothing is
					// registered; the user must tap the row again after enabling it.
					AlertDialog.Builder builder = new AlertDialog.Builder(ScanBandActivity.this);
					builder.setTitle(R.string.accessibility)
							.setMessage(R.string.accessibility_permission)
							.setCancelable(true)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
									startActivity(intent);
								}
							});
					builder.create().show();
				} else registBand();
			}
		});
		// Rescans through the permission check, which goes straight to scanBand when everything is
		// already granted.
		mBtnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestScanPermission();
			}
		});

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the search before leaving; onBackPressed stops it again, so either route
				// ends the search.
				BTCentralManager.getInstance().stopBandSearch();
				onBackPressed();
			}
		});

		// Without BLE only an alert is shown; the permission request and scan attempt below still
		// run.
		if (!isBleSupport()) {
			alert(getString(R.string.app_name), getString(R.string.msg_ble_not_support));
		}

		requestScanPermission();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Binds BleManager again on every resume.
		BleManager.get().bind(this);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending scan timeout so it cannot update views after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * existBandOtherUser returns an existing registration (broadcast id in column 0, owner in
	 * column 1). With none, the tapped device is inserted directly by type. Same broadcast id
	 * owned by another user: a confirm dialog deletes that user's row, unregisters and inserts.
	 * Same id and same user: the screen just closes. A different id: a confirm dialog unregisters
	 * the current user's device and inserts the new one.
	 */
	private void registBand(){
		if (dialog != null) // 빠르게 클릭을 두번 했을 경우 같은 다이얼로그가 두번 뜨는 거 방지
			return;
		String broadcastId = null;
		Cursor c = DBHelper.useDevice(MainActivity.getInstance()).existBandOtherUser();
		if (c.getCount() > 0){
			broadcastId = c.getString(0);
		}
		// Final so the dialog's confirm handler can capture the owner for deleteBandDevice.
		final String otherId = c.getCount() > 0 ? c.getString(1) : null;
		c.close();
		// Current user's email, compared with the owner column to tell "another user" from
		// "already mine".
		String curId = getSEApplication().getUserInfo().getEmail();
		existBandBrodcastId = broadcastId;
		if(broadcastId!=null){
			if(broadcastId.equals(item.getBroadcastId())){
				// Only a different owner gets the takeover dialog; otherwise the else branch
				// finishes.
				if(!curId.equals(otherId)){
					AlertDialog.Builder builder = new AlertDialog.Builder(ScanBandActivity.this);
					builder.setTitle(getString(R.string.new_device_registration)).setMessage("기존의 유저(" + CommonUtils.removeSharp(otherId) + ")가 해당 기기를 이미 사용중입니다. 기존 유저에게서 등록 해제하고 새로 등록하시겠습니까?")
							.setCancelable(false)
							.setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// Here the old registration has the same broadcast id
											// as the tapped device, so the tapped device's type
											// decides whether the band or the Ziva unregister path
											// runs.
											DBHelper.useDevice(MainActivity.getInstance()).deleteBandDevice(existBandBrodcastId , otherId);
											if(item.getDeviceType().equals("30")) {
												unregistZivaDevice(existBandBrodcastId);
												insertZivaBand(item);
											}else {
												unregistBandDevice(existBandBrodcastId);
												insertBand(item);
											}
											// Dismissing fires the listener below, which clears
											// the dialog field.
											ScanBandActivity.this.dialog.dismiss();
										}
									})
							.setNegativeButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// Action for 'NO' Button
											ScanBandActivity.this.dialog.dismiss();
										}
									});
					dialog = builder.create();
					// Clearing the field lets registBand open a dialog again once this one closes
					// by any route.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							ScanBandActivity.this.dialog = null;
						}
					});
					dialog.show();
				}else{
					// The same user already owns this device: finishes without setResult, so the
					// caller gets the default canceled result.
					finish();
				}
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(ScanBandActivity.this);
				builder.setTitle(getString(R.string.new_device_registration)).setMessage("기존의 기기(" + broadcastId + ")를 등록 해제하고 새로운 밴드를("+item.getDeviceName()+") 등록하시겠습니까?")
						.setCancelable(false)
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

										// The current user's registered device decides which
										// unregister runs: "20" takes the band path, "30" the Ziva
										// path; a null result or another type skips it, but the
										// database delete below still runs.
										DeviceInfo exDevice = DBHelper.useDevice(MainActivity.getInstance()).existBandCheck(getSEApplication().getUserInfo().getEmail());

										if(exDevice!=null){
											if(exDevice.getDeviceType().equals("20")) unregistBandDevice(existBandBrodcastId);
											else if(exDevice.getDeviceType().equals("30")) unregistZivaDevice(existBandBrodcastId);
										}

										DBHelper.useDevice(MainActivity.getInstance()).deleteBandDevice(existBandBrodcastId , getSEApplication().getUserInfo().getEmail());//자기가 사용하던 기기 삭제하기
										if(item.getDeviceType().equals("30")) insertZivaBand(item);
										else insertBand(item);
										ScanBandActivity.this.dialog.dismiss();
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Action for 'NO' Button
										ScanBandActivity.this.dialog.dismiss();
									}
								});
				dialog = builder.create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						ScanBandActivity.this.dialog = null;
					}
				});
				dialog.show();
			}
		}else{
			// No existing registration: insert at once, picking the path by the tapped device's
			// type.
			if (item.getDeviceType().equals("30")){
				Logger.test("find new ziva device");
				insertZivaBand(item);
			}
			else insertBand(item);
		}
	}

	/**
	 * Pushes the current user's settings, with the switch off, to the running band service.
	 * Deletes the band's stored settings, disconnects and closes the Bluetooth link, stops the
	 * band service and clears the saved ADDRESS and DEVICE_TYPE.
	 */
	private void unregistBandDevice(String broadcastId){
		// 기존 밴드의 사용자 설정을 끄고 등록 해제
		UserSetting item = DBHelper.useUser(ScanBandActivity.this).selectUserSetting(getSEApplication().getUserInfo().getEmail());
		item.setUserSettingSwitch(false);
		// Weight comes from the user's latest data row; the WEIGHT column is read from the first
		// row after moveToFirst.
		Cursor cr = DBHelper.useData(ScanBandActivity.this).selectLastDataFromEmail(getSEApplication().getUserInfo().getEmail());
		if (cr.getCount() > 0) {
			cr.moveToFirst();
			item.setWeight(cr.getFloat(cr.getColumnIndex("WEIGHT")));
		}
		else {
			item.setWeight(65);//없을 경우 체중값 임시로 65
		}
		cr.close();
		// Settings reach the band only while the band service exists; otherwise only the local
		// cleanup below runs.
		if(MainActivity.getInstance().getBandService()!=null)MainActivity.getInstance().getBandService().setUserInfomation(item);
		DBHelper.useBandSetting(ScanBandActivity.this).deleteBandSetting(broadcastId);
		// Disconnect is issued before close on the same manager.
		BTCentralManager.getInstance().bandDisconnect();
		BTCentralManager.getInstance().bandClose();
		MainActivity.getInstance().stopBandService(true);

		// These preference keys are the ones insertBand and insertZivaBand write, so clearing them
		// leaves no registered device until the next insert.
		Preferences.setValue(getApplicationContext(), "ADDRESS", null);
		Preferences.setValue(getApplicationContext(), "DEVICE_TYPE", null);
	}
	
	/**
	 * Deletes the stored Ziva settings, asks the band through the SDK to turn sedentary reminders
	 * off, stops the Ziva service and clears the saved ADDRESS and DEVICE_TYPE. The SDK callback
	 * in deleteZivaSedentaryAlarm runs later and may stop the service and clear the same keys
	 * again.
	 */
	private void unregistZivaDevice(String broadcastId) {
		// ziva 기기 등록 해제시 관련 셋팅값 삭제
		DBHelper.useZivaBandSetting(ScanBandActivity.this).deleteZivaBandSetting(broadcastId);
		deleteZivaSedentaryAlarm(broadcastId); // ziva band 의 sedentary 설정을 off 해줌

		MainActivity.getInstance().stopZivaBandService(true);

		Preferences.setValue(getApplicationContext(), "ADDRESS", null);
		Preferences.setValue(getApplicationContext(), "DEVICE_TYPE", null);
	}

	/**
	 * Exactly one of the progress bar and the scan button is visible; scanBand calls this with
	 * true, and the timeout runnable with false.
	 */
	private void updateScanState(boolean scaning, String msg) {
		Log.e(TAG, "updateScanState "+scaning+" "+msg);
		if (scaning) {
			// 검색 중
			mPbScan.setVisibility(View.VISIBLE);
			mBtnScan.setVisibility(View.GONE);

		} else {
			// 검색 완료
			mPbScan.setVisibility(View.GONE);
			mBtnScan.setVisibility(View.VISIBLE);
		}

		mTvMsg.setText(msg);
	}

	/**
	 * Order: save preferences, insert the database row, send the device list, set the result,
	 * write default settings and alarms, then finish.
	 */
	private void insertBand(DeviceInfo deviceInfo) {
		Logger.test(TAG, "insert band device info = " + deviceInfo);

		// Preferences keep the broadcast id, while the result intent below carries the MAC
		// address.
		Preferences.setValue(this, "ADDRESS", deviceInfo.getBroadcastId());
		Preferences.setValue(this, "DEVICE_TYPE", deviceInfo.getDeviceType());

		DBHelper.useDevice(MainActivity.getInstance()).insertDevice(getSEApplication().getUserInfo().getEmail(), deviceInfo);

		HttpClient client = new HttpClient(MainActivity.getInstance());
		client.sendDeviceList();

		Logger.test(TAG, " Band insert Sleep info = " + DBHelper.useDevice(MainActivity.getInstance()).selectSleep(getSEApplication().getUserInfo().getEmail()).toString());

		Intent i = new Intent();
		i.putExtra(EXTRA_ADDRESS, deviceInfo.getMacAddress());
		// The type extra is fixed at "20" here, whatever deviceInfo's own type is.
		i.putExtra(EXTRA_DEVICE_TYPE, "20");
		i.putExtra(EXTRA_NEW_BAND, true);
		// Keeps the text before the first "-": "Band-7A" gives "Band", and a name without "-" is
		// passed whole.
		i.putExtra(EXTRA_DEVICE_NAME, deviceInfo.getDeviceName().split("-")[0]);

		// Set before finish so the caller receives it; the default settings written after it do
		// not change the result.
		setResult(RESULT_OK, i);

		Log.e(TAG, "deviceInfo.getDeviceId() = " + deviceInfo.getDeviceId());

		bandDefaultSet(deviceInfo);
		bandAlarmSet();
		finish();
	}

	/**
	 * Same steps as insertBand but with type "30" and EXTRA_NEW_ZIVA, Ziva default settings, and
	 * no alarm push to the band service.
	 */
	private void insertZivaBand(DeviceInfo deviceInfo) {
		Preferences.setValue(this, "ADDRESS", deviceInfo.getBroadcastId());
		Preferences.setValue(this, "DEVICE_TYPE", deviceInfo.getDeviceType());

		Logger.test(this, "Ziva insert device info =  " + deviceInfo);

		DBHelper.useDevice(MainActivity.getInstance()).insertDevice(getSEApplication().getUserInfo().getEmail(), deviceInfo);

		HttpClient client = new HttpClient(MainActivity.getInstance());
		client.sendDeviceList();

		Intent i = new Intent();
		i.putExtra(EXTRA_ADDRESS, deviceInfo.getMacAddress());
		i.putExtra(EXTRA_DEVICE_TYPE, "30");
		i.putExtra(EXTRA_DEVICE_NAME, deviceInfo.getDeviceName().split("-")[0]);
		i.putExtra(EXTRA_NEW_ZIVA, true);

		setResult(RESULT_OK, i);

		Logger.test(TAG, " ZIVA insert Sleep info = " + DBHelper.useDevice(MainActivity.getInstance()).selectSleep(getSEApplication().getUserInfo().getEmail()).toString());

		zivaBandDefaultSet(deviceInfo.getBroadcastId());
		finish();
	}

	/**
	 * Writes three default rows keyed by the broadcast id: call-reminder vibration (intensity 9,
	 * type 0, time 20, delay 0), heart rate switched on with default_time as both start and end,
	 * and a step target of 10000.
	 */
	private void bandDefaultSet(DeviceInfo item){

		Logger.test("밴드세팅", "deviceInfo = "+item);

		// 밴드 진동 세팅 Band Vibratino Setting
		CallReminderSetting crItem = new CallReminderSetting();
		crItem.setVibration(9);
		crItem.setVibrationType(0);
		crItem.setVibrationTime(20);
		crItem.setVibrationDelay(0);

		DBHelper.useBandSetting(ScanBandActivity.this).insertBandReminderSetting(item.getBroadcastId(), crItem, 1); // 밴드 진동세팅 디폴트 값

		HeartRateSetting hrItem = new HeartRateSetting();
		hrItem.setStartHRStopTime(getString(R.string.default_time));
		hrItem.setEndHRStopTime(getString(R.string.default_time));
		hrItem.setHeartRateSwitch(true);


		DBHelper.useBandSetting(ScanBandActivity.this).insertBandHeartSetting(item.getBroadcastId(), hrItem , 1 , 0 , 30); // 밴드 심박수 세팅 디폴트 셋팅

		DBHelper.useBandSetting(ScanBandActivity.this).insertBandTargetSetting(item.getBroadcastId(), 1, 1, 10000); // 밴드 걸음 목표 디폴트 값
	}
	
	/**
	 * Writes the same vibration defaults to the Ziva settings table, then heart-rate and
	 * step-target defaults, then the Ziva-only sedentary, mode and display-order rows.
	 */
	private void zivaBandDefaultSet(String broadcastId) {

		Logger.test("ziva밴드세팅", "broadcastId = " + broadcastId);

		// 밴드 진동 세팅 Band Vibratino Setting
		CallReminderSetting crItem = new CallReminderSetting();
		crItem.setVibration(9);
		crItem.setVibrationType(0);
		crItem.setVibrationTime(20);
		crItem.setVibrationDelay(0);

		DBHelper.useZivaBandSetting(ScanBandActivity.this).insertBandReminderSetting(broadcastId, crItem, 1); // 밴드 진동세팅 디폴트 값
		HeartRateSetting hrItem = new HeartRateSetting();
		hrItem.setStartHRStopTime(getString(R.string.default_time));
		hrItem.setEndHRStopTime(getString(R.string.default_time));
		hrItem.setHeartRateSwitch(true);

		// Heart-rate and step-target rows go through useBandSetting, the helper bandDefaultSet
		// also uses, rather than useZivaBandSetting.
		DBHelper.useBandSetting(ScanBandActivity.this).insertBandHeartSetting(broadcastId, hrItem , 1 , 0 , 30); // 밴드 심박수 세팅 디폴트 셋팅
		DBHelper.useBandSetting(ScanBandActivity.this).insertBandTargetSetting(broadcastId, 1, 1, 10000); // 밴드 걸음 목표 디폴트 값

		// band 등록할 시, ziva 밴드 sedentary reminder, mode setting, display order 에 대한 기본 셋팅값 추가
		DBHelper.useZivaBandSetting(ScanBandActivity.this).insertSedentarySetting(broadcastId, true, DEFAULT_SEDENTARY_DAYS, DEFAULT_SEDENTARY_START_TIME, DEFAULT_SEDENTARY_END_TIME, DEFAULT_SEDENTARY_TIME, 6);
		DBHelper.useZivaBandSetting(ScanBandActivity.this).insertModeSetting(broadcastId, 1, 5);
		DBHelper.useZivaBandSetting(ScanBandActivity.this).insertDisplayOrderSetting(broadcastId, 7, DEFAULT_DISPLAY_ORDER, DEFAULT_DISPLAY_ENABLES);
	}

		/**
		 * Turns every stored band alarm row into an AlarmSetting and sends the list to the band
		 * service when it exists. With no rows, three default alarms are built instead. The cursor
		 * is closed only after the list has been sent.
		 */
		public void bandAlarmSet(){

			Cursor c = DBHelper.useAlarm(ScanBandActivity.this).getAllBandAlarmList();

			List<AlarmSetting> alarm = new ArrayList<>();

			if(c.getCount()>0){
				c.moveToFirst();
				do{
					AlarmSetting item = new AlarmSetting();
					// ALARM_YN 1 turns the alarm on; any other value leaves it off.
					if(c.getInt(c.getColumnIndex("ALARM_YN"))==1)
						item.setAlarmSwitch(true);
					else item.setAlarmSwitch(false);
					item.setVibration(c.getInt(c.getColumnIndex("ALARM_VIBE_INTENSITY")));
					item.setVibrationTime(c.getInt(c.getColumnIndex("ALARM_VIBE_TIME")));
					item.setVibrationType(c.getInt(c.getColumnIndex("ALARM_VIBE_TYPE")));

					// Each weekday is found with contains, so order and separators do not matter:
					// "0,3" sets Sunday and Wednesday, and digits outside 0–6 set nothing.
					String dayOfTheWeek = c.getString(c.getColumnIndex("DAY_OF_THE_WEEK"));

					if (dayOfTheWeek.contains("0")){
						//0이 존재할경우 일요일 알람이
						item.setSun(1);
					}
					if (dayOfTheWeek.contains("1")){
						//1이 존재할경우 월요일 알람
						item.setMon(1);
					}
					if (dayOfTheWeek.contains("2")) {
						//2이 존재할경우 화요일 알람
						item.setTues(1);
					}
					if (dayOfTheWeek.contains("3")) {
						//3이 존재할경우 수요일 알람
						item.setWedns(1);
					}
					if (dayOfTheWeek.contains("4")) {
						//4이 존재할경우 목요일 알람
						item.setThurs(1);
					}
					if (dayOfTheWeek.contains("5")) {
						//5이 존재할경우 금요일 알람
						item.setFri(1);
					}
					if (dayOfTheWeek.contains("6")) {
						//6이 존재할경우 토요일 알람
						item.setSatur(1);
					}
					// 알람시간 지정
					item.setTime(c.getString(c.getColumnIndex("ALARM_TIME")));

					alarm.add(item);

				}while(c.moveToNext());
			}

			// Defaults are used only when the table returned no rows.
			if(alarm.size()==0){
				// i runs over 0, 1 and 2, giving three switched-off Sunday alarms at 12:00, 12:01
				// and 12:02 with vibration 9, time 20 and type 0.
				for(int i=0; i<=2; i++){ // 현재 테이블에 데이터가 없을 경우 기본으로 등록할 기본 알람 시간 set

					AlarmSetting alarmItem = new AlarmSetting();
					alarmItem.setSun(1);

					switch (i) {
						case 0:
							alarmItem.setTime("12:00");
							break;
						case 1:
							alarmItem.setTime("12:01");
							break;
						case 2:
							alarmItem.setTime("12:02");
							break;

						default:
							break;
					}
					alarmItem.setAlarmSwitch(false);
					alarmItem.setVibration(9);
					alarmItem.setVibrationTime(20);
					alarmItem.setVibrationType(0);

					alarm.add(alarmItem);
				}

			}
			Logger.test(this, "alarmList = " + alarm);
			Log.e("ListAlarmAdapter", "alarmList = " + alarm);
			// Without a running band service the built list is only logged.
			if(MainActivity.getInstance().getBandService()!=null) MainActivity.getInstance().getBandService().setAlarmClick(alarm);

			c.close();
		}



		/**
		 * Location (fine and coarse), phone state and contacts must all be granted before
		 * scanning; if any is missing, the request goes out and scanning waits for
		 * onRequestPermissionsResult.
		 */
		private void requestScanPermission() {
        // 블루투스는 위치정보를 필요로 함
        if (CommonUtils.needRequestPermission(ScanBandActivity.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS})) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.READ_CONTACTS},
                    REQUEST_PERMISSIONS_LOCATION);

        } else {
            scanBand();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_LOCATION) {

            // Only a full grant scans. After a denial, OK asks for the same set again and Cancel
            // closes the dialog without scanning.
            if (CommonUtils.isAllGranted(grantResults)) {
                // 허용시
                scanBand();
            } else {
                // 불허시

                AlertDialog.Builder builder = new AlertDialog.Builder(ScanBandActivity.this);
                builder.setTitle(getString(R.string.app_name));
                builder.setMessage(getString(R.string.permission_continue));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(ScanBandActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS},
                                REQUEST_PERMISSIONS_LOCATION);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
            }
        }
    }

	/**
	 * If Bluetooth is off, checkBTSwitch shows its dialog and nothing is scheduled, so a scan must
	 * be started again, for example with the scan button.
	 */
	private void scanBand() {
		Log.e(TAG, "scanBand()");
		if (!checkBTSwitch()) {
			return;
		}
		// Clearing both the address list and the rows makes a repeated scan start empty, so
		// earlier results are not taken as duplicates.
		addressList.clear();
		deviceAdapter.deviceListViewClear();//list view clear
		deviceAdapter.notifyDataSetChanged();
		// After SCAN_PERIOD the button comes back, the message reflects whether any address was
		// listed, and the search is stopped.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (addressList.size() > 0) // 장치 발견 됨
					updateScanState(false, mMsgFind);
				else
					updateScanState(false, mMsgFail);
				BTCentralManager.getInstance().stopBandSearch();
			}
		}, SCAN_PERIOD);

		BTCentralManager.getInstance().searchBandDevice(new SearchCallback() {
			@Override
			public void onSearchResults(BluetoothDevice mBTDevice) { // 밴드를 검색할 경우 오는 callback Method
				deviceName = mBTDevice.getName();
				deviceAddress = mBTDevice.getAddress();
				addressCheck = false;

				Log.e(TAG, "search device = "+mBTDevice.getName()+" "+mBTDevice.getAddress());
				Log.e(TAG, "search addressList = "+String.valueOf(addressList));

					// Compares the new address with every listed one; results A, B, A give rows A
					// and B only.
					for(int i=0; i<addressList.size(); i++) {
						if(deviceAddress.equals(addressList.get(i).toString())) {
							addressCheck = true;
						}
					}

					if(!addressCheck) {
						addressList.add(deviceAddress);

						// The row label joins name and address with "-", the same separator
						// insertBand and insertZivaBand split on.
						ChangeListAdapter(deviceName+"-"+deviceAddress, deviceAddress);
					}

			}
		});

		// The UI switches to scanning right after the search call, so results and the timeout both
		// arrive after this.
		updateScanState(true, mMsgScan);
	}

	/**
	 * Search results can come from outside the UI thread, so adding the row and refreshing the
	 * list are posted with runOnUiThread.
	 */
	public void ChangeListAdapter(final String str, final String addr){
		// Update the ListView from the main UI thread
		runOnUiThread(new Runnable() {
			public void run(){
				deviceAdapter.addItem(str, addr);
				deviceAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Covers the system back key too, so leaving by any back route ends the search.
		BTCentralManager.getInstance().stopBandSearch();
		super.onBackPressed();
	}

	private boolean isBleSupport() {
		// Reports whether the device has the Bluetooth Low Energy feature.
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * 블루투스 스위치 확인
	 *
	 * @return 블루투스가 켜져 있으면 true
	 */
	private boolean checkBTSwitch() {
		if (BTCentralManager.getInstance().isOpenBluetooth()) {
			return true;
		} else {
			// 블루투스 켜기
			AlertDialog.Builder builder = new AlertDialog.Builder(ScanBandActivity.this);
			builder.setTitle(getString(R.string.app_name));
			builder.setMessage(getString(R.string.msg_ble_turn_on));
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens the system prompt to turn Bluetooth on.
					Intent btOnIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(btOnIntent, 10);
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
			return false;
		}
	}
	
	// 해당 broadcastId 를 가지는 ziva band 의 알람을 sdk 를 사용해 지움
	// 성공, 실패와 상관없이 이어서 deleteZivaSedentaryAlarm 메서드 호출
	private void deleteZivaAlarm(final String mac_address) {
		// A single default-constructed PedometerAlarmClock is sent in the list.
		List<PedometerAlarmClock> alarmClockBands = new ArrayList<>();
		PedometerAlarmClock alarmClockBand = new PedometerAlarmClock();

		alarmClockBands.add(alarmClockBand);

		// true : 알람 on, false : 알람 off
		LsBleManager.getInstance().updatePedometerAlarmClock(mac_address, false, alarmClockBands, new OnSettingListener() {
			@Override
			public void onSuccess(String s) {
				Logger.test(TAG, "delete ziva alarm setting success");

				// sedentary 설정값도 삭제 해주기 위해 함수 호출
				deleteZivaSedentaryAlarm(mac_address);
				super.onSuccess(s);
			}

			@Override
			public void onFailure(int i) {
				Logger.test(TAG, "delete ziva alarm setting failure");

				// sedentary 설정값도 삭제 해주기 위해 함수 호출
				deleteZivaSedentaryAlarm(mac_address);

				super.onFailure(i);
			}
		});
	}

	// ziva band sedentary 알람값을 disable 해주는 함수
	public void deleteZivaSedentaryAlarm(final String mac_address) {
		// Assign reminder time to each day, if the sedentary alarm time of some days are the same, they can be assigned once only
		PedometerSedentaryInfo pedometerSedentaryInfo = new PedometerSedentaryInfo();
		// Repeat time
		List<WeekDay> days = new ArrayList<WeekDay>();
		// Sunday is the only repeat day, with default_time as start and end and every duration and
		// intensity at zero, alongside the disabled flag.
		days.add(WeekDay.SUNDAY);
		pedometerSedentaryInfo.setRepeatDay(days);
		// Start time
		pedometerSedentaryInfo.setReminderStartTime(getString(R.string.default_time));
		// End time
		pedometerSedentaryInfo.setReminderEndTime(getString(R.string.default_time));
		// Enable or disable sedentary reminders
		pedometerSedentaryInfo.setEnableSedentaryReminder(false);

		// Static time. If the sedentary time is 60 minutes, then the value is 60
		pedometerSedentaryInfo.setEnableSedentaryTime(0);
		// Duration of the vibration, in seconds, the value range is (0-15).
		pedometerSedentaryInfo.setVibrationDuration(0);
		// Vibration Mode (1: continuous vibration, 2: Intermittent vibration
		pedometerSedentaryInfo.setVibrationMode(VibrationMode.CONTINUOUS_VIBRATION);
		// Vibration Intensity (optional range: 0, 3, 6, and 9), if vibrationMode= 2, then it represents the first vibration strength, there are two vibration strength settings
		pedometerSedentaryInfo.setVibrationIntensity1(0);
		// vibration intensity (optional range: 0, 3, 6, 9), if vibrationMode= 2, then it represents second vibration strength
		pedometerSedentaryInfo.setVibrationIntensity2(0);

		List<PedometerSedentaryInfo> pedometerSedentaryInfos = new ArrayList<PedometerSedentaryInfo>();
		pedometerSedentaryInfos.add(pedometerSedentaryInfo);

		// Success and failure clean up the same way: while a Ziva service connection exists, the
		// service is stopped and ADDRESS and DEVICE_TYPE are cleared, so cleanup does not depend
		// on the band's reply.
		LsBleManager.getInstance().updatePedometerSedentary(mac_address, false, pedometerSedentaryInfos, new OnSettingListener() {
			@Override
			public void onSuccess(String s) {
				Logger.test(TAG, "delete ziva sedentary setting success");
				super.onSuccess(s);

				// sedentary 해제 후 ziva band service 를 stop 하고 저장된 값들을 삭제한다
				if(MainActivity.getInstance().getmZivaServiceConn()!=null) {
					Logger.test(TAG, "band 변경 시 기존 ziva band 삭제 처리 및 서비스 종료");
					MainActivity.getInstance().stopZivaBandService(true); // deleteZivaSedentaryAlarm success 후에 stop 해줌

					Preferences.setValue(getApplicationContext(), "ADDRESS", null);
					Preferences.setValue(getApplicationContext(), "DEVICE_TYPE", null);
				}
			}

			@Override
			public void onFailure(int i) {
				Logger.test(TAG, "delete ziva sedentary setting Failure");

				super.onFailure(i);

				// sedentary 해제 후 ziva band service 를 stop 하고 저장된 값들을 삭제한다
				if(MainActivity.getInstance().getmZivaServiceConn()!=null) {
					Logger.test(TAG, "band 변경 시 기존 ziva band 삭제 처리 및 서비스 종료");
					MainActivity.getInstance().stopZivaBandService(true); // deleteZivaSedentaryAlarm failure 후에 stop 해줌

					Preferences.setValue(getApplicationContext(), "ADDRESS", null);
					Preferences.setValue(getApplicationContext(), "DEVICE_TYPE", null);
				}
			}
		});
	}

	/**
	 * True only if an enabled spoken-feedback accessibility service belongs to this app's package;
	 * an empty list gives false.
	 */
	private boolean checkAccessibilityPermissions() {
		AccessibilityManager manager = (AccessibilityManager)getSystemService(Context.ACCESSIBILITY_SERVICE);
		List<AccessibilityServiceInfo> list = manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);


		for (AccessibilityServiceInfo info : list) {
			Logger.test("getApplication().getPackageName() " + getApplication().getPackageName() + " " + info.getResolveInfo().serviceInfo.packageName);
			if (getApplication().getPackageName().equals(info.getResolveInfo().serviceInfo.packageName)) {
				return true;
			}
		}
		return false;
	}
}
