/*
 * Supplies the cells of the month grid: the first seven list items are weekday label strings and
 * the rest are DayInfo days. Each cell is sized from the screen so that seven columns span the
 * width and six rows share two thirds of the height. In-month days are checked against the running
 * fragment's list of days with data, which adds a marker and background, and against today's date,
 * which gets a highlight. Weekend columns and days outside the month get their own text colors.
 */
package com.renlelio.android.runningmode;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlelio.android.R;

import java.util.Calendar;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {

    private static final String TAG = "CalendarAdapter";

    private Context mContext;
    private LayoutInflater inflater;
    private Calendar mCalendar;
    /**
     * Mixed list shared with the caller: String labels at positions 0 to 6 and DayInfo objects
     * after them; getView casts by position, so that order must hold.
     */
    private List list ;

    public CalendarAdapter(Context context, List day){
        mContext = context;
        list = day;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount(){
        return list.size();
    }

    /**
     * Labels come back as they are; DayInfo items come back as String.valueOf of the object, not
     * their day text.
     */
    public String getItem(int position){
        return String.valueOf(list.get(position));
    }

    public long getItemId(int position){
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent){

        ViewHolder holder = new ViewHolder();
        String getItem;

        boolean isToday = false ;
        
        String day;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_calendar_gridview, parent, false);

            convertView.setTag(holder);

        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The last column also takes the leftover pixels so seven columns fill the width
        // exactly. For example, a width of 1080 gives 154 per column and 156 for the last.
        // Sizes are applied on every call, since a recycled view may come from another column.
        if (position % 7 == 6) {
            convertView.setLayoutParams(new AbsListView.LayoutParams(getCellWidthDP() + getRestCellWidthDP(), getCellHeightDP()));
        } else {
            convertView.setLayoutParams(new AbsListView.LayoutParams(getCellWidthDP(), getCellHeightDP()));
        }

        holder.llCalendarGridView = (LinearLayout) convertView.findViewById(R.id.llCalendarGridView);
        holder.tvItemGridView = (TextView) convertView.findViewById(R.id.tv_item_gridview);

        holder.ivExistRunningData = (ImageView)convertView.findViewById(R.id.ivExistRunningData);


        // Header cell: the label gets three leading spaces, white text and the week background,
        // with a height of 35 dp turned into pixels.
        if(position < 7) {
            getItem = (String) list.get(position);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(getCellWidthDP() + getRestCellWidthDP(), convertPixelsToDp(35,mContext));
            holder.llCalendarGridView.setLayoutParams(params);
            holder.tvItemGridView.setTextColor(Color.WHITE);
            holder.llCalendarGridView.setBackgroundResource(R.drawable.top_run_week_bg_01);
            convertView.findViewById(R.id.llCalendarGridViewInner).setBackgroundColor(Color.TRANSPARENT);
            convertView.setOnClickListener(null);

        }
        else{

            DayInfo dayInfo = (DayInfo) list.get(position);
            getItem = dayInfo.getDay();

            mCalendar = Calendar.getInstance();
            String getSaveDate = mCalendar.get(Calendar.YEAR) + "-" + (mCalendar.get(Calendar.MONTH) + 1) + "-" + mCalendar.get(Calendar.DAY_OF_MONTH);
            // Marker and backgrounds are reset before the checks below because the view may have
            // shown another day.
            holder.ivExistRunningData.setVisibility(View.INVISIBLE);
            holder.llCalendarGridView.setBackgroundResource(0);
            holder.tvItemGridView.setBackgroundResource(0);
            if( dayInfo.isInMonth() ) {

                day = dayInfo.getDay();

                // The day is padded to two digits, so "7" becomes "07", and so is the month below.
                if(day.length() == 1){
                    day =  "0" + day ;
                }
                // The month calendar screen marks the month it shows; the running screen's grid its own.
                String yearMonth = mContext instanceof CalendarActivity ? ((CalendarActivity) mContext).getYearMonth() : RunningModeMainFragment.getInstance().getYearMonth();
                // The regex pads a one-digit month, so a key ending in -3-07 becomes -03-07,
                // giving a zero-padded year-MM-dd key.
                String yearMonthDay = (yearMonth + day).replaceFirst("-(\\d)-", "-0$1-");


                if (RunningModeMainFragment.getInstance().getExistDayList().contains(yearMonthDay)) {
                    holder.ivExistRunningData.setVisibility(View.VISIBLE);
                    holder.llCalendarGridView.setBackgroundResource(R.drawable.running_calendar_bg_exist);
                }

                // Unlike the exist check, this uses the unpadded day, matching getSaveDate, which
                // has no leading zeros; a match also adds a leading space to the text below.
                if (getSaveDate.equals(yearMonth + dayInfo.getDay())) {
                    holder.tvItemGridView.setTextColor(Color.WHITE);
                    holder.tvItemGridView.setBackgroundResource(R.drawable.running_calendar_today_icon);
                    isToday = true;

                } else {
                    // The first column is colored red and the last column blue, the same columns
                    // whose header labels sit above them.
                    if (position % 7 == 0) {
                        holder.tvItemGridView.setTextColor(Color.RED);
                    } else if (position % 7 == 6) {
                        holder.tvItemGridView.setTextColor(Color.parseColor("#3695E8"));
                    } else {
                        holder.tvItemGridView.setTextColor(Color.parseColor("#626262"));
                    }
                }
            }
            else {
                holder.tvItemGridView.setTextColor(Color.LTGRAY);
                convertView.setOnClickListener(null);
            }
        }

        if(position < 7) {
            holder.tvItemGridView.setText("   "+getItem);
        }
        else if(isToday){
            holder.tvItemGridView.setText(" "+getItem);

        }else{
            holder.tvItemGridView.setText(getItem);
        }

        return convertView;
    }

    //Screen 가로 길이를 7일로 나눔 ( 달력형식을 위해 )
    private int getCellWidthDP() {
        return mContext.getResources().getDisplayMetrics().widthPixels / 7;
    }

    private int getRestCellWidthDP(){
        return mContext.getResources().getDisplayMetrics().widthPixels % 7;
    }

    //Screen 높이/1.5를 다시 6행으로 나눔( 달력형식을 위해 )
    private int getCellHeightDP(){
        // For example, a height of 1920 gives 1280 and then 213 per row.
        return (int) (mContext.getResources().getDisplayMetrics().heightPixels / 1.5) / 6;
    }

    // dp 값을 픽셀로 변환
    private int convertPixelsToDp(float px, Context context){
        // Turns a dp value into pixels for the current display, so 35 dp at density 3 gives 105.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, context.getResources().getDisplayMetrics());
    }

    private class ViewHolder {

        LinearLayout llCalendarGridView ;
        TextView tvItemGridView;
        ImageView ivExistRunningData ;

    }
}
