/*
 * Binds scanned devices to list rows, showing a type label, an icon and a model number. Each row
 * is chosen by the numeric device type and, for types 1 to 6, by the device name. A type that
 * cannot be parsed falls back to the unknown label and icon.
 */
package com.renlelio.android.setting.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelio.android.R;

import java.util.ArrayList;

public class DeviceScanListAdapter extends ArrayAdapter<DeviceInfo> {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<DeviceInfo> mDeviceList;
	private int mResourceId;

	public DeviceScanListAdapter(Context context, int resourceId, ArrayList<DeviceInfo> deviceList) {
		super(context, resourceId, deviceList);
		
		mContext = context;
		mResourceId = resourceId;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDeviceList = deviceList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		DeviceInfo info = mDeviceList.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(mResourceId, null);			
		}
		 
		if (info != null) {
			TextView textType = (TextView) convertView.findViewById(R.id.textType);
			TextView textModelNumber = (TextView) convertView.findViewById(R.id.textModelNumber);
			ImageView imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
			
			// Stays "Unknown" for scales whose name matches no known model.
			String deviceId = "Unknown";
			try {
				// A non-numeric type such as "A1" makes parseInt throw. The catch below then shows
				// the unknown label and icon.
				int type = Integer.parseInt(info.getDeviceType());
				// Types 1 to 6 are scales. Each inner branch overwrites the "Body Analyser" label
				// set here.
				if (type > 0 && type < 7) {
					textType.setText("Body Analyser");

					if (info.getDeviceName().equals("12571")) { // impedance scale
						textType.setText(mContext.getString(R.string.impedance_scale));
						imageIcon.setImageResource(R.drawable.device_icon_scale_1317b);
						deviceId = "GBF-1317B";
					} else if (info.getDeviceName().equals("13170")) { // bmi scale
						textType.setText(mContext.getString(R.string.bmi_scale));
						imageIcon.setImageResource(R.drawable.device_icon_scale_1317b_bs);
						deviceId = "GBF-1317B-2BS";
						
					} else if (info.getDeviceName().equals("14062") || info.getDeviceName().equals("14063")) { // smart scale
						textType.setText(mContext.getString(R.string.smart_scale));
						imageIcon.setImageResource(R.drawable.device_icon_scale_14062);
						deviceId = "GBF-1406B";
					} else {
						textType.setText("Unknown");
						imageIcon.setImageResource(R.drawable.eauip_add_icon_unknown);
					}
					
				} else if (type == Integer.parseInt("10")) {
					deviceId = info.getDeviceId();
					
					textType.setText(info.getDeviceName());
					imageIcon.setImageResource(R.drawable.device_icon_rope);
				} else if (type == Integer.parseInt("40")) {
					deviceId = info.getDeviceId();

					textType.setText(mContext.getString(R.string.yoranda_scale));
					// This is a prefix check: "CS20M2" gets the cs20m icon, and every other id
					// gets the other scale icon.
					if (info.getDeviceId().startsWith("CS20M")) {
						imageIcon.setImageResource(R.drawable.device_icon_yoranda_cs20m);
					} else {
						imageIcon.setImageResource(R.drawable.device_icon_yoranda_scale);
					}
				} else {
					textType.setText("Unknown");
					imageIcon.setImageResource(R.drawable.eauip_add_icon_unknown);
				}
			} catch (Exception e) {
				e.printStackTrace();
				textType.setText("Unknown");
				imageIcon.setImageResource(R.drawable.eauip_add_icon_unknown);
			}
			
			textModelNumber.setText(deviceId);
		}

		return convertView;
	}

	@Override
	public DeviceInfo getItem(int position) {
		return mDeviceList.get(position);
	}

}
