/*
 * Searches for Bluetooth LE health devices through LsBleManager, lists only those whose names
 * appear in the "filter" string array from the launching intent, and pairs the one the user taps.
 * On creation it loads the signed-in user's body profile into the manager, then checks location
 * permission and Bluetooth before searching for fifteen seconds. A tap stops the search and starts
 * pairing, and the pairing callback may return the device's user slots. The user picks one slot,
 * and the app account name is bound to it. On pairing success the device is inserted into the
 * local database, sendDeviceList is called, and after a three-second pause the activity finishes
 * with RESULT_OK.
 */
package com.renlelio.android.setting.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrovia.ble.weight.LsBleManager;
import com.calrovia.ble.weight.PairCallback;
import com.calrovia.ble.weight.SearchCallback;
import com.calrovia.ble.weight.bean.DeviceUserInfo;
import com.calrovia.ble.weight.bean.LsDeviceInfo;
import com.calrovia.ble.weight.bean.SexType;
import com.calrovia.ble.weight.bean.WeightUserInfo;
import com.calrovia.ble.weight.commom.BroadcastType;
import com.calrovia.ble.weight.commom.DeviceType;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.HttpClient;
import com.renlelio.android.setting.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ScanScaleActivity extends BasicActivity {

	private static final String TAG = "DeviceScanActivity";

	/**
	 * Accepted device names, compared exactly and case-sensitively; deviceExists iterates this
	 * array, so it must be non-null by the time a search result arrives.
	 */
	private String[] filter;

	private LsBleManager mLsBleManager;

	private ListView mLvDevice;

	private ImageButton mBtnScan;

	/**
	 * Used only to turn a highlighted row back to white one second after it was flashed.
	 */
	private Handler mHChangeHandler;

	/**
	 * Holds the single pending 15-second scan timeout; showScanDialog removes any earlier one
	 * before posting a new one.
	 */
	private Handler mHScanHandler;

	/**
	 * Names already known for duplicate checks: refilled from the database at each scan start, and
	 * every device accepted during the scan is appended.
	 */
	private ArrayList<DeviceInfo> mTempList;

	/**
	 * Backing list of the adapter; it is changed only through the adapter's add and clear.
	 */
	private ArrayList<DeviceInfo> mDeviceList;

	private DeviceScanListAdapter mDeviceScanListAdapter;

	/**
	 * Becomes true when a search result is accepted; the scan timeout shows the failure message
	 * only if it is still false.
	 */
	private boolean mScanResult = false;

	private ProgressBar mPbScan;
	private TextView mTvMsg;

	private String mMsgScan;
	private String mMsgFind;
	private String mMsgFail;

	private List<DeviceUserInfo> mDeviceUserList;

	private AlertDialog mAduserListDialog;

	/**
	 * Shared progress dialog; each showProgressDialog call replaces it, and the pairing callbacks
	 * dismiss whichever one is current, so one must be shown before pairing starts.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_scale);
		initViews();
	}





	/**
	 * Reads the filter, creates the manager, handlers, lists and adapter, and wires the views;
	 * testInit runs before requestScanPermission so the user profile is set on the manager before
	 * any search or pairing.
	 */
	private void initViews() {
		log(TAG, "initViews()");
		filter = getIntent().getStringArrayExtra("filter");

		mLsBleManager = LsBleManager.newInstance();
		mHChangeHandler = new Handler();
		mHScanHandler = new Handler();

		mTempList = new ArrayList<DeviceInfo>();
		mDeviceList = new ArrayList<DeviceInfo>();

		mBtnScan = (ImageButton)findViewById(R.id.btnScan);
		mLvDevice = (ListView)findViewById(R.id.listDevice);
		mPbScan = (ProgressBar)findViewById(R.id.progressBar);
		mTvMsg = (TextView)findViewById(R.id.textMsg);

		mMsgScan = getString(R.string.msg_scan_ing);
		mMsgFind = getString(R.string.msg_scan_find);
		mMsgFail = getString(R.string.msg_scan_fail);

		mDeviceScanListAdapter = new DeviceScanListAdapter(this,R.layout.list_scan_device,mDeviceList);
		mLvDevice.setAdapter(mDeviceScanListAdapter);
		mLvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The 15-second timeout posted by showScanDialog stays pending and will later
				// reset the same views and call stopSearch again.
				if(mLsBleManager!=null){
					mLsBleManager.stopSearch();
					mPbScan.setVisibility(View.GONE);
					mBtnScan.setVisibility(View.VISIBLE);
					mTvMsg.setText("");
				}
				// Shown before startPairDevice, so the pairing callbacks always have a dialog to
				// dismiss.
				showProgressDialog( getString(R.string.app_name), getString(R.string.msg_ble_pairing));
				DeviceInfo info = (DeviceInfo) parent.getAdapter().getItem(position);
				startPairDevice(info);
			}
		});
		mBtnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestScanPermission();
			}
		});

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mLsBleManager!=null) mLsBleManager.stopSearch();
				onBackPressed();
			}
		});


		testInit();


		requestScanPermission();
	}






	/**
	 * Builds a WeightUserInfo from the stored profile and hands it to the manager. Athlete is true
	 * when the activity level is above 0, and the waistline is fixed at 80. SexType.valueOf
	 * requires the stored sex string to match an enum constant name exactly; otherwise it throws
	 * IllegalArgumentException.
	 */
	private void testInit() {
		mLsBleManager.stopDataReceiveService();

		UserInfo user_info = getSEApplication().getUserInfo();

		WeightUserInfo data = new WeightUserInfo();
		data.setAge(user_info.getAge());
		data.setAthleteActivityLevel(user_info.getAthlete());
		data.setHeight(CommonUtils.convertHeightForDevice(user_info.getHeight()));
		data.setSex(SexType.valueOf(user_info.getSex()));
		data.setAthlete(user_info.getAthlete() > 0);
		data.setUnit(CommonUtils.stringToUnitType(this, getSEApplication().getSettingInfo().getWeightUnit()));
		data.setGoalWeight( getSEApplication().getGoalWeightInfo().getGoalWeight() );
		data.setWaistline(80f);

		log(TAG+"페어링 전 유저 정보 세팅", data.toString());

		mLsBleManager.setProductUserInfo(data);
	}

	@Override
	public void onBackPressed() {
		if(mLsBleManager!=null){	//백버튼
			mLsBleManager.stopSearch();
		}
		super.onBackPressed();
	}

	/**
	 * Copies the tapped row into an LsDeviceInfo and starts pairing; each callback moves its work
	 * to the UI thread with runOnUiThread before touching views or the dialog.
	 */
	private void startPairDevice(DeviceInfo info) {
		Logger.send_test(this, "scale startPairDevice = " + info.toString());

		LsDeviceInfo deviceInfo = new LsDeviceInfo();
		deviceInfo.setDeviceName(info.getDeviceName());
		deviceInfo.setBroadcastID(info.getBroadcastId());
		deviceInfo.setDeviceType(info.getDeviceType());
		deviceInfo.setProtocolType(info.getProtocolType());
		deviceInfo.setModelNumber(info.getModelNumber());

		mLsBleManager.startPairing(deviceInfo, new PairCallback() {

			@Override
			public void onDiscoverUserInfo(final List userList) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mDeviceUserList = userList;
						Logger.send_test(ScanScaleActivity.this, "startPairing userList = " + String.valueOf(mDeviceUserList));

						dialog.dismiss();
						showDeviceUserInfo(userList);	//디바이스와 페어링할 유저 목록 보여줌
					}
				});
			}

			@Override
			public void onPairResults(final LsDeviceInfo newDeviceInfo, final int state) {

				// Any non-zero state counts as failure: both lists are cleared, and the alert's OK
				// button leaves through onBackPressed, which also stops the search.
				if (state != 0) {	//페어링 실패
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDeviceScanListAdapter.clear();
							mTempList.clear();

							dialog.dismiss();
							mTvMsg.setText("");

							AlertDialog.Builder builder = new AlertDialog.Builder(ScanScaleActivity.this);
							builder.setTitle(getString(R.string.app_name));
							builder.setMessage(getString(R.string.msg_pairing_fail));
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									ScanScaleActivity.this.onBackPressed();

								}
							}).create().show();
						}
					});
					return;
				}

				if (state == 0) {	//페어링 성공
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The device row is keyed by the signed-in user's email, the same key
							// startScan uses to load known devices.
							DBHelper.useDevice(ScanScaleActivity.this).insertDevice( getSEApplication().getUserInfo().getEmail() , newDeviceInfo );
							new HttpClient(MainActivity.getInstance()).sendDeviceList();

							// The dialog cannot be cancelled for the 3000 ms wait; it then becomes
							// cancelable again, is dismissed, and the success alert appears.
							dialog.setCancelable(false);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									dialog.setCancelable(true);
									dialog.dismiss();

									log("Pairing Success", newDeviceInfo.toString());
									AlertDialog.Builder builder = new AlertDialog.Builder(ScanScaleActivity.this);
									builder.setTitle(getString(R.string.app_name));
									builder.setMessage(getString(R.string.msg_pairing_success));
									builder.setPositiveButton(getString(R.string.ok),
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,	int id) {

											setResult(Activity.RESULT_OK);
											finish();	//페어링 종료
										}
									}).create().show();
								}
							}, 3000);
						}
					});
				}
			}
		});
	}





	/**
	 * Builds one label per user slot, in the form "number   name" or "number   unknown" when the
	 * name is empty. Each label goes to the index returned by indexOf, so if two entries are equal
	 * by equals(), both write the first index. A null or empty list yields a two-slot array with
	 * no labels.
	 */
	private void showDeviceUserInfo(List<DeviceUserInfo> infolist) {
		//페어링 된 유저 목록 보여줌
		String[] values = null;
		if (infolist != null && infolist.size() > 0) {
			values = new String[infolist.size()];
			for (DeviceUserInfo info : infolist) {	//페어링할 계정
				if (info == null) continue;
				String deviceId = info.getDeviceId();
				int i = infolist.indexOf(info);

				if (info.getUserName().isEmpty()) {
					values[i] = info.getUserNumber() + "   " + "unknown";

				} else {
					values[i] = info.getUserNumber() + "   " + info.getUserName();
				}

			}
		} else {
			values = new String[2];
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.msg_pair_user));
		// -1 means no row is preselected. which is 0-based and is passed on as 1-based: picking
		// the third row gives which=2 and position 3.
		builder.setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mAduserListDialog.dismiss();
				showInputDialog(which + 1);	//유저 목록에서 선택하면 수행
			}
		});

		mAduserListDialog = builder.create();
		mAduserListDialog.show();
	}

	/**
	 * Binds the chosen slot to the signed-in user's name without prompting for input.
	 */
	private void showInputDialog(int position) {
		String name = getSEApplication().getUserInfo().getName();

		writeUserAccountToDevice(position, name);
	}

	/**
	 * The boolean from bindDeviceUser is only logged. The progress dialog opened here stays up
	 * until onPairResults dismisses it.
	 */
	private void writeUserAccountToDevice(int position, String userAccount) {
		boolean isBind = mLsBleManager.bindDeviceUser(position, userAccount.trim());	//유저 선택으로 페어링
		Logger.send_test(this, "bind isBind = " + isBind);
		showProgressDialog(getString(R.string.msg_bind), getString(R.string.msg_bind_wait));
	}

	/**
	 * Indeterminate, cancelable dialog; it replaces the shared dialog field.
	 */
	private void showProgressDialog(final String title, final String msg) {
		dialog = ProgressDialog.show(ScanScaleActivity.this, title, msg, true);
		dialog.setCancelable(true);
	}

	private static final int REQUEST_PERMISSIONS_LOCATION = 200;

	/**
	 * Both location permissions are needed for BLE scanning. If either must be requested, the
	 * answer arrives in onRequestPermissionsResult with code 200; otherwise the scan starts at
	 * once.
	 */
	private void requestScanPermission() {
		if(CommonUtils.needRequestPermission(this, new String[]{
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION
		})){
			ActivityCompat.requestPermissions(this, new String[]{
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION
			}, REQUEST_PERMISSIONS_LOCATION);
		}else{
			startScan();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_PERMISSIONS_LOCATION:
				// On denial the user can ask again with OK; Cancel does nothing and leaves the
				// scan button as the way to retry.
				if(CommonUtils.isAllGranted(grantResults)){
					startScan();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.app_name))
						.setMessage(getString(R.string.permission_continue))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ActivityCompat.requestPermissions(ScanScaleActivity.this, new String[]{
										Manifest.permission.ACCESS_FINE_LOCATION,
										Manifest.permission.ACCESS_COARSE_LOCATION
								}, REQUEST_PERMISSIONS_LOCATION);
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						})
						.create().show();
				}
		}
	}

	/**
	 * Reloads mTempList with the user's saved devices, so deviceExists hides already-stored
	 * devices, and empties the adapter. It then checks in turn that Bluetooth is on, that LE is
	 * supported and that the search started, and shows a different message for each failure.
	 */
	private void startScan() {
		log("DeviceScanActivity", "Scan()");
		mTempList.clear();

		mTempList.addAll( DBHelper.useDevice(this).selectDeviceList(getSEApplication().getUserInfo().getEmail()) );
		Logger.test("mTempList = " + mTempList);

		mDeviceScanListAdapter.clear();
		if(mLsBleManager!=null&&mLsBleManager.isOpenBluetooth()){
			if(mLsBleManager.isSupportLowEnergy()){
				// A false return from searchLsDevice shows the msg_ble_running alert instead of
				// the scan progress.
				if(mLsBleManager.searchLsDevice(mSearchCallback, getScanDeviceList(),BroadcastType.ALL)){
					showScanDialog();
				}else{
					alert(getString(R.string.app_name), getString(R.string.msg_ble_running));
				}
			}else{
				alert(getString(R.string.app_name), getString(R.string.msg_ble_not_support));
			}
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.msg_ble_turn_on))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Request code 10 matches onActivityResult, which reruns the permission
						// check and the scan once Bluetooth has been enabled.
						Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableIntent, 10);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				}).create().show();
		}
	}

	/**
	 * Each result is handled on the UI thread and accepted only if deviceExists returns false. An
	 * accepted device is recorded in both mTempList and the adapter, so the same name is skipped
	 * for the rest of the scan.
	 */
	private SearchCallback mSearchCallback = new SearchCallback() {

		@Override
		public void onSearchResults(LsDeviceInfo lsDevice) {

			final LsDeviceInfo info = lsDevice;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String name = info.getModelNumber();
					name = info.getDeviceName();

					if (!deviceExists(name)) {

						log("Search Device", info.toString());
						mScanResult = true;

						mTvMsg.setText(mMsgFind);
						DeviceInfo deviceInfo = new DeviceInfo();
						deviceInfo.setDeviceName(info.getDeviceName());
						// The device type is stored as the fixed string "02", whatever type the
						// result reported.
						deviceInfo.setDeviceType("02");
						deviceInfo.setBroadcastId(info.getBroadcastID());
						deviceInfo.setPairStatus(info.getPairStatus());
						deviceInfo.setProtocolType(info.getProtocolType());
						deviceInfo.setModelNumber(info.getModelNumber());
						mTempList.add(deviceInfo);
						mDeviceScanListAdapter.add(deviceInfo);
						mDeviceScanListAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 10) {
			requestScanPermission();
		}
	}

	/**
	 * Shows the spinner and the scanning message, then schedules the timeout. After 15000 ms it
	 * restores the button, shows the failure message if nothing was accepted, and stops the
	 * search.
	 */
	private void showScanDialog() {
		mPbScan.setVisibility(View.VISIBLE);
		mBtnScan.setVisibility(View.GONE);
		mTvMsg.setText(mMsgScan);
		mHScanHandler.removeCallbacksAndMessages(null);
		mHScanHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPbScan.setVisibility(View.GONE);
				mBtnScan.setVisibility(View.VISIBLE);
				if(!mScanResult){
					mTvMsg.setText(mMsgFail);
				}
				mLsBleManager.stopSearch();
			}
		}, 15000);
		// Resetting after posting is fine, because the timeout runnable runs later on this same
		// thread.
		mScanResult = false;
	}

	// 디바이스을 스캐하였을경우 백그라운드color 변경
	private void updateListViewBackground(String name) {
		mScanResult = true;
		if (!mTempList.isEmpty()) {
			for (DeviceInfo info : mTempList) {
				if (info == null) continue;
				if (info.getDeviceName() == null)	continue;
				if (!info.getDeviceName().equals(name))	continue;

				View v = mLvDevice.getChildAt(mDeviceScanListAdapter.getPosition(info));
				if (v != null) {
					setListViewBackgroundColor(v);
				}
			}
		}
	}

	/**
	 * The view is captured, so the one-second reset to white applies to that view even if the list
	 * has scrolled since.
	 */
	private void setListViewBackgroundColor(final View v) {
		v.setBackgroundColor(Color.GREEN);
		mHChangeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setBackgroundColor(Color.WHITE);
			}
		}, 1000);
	}

	/**
	 * Returns true when the result must be skipped: a name not in the filter, or one already in
	 * mTempList. A null or empty name is skipped as well.
	 */
	private boolean deviceExists(String broadcastName) {
		//필터에 따라 기기 검색 결과를 걸러내는 역할
		if ((broadcastName == null) || (broadcastName.length() == 0))
			return true;

		// Example: with filter {"A","B"}, a result named "A" passes this check, but if mTempList
		// already holds "A" the method returns true and the result is skipped.
		boolean filterFlag = false;
		for (String name : filter) {
			if (broadcastName.equals(name)) {	//필터링
				filterFlag = true;
				break;
			}
		}
		if (filterFlag == false)
			return true;

		// An empty or null mTempList means there is nothing to duplicate, so the name is accepted.
		if ((mTempList != null) && (mTempList.size() > 0)) {
			for (int i = 0; i < mTempList.size(); i++) {
				if (mTempList.get(i) == null) continue;
				if (mTempList.get(i).getDeviceName() == null) continue;

				if (mTempList.get(i).getDeviceName().equals(broadcastName)) return true;
			}
		} else {
			return false;
		}
		return false;
	}

	// 스캔 지원되는 목록입니다.
	private List<DeviceType> getScanDeviceList() {
		// This local list shadows the field of the same name, so the adapter's list is not
		// touched. The five types widen the search, and the name filter narrows the results
		// afterwards.
		List<DeviceType> mDeviceList = new ArrayList<DeviceType>();
		mDeviceList.add(DeviceType.SPHYGMOMANOMETER);
		mDeviceList.add(DeviceType.FAT_SCALE);
		mDeviceList.add(DeviceType.WEIGHT_SCALE);
		mDeviceList.add(DeviceType.HEIGHT_RULER);
		mDeviceList.add(DeviceType.PEDOMETER);
		return mDeviceList;
	}
}
