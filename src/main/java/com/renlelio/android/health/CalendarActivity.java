/*
 * Shows one month as a six-week grid of day cells and lets the user step back and forward by
 * month. onResume sets mThisMonthCalendar to the first day of the current month. getCalendar then
 * fills mDayList with the last days of the previous month, every day of this month and the first
 * days of the next, and gives the list to a new CalendarAdapter. The arrow buttons move
 * mThisMonthCalendar by one month in place and rebuild the grid. While this activity is alive, the
 * static instance lets the adapter read the shown year and month through getYearMonth.
 */
package com.renlelio.android.health;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelio.android.R;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	public static final int CALENDAR_ACTIVITY = 15;
	
	/**
	 * These are the same values java.util.Calendar uses for DAY_OF_WEEK, so they compare directly
	 * with calendar.get(Calendar.DAY_OF_WEEK).
	 */
	public static int SUNDAY = 1, MONDAY = 2, TUESDAY = 3, WEDNSESDAY = 4, THURSDAY = 5, FRIDAY = 6, SATURDAY = 7;
	
	private GridView mGvCalendar;
	private TextView mTvCalendarTitle;
	private CalendarAdapter mCalendarAdapter;
	
	Calendar mThisMonthCalendar; // 이번달
	Calendar mLastMonthCalendar; // 지난달
	Calendar mNextMonthCalendar; // 다음달
	private ArrayList<DayInfo> mDayList; // 날짜를 담을 리스트
	/**
	 * Set in onCreate and read by CalendarAdapter through getInstance. onDestroy clears it only if
	 * it still points to this activity, so destroying an older instance does not wipe a newer one.
	 */
	private static CalendarActivity mInstance;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_calendar);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		mInstance = this;
		
		ImageView btnLastMonth = (ImageView)findViewById(R.id.gv_calendar_activity_b_last);
		ImageView btnNextMonth = (ImageView)findViewById(R.id.gv_calendar_activity_b_next);
		
		mTvCalendarTitle = (TextView)findViewById(R.id.gv_calendar_activity_tv_title);
		mGvCalendar = (GridView)findViewById(R.id.gv_calendar_activity_gv_calendar);
		
		// 리스너 등록
		btnLastMonth.setOnClickListener(this);
		btnNextMonth.setOnClickListener(this);
		mGvCalendar.setOnItemClickListener(this);
		
		// Selector 변경
		mGvCalendar.setSelector(new StateListDrawable());

		mDayList = new ArrayList<DayInfo>();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 이번달설정 & 초기화
		mThisMonthCalendar = Calendar.getInstance();
		// Day 1 is required: getCalendar reads this date's weekday as the weekday of the first of
		// the month.
		mThisMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
		
		// This runs on every resume, so coming back to the activity shows the current month again.
		getCalendar(mThisMonthCalendar);
	}
	
	@Override
	protected void onDestroy() {
		if(mInstance == this)
			mInstance = null;
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	/**
	 * Rebuilds mDayList for the month of calendar, which must be on day 1. It then sets the title
	 * to the year and zero-padded month and installs a new adapter. The grid always holds 42 cells
	 * and starts on a Sunday.
	 */
	private void getCalendar(Calendar calendar)
	{
		int lastMonthStartDay;

		mDayList.clear();

		// 1일 - 요일 구하기
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// 이번 달 마지막 일 구함
		int MaxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		// 저번달 마지막 일자 구함
		calendar.add(Calendar.MONTH, -1);
		Log.e("지난달 마지막일", "" + calendar.get(Calendar.DAY_OF_MONTH));
		int lastDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		// From day 1, stepping back a month and forward again returns to the same date. From a day
		// such as the 31st, the backward step would clamp and not come back.
		calendar.add(Calendar.MONTH, 1);
		Log.e("이번달 시작일", "" + calendar.get(Calendar.DAY_OF_MONTH));
		
		// A month that starts on Sunday gets 7 leading cells instead of 0, so the first row is
		// always previous-month days.
		if(SUNDAY == dayOfWeek)
			dayOfWeek+=7;
		
		// This is the first previous-month day shown, chosen so that dayOfWeek-1 cells end on
		// lastDate. Example: a month starting on Wednesday (4) after a 30-day month gives 30-3+1 =
		// 28, so the cells show 28, 29, 30.
		lastMonthStartDay = lastDate - (dayOfWeek-1) + 1;
		
		String date = "";
		String strMonth = String.valueOf(mThisMonthCalendar.get(Calendar.MONTH) + 1);
		
		if(strMonth.length() ==1)
			date = "0" + strMonth;
		else
			date = strMonth;
		
		mTvCalendarTitle.setText(mThisMonthCalendar.get(Calendar.YEAR) + " - " + date);
		
		Log.e("DayOfMOnth", dayOfWeek+"");

		// 저번달
		for(int i =0 ; i < (dayOfWeek - 1); i++)
		{
			DayInfo day = new DayInfo();

			day.setDay(Integer.toString(lastMonthStartDay+i));
			day.setInMonth(false);
			mDayList.add(day);
		}
		
		// 이번달
		for(int i =1 ; i <= MaxDay; i++)
		{
			DayInfo day = new DayInfo();
			
			day.setDay(Integer.toString(i));
			day.setInMonth(true);
			mDayList.add(day);
		}
		
		// 다음달
		for(int i =1 ; i < (42 -(MaxDay+dayOfWeek-1)+1); i++)
		{
			// The loop adds 42-(MaxDay+dayOfWeek-1) cells to fill six weeks. For example, 31 days
			// starting on Wednesday gives 3+31 = 34 cells, plus 8 here. At most 7+31 = 38 cells
			// exist before this loop, so it adds at least 4.
			DayInfo day = new DayInfo();

			day.setDay(Integer.toString(i));
			day.setInMonth(false);
			mDayList.add(day);
		}
		
		initCalendarAdapter();
	}
	/**
	 * Moves c in place to day 1 of the previous month and returns that same object. getCalendar
	 * then replaces the title set here with its own format.
	 */
	private Calendar getLastMonth(Calendar c)
	{
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		c.add(Calendar.MONTH, -1);
		
		mTvCalendarTitle.setText(mThisMonthCalendar.get(Calendar.YEAR) + getString(R.string.year) + " " 
							   + (mThisMonthCalendar.get(Calendar.MONTH) + 1) + getString(R.string.month));
		
		return c;
	}
	private Calendar getNextMonth(Calendar c)
	{
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		c.add(Calendar.MONTH, 1);
		
		mTvCalendarTitle.setText(mThisMonthCalendar.get(Calendar.YEAR) + getString(R.string.year) + " " 
							   + (mThisMonthCalendar.get(Calendar.MONTH)+1) + getString(R.string.month));
		
		return c;
	}
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) 
		{
		case R.id.gv_calendar_activity_b_last:
			
			mThisMonthCalendar = getLastMonth(mThisMonthCalendar);
			getCalendar(mThisMonthCalendar);
			break;
			
		case R.id.gv_calendar_activity_b_next:

			mThisMonthCalendar = getNextMonth(mThisMonthCalendar);
			getCalendar(mThisMonthCalendar);
			break;
		}
	}
	private void initCalendarAdapter()
	{
		mCalendarAdapter = new CalendarAdapter(this, R.layout.day, mDayList);
		mGvCalendar.setAdapter(mCalendarAdapter);
	}
	
	public static CalendarActivity getInstance() {
		return mInstance;
	}
	
	/**
	 * Builds the prefix that CalendarAdapter completes with a two-digit day. Month index 2 becomes
	 * "03", so the result is the year followed by "-03-".
	 */
	public String getYearMonth() {
		String date = "";
		String strMonth = String.valueOf(mThisMonthCalendar.get(Calendar.MONTH) + 1);
		
		if(strMonth.length() ==1)
			date = "0" + strMonth;
		else
			date = strMonth;
		
		return mThisMonthCalendar.get(Calendar.YEAR) + "-" + date + "-";
	}
	
	public String getMonth()
	{
		String strMonth = String.valueOf(mThisMonthCalendar.get(Calendar.MONTH) + 1);
		
		
		return "";
	}
	
	public String getYear()
	{
		String strMonth = String.valueOf(mThisMonthCalendar.get(Calendar.MONTH) + 1);
		
		
		return "";
	}
}
