/*
 * Renders each unsent FoodCount as a row showing name and count, and opens NotSentDetailActivity
 * for that food when the row is tapped. The food name is read back from the tapped row's own text
 * view and passed as the "name" extra. The owning NotSentActivity is published as the static
 * instance so the detail screen can refresh it.
 */
package com.renlelio.android.setting.diary;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renlelio.android.R;

import java.util.List;

public class NotSentCountAdapter extends ArrayAdapter<RecognizerSettingActivity.FoodCount> implements View.OnClickListener {
    private static int mResourceId = R.layout.item_not_sent;

    private List<RecognizerSettingActivity.FoodCount> counts;
    private LayoutInflater mInflater;
    private NotSentActivity activity;

    public NotSentCountAdapter(Context context, List<RecognizerSettingActivity.FoodCount> counts) {
        super(context, mResourceId, counts);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The constructor needs a NotSentActivity as its context; any other context fails this
        // cast.
        activity = (NotSentActivity) context;
        this.counts = counts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mResourceId, null);
        }

        RecognizerSettingActivity.FoodCount foodCount = counts.get(position);

        String count = foodCount.count + "건";

        ((TextView) convertView.findViewById(R.id.tvName)).setText(foodCount.name);
        ((TextView) convertView.findViewById(R.id.tvCount)).setText(count);

        // The adapter handles clicks for every row, so onClick finds the food from the clicked
        // view's text rather than from the row position.
        convertView.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Set before the detail screen starts, so its refresh reaches this activity.
        NotSentActivity.instance = activity;
        String name = ((TextView) v.findViewById(R.id.tvName)).getText().toString();
        Intent intent = new Intent(activity, NotSentDetailActivity.class);
        intent.putExtra("name", name);
        activity.startActivity(intent);
    }
}
