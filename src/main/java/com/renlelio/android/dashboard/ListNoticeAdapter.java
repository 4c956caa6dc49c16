/*
 * Binds each Notice to a list row showing its subject and date, reusing recycled row views.
 */
package com.renlelio.android.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.service.json.Notice;

import java.util.ArrayList;

public class ListNoticeAdapter extends ArrayAdapter<Notice> {
    private Context mContext;
    private int mResource;
    private ArrayList<Notice> mList;
    private LayoutInflater mInflater;
    /**
     * Set during binding, so it holds the category of whichever row getView bound last, not of any
     * particular position.
     */
    private int mCategory;

    public ListNoticeAdapter(Context context, int resource, ArrayList<Notice> items) {
        super(context, resource, items);
        mContext = context;
        mResource = resource;
        mList = items;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to reuse, so one is inflated from the given
        // layout without a parent.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
        }
        Notice notice = mList.get(position);
        TextView subject = (TextView)convertView.findViewById(R.id.txtSubject);
        TextView date = (TextView)convertView.findViewById(R.id.txtDate);
        // Both texts are set on every call, so a recycled row shows only the current notice.
        subject.setText(notice.getSubject());
        date.setText(notice.getDate());
        LinearLayout llNoticeFooter = (LinearLayout)convertView.findViewById(R.id.llNoticeFooter);
        mCategory = notice.getCategory();

        return convertView;
    }
}
