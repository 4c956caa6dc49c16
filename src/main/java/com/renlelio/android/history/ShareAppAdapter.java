/*
 * Supplies the rows of a share-target list, where each entry is a map holding an "icon" drawable
 * resource id and a "text" label. getView inflates a list_share row or reuses one, then fills the
 * icon and label from the map at that position. Every label is drawn gray, except that for the one
 * label compared in getView, a particular package is looked up and the colour turns light gray
 * when that lookup throws.
 */
package com.renlelio.android.history;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelio.android.R;

import java.util.ArrayList;
import java.util.Map;

public class ShareAppAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Map<String,Object>> mDataList;

    public ShareAppAdapter(Context context, ArrayList<Map<String,Object>> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Map<String,Object> getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list rather than
        // the entry itself.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Context context = parent.getContext();

        if( view == null ) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_share, parent, false);
        }

        ImageView imageIcon = view.findViewById(R.id.imageIcon);
        TextView textAppName = view.findViewById(R.id.textAppName);

        // The cast needs the "icon" value to be an Integer resource id; any other type throws
        // ClassCastException here.
        imageIcon.setBackgroundResource((int)getItem(position).get("icon"));
        textAppName.setText(getItem(position).get("text").toString());

        if(getItem(position).get("text").equals("카카오톡")) {
            PackageManager packageManager = mContext.getPackageManager();
            try {
                // Gray is set before the lookup so it stays when the package is found;
                // getPackageInfo throws NameNotFoundException when the package is not installed,
                // and the catch then switches to light gray.
                textAppName.setTextColor(Color.GRAY);
                packageManager.getPackageInfo( "com.kakao.talk", PackageManager.GET_META_DATA);
            } catch (Exception e) {
                textAppName.setTextColor(Color.LTGRAY);
            }
        } else {
            textAppName.setTextColor(Color.GRAY);
        }

        return view;
    }
}
