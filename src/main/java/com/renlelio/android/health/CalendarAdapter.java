/*
 * Turns the DayInfo list into grid cells sized from the screen width and colours the Sunday,
 * Saturday and weekday columns. Days of the shown month get a highlight when stored health data
 * exists for their date. Each cell's full date is the result of
 * CalendarActivity.getInstance().getYearMonth() plus a zero-padded day, so that activity must be
 * alive while views are bound. Tapping an in-month date that is not later than today passes it to
 * the detail fragment through MainActivity and closes the activity. Later dates and out-of-month
 * cells only show a warning toast.
 */
package com.renlelio.android.health;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.CustomToast;
import com.renlelio.android.database.DBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CalendarAdapter extends BaseAdapter {
	private Activity mContext;
	
	private int mResource;
	private ArrayList<DayInfo> mDayList;
	/**
	 * Holds the views of the cell being bound. It is overwritten on every getView call and is not
	 * tied to a position.
	 */
	private DayViewHolde mDayViewHolder;
	private LayoutInflater mLiInflater;
	CustomToast customToast;
	
	public CalendarAdapter(Activity context, int layout, ArrayList<DayInfo> dayList) {
		mContext = context;
		// Keeps the caller's list reference, so the activity's mDayList backs the grid directly.
		mDayList = dayList;
		mResource = layout;
		mLiInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		customToast = new CustomToast(mContext);
	}
	
	@Override
	public int getCount() {
		return mDayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DayInfo day = mDayList.get(position);
		
		// 화면에 표시될 View(day 레이아웃을 inflate하여 사용) 
		if (convertView == null) 
		{
			// A cell view is inflated only when there is none to recycle. Its size is set below on
			// every call, since a recycled view may come from another column.
			convertView = mLiInflater.inflate(mResource, null);
			
			mDayViewHolder = new DayViewHolde();
			mDayViewHolder.llBackground = (LinearLayout) convertView.findViewById(R.id.day_cell_ll_background);
			mDayViewHolder.mDefaultBackground = mDayViewHolder.llBackground.getBackground();
			mDayViewHolder.mTvDay = (TextView) convertView.findViewById(R.id.day_cell_tv_day);
			
			convertView.setTag(mDayViewHolder);
		} 
		else 
		{
			mDayViewHolder = (DayViewHolde) convertView.getTag();
		}
		
		// Seven columns of width/7 leave width%7 pixels over, and these go to the last column so
		// the row spans the screen. For example, 1080 pixels gives 154 per cell and 156 for column
		// 6. The values are pixels.
		if(position % 7 == 6)
			convertView.setLayoutParams(new AbsListView.LayoutParams(getCellWidthDP() + getRestCellWidthDP(), getCellHeightDP()));
		else
			convertView.setLayoutParams(new AbsListView.LayoutParams(getCellWidthDP(), getCellHeightDP()));
		
		// A recycled view may still carry the data highlight of another date, so the background
		// captured at inflation is restored before the highlight is decided again.
		mDayViewHolder.llBackground.setBackgroundDrawable(mDayViewHolder.mDefaultBackground);
		

		if (day != null)
		{
			mDayViewHolder.mTvDay.setText(day.getDay());
			
			if(day.isInMonth())
			{

				// Column 0 is Sunday because getCalendar starts the grid on a Sunday.
				if(position % 7 == 0) { // 일요일
					mDayViewHolder.mTvDay.setTextColor(Color.parseColor("#FF433E"));
					
					String dbDay = "";
					
					// Pads single-digit days so the date has the form yyyy-MM-dd, e.g. "5" becomes
					// "05".
					if(day.getDay().length() ==1)
						dbDay = "0" + day.getDay();
					else
						dbDay = day.getDay();
					
					final String date = CalendarActivity.getInstance().getYearMonth() + dbDay;
					
					// 캘린더의 날짜별 데이터 여부
					boolean isData = DBHelper.useMealExam(mContext).selectHealthFromCalander(date);
					if(isData)
					mDayViewHolder.llBackground.setBackgroundResource(R.drawable.bg_date_exist);
					
					// A listener is set on every bind, so a recycled TextView never keeps the
					// listener of its previous date.
					mDayViewHolder.mTvDay.setOnClickListener(new OnClickListener() { // 날짜 이동

						@Override
						public void onClick(View v) {
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
							
							int nDate;
							try {
								// Both strings are parsed with one pattern. The result is negative
								// only when today comes before the tapped date.
								nDate = dateFormat.parse(CommonUtils.getToday()).compareTo(dateFormat.parse(date));
							} catch (Exception e) {
								// An unparsable date counts as equal to today, so the tap still
								// navigates.
								nDate = 0;
								Log.e("DATE", e.getMessage() + "");
							}
							
							// This holds only when nDate < 0, so future dates are refused. Today
							// and past dates go to changeDate, and then the activity closes.
							if(0>=nDate && nDate!=0)
							{
								customToast.show(mContext.getString(R.string.cant_move), Toast.LENGTH_SHORT, "warning");
							}
							else
							{
								
								MainActivity.getInstance().getmHealthFragment().getDetailFragment().changeDate(date);
								mContext.finish();
							}
							
						}
						
					});
				} 
				else if(position % 7 == 6) { // 토요일
					// The steps are the same as the Sunday branch, with a different text colour.
					mDayViewHolder.mTvDay.setTextColor(Color.parseColor("#0073DF"));
					
					String dbDay = "";
					
					if(day.getDay().length() ==1)
						dbDay = "0" + day.getDay();
					else
						dbDay = day.getDay();
					
					final String date = CalendarActivity.getInstance().getYearMonth() + dbDay;
					
					// 캘린더의 날짜별 데이터 여부
					boolean isData = DBHelper.useMealExam(mContext).selectHealthFromCalander(date);
					if(isData)
					mDayViewHolder.llBackground.setBackgroundResource(R.drawable.bg_date_exist);
					
					mDayViewHolder.mTvDay.setOnClickListener(new OnClickListener() { // 날짜 이동

						@Override
						public void onClick(View v) {
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
							
							int nDate;
							try {
								nDate = dateFormat.parse(CommonUtils.getToday()).compareTo(dateFormat.parse(date));
							} catch (Exception e) {
								nDate = 0;
								Log.e("DATE", e.getMessage() + "");
							}
							
							if(0>=nDate && nDate!=0)
							{
								customToast.show(mContext.getString(R.string.cant_move), Toast.LENGTH_SHORT, "warning");
							}
							else
							{
								
								MainActivity.getInstance().getmHealthFragment().getDetailFragment().changeDate(date);
								mContext.finish();
							}
							
						}
						
					});
				} 
				else { // 평일
					// The steps are the same as the Sunday branch, with the weekday text colour.
					mDayViewHolder.mTvDay.setTextColor(Color.parseColor("#745E56"));
					
					String dbDay = "";
					
					if(day.getDay().length() ==1)
						dbDay = "0" + day.getDay();
					else
						dbDay = day.getDay();
					
					final String date = CalendarActivity.getInstance().getYearMonth() + dbDay;
					
					// 캘린더의 날짜별 데이터 여부
					boolean isData = DBHelper.useMealExam(mContext).selectHealthFromCalander(date);
					if(isData)
					mDayViewHolder.llBackground.setBackgroundResource(R.drawable.bg_date_exist);
					
					mDayViewHolder.mTvDay.setOnClickListener(new OnClickListener() { // 날짜 이동

						@Override
						public void onClick(View v) {
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
							
							int nDate;
							try {
								nDate = dateFormat.parse(CommonUtils.getToday()).compareTo(dateFormat.parse(date));
							} catch (Exception e) {
								nDate = 0;
								Log.e("DATE", e.getMessage() + "");
							}
							
							if(0>=nDate && nDate!=0)
							{
								customToast.show(mContext.getString(R.string.cant_move), Toast.LENGTH_SHORT, "warning");
							}
							else
							{
								
								MainActivity.getInstance().getmHealthFragment().getDetailFragment().changeDate(date);
								mContext.finish();
							}
						}
						
					});
				}
				
				
			}
			else
			{
				// Cells of the previous or next month have no full date and always answer a tap
				// with the warning toast.
				mDayViewHolder.mTvDay.setTextColor(Color.parseColor("#DAC099"));
				mDayViewHolder.mTvDay.setOnClickListener(new OnClickListener() { // 날짜 이동

					@Override
					public void onClick(View v) {
						customToast.show(mContext.getString(R.string.cant_move), Toast.LENGTH_SHORT, "warning");
					}
					
				});
			}
			
		}

		return convertView;
	}
	
	/**
	 * Caches a cell's views plus its original background, which getView restores before each bind.
	 */
	public class DayViewHolde {
		public TextView mTvDay;
		public LinearLayout llBackground;
		public Drawable mDefaultBackground;
	}
	
	private int getCellWidthDP() {
		int gridWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		return (int) (gridWidth / 7);
	}
	private int getRestCellWidthDP() {
		int gridWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		return (int) (gridWidth % 7);
	}
	
	/**
	 * Six rows share a height of two thirds of the screen width: 1080 pixels gives (int)(1080/1.5)
	 * = 720, then 720/6 = 120.
	 */
	private int getCellHeightDP() {
		int gridWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		return (int) (gridWidth / 1.5) / 6;
	}
	
	/**
	 * Formats the device date as yyyy-MM-dd. getCurrentYear and getCurrentMonth slice this fixed
	 * layout at characters 0-3 and 5-6.
	 */
	public String getToday(){
	    long mNow;
	    Date mReDate;
	    mNow = System.currentTimeMillis();
	    mReDate = new Date(mNow);

	    SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
	    String currentDate = mFormat.format(mReDate);
	    return currentDate;
	}

	public String getCurrentYear(){
	    return this.getToday().substring(0,4);
	}

	public String getCurrentMonth(){
	    return this.getToday().substring(5,7);
	}

}
