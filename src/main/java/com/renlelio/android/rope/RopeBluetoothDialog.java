/*
 * Lists devices in a dialog, each with a bluetooth on or off icon, and gives a radio button only
 * to devices whose status count is above zero. Tapping such a row checks it. If the row differs
 * from the preselected index, the dialog hands the choice to the owning RopeFragment according to
 * its linkStatus, resets the fragment's before-count and before-time to -1, and then closes.
 * Tapping any other row does nothing.
 */
package com.renlelio.android.rope;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.setting.device.DeviceInfo;

import java.util.List;

public class RopeBluetoothDialog extends Dialog
		implements AdapterView.OnItemClickListener {

	List<DeviceInfo> devices;
	RopeFragment fragment;

	/**
	 * Index in devices that starts checked; it is compared with the tapped position to decide
	 * whether the fragment needs to change anything.
	 */
	int selected;

	public RopeBluetoothDialog(RopeFragment fragment, List<DeviceInfo> devices, int selected) {
		super(fragment.getContext(), android.R.style.Theme_DeviceDefault_Light_Dialog);

		this.fragment = fragment;
		this.devices = devices;
		this.selected = selected;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_rope_bluetooth);

		final ListView listView = (ListView)findViewById(R.id.listView);
		BluetoothAdapter bluetoothAdapter = new BluetoothAdapter(getContext(), devices, selected);
		listView.setOnItemClickListener(this);
		listView.setAdapter(bluetoothAdapter);

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (devices.get(position).getStatusCount() > 0) {
			// Only rows currently laid out are children, so this clears just the radio buttons on
			// screen; the adapter's own selected index stays as it was.
			int count = parent.getChildCount();
			for (int i = 0; i < count; i++) {
				((RadioButton) parent.getChildAt(i).findViewById(R.id.radioButton)).setChecked(false);
			}
			((RadioButton) view.findViewById(R.id.radioButton)).setChecked(true);

			if (position != selected) {
				// With status 2 the position is stored in deviceSelecting and the case falls
				// through to disconnect as well; status 1 only disconnects; any other status
				// selects the device at once.
				switch (fragment.linkStatus) {
					case 2:
						fragment.deviceSelecting = position;
					case 1:
						fragment.mBluetoothLeService.disconnect();
						break;
					default:
						fragment.selectDevice(position);
				}

				fragment.beforeRopeCount = -1;
				fragment.beforeRopeTime = -1;
			}
			dismiss();
		}
	}

	private static class BluetoothAdapter extends ArrayAdapter<DeviceInfo> {

		int selected = -1;

		public BluetoothAdapter(Context context, List<DeviceInfo> objects, int select) {
			super(context, R.layout.dialog_rope_bluetooth, objects);
			selected = select;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_rope_bluetooth, null);
			}

			final DeviceInfo deviceInfo = getItem(position);
			((TextView)view.findViewById(R.id.textView)).setText(deviceInfo.getDeviceName());

			// Rows are recycled, so both branches set the icon and the radio button's visibility
			// on every call.
			if (deviceInfo.getStatusCount() > 0) {
				((ImageView) view.findViewById(R.id.statusView)).setImageResource(R.drawable.bluetooth_on);
				view.findViewById(R.id.radioButton).setVisibility(View.VISIBLE);
				((RadioButton)view.findViewById(R.id.radioButton)).setChecked(position == selected);
			}
			else {
				((ImageView) view.findViewById(R.id.statusView)).setImageResource(R.drawable.bluetooth_off);
				view.findViewById(R.id.radioButton).setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}
}
