/*
 * Binds each Advice to a list row showing subject and date, styling the subject by read state and
 * showing a confirm icon for confirmed messages.
 */
package com.renlelio.android.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.service.json.Advice;

import java.util.ArrayList;

public class ListAdviceAdapter extends ArrayAdapter<Advice> {


    private Context mContext;
    private int mResource;
    private ArrayList<Advice> mList;
    private LayoutInflater mInflater;

    public ListAdviceAdapter(Context context, int resource, ArrayList<Advice> items) {
        super(context, resource, items);
        mContext = context;
        mResource = resource;
        mList = items;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled; inflating with a null parent ignores the layout's root layout
        // parameters.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
        }
        Advice advice = mList.get(position);
        TextView subject = (TextView)convertView.findViewById(R.id.txtAdviceSubject);
        TextView date = (TextView)convertView.findViewById(R.id.txtAdviceDate);
        ImageView confirm = (ImageView)convertView.findViewById(R.id.ivAdviceConfirm);
        date.setText(advice.getDate());
        // Unread (0) gets bold dark text and any other value normal gray; both branches set
        // typeface and color so a recycled row never keeps the previous row's style.
        if(advice.getReadYN() == 0){
            subject.setTypeface(Typeface.DEFAULT_BOLD);
            subject.setTextColor(Color.parseColor("#3E3E3E"));
            subject.setText(advice.getSubject());
        }else{
            subject.setTypeface(Typeface.DEFAULT);
            subject.setTextColor(Color.parseColor("#838383"));
            subject.setText(advice.getSubject());
        }
        // Visibility is likewise set in both cases: hidden for 0, shown otherwise.
        if(advice.getConfirmYn() == 0){
            confirm.setVisibility(View.GONE);
        }else{
            confirm.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
