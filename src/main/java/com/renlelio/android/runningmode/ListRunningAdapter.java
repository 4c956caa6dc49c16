/*
 * Shows one list row per recorded run with its time span, steps, calories and heart rates, and a
 * delete button on each row. Confirming the dialog deletes the matching running-status record by
 * email, the stored "ADDRESS" preference and the start time. Only when at least one record was
 * deleted does the adapter drop the item, refresh, and ask the running-mode fragment to update its
 * month calendar.
 */
package com.renlelio.android.runningmode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;

import java.util.ArrayList;

public class ListRunningAdapter extends ArrayAdapter<RunningData>{

	private ArrayList<RunningData> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	private int mResource;
	
	public ListRunningAdapter(Context context, int resource,
			ArrayList<RunningData> objects){
		super(context, resource, objects);
		mContext= context;
		mResource= resource;
		// This is the same list object given to the superclass, so removing from it here changes
		// what the adapter displays.
		mList =objects;
		mInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	@NonNull
	public View getView(final int pos, View convertView, ViewGroup parent){
		// Reuses a recycled row when the list offers one; its child views are looked up again on
		// every call.
		if(convertView == null){
			convertView= mInflater.inflate(mResource, null);
		}
		
		TextView mRunningTime= (TextView) convertView.findViewById(R.id.textRunningTime);
		TextView mStep= (TextView) convertView.findViewById(R.id.textStep);
		TextView mCalories= (TextView) convertView.findViewById(R.id.textCalories);
		TextView mMaxHeartrate= (TextView) convertView.findViewById(R.id.textMaxHeartrate);
		TextView mAvgHeartrate= (TextView) convertView.findViewById(R.id.textAvgHeartrate);
		ImageButton mDelete= (ImageButton) convertView.findViewById(R.id.btnRunningDelete);
		
		RunningData data= mList.get(pos);
		mRunningTime.setText("   " + CommonUtils.utcToTime(data.getStartUtc())
				+ "~" + CommonUtils.utcToTime(data.getEndUtc()) + "   ");
		mStep.setText(data.getTotalSteps() + " "
				+ mContext.getString(R.string.one_step));
		mCalories.setText(data.getCalories() + "kcal");
		mMaxHeartrate.setText(data.getMaxHeartrate() + " "
				+ mContext.getString(R.string.count));
		mAvgHeartrate.setText(data.getAvgHeartrate() + " "
				+ mContext.getString(R.string.count));
		// Copied into finals so the click listener deletes the run this row showed when it was
		// bound.
		final String email = data.getEmail();
		final long startUtc = data.getStartUtc();
		
		mDelete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.app_name))
				.setMessage(
						mContext.getString(R.string.msg_delete))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								long deleted= DBHelper.useRunningStatus(mContext)
										.delRunningStatus(email, Preferences.getString(mContext, "ADDRESS"), 
												startUtc);
								if(deleted>0){
									// Removes by the position captured at bind time;
									// notifyDataSetChanged then rebinds every row with fresh
									// positions.
									mList.remove(pos);
									notifyDataSetChanged();
									RunningModeMainFragment mRunningFragment= RunningModeMainFragment.getInstance();
									mRunningFragment.updateMonthCalendar();
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel leaves both the database and the list untouched.
								dialog.cancel();
							}
						}).create().show();
			}
			
		});
		return convertView;
	}

}
