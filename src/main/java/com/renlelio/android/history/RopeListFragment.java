/*
 * Follows the same loading pattern as ListFragment, but for rope-jump records. Each resume sets
 * the HistoryActivity type to 20; LoadHistory then reads the user's rope dates and each date's
 * records on a background thread and applies them to the shared dateInfoList on the UI thread.
 * Each record carries only key, comment, date, type, rope time, rope count and kcal, which
 * HistoryRopeListAdapter turns into rows. That adapter may also remove entries from the same list
 * when the user deletes a record.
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
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.app.SettingInfo;

import java.util.ArrayList;

public class RopeListFragment extends BasicFragment {
	private ExpandableListView listHistory;
	private ArrayList<DateInfo> dateInfoList;
	private HistoryRopeListAdapter adapter;
	private ProgressBar mProgress;
	private SettingInfo mSettingInfo;

	public static RopeListFragment newInstance() {
		RopeListFragment listFragment = new RopeListFragment();
		return listFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_rope_list, container, false);

		mSettingInfo = getSEApplication().getSettingInfo();

		listHistory = (ExpandableListView) view.findViewById(R.id.listRopeHistory);
		listHistory.setGroupIndicator(null);
		mProgress = (ProgressBar) view.findViewById(R.id.ropeListProgressBar);
		dateInfoList = new ArrayList<DateInfo>();

		adapter = new HistoryRopeListAdapter((BasicActivity) getActivity(), dateInfoList, listHistory);
		listHistory.setAdapter(adapter);
		listHistory.addFooterView(inflater.inflate(R.layout.list_footer, null));

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The type is set here on resume, before the load starts, rather than in onPreExecute; 20
		// is the same value as ListFragment.LIST.
		super.hitScreen("RopeDataList");

		((HistoryActivity) getActivity()).setType(20);

		updateUI();
	}

	public void updateUI() {
		// The thread pool lets this load start without queuing behind other tasks on the serial
		// executor used by execute() from HONEYCOMB on.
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
		}

		@Override
		protected LineData doInBackground(Void... params) {

			// Filled off the UI thread and copied into dateInfoList only in onPostExecute.
			tempList = new ArrayList<DateInfo>();
			Cursor cur = DBHelper.useData(getActivity()).selectHistoryRopeDate(getSEApplication().getUserInfo().getEmail());

			while (cur.moveToNext()) {

				// Column 0 of the date cursor is the date string, used as both the group label and
				// the key for that date's records.
				DateInfo d = new DateInfo(cur.getString(0));

				Cursor cur2 = DBHelper.useData(getActivity()).selectHistoryRopeMeasure(cur.getString(0), getSEApplication().getUserInfo().getEmail());
				while (cur2.moveToNext()) {

					System.out.println("타입 무엇 = " + cur2.getString(cur2.getColumnIndex("DATA_TYPE")));

					MeasureInfo mInfo = new MeasureInfo();
					mInfo.setKey(cur2.getInt(cur2.getColumnIndex("DATA_KEY")));
					mInfo.setComment(cur2.getString(cur2.getColumnIndex("COMMENT")));// 코멘트
					mInfo.setDate(cur2.getString(cur2.getColumnIndex("MEASURE_DATE")));// 날자
					mInfo.setType(cur2.getString(cur2.getColumnIndex("DATA_TYPE")));// 데이터 타입

					// ROPE_TIME and ROPE_CNT stay strings. The adapter parses the time with
					// Double.parseDouble and appends the count as text.
					mInfo.setJumpTime(cur2.getString(cur2.getColumnIndex("ROPE_TIME")));
					mInfo.setJumpCnt(cur2.getString(cur2.getColumnIndex("ROPE_CNT")));
					mInfo.setKcal(cur2.getInt(cur2.getColumnIndex("KCAL")));

					d.addInfo(mInfo);
				}
				if (cur2 != null) {
					cur2.close();
				}

				// Added even with no records, which yields an empty group.
				tempList.add(d);

			}

			if (cur != null) {
				cur.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(LineData data) {
			super.onPostExecute(data);
			// Refilled in place because the adapter and its delete handler share this list object.
			dateInfoList.clear();
			dateInfoList.addAll(tempList);
			adapter.notifyDataSetChanged();

			// Expands only the first group, and only if any date was loaded.
			if (adapter.getGroupCount() > 0) {
				listHistory.expandGroup(0);
			}

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					HistoryActivity.getInstance().mProgress.dismiss();
				}
			}, 200);
		}

	}

}
