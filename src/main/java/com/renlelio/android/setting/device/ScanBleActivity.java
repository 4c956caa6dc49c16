/*
 * Scans for nearby Bluetooth LE jump-rope devices, lists them, and lets the user name one and save
 * it as a paired device. Setup runs in order: views and lists first, then the adapter, then a
 * location-permission check that starts the scan once granted and Bluetooth is on. Each scan
 * clears both lists, schedules a stop after SCAN_PERIOD and feeds results through mLeScanCallback
 * on the UI thread. Tapping a row stops the scan and opens a naming dialog; its OK button stores
 * the device, calls sendDeviceList and finishes with RESULT_OK. The mScanning flag is shared by
 * the timeout, row tap, back button and back key, so the scan is stopped at most once per start.
 */
package com.renlelio.android.setting.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.database.table.TBDevice;
import com.renlelio.android.service.BleManager;
import com.renlelio.android.service.HttpClient;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ScanBleActivity extends BasicActivity {
    private static final String TAG = "DeviceScanActivity";
    private AlertDialog dialog;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private Handler mHandler;
    /**
     * Holds the same items as mDeviceList; deviceExists searches it to drop repeated reports of
     * one device, and both lists are cleared together before each scan.
     */
    private ArrayList<DeviceInfo> mTempList;

    private ArrayList<DeviceInfo> mDeviceList;
    private TextView mTvMsg;
    private ProgressBar mPbScan;
    private ImageButton mBtnScan;
    private ListView mLvDevice;
    private DeviceScanListAdapter mDeviceScanListAdapter;
    private String mMsgScan;
    private String mMsgFind;
    private String mMsgFail;

    /**
     * Request code that onRequestPermissionsResult matches so it reacts only to this permission
     * request.
     */
    private static final int REQUEST_PERMISSIONS_LOCATION = 200;

    /**
     * Scan length in milliseconds: after 20 seconds the posted runnable stops the scan.
     */
    private static final long SCAN_PERIOD = 20000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_ble);

        // initViews must run before newViews, because newViews ends by starting a scan that needs
        // the lists, adapter and views it creates.
        try {
            initViews();
            newViews();
        } catch (Exception e) {
            // On any setup failure the scan is stopped and a generic problem alert is shown
            // instead of the list.
            scanLeDevice(false);
            e.printStackTrace();
            alert(getString(R.string.app_name),getString(R.string.there_was_a_problem));
        }
    }

    private void newViews() {
        mHandler = new Handler();
        // Missing LE support only shows an alert; setup still goes on to fetch the adapter and ask
        // for permission.
        if (!isBleSupport()) {
            alert(getString(R.string.app_name), getString(R.string.msg_ble_not_support));
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        requestScanPermission();
    }

    private void initViews() {
        log(TAG, "initViews()");
        mTempList = new ArrayList<>();
        mDeviceList = new ArrayList<>();
        mBtnScan = findViewById(R.id.btnScan);
        mLvDevice = findViewById(R.id.listDevice);
        mPbScan = findViewById(R.id.progressBar);
        mTvMsg = findViewById(R.id.textMsg);
        mMsgScan = getString(R.string.msg_scan_ing);
        mMsgFind = getString(R.string.msg_scan_find);
        mMsgFail = getString(R.string.msg_scan_fail);

        mDeviceScanListAdapter = new DeviceScanListAdapter(ScanBleActivity.this, R.layout.list_scan_device, mDeviceList);
        mLvDevice.setAdapter(mDeviceScanListAdapter);
        mLvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A non-null dialog means a naming dialog is already open, so further taps are
                // ignored until onDismiss clears the field.
                if (null != dialog) return;
                if (mScanning) {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    mScanning = false;
                    updateScanState(false, mMsgFind);
                }
                TBDevice dbHelper=DBHelper.useDevice(ScanBleActivity.this);
                int cnt = dbHelper.selectPairRopeCnt(getSEApplication().getUserInfo().getEmail());
                // Suggested name: with no paired ropes it is the rope string alone; with 2 already
                // paired, cnt + 1 appends 3.
                String name = getString(R.string.rope) + (0 == cnt ? "" : cnt + 1);
                final EditText input = new EditText(ScanBleActivity.this);
                input.setText(name);
                AlertDialog.Builder builder = new AlertDialog.Builder(ScanBleActivity.this);
                    builder.setTitle(getString(R.string.name));
                    builder.setView(input);
                    dialog = builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String name = input.getText().toString().trim();
                        // A name that is empty after trimming saves nothing; the failure alert is
                        // shown and the activity stays open.
                        if (0 == name.length()) {
                            alert(getString(R.string.app_name), getString(R.string.msg_pairing_fail));
                        } else {
                            // position comes from the tapped row, so the entry is taken from
                            // mDeviceList, the list that backs the adapter.
                            DeviceInfo info = mDeviceList.get(position);
                            info.setDeviceName(name);
                            // The device is inserted under the current user's email before
                            // sendDeviceList is called.
                            DBHelper.useDevice(MainActivity.getInstance()).insertDevice(getSEApplication().getUserInfo().getEmail(),info);
                            new HttpClient(MainActivity.getInstance()).sendDeviceList();
                            // RESULT_OK tells the calling activity that a device was added before
                            // this one closes.
                            setResult(RESULT_OK);
                            ScanBleActivity.this.finish();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The parameter shadows the field, so the field is qualified; clearing it
                        // lets the next row tap open a new dialog.
                        ScanBleActivity.this.dialog = null;
                    }
                });
                dialog.show();
            }
        });
        mBtnScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The scan button goes through the permission check again, which restarts the scan
                // when permission is held.
                requestScanPermission();
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan is stopped here before onBackPressed, so its own mScanning check then
                // finds it false.
                if (mScanning) {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    mScanning = false;
                    updateScanState(false, "");
                }
                onBackPressed();
            }
        });
    }

    private boolean isBleSupport() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Returns true only when an adapter exists and is enabled; otherwise it shows a dialog
     * offering the system enable request (request code 10) and returns false at once, before the
     * user answers.
     */
    private boolean checkBTSwitch() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            return true;
        } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ScanBleActivity.this);
                    builder.setTitle(getString(R.string.app_name));
                    builder.setMessage(getString(R.string.msg_ble_turn_on));
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 10);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
            return false;
        }
    }


    private void requestScanPermission() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        // When CommonUtils reports that a request is needed, the scan waits for
        // onRequestPermissionsResult; otherwise it starts at once.
        if (CommonUtils.needRequestPermission(ScanBleActivity.this, permissions)) {
            ActivityCompat.requestPermissions(ScanBleActivity.this, permissions, REQUEST_PERMISSIONS_LOCATION);
        } else {
            scanLeDevice(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull  String[] permissions, @NonNull   int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_LOCATION) {
            // If any permission is denied, a dialog explains why; OK asks again with the same code
            // and comes back here, and Cancel leaves scanning off.
            if (CommonUtils.isAllGranted(grantResults)) {
                scanLeDevice(true);
            } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScanBleActivity.this);
                    builder.setTitle(getString(R.string.app_name));
                    builder.setMessage(getString(R.string.permission_continue));
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(ScanBleActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS_LOCATION);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BleManager.get().bind(this);
    }


    private void scanLeDevice(final boolean enable) {

        if (enable) {
            if (!checkBTSwitch()) {
                return;
            }

            // Both lists are emptied and the adapter refreshed, so a rescan shows only devices
            // found this time and duplicate checks start fresh.
            mDeviceList.clear();
            mTempList.clear();
            mDeviceScanListAdapter.notifyDataSetChanged();

            // Removes the timeout left by an earlier scan so it cannot stop this new scan early.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    // The closing message depends on the result: the found message if at least one
                    // device was listed, else the fail message.
                    if (mDeviceList.size() > 0) {
                        updateScanState(false, mMsgFind);
                    } else {
                        updateScanState(false, mMsgFail);
                    }

                }
            }, SCAN_PERIOD);
            // mScanning is set before startLeScan so the stop paths know a scan is active.
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            updateScanState(true, mMsgScan);
        } else {
            // The stop branch sets the found message whether or not anything was listed.
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            updateScanState(false, mMsgFind);

        }
    }

    /**
     * Receives every advertisement seen during the scan; one device is usually reported many
     * times.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Work is posted to the UI thread because it changes the lists and the
                    // adapter, which the timeout, tap and stop paths also use there.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Devices are de-duplicated by hardware address, so repeated reports
                            // add one row.
                            if (!deviceExists(device.getAddress())) {
                                if (device.getName() != null) {
                                    // Unnamed devices and empty names are skipped; names are
                                    // compared in lower case, so "JumpRope" or "SR428X" pass and
                                    // "Band" does not.
                                    if (device.getName().length() > 0) {
                                        // Only jump-rope devices are listed
                                        if (device.getName().toLowerCase().endsWith("rope") || device.getName().toLowerCase().startsWith("sr428")) {
                                            DeviceInfo item = new DeviceInfo();
                                            item.setDeviceName(device.getName());
                                            item.setDeviceId(device.getAddress());
                                            // The hardware address is used for the device id,
                                            // broadcast id and serial alike.
                                            item.setBroadcastId(device.getAddress());
                                            item.setDeviceSn(device.getAddress());
                                            item.setDeviceType("10");
                                            // mTempList feeds deviceExists, while mDeviceList
                                            // backs the list view that the next line refreshes.
                                            mTempList.add(item);
                                            mDeviceList.add(item);
                                            mDeviceScanListAdapter.notifyDataSetChanged();

                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            };

    /**
     * Shows either the progress bar or the scan button, never both, and sets the status text.
     */
    private void updateScanState(boolean isScanning, String msg) {
        if (isScanning) {
            mPbScan.setVisibility(View.VISIBLE);
            mBtnScan.setVisibility(View.GONE);
        } else {
            mPbScan.setVisibility(View.GONE);
            mBtnScan.setVisibility(View.VISIBLE);
        }
        mTvMsg.setText(msg);
    }

    /**
     * Returns false for a null or empty id or an empty list; otherwise it searches linearly,
     * skipping null entries and null ids.
     */
    private boolean deviceExists(String deviceID) {
        if (null == deviceID || deviceID.length() == 0) {
            return false;
        }
        if (mTempList == null || mTempList.size() <= 0) {
            return false;
        }

        for (int i = 0; i < mTempList.size(); i++) {
            if (mTempList.get(i) != null) {
                if (mTempList.get(i).getDeviceId() != null) {
                    if (mTempList.get(i).getDeviceId().equals(deviceID)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Stops an active scan before leaving so the callback no longer fills the lists of a
        // closing activity.
        if (mScanning) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mScanning = false;
            updateScanState(false, "");
        }
        super.onBackPressed();
    }
}
