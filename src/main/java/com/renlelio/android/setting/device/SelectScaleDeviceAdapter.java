/*
 * Renders each ScaleType in the selection list as an icon plus its name, reading by position from
 * the same list passed to ArrayAdapter.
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

public class SelectScaleDeviceAdapter extends ArrayAdapter<ScaleType>
{
    private final String TAG = "AddDeviceListAdapter";
    private int mResourceId;
    private BasicActivity mActivity;
    private ArrayList<ScaleType> mTypeList;
    private LayoutInflater mInflater;
    private Logger mLogger = Logger.getLogger(DeviceListAdapter.class);
    /**
     * Static, so each new adapter replaces the toast shared by all instances; it is built on the
     * application context.
     */
    public static CustomToast customToast;

    public SelectScaleDeviceAdapter(BasicActivity activity, int resourceId, ArrayList<ScaleType> typeList)
    {
        super(activity, resourceId, typeList);

        mActivity = activity;
        mResourceId = resourceId;
        mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTypeList = typeList;
        customToast = new CustomToast(getContext().getApplicationContext());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Rows are recycled: a passed-in convertView is refilled rather than inflated again, so
        // every call must set both the icon and the text.
        if (convertView == null)
            convertView = mInflater.inflate(mResourceId, null);

        ScaleType type = mTypeList.get(position);
        ((ImageView)convertView.findViewById(R.id.ivAddDeviceIcon)).setImageResource(type.image);
        ((TextView)convertView.findViewById(R.id.tvAddDeviceText)).setText(type.name);

        return convertView;
    }
}
