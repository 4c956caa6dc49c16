package com.renlelio.android.runningmode;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.service.BleManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Month grid with a row of weekday labels followed by 42 day cells. It keeps the latest instance
 * in a static field until that instance is destroyed.
 */
public class CalendarActivity extends BasicActivity {
    private static final String TAG = "CalendarActivity";

    private static CalendarActivity mInstance;

    private GridView gridView ;
    private CalendarAdapter calendarAdapter;
    private Calendar mCalendar;

    // 어뎁터에 연결할 데이터
    private ArrayList dateList;

    // 달력 이전 다음 버튼, 연 월 표시할 텍스트 선언
    private ImageButton btnPrevMonth, btnNextMonth;
    private TextView tvTitleText ;


    public static CalendarActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_mode_calendar);
        mInstance = this;


        dateList = new ArrayList<>();
        mCalendar = Calendar.getInstance();


        tvTitleText = (TextView) findViewById(R.id.titleText);

        btnPrevMonth = (ImageButton) findViewById(R.id.prevBtn);
        btnNextMonth = (ImageButton) findViewById(R.id.nextBtn);

        gridView = (GridView)findViewById(R.id.calendarView);

        // initView moves the calendar to day 1, so it must run before setCalendar reads the
        // weekday of the first.
        initView() ; // 화면 초기화
        setCalendar(mCalendar);  //달력 셋팅
    }

    @Override
    protected void onResume(){
        super.onResume();
        BleManager.get().bind(this);


    }

    @Override
    protected void onDestroy() {
        if (mInstance == this)
            mInstance = null;
        super.onDestroy();
    }


    private void initView(){

        // 전달 버튼
        btnPrevMonth.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                mCalendar.add(Calendar.MONTH, -1);
                setCalendar(mCalendar); //달력 셋팅
            } });

        // 다음달 버튼
        btnNextMonth.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                mCalendar.add(Calendar.MONTH, +1);
                setCalendar(mCalendar); //달력 셋팅 함수
            } });
        // Staying on day 1 keeps month steps lossless. A later day, such as the 31st, could be
        // clamped when moving into a shorter month.
        mCalendar.set(Calendar.DATE, 1);
    }


    //달력 셋팅 함수
    private void setCalendar(Calendar mCalendar){
        dateList.clear();
        // Steps back to read the previous month's length, then forward again. The net position is
        // unchanged.
        mCalendar.add(Calendar.MONTH, -1);
        int beforeLastDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        mCalendar.add(Calendar.MONTH, 1);
        // 실제 달의 마지막 일이 몇일인지
        int lastDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // 해당 달에 1일로 돌렸을 때 요일이 몇인지
        int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK);

        // Calendar.SUNDAY is 1. It becomes 8 so a month that starts on Sunday gets a full leading
        // week of previous-month days.
        if(dayOfWeek == 1) dayOfWeek = 7 + dayOfWeek;

        // 앞 칸에 채울 이전 달의 시작 일자
        int start = beforeLastDay - (dayOfWeek - 2);

        // textView에 연월 출력
        tvTitleText.setText(mCalendar.get(Calendar.YEAR) + " " + (mCalendar.get(Calendar.MONTH) + 1));

        // The first seven list entries are Strings. Every entry after them is a DayInfo.
        dateList.add("일");
        dateList.add("월");
        dateList.add("화");
        dateList.add("수");
        dateList.add("목");
        dateList.add("금");
        dateList.add("토");

        // 1일 전까지 채움
        for(int i=0; i<dayOfWeek-1; i++)
        {
            DayInfo dayInfo = new DayInfo();
            dayInfo.setDay(Integer.toString(start+i));
            dayInfo.setInMonth(false);
            dateList.add(dayInfo);
        }
        // 1일부터 append
        for(int i=1; i<=lastDay; i++)
        {
            DayInfo dayInfo = new DayInfo();
            dayInfo.setDay(Integer.toString(i));
            dayInfo.setInMonth(true);
            dateList.add(dayInfo);
        }
        // 남은 칸 채움
        for(int i=1; i<42-(lastDay+dayOfWeek-1)+1; i++)
        {
            DayInfo dayInfo = new DayInfo();
            dayInfo.setDay(Integer.toString(i));
            dayInfo.setInMonth(false);
            dateList.add(dayInfo);
        }
        calendarAdapter = new CalendarAdapter(this, dateList);
        gridView.setAdapter(calendarAdapter);

        // 그리드뷰 아이템 클릭 되었을 때
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                Object item = dateList.get(i);
                if (!(item instanceof DayInfo)) return;
                DayInfo dayInfo = (DayInfo) item;
                writeSchedule(dayInfo);
            }
        });
    }

    // 그리드뷰 아이템 클릭 시 호출되는 함수
    public void writeSchedule(DayInfo dayInfo) {
    }

    /**
     * The month is not zero-padded, so the third month yields year + "-3-". Callers append the
     * day.
     */
    public String getYearMonth() {

        String strMonth = String.valueOf(mCalendar.get(Calendar.MONTH) + 1);
        String strYearMonth = mCalendar.get(Calendar.YEAR) + "-" + strMonth + "-" ;
        return strYearMonth ;
    }


}
