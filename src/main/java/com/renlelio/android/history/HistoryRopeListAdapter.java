/*
 * Binds rope-jump history into an ExpandableListView. Each group is a DateInfo from the shared
 * list, and each child is one of its MeasureInfo records. getChildView fills a recycled row,
 * restores its comment panel from the record's open flag, and wires three clicks: toggling the
 * panel, editing the comment in a dialog, and deleting the record after confirmation. Edits and
 * deletions are written to the database through TBData first. Only when that reports a changed row
 * is the in-memory list updated and the adapter notified, and a DataSyncService run is started
 * only if the settings say online.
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
import com.renlelio.android.database.table.TBData;
import com.renlelio.android.service.DataSyncService;
import com.renlelio.android.service.json.DataSyncCallback;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class HistoryRopeListAdapter extends BaseExpandableListAdapter {

	private BasicActivity mActivity;
	/**
	 * Used only to collapse a group just before that group is removed after a delete.
	 */
	private ExpandableListView mList;
	/**
	 * The same list object the owning fragment refills, so removals made here change the
	 * fragment's data as well.
	 */
	private ArrayList<DateInfo> mDateInfoList;

	public HistoryRopeListAdapter(BasicActivity activity, ArrayList<DateInfo> dateInfoList, ExpandableListView list) {
		super();
		mActivity = activity;
		mDateInfoList = dateInfoList;
		mList = list;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {

		// groupPosition and childPosition are captured by the listeners below and used to index
		// the list again when those listeners fire.
		final MeasureInfo mInfo = (MeasureInfo) mDateInfoList.get(groupPosition).getMeasureInfoList().get(childPosition);

		// A recycled row keeps the text, icon, visibility and listeners of the record it last
		// showed, so everything below is set again on every bind.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_history_rope_measure, null);
		}

		// 코멘트 열렸는지
		final LinearLayout llComment = (LinearLayout) view.findViewById(R.id.llRopeComment);

		// 시간
		final TextView textTime = (TextView) view.findViewById(R.id.textRopeTime);

		// 줄넘기
		final TextView textRope = (TextView) view.findViewById(R.id.textRope);

		// 칼로리
		final TextView textRopeKcal = (TextView) view.findViewById(R.id.textRopeKcal);

		// 코멘트 펜
		ImageView imagePen = (ImageView) view.findViewById(R.id.imageRopePen);

		// 코멘트
		final TextView textComment = (TextView) view.findViewById(R.id.textRopeComment);
		// TextView.setText also runs these filters. A stored comment is therefore shown cut to 34
		// characters, and one containing a surrogate pair is shown as empty.
		InputFilter[] commentFilter = new InputFilter[] {
				new InputFilter.LengthFilter(34),
				filterNotImoticon
		};
		textComment.setFilters(commentFilter);
		mActivity.getSEApplication().getSettingInfo().getWeightUnit();
		// Only type "1" rows get time, count and kcal text. Type "0" rows clear these views, and
		// any other type leaves them as they are.
		if (mInfo.getType().equals(String.valueOf(0))) {
			textTime.setText("");
			textRope.setText("");
			textRopeKcal.setText("");
		} else if (mInfo.getType().equals(String.valueOf(1))) {
			// ROPE_TIME is text and may carry a fraction, which is truncated to whole seconds; a
			// null or non-numeric value makes parseDouble throw. For 3725.6: time = 3725, hour =
			// 1, temp = 125, minute = 2, sec = 5, and each part goes through
			// appendNumZeroFitTwoSize before being joined with colons.
			int time = (int) Double.parseDouble(mInfo.getJumpTime());
			int hour = time / 3600;
			int temp = time % 3600;
			int minute = temp / 60;
			int sec = temp % 60;
			// Shows only the hour and minute of the record's measure date.
			textTime.setText(CommonUtils.convertDateTimeToPattern(mInfo.getDate(), "HH:mm"));
			textRope.setText(mInfo.getJumpCnt() + "회(" + CommonUtils.appendNumZeroFitTwoSize(hour) + ":" + CommonUtils.appendNumZeroFitTwoSize(minute) + ":" + CommonUtils.appendNumZeroFitTwoSize(sec) + ")");
			textRopeKcal.setText(mInfo.getKcal() + "kcal");
		}

		// 코멘트 있을시 코멘트 표시 없을시 아무 글씨도 표시 X

		final String comment = mInfo.getComment();
		// Null and empty comments are handled alike: pen-off icon and blank text.
		if (comment == null) {
			imagePen.setImageResource(R.drawable.icon_pen_off);
			textComment.setText("");
		} else if (comment.equals("")) {
			imagePen.setImageResource(R.drawable.icon_pen_off);
			textComment.setText("");
		} else {
			imagePen.setImageResource(R.drawable.icon_pen_on);
			textComment.setText(comment);
		}

		textComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog opens with the comment this row had when it was bound. This field
				// applies the 34-character limit and the emoticon filter.
				final EditText input = new EditText(mActivity);
				input.setText(comment);
				input.setFilters(new InputFilter[] {
						new InputFilter.LengthFilter(34),
						filterNotImoticon
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("메모를 작성해주세요");
				builder.setView(input);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Shadows the outer comment and holds the edited text. It may be empty, so
						// saving an empty field clears the comment.
						String comment = input.getText().toString();

						TBData db = DBHelper.useData(mActivity);
						// The in-memory record changes only when the database update reports at
						// least one row; otherwise the dialog closes and nothing else happens.
						if (db.updateDataComment(mInfo.getKey(), comment) > 0) {
							mDateInfoList.get(groupPosition).getMeasureInfoList().get(childPosition).setComment(comment);
							// Rebinds the rows so the pen icon and text reflect the saved comment.
							HistoryRopeListAdapter.this.notifyDataSetChanged();

							// 온라인 상태일떄만
							if (mActivity.getSEApplication().getSettingInfo().isOnline()) {
								// 동기화
								DataSyncService.getInstance().start(mActivity, mActivity.getSEApplication().getUserInfo().getOriginEmail(), new DataSyncCallback() {

									@Override
									public void onResult(boolean isSuccess) {
										// The sync result is only logged, so a failed sync leaves
										// the local change in place.
										Log.e("HistoryRopeListAdapter", "줄넘기 메모 수정 동기화 isSuccess = " + isSuccess);
									}
								});
							}
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
				AlertDialog ad = builder.create();
				ad.show();

				// Deferred 100 ms so that focus and the soft keyboard are requested after show()
				// has returned and the dialog is on screen.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						input.requestFocus();
						InputMethodManager inputMethodManager = (InputMethodManager) (mActivity.getSystemService(Context.INPUT_METHOD_SERVICE));
						inputMethodManager.showSoftInput(input, 0);
					}
				}, 100);
			}
		});

		// 삭제 버튼
		view.findViewById(R.id.btnRopeDelete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mActivity).setTitle(mActivity.getString(R.string.app_name)).setMessage(mActivity.getString(R.string.msg_delete)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						TBData db = DBHelper.useData(mActivity);
						// Deletes by the record's database key, and touches the list only when a
						// row was actually removed.
						if (db.deleteData(mInfo.getKey()) > 0) {

							// remove(int) removes by index, using the child position captured when
							// this row was bound.
							mDateInfoList.get(groupPosition).getMeasureInfoList().remove(childPosition);

							// A date with no records left is dropped as a group, so no empty date
							// header remains.
							if (mDateInfoList.get(groupPosition).getMeasureInfoList().size() == 0) {
								// Collapsed before removal, while groupPosition still refers to
								// the emptied group.
								mList.collapseGroup(groupPosition);
								mDateInfoList.remove(groupPosition);
							}

							// Notifies once, after both the child and any emptied group are gone.
							HistoryRopeListAdapter.this.notifyDataSetChanged();

							// 온라인 상태일떄만
							if (mActivity.getSEApplication().getSettingInfo().isOnline()) {
								// 동기화
								DataSyncService.getInstance().start(mActivity, mActivity.getSEApplication().getUserInfo().getOriginEmail(), new DataSyncCallback() {

									@Override
									public void onResult(boolean isSuccess) {
										Log.e("HistoryRopeListAdapter", "줄넘기 삭제 isSuccess = " + isSuccess);
									}
								});
							}
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create().show();
			}
		});

		// 전체 row 누를시 코멘트 뷰 열기/닫기
		view.findViewById(R.id.llRopeRow).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The open flag is stored on the record as well as on the view, because views are
				// recycled; the check below restores it on the next bind.
				if (llComment.getVisibility() == View.VISIBLE) {
					llComment.setVisibility(View.GONE);
					mDateInfoList.get(groupPosition).getMeasureInfoList().get(childPosition).setCommentOpen(false);
				} else {
					llComment.setVisibility(View.VISIBLE);
					mDateInfoList.get(groupPosition).getMeasureInfoList().get(childPosition).setCommentOpen(true);
				}
			}
		});

		// Restores the panel state saved by the row click, replacing whatever visibility the
		// recycled view carried.
		if (mDateInfoList.get(groupPosition).getMeasureInfoList().get(childPosition).isCommentOpen()) {
			llComment.setVisibility(View.VISIBLE);
		} else {
			llComment.setVisibility(View.GONE);
		}

		return view;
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
		// Group ids come from the date string's hash. With hasStableIds true, this lets the list
		// match expanded groups by date after the data changes.
		return mDateInfoList.get(groupPosition).getDate().hashCode();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

		DateInfo dateInfo = mDateInfoList.get(groupPosition);

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_history_date, null);
		}

		TextView textDate = (TextView) view.findViewById(R.id.textDate);

		// 가장 최근 날짜일때 상단 줄 배경 변경, 아니면 기본 배경
		final String date = dateInfo.getDate();
		// Only a group whose date equals the first entry's gets the today line. Index 0 exists
		// because a group is bound only while the list is non-empty.
		String dateFirst = mDateInfoList.get(0).getDate();
		if (date.equals(dateFirst)) {
			RelativeLayout topLine = (RelativeLayout) view.findViewById(R.id.rlRow);
			topLine.setBackgroundResource(R.drawable.line_today);
		} else {
			RelativeLayout topLine = (RelativeLayout) view.findViewById(R.id.rlRow);
			topLine.setBackgroundResource(R.drawable.line_date);
		}

		// 오늘 날짜이면 Today 로 표시
		if (date.equals(CommonUtils.convertDateStr(System.currentTimeMillis()))) {
			textDate.setText("Today");
		} else {
			textDate.setText(dateInfo.getDate());
		}

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is just the position, so ids shift when a record above it is deleted.
		return childPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mDateInfoList.get(groupPosition).getMeasureInfoList().get(childPosition);
	}

	// 이모티콘 필터
	public InputFilter filterNotImoticon = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			Pattern.compile("^[0-9a-zA-Z\u3131-\u314e\u314f-\u3163\uac00-\ud7a3/~!@#$%^&*()-_=+<>,.;:{}]+$");

			// 서로게이트 문자(이모티콘 등)가 있으면 입력 차단
			for (char c : source.toString().toCharArray()) {
				if ((c >= 55296 && c <= 56319) || (c >= 56320 && c <= 57343)) {
					// Returning an empty string replaces the entire source. For example, pasting
					// ten letters plus one emoji inserts nothing.
					return "";
				}
			}
			return source;
		}
	};
}
