/*
 * Draws each row of the add-device list by mapping an AddDeviceInfo's type code to a label string
 * and an icon. Rows are inflated from the layout resource given to the constructor, and a
 * convertView handed back by the ListView is reused instead.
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
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CustomToast;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class AddDeviceListAdapter extends ArrayAdapter<AddDeviceInfo> {

    /**
     * Static, so every adapter instance shares it and it holds whichever one was constructed last;
     * it is built from the application context.
     */
    public static CustomToast customToast;

    private final String TAG = "AddDeviceListAdapter";

    private Logger mLogger = Logger.getLogger(DeviceListAdapter.class);

    private BasicActivity mActivity;

    private int mResourceId;

    private LayoutInflater mInflater;

    private ArrayList<AddDeviceInfo> mDeviceList;

    public AddDeviceListAdapter(BasicActivity activity, int resourceId, ArrayList<AddDeviceInfo> deviceList) {
        super(activity, resourceId, deviceList);

        this.mActivity = activity;
        this.mResourceId = resourceId;
        // The inflater comes from the activity; mResourceId is the row layout both screens pass in
        // (list_add_device).
        this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mDeviceList = deviceList;
        customToast = new CustomToast(getContext().getApplicationContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final AddDeviceInfo info = mDeviceList.get(position);

        // Inflates only when no recycled row is offered. With a null parent, the row root's layout
        // params are not resolved against the ListView.
        if (convertView == null) {
            convertView = mInflater.inflate(mResourceId, null);
        }

        if (info != null) {
            TextView tvAddDeviceText = (TextView) convertView.findViewById(R.id.tvAddDeviceText);
            ImageView ivAddDeviceIcon = (ImageView) convertView.findViewById(R.id.ivAddDeviceIcon);

            // Codes map to labels: "02" to the scale label, "40" to a second scale label, "20" to
            // band and "10" to rope. Any other code leaves the row's text and icon as they were.
            if (info.getDeviceType().equals("02")) {
                tvAddDeviceText.setText(mActivity.getString(R.string.scale));
                ivAddDeviceIcon.setImageResource(R.drawable.device_icon_scale_14062);


            }else if (info.getDeviceType().equals("40")) {

                tvAddDeviceText.setText(mActivity.getString(R.string.yoranda_scale));
                ivAddDeviceIcon.setImageResource(R.drawable.device_icon_yoranda_scale);


            }else if (info.getDeviceType().equals("20")) {

                tvAddDeviceText.setText(mActivity.getString(R.string.band));
                ivAddDeviceIcon.setImageResource(R.drawable.device_icon_band);

            }else if (info.getDeviceType().equals("10")) {

                tvAddDeviceText.setText(mActivity.getString(R.string.rope));
                ivAddDeviceIcon.setImageResource(R.drawable.device_icon_rope);

            }
        }
        return convertView;
    }

}
