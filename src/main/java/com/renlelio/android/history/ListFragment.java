/*
 * Loads the signed-in user's body-composition history on every resume and shows it grouped by date
 * through HistoryListAdapter. The LoadHistory task queries the dates, then each date's
 * measurements, on a background thread into a private list. Only onPostExecute, on the UI thread,
 * copies that list into dateInfoList, the same object the adapter was built with. While the task
 * runs, the HistoryActivity instance shows its progress dialog and is given type LIST; the dialog
 * is dismissed 200 ms after the data is applied.
 */
package com.renlelio.android.history;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.github.mikephil.charting.data.LineData;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.BasicFragment;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.database.table.TBData;
import com.renlelio.android.setting.app.SettingInfo;

import java.util.ArrayList;

public class ListFragment extends BasicFragment {

	/**
	 * Type value passed to HistoryActivity.setType while this list loads; RopeListFragment passes
	 * the same number, 20.
	 */
	public static final int LIST = 20;
	private ExpandableListView listHistory;
	private ArrayList<DateInfo> dateInfoList;
	private HistoryListAdapter adapter;
	private ProgressBar mProgress;
	private SettingInfo mSettingInfo;

	public static ListFragment newInstance() {
		ListFragment listFragment = new ListFragment();
		return listFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);

		mSettingInfo = getSEApplication().getSettingInfo();

		listHistory = (ExpandableListView) view.findViewById(R.id.listHistory);
		listHistory.setGroupIndicator(null);
		mProgress = (ProgressBar) view.findViewById(R.id.progressBar);
		// Created once and never replaced. Reloads clear and refill it, so the adapter keeps
		// reading the same object.
		dateInfoList = new ArrayList<DateInfo>();

		adapter = new HistoryListAdapter((BasicActivity) getActivity(), dateInfoList, listHistory);
		listHistory.setAdapter(adapter);
		listHistory.addFooterView(inflater.inflate(R.layout.list_footer, null));

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		super.hitScreen("ScaleDataList");

		// Reloads on each resume, so records changed elsewhere appear when the fragment comes
		// back.
		updateUI();
	}

	public void updateUI() {
		// From HONEYCOMB on, plain execute() queues tasks one at a time on a shared serial
		// executor; the thread pool lets this load start without waiting behind other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new LoadHistory().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else {
			new LoadHistory().execute();
		}
	}

	class LoadHistory extends AsyncTask<Void, Integer, LineData> {

		ArrayList<DateInfo> tempList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			HistoryActivity.getInstance().mProgress.show();
			HistoryActivity.getInstance().setType(LIST);

		}

		@Override
		protected LineData doInBackground(Void... params) {
			TBData db;
			// Built fresh on each run and read only in onPostExecute, so the adapter's list is
			// never changed off the UI thread.
			tempList = new ArrayList<DateInfo>();
			Cursor cur = DBHelper.useData(getActivity()).selectHistoryDate(getSEApplication().getUserInfo().getEmail());
			// Column 0 of the date cursor is the date string. It names the group and keys that
			// date's measurement query.
			while (cur.moveToNext()) {
				DateInfo d = new DateInfo(cur.getString(0));
				db = DBHelper.useData(getActivity());
				Cursor cur2 = db.selectHistoryMeasure(cur.getString(0), getSEApplication().getUserInfo().getEmail());
				while (cur2.moveToNext()) {
					MeasureInfo mInfo = new MeasureInfo();
					mInfo.setKey(cur2.getInt(cur2.getColumnIndex("DATA_KEY")));

					// 무게 단위 관련
					if (mSettingInfo.getWeightUnit().equals("lb")) {
						// lb
						mInfo.setWeight(CommonUtils.kgToLb(cur2.getFloat(cur2.getColumnIndex("WEIGHT"))));
						mInfo.setMuscle(CommonUtils.kgToLb(cur2.getFloat(cur2.getColumnIndex("MUSCLE_RATIO"))));
						mInfo.setBone(CommonUtils.kgToLb(cur2.getFloat(cur2.getColumnIndex("BONE_DENSITY"))));
						mInfo.setFatFreeWeight(CommonUtils.kgToLb(cur2.getFloat(cur2.getColumnIndex("FAT_FREE_WEIGHT"))));

					} else {
						mInfo.setWeight(cur2.getFloat(cur2.getColumnIndex("WEIGHT")));
						mInfo.setMuscle(cur2.getFloat(cur2.getColumnIndex("MUSCLE_RATIO")));
						mInfo.setBone(cur2.getFloat(cur2.getColumnIndex("BONE_DENSITY")));
						mInfo.setFatFreeWeight(cur2.getFloat(cur2.getColumnIndex("FAT_FREE_WEIGHT")));
					}

					mInfo.setFat(cur2.getFloat(cur2.getColumnIndex("FAT_RATIO")));// PBF
					mInfo.setWater(cur2.getFloat(cur2.getColumnIndex("WATER_RATIO")));// TBW
					mInfo.setBmr(cur2.getInt(cur2.getColumnIndex("BMR")));// BMR
					mInfo.setVisceralFat(cur2.getFloat(cur2.getColumnIndex("ABDOMINAL_OBESITY")));// VFA
					mInfo.setComment(cur2.getString(cur2.getColumnIndex("COMMENT")));// 코멘트
					mInfo.setDate(cur2.getString(cur2.getColumnIndex("MEASURE_DATE")));// 날자
					mInfo.setType(cur2.getString(cur2.getColumnIndex("DATA_TYPE")));// 데이터 타입
					mInfo.setBodyAge(cur2.getFloat(cur2.getColumnIndex("BODY_AGE")));// 신체나이
					mInfo.setSubFat(cur2.getFloat(cur2.getColumnIndex("SUBCUTANEOUS_FAT")));
					mInfo.setSkeletalMuscle(cur2.getFloat(cur2.getColumnIndex("SKELETAL_MUSCLE")));
					mInfo.setProtein(cur2.getFloat(cur2.getColumnIndex("PROTEIN")));
					mInfo.setBodyShape(cur2.getFloat(cur2.getColumnIndex("BODY_SHAPE"))); // 체형

					d.addInfo(mInfo);
				}
				if (cur2 != null) {
					cur2.close();
				}

				// A date is added even when its measurement cursor had no rows, giving a group
				// with no children.
				tempList.add(d);
			}

			if (cur != null) {
				cur.close();
			}

			// No chart data is produced; the loaded result travels in tempList instead.
			return null;
		}

		@Override
		protected void onPostExecute(LineData data) {
			super.onPostExecute(data);
			// Cleared and refilled in place rather than reassigned, because the adapter holds this
			// exact list.
			dateInfoList.clear();
			dateInfoList.addAll(tempList);
			adapter.notifyDataSetChanged();

			// Expands only the first group, and only when at least one date was loaded.
			if (adapter.getGroupCount() > 0) {
				listHistory.expandGroup(0);
			}

			// Dismisses the dialog 200 ms later, through a Handler created on the UI thread.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					HistoryActivity.getInstance().mProgress.dismiss();
				}
			}, 200);
		}

	}

}
