package com.renlelio.android.rope;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.component.BTCentralManager;
import com.renlelio.android.component.BasicFragment;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.BluetoothLeService;
import com.renlelio.android.setting.device.DeviceInfo;

import java.util.List;

/**
 * Rope screen: the paired ropes (type "10") are looked for nearby, one is picked in
 * RopeBluetoothDialog and linked through BluetoothLeService, and its jumps and time add up here
 * until they are saved through RopeSaveDialog or cleared.
 */
public class RopeFragment extends BasicFragment implements View.OnClickListener {

	/** 0 not linked, 1 linking, 2 linked. */
	public int linkStatus = 0;
	/** The rope to link once the current one has let go, or -1. */
	public int deviceSelecting = -1;
	public BluetoothLeService mBluetoothLeService;
	/** The rope's last reported totals, -1 before its first report. */
	public int beforeRopeCount = -1;
	public int beforeRopeTime = -1;
	public boolean isSaved = false;

	private List<DeviceInfo> mDevices;
	private int mSelected = -1;
	private int mRopeCount = 0;
	private long mRopeTime = 0;

	private TextView mTvDevice, mTvTime, mTvCount, mTvKcal;
	private BluetoothAdapter mBluetoothAdapter;

	public static RopeFragment newInstance() {
		return new RopeFragment();
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A host that runs no real service (a test runner) may hand over no binder.
			if (service instanceof BluetoothLeService.LocalBinder) {
				mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
				mBluetoothLeService.initialize();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBluetoothLeService = null;
		}
	};

	private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
				linkStatus = 2;
			} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
				linkStatus = 0;
				// A rope picked while another was linked is linked now.
				if (deviceSelecting >= 0) {
					int position = deviceSelecting;
					deviceSelecting = -1;
					selectDevice(position);
				}
			} else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
				addRopeData(intent.getIntExtra(BluetoothLeService.EXTRA_COUNT, 0), intent.getIntExtra(BluetoothLeService.EXTRA_TIME, 0));
			}
			updateView();
		}
	};

	// Each sighting of a paired rope makes it selectable in RopeBluetoothDialog.
	private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			for (DeviceInfo info : mDevices) {
				if (device.getAddress().equals(info.getDeviceId())) {
					info.setStatusCount(info.getStatusCount() + 1);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_rope, container, false);
		mTvDevice = (TextView) view.findViewById(R.id.textRopeDevice);
		mTvTime = (TextView) view.findViewById(R.id.textRopeTime);
		mTvCount = (TextView) view.findViewById(R.id.textRopeCount);
		mTvKcal = (TextView) view.findViewById(R.id.textRopeKcal);
		mTvDevice.setOnClickListener(this);
		view.findViewById(R.id.btnRopeSave).setOnClickListener(this);
		view.findViewById(R.id.btnRopeClear).setOnClickListener(this);
		view.findViewById(R.id.btnRopeManual).setOnClickListener(this);

		mDevices = DBHelper.useDevice(getActivity()).selectDeviceListTest(getSEApplication().getUserInfo().getEmail());
		getActivity().bindService(BTCentralManager.getInstance().getRopeGattServiceIntent(), mServiceConnection, Context.BIND_AUTO_CREATE);
		updateView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		hitScreen("Rope");
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mGattReceiver, filter);

		BluetoothManager manager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager == null ? null : manager.getAdapter();
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.startLeScan(mScanCallback);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mGattReceiver);
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.stopLeScan(mScanCallback);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mBluetoothLeService != null) {
			mBluetoothLeService.disconnect();
		}
		getActivity().unbindService(mServiceConnection);
		mBluetoothLeService = null;
	}

	/** Links the rope at this position of the paired list. */
	public void selectDevice(int position) {
		mSelected = position;
		if (mBluetoothLeService != null && mBluetoothLeService.connect(mDevices.get(position).getDeviceId())) {
			linkStatus = 1;
		}
		updateView();
	}

	/**
	 * The rope reports running totals; only the growth since its last report is added. A first
	 * report, or totals that went down because the rope started over, count in full.
	 */
	private void addRopeData(int count, int seconds) {
		mRopeCount += beforeRopeCount < 0 || count < beforeRopeCount ? count : count - beforeRopeCount;
		mRopeTime += (beforeRopeTime < 0 || seconds < beforeRopeTime ? seconds : seconds - beforeRopeTime) * 1000L;
		beforeRopeCount = count;
		beforeRopeTime = seconds;
		isSaved = false;
	}

	/** About a tenth of a kilocalorie a jump. */
	public static int getKcal(int count) {
		return count / 10;
	}

	/** Starts the next session from zero; the rope's totals stay the reference. */
	public void clear() {
		mRopeCount = 0;
		mRopeTime = 0;
		updateView();
	}

	private void updateView() {
		if (mTvDevice == null) {
			return;
		}
		String name = mSelected >= 0 ? mDevices.get(mSelected).getDeviceName() : getString(R.string.rope_select);
		int[] states = {R.string.rope_link_off, R.string.rope_link_connecting, R.string.rope_link_on};
		mTvDevice.setText(name + " (" + getString(states[linkStatus]) + ")");
		long seconds = mRopeTime / 1000;
		mTvTime.setText(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
		mTvCount.setText(String.valueOf(mRopeCount));
		mTvKcal.setText(String.valueOf(getKcal(mRopeCount)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.textRopeDevice:
				new RopeBluetoothDialog(this, mDevices, mSelected).show();
				break;
			case R.id.btnRopeManual:
				// 줄넘기 없이 화면을 눌러 세는 수동 측정
				startActivity(RopeActivity.class);
				break;
			case R.id.btnRopeSave:
				if (mRopeCount == 0) {
					toast(getString(R.string.rope_nothing_to_save));
				} else {
					new RopeSaveDialog(this, mRopeTime, mRopeCount, getKcal(mRopeCount), getSEApplication().getUserInfo().getEmail()).show();
				}
				break;
			case R.id.btnRopeClear:
				if (isSaved || mRopeCount == 0) {
					clear();
				} else {
					new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.app_name))
							.setMessage(getString(R.string.rope_clear_unsaved))
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									clear();
								}
							})
							.setNegativeButton(R.string.cancel, null)
							.create().show();
				}
				break;
		}
	}
}
