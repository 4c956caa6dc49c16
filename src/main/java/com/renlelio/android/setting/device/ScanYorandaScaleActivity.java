/*
 * Lets the user find a nearby scale of the requested models over Bluetooth LE and register one for
 * the signed-in user. Scanning starts after the location permissions are granted and Bluetooth is
 * on. Each device the QN component reports is kept only if its model starts with one of the
 * caller's filter strings and no saved or already-listed device has that model. Kept devices go
 * into two lists appended in step, one feeding the ListView and one holding the QN device objects.
 * A tapped row's position picks its device, which is stored in the database and reported to the
 * server before the activity returns RESULT_OK.
 */
package com.renlelio.android.setting.device;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import com.kitnew.ble.QNBleDevice;
import com.kitnew.ble.QNBleScanCallback;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.CustomToast;
import com.renlelio.android.component.Logger;
import com.renlelio.android.component.QNBleComponent;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.HttpClient;

import java.util.ArrayList;
import java.util.List;

public class ScanYorandaScaleActivity extends BasicActivity
{
    private static final String TAG = ScanYorandaScaleActivity.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null while no instance is
     * alive.
     */
    private static ScanYorandaScaleActivity instance;

    private ListView mLvDevice;
    private ProgressBar mPbScan;
    private ImageButton mBtnScan;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * mDeviceList backs the on-screen adapter; mTempList holds the user's saved devices plus those
     * found in the current scan, and deviceExists searches it.
     */
    private ArrayList<DeviceInfo> mDeviceList, mTempList;
    private DeviceScanListAdapter mDeviceScanListAdapter;
    private ProgressDialog mPdDialog;
    private Handler mHScanHandler;
    /**
     * Becomes true when a scan yields a new device; the 15-second timer in showScanDialog reads it
     * to decide whether to show the failure text.
     */
    private boolean mScanResult = false;
    private String mMsgScan, mMsgFind, mMsgFail;
    private TextView mTvMsg;
    private QNBleComponent qc;
    /**
     * Model-name prefixes from the "filter" intent extra; onScan loops over it, so it must be
     * non-null.
     */
    private String[] filter;
    private QNBleDevice selectedDevice;
    /**
     * Kept index-for-index with the adapter's rows, so a row position selects the QN device behind
     * it.
     */
    private List<QNBleDevice> qnDevicesList = new ArrayList<QNBleDevice>();

