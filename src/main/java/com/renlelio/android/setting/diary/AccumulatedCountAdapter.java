/*
 * Renders each FoodCount as one row of item_accumulated, with the food name in one text view and
 * the count plus a fixed suffix in the other. Rows recycled by the list view are reused, so both
 * texts are set again on every call.
 */
package com.renlelio.android.setting.diary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renlelio.android.R;

import java.util.List;

public class AccumulatedCountAdapter extends ArrayAdapter<RecognizerSettingActivity.FoodCount> {
    /**
     * The same layout id is given to the ArrayAdapter constructor and to the inflater in getView,
     * so both use one row layout.
     */
    private static int mResourceId = R.layout.item_accumulated;

    /**
     * This is the list passed to super; getView reads entries from it by position.
     */
    private List<RecognizerSettingActivity.FoodCount> counts;
    private LayoutInflater mInflater;


    public AccumulatedCountAdapter(Context context, List<RecognizerSettingActivity.FoodCount> counts) {
        super(context, mResourceId, counts);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.counts = counts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when the list view offers no recycled view to reuse.
            convertView = mInflater.inflate(mResourceId, null);
        }

        RecognizerSettingActivity.FoodCount foodCount = counts.get(position);

        ((TextView) convertView.findViewById(R.id.tvName)).setText(foodCount.name);
        ((TextView) convertView.findViewById(R.id.tvCount)).setText(foodCount.count + "건");

        return convertView;
    }

}
