/*
 * Binds an expandable history list in which each group is one day (DateInfo) and each child is one
 * measurement record (MeasureInfo), reading both from the shared mDateInfoList. getGroupView and
 * getChildView reuse recycled row views when given and only inflate when none is passed, then fill
 * them from the list. Each child row gets click handlers to edit its comment in a dialog, delete
 * the record, and toggle a comment panel whose open state is kept on the record itself. Edits and
 * deletes write to DBHelper first, and only a positive result changes the in-memory list,
 * refreshes the view and, when the online setting is on, starts a data sync.
 */
package com.renlelio.android.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.DataSyncClient;
import com.renlelio.android.service.DataSyncService;
import com.renlelio.android.service.json.DataSyncCallback;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The constructor stores the caller's list reference directly, so the caller and this adapter work
 * on the same list and see each other's removals.
 */
public class HistoryListAdapter extends BaseExpandableListAdapter {

    /**
     * Groups in display order; the group at index 0 is the one drawn with the today-style
     * background.
     */
    private ArrayList<DateInfo> mDateInfoList;
    /**
     * Used only to collapse a group before it is removed after a delete.
     */
    private ExpandableListView mList;
    /**
     * Supplies the inflater, resources, settings, user info and the DB context for every row and
     * dialog.
     */
    private BasicActivity mActivity;

    public HistoryListAdapter(BasicActivity activity, ArrayList<DateInfo> list, ExpandableListView lv) {
        mActivity = activity;
        mDateInfoList = list;
        mList = lv;

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Positions index straight into the nested lists, so an out-of-range position throws from
        // ArrayList.
        return mDateInfoList.get(groupPosition).getMeasureInfoList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the index inside the group, so removing a child changes the ids of the
        // children after it.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        return mDateInfoList.get(groupPosition).getMeasureInfoList().size();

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

        // The id comes from the hash of the date string, so two groups with the same date string
        // get the same id.
        return mDateInfoList.get(groupPosition).getDate().hashCode();

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        DateInfo data = mDateInfoList.get(groupPosition);
        // A recycled view is reused as is; only a null convertView causes inflation, and it is
        // inflated without a parent.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_history_date, null);

        }
        TextView tv = (TextView) convertView.findViewById(R.id.textDate);