    public static ScanYorandaScaleActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_yorandascale);
        instance = this;
        qc = QNBleComponent.getInstance();

        initViews();
    }

    private void initViews()
    {
        filter = getIntent().getStringArrayExtra("filter");
        mTempList = new ArrayList<>();
        mDeviceList = new ArrayList<>();
        mPdDialog = new ProgressDialog(this);
        mMsgScan = getString(R.string.msg_scan_ing);
        mMsgFind = getString(R.string.msg_scan_find);
        mMsgFail = getString(R.string.msg_scan_fail);

        mLvDevice = (ListView)findViewById(R.id.listDevice);
        mBtnScan = (ImageButton)findViewById(R.id.btnScan);
        mPbScan = (ProgressBar)findViewById(R.id.progressBar);

        mTvMsg = (TextView)findViewById(R.id.textMsg);
        // The adapter wraps mDeviceList, so its add and clear calls change that same list.
        mDeviceScanListAdapter = new DeviceScanListAdapter(this, R.layout.list_scan_device, mDeviceList);
        mLvDevice.setAdapter(mDeviceScanListAdapter);
        mHScanHandler = new Handler();
        mBtnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                requestScanPermission();
            }
        });

        mLvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // getAdapter can return null on hardware without Bluetooth; checkBTSwitch treats null the
        // same as disabled.
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager.getAdapter();

        // Scanning starts at once if the location permissions are already held. Otherwise it starts
        // when they are granted, and the scan button runs this check again.
        requestScanPermission();

        mLvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position is valid for qnDevicesList because each row added in onScan is
                // paired with an append there, and startScan clears both together.
                selectedDevice = qnDevicesList.get(position);

                Logger.test("qn2 onConnected = "+ selectedDevice.toString());

                // 장비 등록
                customToast.show(getString(R.string.msg_pairing_success), Toast.LENGTH_SHORT, "check");

                // Stores the chosen device under the signed-in user's email; the returned row id
                // is only logged.
                long id2 = DBHelper.useDevice(ScanYorandaScaleActivity.this).insertYorandaDevice(getSEApplication().getUserInfo().getEmail(), selectedDevice);
                // Sends the user's device list to the server, using MainActivity's instance as the
                // client context.
                new HttpClient(MainActivity.getInstance()).sendDeviceList();
                Logger.test("db yoranda device insert result = "+ id2);
                // RESULT_OK makes the calling SelectScaleDeviceActivity finish as well.
                setResult(RESULT_OK);
                finish();
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Turns the QN component's service off whenever the activity leaves the foreground.
        if(qc != null) {
            qc.setServiceOn(false);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Clears the static reference only if it still points here, so a newer instance that has
        // already set it keeps its entry.
        if(instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Resets both result lists and reseeds mTempList with the user's saved devices, so
     * already-registered models are skipped from the first callback on; the scan goes ahead only
     * when Bluetooth is present and enabled.
     */
    private void startScan()
    {
        Logger.test("startScan");
        mTempList.clear();
        mTempList.addAll(DBHelper.useDevice(this).selectDeviceList(getSEApplication().getUserInfo().getEmail()));
        Logger.test("mTempList = "+ mTempList);
        mDeviceScanListAdapter.clear();
        qnDevicesList.clear();

        if(checkBTSwitch()) {
            showScanDialog();

            // onScan may fire repeatedly for the same device; deviceExists turns repeats into
            // no-ops because the first hit adds its model to mTempList.
            qc.scanNewDevice(new QNBleScanCallback() {
                @Override
                public void onScan(QNBleDevice qnBleDevice) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    qnBleDevice.getDeviceName();
                    qnBleDevice.getDeviceState();
                    qnBleDevice.getMac();
                    String model = qnBleDevice.getModel();
                    qnBleDevice.getRecord();
                    qnBleDevice.getRssi();

                    // Prefix match: filter {"CS20M"} accepts a model of "CS20M" and rejects
                    // "CS20C1"; a model that matches no prefix is dropped before anything is
                    // stored.
                    boolean startsWith = false;
                    for(String f : filter) {
                        if(model.startsWith(f)) {
                            startsWith = true;
                            break;
                        }
                    }
                    if(!startsWith) return;

                    deviceInfo.setMacAddress(qnBleDevice.getMac());
                    deviceInfo.setDeviceName(qnBleDevice.getDeviceName());
                    deviceInfo.setBroadcastId(qnBleDevice.getMac());
                    deviceInfo.setDeviceSn(qnBleDevice.getMac());
                    // Each DeviceInfo gets device type "40", the MAC as broadcast id and serial,
                    // and the model as its device id.
                    deviceInfo.setDeviceType("40");
                    deviceInfo.setDeviceId(qnBleDevice.getModel());
                    Logger.test("scan result deviceInfo = "+ deviceInfo.toString());
                    // Since the device id is the model, at most one device per model is listed: a
                    // second scale of a model that is already saved or already found is skipped.
                    if(!deviceExists(deviceInfo.getDeviceId())) {
                        mScanResult = true;
                        mTvMsg.setText(mMsgFind);
                        mTempList.add(deviceInfo);
                        qnDevicesList.add(qnBleDevice);
                        mDeviceScanListAdapter.add(deviceInfo);
                        mDeviceScanListAdapter.notifyDataSetChanged();
                    }
                }

                // The completion code is only logged; the list and messages stay as they are.
                @Override
                public void onCompete(int i) {
                    Logger.test("qn scan result : "+ i);
                }
            });

        }

    }

    /**
     * Switches the screen into scanning mode and schedules its end 15000 ms later; the timer only
     * restores the button and progress bar and makes no call on the QN scan.
     */
    private void showScanDialog()
    {
        mPbScan.setVisibility(View.VISIBLE);
        mBtnScan.setVisibility(View.GONE);
        mTvMsg.setText(mMsgScan);
        mHScanHandler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                mPbScan.setVisibility(View.GONE);
                mBtnScan.setVisibility(View.VISIBLE);

                if (mScanResult == false)
                    mTvMsg.setText(mMsgFail);
            }
        }, 15000);
        // Resetting after posting is still in time, since the delayed runnable runs later on the
        // same main-thread handler; each new scan thus starts from no result.
        mScanResult = false;
    }
    private void showProgressDialog(String title, String description)
    {
        mPdDialog = ProgressDialog.show(this, title, description, true);
        mPdDialog.setCancelable(true);
    }
    /**
     * Returns true only when an adapter exists and is enabled; otherwise it offers the system
     * enable-Bluetooth request (code 10) and returns false at once, so startScan skips scanning on
     * this attempt.
     */
    private boolean checkBTSwitch()
    {
        Logger.test("qn adapter = "+ mBluetoothAdapter +" "+ (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()));
        if (mBluetoothAdapter == null || mBluetoothAdapter.isEnabled() == false)
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.app_name));
            alertDialog.setMessage(getString(R.string.msg_ble_turn_on));
            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBT, 10);
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i){}
            }).create().show();

            return false;
        }

        return true;
    }

    /**
     * Asks for both location permissions when needed, under request code 200, which
     * onRequestPermissionsResult checks before scanning.
     */
    private void requestScanPermission() {
        String[] redirectedPermissions = new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        // 위치 정보 권한 요청
        if (CommonUtils.needRequestPermission(this, redirectedPermissions)) {
            ActivityCompat.requestPermissions(this, redirectedPermissions, 200);

        } else {
            startScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Scanning starts only when every requested permission was granted; after a denial, the
        // scan button is how the user asks again.
        if (requestCode == 200 && CommonUtils.isAllGranted(grantResults)) {
            startScan();
        }
    }

    /**
     * Linear search of mTempList by device id; a null or empty id never counts as existing, and
     * null entries or entries without an id are skipped.
     */
    private boolean deviceExists(String deviceId) {
        if(deviceId == null || deviceId.length() == 0) return false;
        if(mTempList != null && mTempList.size() > 0) {
            for (int i = 0; i < mTempList.size(); i++) {
                if (mTempList.get(i) != null && mTempList.get(i).getDeviceId() != null && mTempList.get(i).getDeviceId().equals(deviceId)) {
                    return true;
                }
            }
        }
        return false;
    }

}
