/*
 * Loads the signed-in user's band summaries off the main thread and shows them as an expandable
 * list grouped by day. onResume calls updateUI, which starts a LoadHistory task on the shared
 * thread pool. doInBackground queries the user's days and then each day's summary rows.
 * onPostExecute swaps the result into the list the adapter holds and expands the first group.
 * HistoryActivity's progress dialog is shown before the query and dismissed 200 ms after the list
 * is refreshed.
 */
package com.renlelio.android.history;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.BasicFragment;
import com.renlelio.android.database.DBHelper;

import java.util.ArrayList;

/**
 * Fragment showing the band's daily summaries (steps, calories, distance, heart rate) grouped by
 * date.
 */
public class BandListFragment extends BasicFragment {
	private ExpandableListView listHistory;
	private ArrayList<DateInfo> dateInfoList;
	private HistoryBandListAdapter adapter;

	public static BandListFragment newInstance() {
		return new BandListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);

		listHistory = (ExpandableListView) view.findViewById(R.id.listHistory);
		// Passing null removes the default expand and collapse arrow from every group.
		listHistory.setGroupIndicator(null);
		dateInfoList = new ArrayList<DateInfo>();

		// The adapter removes deleted days from dateInfoList itself, so the list is only refilled
		// in place.
		adapter = new HistoryBandListAdapter((BasicActivity) getActivity(), dateInfoList, listHistory);
		listHistory.setAdapter(adapter);
		listHistory.addFooterView(inflater.inflate(R.layout.list_footer, null));

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		super.hitScreen("BandDataList");

		updateUI();
	}

	public void updateUI() {
		// Each call starts its own task, so calls close together run their queries side by side,
		// and the task that finishes last sets the list.
		new LoadHistory().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	class LoadHistory extends AsyncTask<Void, Integer, ArrayList<DateInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			HistoryActivity.getInstance().mProgress.show();
			HistoryActivity.getInstance().setType(ListFragment.LIST);
		}

		@Override
		protected ArrayList<DateInfo> doInBackground(Void... params) {
			ArrayList<DateInfo> tempList = new ArrayList<DateInfo>();
			// The email is the key of both queries, so only this user's rows are loaded.
			String email = getSEApplication().getUserInfo().getEmail();

			// The days with band data, newest first, then each day's summary row.
			Cursor cur = DBHelper.useBandData(getActivity()).selectBandMeasure(email);
			while (cur.moveToNext()) {
				// Column 0 of the outer cursor is the day; it becomes the group's date and is the
				// key of the per-day query.
				DateInfo d = new DateInfo(cur.getString(0));

				Cursor cur2 = DBHelper.useBandData(getActivity()).selectHistoryBandMeasure(cur.getString(0), email);
				while (cur2.moveToNext()) {
					BandInfo info = new BandInfo();
					info.setDate(cur2.getString(cur2.getColumnIndex("MEASURE_DATE")));
					info.setStep(cur2.getInt(cur2.getColumnIndex("STEP")));
					info.setCal(cur2.getInt(cur2.getColumnIndex("CALORIES")));
					info.setDistance(cur2.getFloat(cur2.getColumnIndex("DISTANCE")));
					info.setMaxHeart(cur2.getInt(cur2.getColumnIndex("MAX_HEART")));
					info.setMinHeart(cur2.getInt(cur2.getColumnIndex("MIN_HEART")));
					info.setAvgHeart(cur2.getInt(cur2.getColumnIndex("AVG_HEART")));
					d.getBandList().add(info);
				}
				// Each per-day cursor is closed before the next day is queried, so at most two
				// cursors are open at once.
				cur2.close();

				// A day without a summary row (no heart readings) has nothing to list.
				if (d.getBandList().size() > 0) {
					tempList.add(d);
				}
			}
			cur.close();

			return tempList;
		}

		@Override
		protected void onPostExecute(ArrayList<DateInfo> tempList) {
			super.onPostExecute(tempList);
			// Runs on the main thread, so the adapter never sees a half-filled list;
			// notifyDataSetChanged then redraws it.
			dateInfoList.clear();
			dateInfoList.addAll(tempList);
			adapter.notifyDataSetChanged();

			// Only the first group, the first day the query returned, is opened; when there are no
			// days nothing is expanded.
			if (adapter.getGroupCount() > 0) {
				listHistory.expandGroup(0);
			}

			// The Handler is created on the main thread, so the dismiss runs there after the 200
			// ms delay.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					HistoryActivity.getInstance().mProgress.dismiss();
				}
			}, 200);
		}
	}
}
