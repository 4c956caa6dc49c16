/*
 * Feeds an expandable list in which each group is a DateInfo and its children are that date's
 * BandInfo records, shown as heart rate, steps, distance, calories and date. Each child row has a
 * delete button. After confirmation it deletes the user's band data for that date from five DB
 * tables, removes the row from the list, drops the group once it is empty, refreshes the list and
 * starts a background sync. The adapter works directly on the list passed in, so the caller sees
 * these removals.
 */
package com.renlelio.android.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.DataSyncClient;
import com.renlelio.android.service.json.DataSyncCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HistoryBandListAdapter extends BaseExpandableListAdapter {
    private BasicActivity mActivity;
    private ArrayList<DateInfo> mDateInfoList;
    /**
     * Held so a group can be collapsed before it is removed after its last child is deleted.
     */
    private ExpandableListView mList;

    public HistoryBandListAdapter(BasicActivity activity, ArrayList<DateInfo> dateList, ExpandableListView list) {
        mActivity = activity;
        mDateInfoList = dateList;
        mList = list;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mDateInfoList.get(groupPosition).getBandList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child's id is just its position within the group.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Final so that the delete dialog's listener captures this row's record.
        final BandInfo mInfo = mDateInfoList.get(groupPosition).getBandList().get(childPosition);

        View v = convertView;
        // A recycled row is reused; its texts and delete listener are reset below, so a reused
        // view always acts on the current record.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_history_band_measure, null);
        }

        TextView txtMaxHeart = (TextView) v.findViewById(R.id.textMaxHeart);
        TextView txtMinHeart = (TextView) v.findViewById(R.id.textMinHeart);
        TextView txtStep = (TextView) v.findViewById(R.id.textStep);
        TextView txtDistance = (TextView) v.findViewById(R.id.textDistance);
        TextView txtCal = (TextView) v.findViewById(R.id.textCal);
        TextView txtBandTime = (TextView) v.findViewById(R.id.textBandTime);
        TextView txtAvgHeart = (TextView) v.findViewById(R.id.textAvgHeart);


        ((ImageButton) v.findViewById(R.id.btnBandDelete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new AlertDialog.Builder(mActivity).setTitle(mActivity.getString(R.string.app_name))
                        .setMessage("해당일의 밴드 데이터를 모두 삭제하시겠습니까?").setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion is keyed by the signed-in user's email and this row's
                                // date. All five tables are cleared, but only the band table's
                                // count decides whether the list changes.
                                String email = mActivity.getSEApplication().getUserInfo().getEmail();
                                long delVal = DBHelper.useBandData(mActivity).deleteBandData(email, mInfo.getDate());
                                DBHelper.useBandHeartDay(mActivity).deleteHeartDayData(email, mInfo.getDate());
                                DBHelper.useBandHeartHr(mActivity).deleteHeartHrData(email, mInfo.getDate());
                                DBHelper.useBandStepDay(mActivity).deleteStepDayData(email, mInfo.getDate());
                                DBHelper.useBandStepHr(mActivity).deleteStepHrData(email, mInfo.getDate());

                                // Nothing in the list changes when the band table had no row for
                                // the date.
                                if (delVal > 0) {
                                    // childPosition and groupPosition were fixed when the row was
                                    // bound; remove(int) drops the entry by index.
                                    mDateInfoList.get(groupPosition).getBandList().remove(childPosition);
                                    boolean zero = false;
                                    if (mDateInfoList.get(groupPosition).getBandList().size() == 0) {
                                        zero = true;
                                    }
                                    // Collapses first, while groupPosition still names this group,
                                    // then removes it.
                                    if (zero) {
                                        mList.collapseGroup(groupPosition);
                                        mDateInfoList.remove(groupPosition);
                                    }
                                    // Notifies after the removals so the list redraws with the new
                                    // positions.
                                    notifyDataSetChanged();

                                    // The sync runs on its own thread rather than inside the
                                    // dialog callback on the main thread.
                                    SyncThread thread = new SyncThread();
                                    thread.start();
                                }
                            }
                        }
                ).setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create().show();
            }
        });

        // The stored distance is divided by 1000 and shown with two decimals as km: 1500 becomes
        // 1.5, shown as "1.50km".
        DecimalFormat decimalFormatter = new DecimalFormat("0.00");
        float dis = mInfo.getDistance();
        dis = dis / 1000;
        String distance = decimalFormatter.format(dis);
        // Heart values of 0 or less show "-" instead of a count.
        txtMaxHeart.setText(mInfo.getMaxHeart() > 0 ? mInfo.getMaxHeart() + mActivity.getString(R.string.count) : "-");
        txtMinHeart.setText(mInfo.getMinHeart() > 0 ? mInfo.getMinHeart() + mActivity.getString(R.string.count) : "-");
        txtStep.setText(mInfo.getStep() + mActivity.getString(R.string.one_step));
        txtDistance.setText(distance + "km");
        txtCal.setText(mInfo.getCal() + "Kcal");
        txtBandTime.setText(mInfo.getDate());
        txtAvgHeart.setText(mInfo.getAvgHeart() > 0 ? mInfo.getAvgHeart() + mActivity.getString(R.string.count) : "-");

        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mDateInfoList.get(groupPosition).getBandList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDateInfoList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mDateInfoList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // A group's id is the hash of its date string, which goes with hasStableIds returning
        // true.
        return mDateInfoList.get(groupPosition).getDate().hashCode();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        DateInfo mInfo = mDateInfoList.get(groupPosition);
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_history_date, null);
        }

        TextView txtDate = (TextView) v.findViewById(R.id.textDate);
        String date = mInfo.getDate();

        // Any group whose date equals the first group's date gets the today line; the "Today"
        // label below is decided separately, by comparison with the current date.
        if (date.equals(mDateInfoList.get(0).getDate())) {
            RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.rlRow);
            layout.setBackgroundResource(R.drawable.line_today);
        } else {
            RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.rlRow);
            layout.setBackgroundResource(R.drawable.line_date);
        }

        // The current time is formatted by CommonUtils.convertDateStr; only a date string equal to
        // it shows "Today".
        if (date.equals(CommonUtils.convertDateStr(System.currentTimeMillis()))) {
            txtDate.setText("Today");
        } else {
            txtDate.setText(mInfo.getDate());
        }

        return v;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Configures the shared DataSyncClient with the activity, the user's email, 1 and a result
     * callback, then calls its run() directly, so the sync executes on this thread.
     */
    private class SyncThread extends Thread {
        @Override
        public void run() {
            super.run();
            DataSyncClient.getInstance().setCloseEnable(true);
            DataSyncClient.getInstance().setContext(mActivity, mActivity.getSEApplication().getUserInfo().getEmail(), 1, new DataSyncCallback() {
                @Override
                public void onResult(boolean isSuccess) {
                    // On any result, the client's process flag is cleared after logging.
                    Log.e("HistoryAdapter", "밴드 데이터 삭제 동기화 isSuccess = " + isSuccess);

                    DataSyncClient.getInstance().setProcess(false);
                }
            });
            DataSyncClient.getInstance().run();
        }
    }

}
