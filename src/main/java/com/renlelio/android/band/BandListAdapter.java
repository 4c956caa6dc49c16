/*
 * Backs a list of scanned Bluetooth bands. addItem builds a DeviceInfo from a name and an id and
 * classifies its type by name prefix. getView shows the name, the id and an icon chosen from that
 * type. Neither addItem nor deviceListViewClear notifies the list, so callers must call
 * notifyDataSetChanged.
 */
package com.renlelio.android.band;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.component.Logger;
import com.renlelio.android.setting.device.DeviceInfo;

import java.util.ArrayList;
import java.util.Locale;

public class BandListAdapter extends BaseAdapter {
    /**
     * Rows in insertion order; duplicates are not filtered.
     */
    private ArrayList<DeviceInfo> deviceComponents = new ArrayList<DeviceInfo>();

    @Override
    public int getCount() {
        return this.deviceComponents.size();
    }

    public void deviceListViewClear() {
        this.deviceComponents.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Context context = parent.getContext();
        View view = convertView;

        // Reuses the recycled row when one is given and inflates a new one only otherwise.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_scan_band, parent, false);
        }
        TextView deviceNameTxt = (TextView) view.findViewById(R.id.deviceNameTxt);
        TextView deviceAddressTxt = (TextView) view.findViewById(R.id.deviceAddressTxt);
        ImageView band = (ImageView) view.findViewById(R.id.bandIcon);

        DeviceInfo bluetoothDeviceInfo = this.deviceComponents.get(position);

        deviceNameTxt.setText(bluetoothDeviceInfo.getDeviceName());
        deviceAddressTxt.setText(bluetoothDeviceInfo.getDeviceId());

        // addItem only ever sets type "20" or "30", so every row gets one of these two icons.
        if (bluetoothDeviceInfo.getDeviceType().equals("20"))
            band.setImageResource(R.drawable.device_icon_band);
        else if (bluetoothDeviceInfo.getDeviceType().equals("30"))
            band.setImageResource(R.drawable.device_icon_ziva);

        return view;
    }

    @Override
    public Object getItem(int position) {
        return this.deviceComponents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * The single id is copied into all five identifier fields of the DeviceInfo.
     */
    public void addItem(String deviceName, String deviceId) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceName(deviceName);
        deviceInfo.setDeviceId(deviceId);
        deviceInfo.setBroadcastId(deviceId);
        deviceInfo.setDeviceSn(deviceId);
        deviceInfo.setMacAddress(deviceId);

        // Lowercasing with Locale.ROOT keeps the prefix match independent of the device locale.
        // Names with any of these prefixes get type "30", and all others get "20". A null name
        // would throw here.
        if (deviceName.toLowerCase(Locale.ROOT).startsWith("ziva") || deviceName.toLowerCase(Locale.ROOT).startsWith("lsband2s") || deviceName.toLowerCase(Locale.ROOT).startsWith("se_hr2") || deviceName.toLowerCase(Locale.ROOT).startsWith("se_safe") || deviceName.toLowerCase(Locale.ROOT).startsWith("ls418-b")) {
            Logger.test("BandListAdapter", "ZIVA OR LSBAND2S");
            deviceInfo.setDeviceType("30");
        } else {
            deviceInfo.setDeviceType("20");

        }

        this.deviceComponents.add(deviceInfo);
    }
}
