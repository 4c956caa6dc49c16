package com.renlelio.android.runningmode;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.DateTime;

import java.util.List;

/**
 * One week strip, Sunday first, around the selected date. Each day shows its number, styled by the
 * DayDecorator, over a mark that is visible on days with running data.
 */
public class WeekCalendar extends LinearLayout {

	private OnDateClickListener mOnDateClickListener;
	private DayDecorator mDayDecorator;
	private DateTime mSelectedDate;
	private DateTime mFirstDay;
	private TextView[] mDayViews = new TextView[7];
	private View[] mMarkViews = new View[7];

	public WeekCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, true);
	}

	public void setOnDateClickListener(OnDateClickListener listener) {
		mOnDateClickListener = listener;
	}

	public DayDecorator getDayDecorator() {
		return mDayDecorator;
	}

	/**
	 * Builds the seven day cells again with a fresh decorator. selectToday moves the strip to
	 * today; otherwise the selected date stays.
	 */
	public void init(AttributeSet attrs, boolean selectToday) {
		removeAllViews();
		setOrientation(HORIZONTAL);
		mDayDecorator = new DefaultDayDecorator(getContext(), Color.WHITE, Color.BLACK, -1f);
		mDayDecorator.setMonth(DateTime.now().getMonthOfYear());

		int markSize = (int) (6 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < 7; i++) {
			LinearLayout cell = new LinearLayout(getContext());
			cell.setOrientation(VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);

			TextView day = new TextView(getContext());
			day.setGravity(Gravity.CENTER);
			final int index = i;
			day.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectedDate = mFirstDay.plusDays(index);
					updateUi();
					if (mOnDateClickListener != null) {
						mOnDateClickListener.onDateClick(mSelectedDate);
					}
				}
			});
			cell.addView(day, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			View mark = new View(getContext());
			mark.setBackgroundColor(Color.parseColor("#FF6A00"));
			LayoutParams markParams = new LayoutParams(markSize, markSize);
			markParams.topMargin = markSize / 2;
			cell.addView(mark, markParams);

			mDayViews[i] = day;
			mMarkViews[i] = mark;
			addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}

		if (selectToday || mSelectedDate == null) {
			setSelectedDate(DateTime.now());
		} else {
			setSelectedDate(mSelectedDate);
		}
	}

	/** Shows the week of date with date selected. */
	public void setSelectedDate(DateTime date) {
		mSelectedDate = date;
		// Joda numbers Monday 1 to Sunday 7, so Sunday goes back 0 days and Saturday 6.
		mFirstDay = date.withTimeAtStartOfDay().minusDays(date.getDayOfWeek() % 7);
		updateUi();
	}

	/** Redraws the days and the running marks from the running screen's list of days. */
	public void updateUi() {
		RunningModeMainFragment running = RunningModeMainFragment.getInstance();
		List<String> runningDays = running == null ? null : running.getExistDayList();

		for (int i = 0; i < 7; i++) {
			DateTime day = mFirstDay.plusDays(i);
			mDayViews[i].setText(String.valueOf(day.getDayOfMonth()));
			mDayDecorator.decorate(mMarkViews[i], mDayViews[i], day, mFirstDay, mSelectedDate);
			boolean ran = runningDays != null && runningDays.contains(day.toString("yyyy-MM-dd"));
			mMarkViews[i].setVisibility(ran ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