        String date = data.getDate();
        RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rlRow);
        // This compares against the first group's date, not the clock, so the first group gets
        // this background whatever its date is.
        if (date.equals(mDateInfoList.get(0).getDate())) {
            rl.setBackgroundResource(R.drawable.line_today);

        } else {
            rl.setBackgroundResource(R.drawable.line_date);

        }

        // The "Today" label checks the real current time, formatted by CommonUtils.convertDateStr,
        // and otherwise shows the stored date string unchanged.
        if (date.equals(CommonUtils.convertDateStr(System.currentTimeMillis())))
            tv.setText("Today");
        else
            tv.setText(data.getDate());

        return convertView;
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

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The record is captured as final so the click handlers created below act on the record
        // that was bound to this row.
        final MeasureInfo mInfo = (MeasureInfo) mDateInfoList.get(groupPosition).getMeasureInfoList().get(childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_history_measure, null);

        }

        final LinearLayout llComment = (LinearLayout) convertView.findViewById(R.id.llComment);
        TextView textTime = (TextView) convertView.findViewById(R.id.textTime);
        TextView textWeight = (TextView) convertView.findViewById(R.id.textWeight);
        TextView textFat = (TextView) convertView.findViewById(R.id.textFat);
        TextView textMuscle = (TextView) convertView.findViewById(R.id.textMuscle);
        TextView textWater = (TextView) convertView.findViewById(R.id.textWater);
        TextView textBone = (TextView) convertView.findViewById(R.id.textBone);
        TextView textBmr = (TextView) convertView.findViewById(R.id.textBmr);
        TextView textVisceralFat = (TextView) convertView.findViewById(R.id.textVisceralFat);
        TextView textBodyAge = (TextView) convertView.findViewById(R.id.textBodyAge);
        TextView textSubFat = (TextView) convertView.findViewById(R.id.textSubFat);
        TextView textSkelMuscle = (TextView) convertView.findViewById(R.id.textSkelMuscle);
        TextView textProtein = (TextView) convertView.findViewById(R.id.textProtein);
        TextView textFatFreeWeight = (TextView) convertView.findViewById(R.id.textFatFreeWeight);
        TextView textBodyShape = (TextView) convertView.findViewById(R.id.textBodyShape);
        ImageView imagePen = (ImageView) convertView.findViewById(R.id.imagePen);

        final TextView textComment = (TextView) convertView.findViewById(R.id.textComment);
        // Filters on a TextView also apply to setText, so a stored comment is shown cut to 34
        // chars and blanked if it holds surrogate characters.
        textComment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(34), filterNotImoticon});

        // The user's weight unit is appended to every mass value below; percentages, kcal and Lv
        // keep fixed suffixes.
        String unit = mActivity.getSEApplication().getSettingInfo().getWeightUnit();

        // Only records whose type string is "0" or "2" show values; any other type blanks every
        // field, which also clears text left over from a recycled row.
        if (mInfo.getType().equals(String.valueOf(0)) || mInfo.getType().equals(String.valueOf(2))) {
            textTime.setText(CommonUtils.convertDateTimeToPattern(mInfo.getDate(), "HH:mm"));
            textWeight.setText(String.format("%.1f", mInfo.getWeight()) + unit);
            // A value of zero or below means no reading and is shown as "-"; for example fat 21.34
            // becomes "21.3%" under the default locale.
            textFat.setText(mInfo.getFat() > 0.0f ? String.format("%.1f", mInfo.getFat()) + "%" : "-");
            textMuscle.setText(mInfo.getMuscle() > 0.0f ? String.format("%.1f", mInfo.getMuscle()) + unit : "-");
            textWater.setText(mInfo.getWater() > 0.0f ? String.format("%.1f", mInfo.getWater()) + "%" : "-");
            textBone.setText(mInfo.getBone() > 0.0f ? String.format("%.1f", mInfo.getBone()) + unit : "-");
            // BMR is an integer and is shown as whole kcal, or "-" when it is not positive.
            textBmr.setText(mInfo.getBmr() > 0 ? String.format("%d", (mInfo.getBmr() >= 0 ? mInfo.getBmr() : 0)) + "kcal" : "-");
            textVisceralFat.setText(mInfo.getVisceralFat() > 0.0f ? String.format("%.1f", mInfo.getVisceralFat()) + "Lv" : "-");
            textBodyAge.setText(mInfo.getBodyAge() > 0.0f ? String.format("%.1f", mInfo.getBodyAge()) + "세" : "-");
            textSubFat.setText(mInfo.getSubFat() > 0.0f ? String.format("%.1f", mInfo.getSubFat()) + "%" : "-");
            textSkelMuscle.setText(mInfo.getSkeletalMuscle() > 0.0f ? String.format("%.1f", mInfo.getSkeletalMuscle()) + "%" : "-");
            textProtein.setText(mInfo.getProtein() > 0.0f ? String.format("%.1f", mInfo.getProtein()) + "%" : "-");
            textFatFreeWeight.setText(mInfo.getFatFreeWeight() > 0.0f ? String.format("%.1f", mInfo.getFatFreeWeight()) + unit : "-");
            // The float is cut to an int to index R.array.spin_body_shape, so 2.0 or 2.7 both pick
            // entry 2, and anything below 1 shows "-".
            textBodyShape.setText(mInfo.getBodyShape() < 1.0f ? "-" : mActivity.getResources().getStringArray(R.array.spin_body_shape)[(int) mInfo.getBodyShape()]);
        } else {
            textTime.setText("");
            textWeight.setText("");
            textFat.setText("");
            textMuscle.setText("");
            textWater.setText("");
            textBone.setText("");
            textBmr.setText("");
            textVisceralFat.setText("");
            textBodyAge.setText("");
            textSubFat.setText("");
            textSkelMuscle.setText("");
            textProtein.setText("");
            textFatFreeWeight.setText("");
            textBodyShape.setText("");
        }

        // This runs outside the type check, so for types other than "0" and "2" a positive fat
        // still appends "(…)" to the blanked field; the mass comes from CommonUtils.percentToKg
        // using fat and weight.
        if (mInfo.getFat() > 0.0f) {
            textFat.append("(" + String.format("%.1f", CommonUtils.percentToKg(mInfo.getFat(), mInfo.getWeight())) + unit + ")");
        }

        // Muscle is shown as a mass above, and its percentage of body weight from
        // CommonUtils.kgToPercent is appended in brackets.
        if (mInfo.getMuscle() > 0.0f) {
            textMuscle.append("(" + String.format("%.1f", CommonUtils.kgToPercent(mInfo.getMuscle(), mInfo.getWeight())) + "%)");
        }

        // A null comment and an empty comment are treated the same: the pen-off icon and blank
        // text.
        final String comment = mInfo.getComment();
        if (comment == null) {
            imagePen.setImageResource(R.drawable.icon_pen_off);
            textComment.setText("");
        } else {
            if (comment.equals("")) {
                imagePen.setImageResource(R.drawable.icon_pen_off);
                textComment.setText("");
            } else {
                imagePen.setImageResource(R.drawable.icon_pen_on);
                textComment.setText(comment);
            }
        }

        // The listener is set again on every bind so that it closes over this row's current record
        // and comment rather than those of a previously recycled record.
        textComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The editor gets the same two filters as the shown text, so typed or pasted input
                // is capped at 34 chars and cannot contain surrogate pairs.
                final EditText input = new EditText(mActivity);
                input.setFilters(new InputFilter[]{filterNotImoticon, new InputFilter.LengthFilter(34)});
                input.setText(comment);

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("메모를 작성해주세요");

                builder.setView(input);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        String val = input.getText().toString();
                        // The database is updated first; the in-memory record changes only when
                        // the update reports a positive count, so the list stays in step with the
                        // stored data.
                        long res = DBHelper.useData(mActivity).updateDataComment(mInfo.getKey(), val);

                        if (res > 0) {

                            ((MeasureInfo) mDateInfoList.get(groupPosition).getMeasureInfoList().get(childPosition)).setComment(val);

                            // The refresh is wrapped so that an exception thrown while redrawing
                            // is only printed and does not abort the sync step that follows.
                            try {
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Sync runs only when the online setting is on, and its result is only
                            // logged.
                            if (mActivity.getSEApplication().getSettingInfo().isOnline())
                                DataSyncService.getInstance().start(mActivity, mActivity.getSEApplication().getUserInfo().getOriginEmail(), new DataSyncCallback() {
                                    @Override
                                    public void onResult(boolean isSuccess) {
                                        Log.e("HistoryListAdapter", "히스토리 동기화 isSuccess = " + isSuccess);
                                    }
                                });
                        }
                    }
                });

                // Cancel just closes the dialog, leaving the record and the list unchanged.
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                    }
                });

                AlertDialog ad = builder.create();
                ad.show();

                // Focus and the soft keyboard are requested 100 ms after show() rather than at
                // once, after the dialog's view is in place.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        input.requestFocus();
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(input, 0);
                    }
                }, 100);
            }
        });


        convertView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mActivity)
                        .setTitle(mActivity.getString(R.string.app_name))
                        .setMessage(mActivity.getString(R.string.msg_delete))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is deleted by the record key captured at bind time; the
                                // list is changed below only if a row was removed.
                                long res = DBHelper.useData(mActivity).deleteData(mInfo.getKey());
                                if (res > 0) {
                                    // childPosition is an int, so this removes by index, using the
                                    // position captured when the row was bound.
                                    mDateInfoList.get(groupPosition).getMeasureInfoList().remove(childPosition);
                                    // A day left with no records is collapsed while groupPosition
                                    // still points at it, and only then removed from the list.
                                    if (mDateInfoList.get(groupPosition).getMeasureInfoList().size() == 0) {
                                        mList.collapseGroup(groupPosition);
                                        mDateInfoList.remove(groupPosition);
                                    }

                                    try {
                                        notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    Log.e("HistoryAdapter", "온라인 = " + mActivity.getSEApplication().getSettingInfo().isOnline());
                                    // When online, two syncs start: DataSyncService with the
                                    // origin email, and a SyncThread that drives DataSyncClient.
                                    if (mActivity.getSEApplication().getSettingInfo().isOnline()) {
                                        DataSyncService.getInstance().start(mActivity, mActivity.getSEApplication().getUserInfo().getOriginEmail(), new DataSyncCallback() {
                                            @Override
                                            public void onResult(boolean isSuccess) {
                                                Log.e("HistoryListAdapter", "히스토리 remove isSuccess = " + isSuccess);
                                            }
                                        });

                                        new SyncThread().start();
                                    }

                                    // If the last record of the last day was deleted, nothing is
                                    // left to show and the activity is closed.
                                    if (mDateInfoList.size() == 0)
                                        mActivity.finish();

                                }

                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling closes the confirmation without touching the database
                                // or the list.
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
            }
        });

        convertView.findViewById(R.id.llRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the panel and stores the new state on the record, so it survives view
                // recycling and later rebinds.
                if (llComment.getVisibility() == View.VISIBLE) {
                    llComment.setVisibility(View.GONE);
                    ((MeasureInfo) mDateInfoList.get(groupPosition).getMeasureInfoList().get(childPosition)).setCommentOpen(false);
                } else {
                    llComment.setVisibility(View.VISIBLE);
                    ((MeasureInfo) mDateInfoList.get(groupPosition).getMeasureInfoList().get(childPosition)).setCommentOpen(true);
                }
            }
        });

        // The panel state is restored from the record each time, because a recycled view may still
        // show the previous row's state.
        if (((MeasureInfo) mDateInfoList.get(groupPosition).getMeasureInfoList().get(childPosition)).isCommentOpen())
            llComment.setVisibility(View.VISIBLE);
        else
            llComment.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Sets up DataSyncClient and calls its run() directly on this background thread, so the sync
     * work runs off the UI thread.
     */
    private class SyncThread extends Thread {

        @Override
        public void run() {
            super.run();
            // setCloseEnable(true) and setContext are applied before run(), and this context uses
            // getEmail with mode 0, while the service path uses getOriginEmail.
            DataSyncClient.getInstance().setCloseEnable(true);
            DataSyncClient.getInstance().setContext(mActivity, mActivity.getSEApplication().getUserInfo().getEmail(), 0, new DataSyncCallback() {
                @Override
                public void onResult(boolean isSuccess) {
                    Log.e("HistoryAdapter", "체중 데이터 삭제 동기화 isSuccess = " + isSuccess);
                    // The callback clears the client's process flag once the sync reports a
                    // result, whether or not it succeeded.
                    DataSyncClient.getInstance().setProcess(false);
                }
            });

            DataSyncClient.getInstance().run();

        }
    }

    /**
     * Filter shared by the comment text view and the editor; each batch of inserted text is either
     * accepted whole or dropped whole.
     */
    public InputFilter filterNotImoticon = new InputFilter() {
        public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {

            Pattern ps = Pattern.compile("^[0-9a-zA-Zㄱ-ㅎㅏ-ㅣ가-힣/~!@#$%^&*()-_=+<>,.;:{}]+$");
            String charset = src.toString();

            for (char c : charset.toCharArray()) {
                // Any UTF-16 surrogate unit (a character outside the Basic Multilingual Plane,
                // such as most emoji) makes the whole inserted chunk become empty, so pasting "hi"
                // plus one emoji inserts nothing.
                if (c >= '\uD800' && c <= '\uDBFF' || c >= '\uDC00' && c <= '\uDFFF') {
                    // surrogate code unit, so don't allow it
                    return "";
                }
            }
            // Returning the source unchanged accepts the insertion as given.
            return src;
        }

    };
}
