/*
 * Binds each Alarm in the backing list to one row, showing its 24-hour time as a 12-hour time with
 * an AM/PM label, its memo or a default label, a type-specific icon and highlighted weekdays.
 * Tapping the icon flips its selected state, and switchAlarm stores the new on/off value. For
 * types 0 and 1 it then schedules or cancels a daily AlarmManager broadcast to AlarmReceiver; for
 * type 2 it rebuilds the band alarm list from the database and sends it to the wearable. The
 * delete button opens one confirmation dialog at a time, which removes the row from the database
 * and from the list.
 */
package com.renlelio.android.setting.app;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.constant.VibrationMode;
import com.calrovia.ble.bean.constant.WeekDay;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.bandjar.AlarmSetting;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//객체별로 list 모양 한 줄을 만들기 위한 adapter
public class ListAlarmAdapter extends ArrayAdapter<Alarm> {
    private Context mContext;
    private int mResource;
    /**
     * One value for the whole adapter, not per row: it holds the on/off state of the row bound or
     * toggled most recently.
     */
    private int mAlarmYN = 0 ;
    /**
     * Set by getView to the key of the row bound most recently, and readable through getAlarmKey.
     */
    private int mAlarmKey;
    /**
     * Assigned in getView, so it holds the type of the last row bound rather than that of any row
     * on screen.
     */
    private int mAlarmType;
    /**
     * These seven label fields point at the weekday labels of the row currently being bound.
     * getView reassigns them on every call before setDayOfTheWeek colours them.
     */
    private TextView mTvListSunday;
    private TextView mTvListMonday;
    private TextView mTvListTuesday;
    private TextView mTvListWednsday;
    private TextView mTvListThursday;
    private TextView mTvListFriday;
    private TextView mTvListSaturday;
    private int mCategory;
    /**
     * The same list handed to ArrayAdapter; the delete handler removes from it by position and
     * then calls notifyDataSetChanged.
     */
    private ArrayList<Alarm> mObjects;
    private TextView mTvAlarmTime;
    private TextView mTvAmpm;
    private TextView mTvListAlarmMemo;
    private String dayOfTheWeek;
    private int alarmVibeIntensity;
    private LayoutInflater mInflater;
    /**
     * Non-null while a delete confirmation is showing. The delete click ignores taps while it is
     * set, and the dialog's dismiss listener clears it.
     */
    public AlertDialog dialog = null;
    private String TAG = "ListAlarmAdapter";

    public ListAlarmAdapter(Context context, int resource, ArrayList<Alarm> objects) {

        super(context, resource,objects);
        mContext = context;
        mResource = resource;
        mObjects = objects;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled row still carries the previous alarm's colours and listeners, so everything
        // below is reset or replaced on each call.
        if (convertView == null){
            view = mInflater.inflate(mResource,null);
        } else {
            view = convertView;
        }
        //Resource xml파일을 inflate 시킨다.
        //제작된 xml로 부터 가져올 위젯 정의
        TextView timeOfDay = (TextView) view.findViewById(R.id.txtAmpm);
        TextView alarmTime = (TextView) view.findViewById(R.id.txtAlarmTime);
        TextView txtMemo = (TextView) view.findViewById(R.id.txtListAlarmMemo);

        ImageView ivTb = (ImageView) view.findViewById(R.id.ivAlarmClock);

        mTvListSunday = (TextView)view.findViewById(R.id.txtListSunday);
        mTvListMonday = (TextView)view.findViewById(R.id.txtListMonday);
        mTvListTuesday = (TextView)view.findViewById(R.id.txtListTuesday);
        mTvListWednsday = (TextView)view.findViewById(R.id.txtListWednsday);
        mTvListThursday = (TextView)view.findViewById(R.id.txtListThursday);
        mTvListFriday = (TextView)view.findViewById(R.id.txtListFriday);
        mTvListSaturday = (TextView)view.findViewById(R.id.txtListSaturday);
        ImageView delImg = (ImageView) view.findViewById(R.id.btnAlarmDel);



        // All weekday labels are reset to the default colour first, so a recycled row does not
        // keep highlights from the alarm it showed before; setDayOfTheWeek then recolours only the
        // active days.
        mTvListSunday.setTextColor(Color.parseColor("#838383"));
        mTvListMonday.setTextColor(Color.parseColor("#838383"));
        mTvListTuesday.setTextColor(Color.parseColor("#838383"));
        mTvListWednsday.setTextColor(Color.parseColor("#838383"));
        mTvListThursday.setTextColor(Color.parseColor("#838383"));
        mTvListFriday.setTextColor(Color.parseColor("#838383"));
        mTvListSaturday.setTextColor(Color.parseColor("#838383"));

        // 데이터 저장객체에서 데이터를 가져옴.
        final Alarm getAlarmInfo = mObjects.get(position);

        // Expects ALARM_TIME as "HH:mm", with characters 0-1 as the hour and 3-4 as the minute;
        // "07:05" gives str1 "07" and str2 "05". A shorter or non-numeric value throws here.
        String str1 = getAlarmInfo.getAlarmTime().substring( 0, 2);
        String str2 = getAlarmInfo.getAlarmTime().substring( 3, 5);

        int hour = Integer.parseInt(str1);
        int minute = Integer.parseInt(str2);

        String hour_str;
        String minute_str;

        // Converts from 24-hour to 12-hour form: "13:45" gives hour 1, padded to "01", with PM;
        // "12:30" stays "12" with PM; "00:10" shows "12" with AM; "07:05" shows "07" with AM.
        if( hour > 12 ) {
            hour = hour - 12;
            hour_str = String.valueOf(hour);
            if( hour_str.length() == 1 )
            {
                hour_str = "0" + String.valueOf(hour);
            }

            timeOfDay.setText(mContext.getString(R.string.pm));
        }
        else if( hour == 12 )
        {
            hour_str = String.valueOf( hour );
            timeOfDay.setText(mContext.getString(R.string.pm));
        }
        else
        {
            timeOfDay.setText(mContext.getString(R.string.am));
            hour_str = String.valueOf(hour == 0 ? 12 : hour);
            if( hour_str.length() == 1 )
            {
                hour_str = "0" + String.valueOf(hour);
            }
        }

        minute_str = str2;

        if( minute_str.length() == 1 )
        {
            minute_str = "0" + minute_str;
        }

        alarmTime.setText(hour_str + ":" + minute_str);
        // A non-empty memo is passed through CommonUtils.stringDot with 9, and an empty one falls
        // back to the generic alarm string.
        if(getAlarmInfo.getMemo().length()>=1) {
            txtMemo.setText(CommonUtils.stringDot(getAlarmInfo.getMemo(), 9));
        }else {
            txtMemo.setText(mContext.getString(R.string.alarm));

        }
        // Only the value 1 counts as on. The icon's selected state mirrors it, and the delete
        // handler later checks that state to decide whether a scheduled alarm must be cancelled.
        if (getAlarmInfo.getAlarmYN() == 1){
            ivTb.setSelected(true);
            mAlarmYN = 1;
        }else {
            ivTb.setSelected(false);
            mAlarmYN = 0;
        }

        int alarm_key = getAlarmInfo.getAlarmKey();
        setAlarmKey(alarm_key);

        int alarm_type = getAlarmInfo.getAlarmType();

        // Type 1 and type 2 each get their own selector drawable; every other type, including 0,
        // uses the food alarm selector.
        if(alarm_type ==1){
            ivTb.setBackgroundResource(R.drawable.btn_water_alarm_selector);
        }else if(alarm_type ==2) {
            ivTb.setBackgroundResource(R.drawable.btn_band_selector);
        }else{
            ivTb.setBackgroundResource(R.drawable.btn_food_alarm_selector);
        }
        mAlarmType = alarm_type;
        // The tag carries "key:HH:mm" built from the raw time strings, for example "7:07:05", so
        // the click handler can rebuild the key, hour and minute without the row's Alarm object.
        ivTb.setTag(alarm_key + ":" + str1 + ":" + str2);
        setDayOfTheWeek(getAlarmInfo);


        // The selected state is flipped before switchAlarm runs, so isSelected() already holds the
        // newly requested state when it is passed as isChecked.
        ivTb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String[] tag = String.valueOf(v.getTag()).split(":");
                v.setSelected(!v.isSelected());

                Log.e("ListAlarmAdapter", "v.isSelected() = " + v.isSelected() + " " + alarm_type);
                switchAlarm(v.isSelected(), alarm_type, Integer.parseInt(tag[0]), ivTb, Integer.parseInt(tag[1]), Integer.parseInt(tag[2]));
            }
        });


        // The tag records the list position at bind time together with the key. The position is
        // what mObjects.remove uses, and the key selects the database row and the PendingIntent
        // request code.
        delImg.setTag(position + ":" + alarm_key);
        delImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                // 삭제 다이얼로그가 이미 열려 있으면 무시
                if (dialog != null) {
                    return;
                }

                String[] tag = String.valueOf(v.getTag()).split(":");

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(mContext.getString(R.string.alarm_delete));
                builder.setMessage(mContext.getString(R.string.alarm_delete_question));
                builder.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        int position = Integer.parseInt(tag[0]);
                        int alarm_key = Integer.parseInt(tag[1]);

                        // The database row is deleted first. Only an alarm whose icon is selected
                        // (on) has its system alarm cancelled and the device resynced.
                        DBHelper.useAlarm(mContext).deleteAlarm(alarm_key);
                        if (ivTb.isSelected()) {
                            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                            Intent alarmIntent = new Intent(mContext, AlarmReceiver.class);
                            // A PendingIntent with the same request code (the alarm key) and an
                            // equivalent Intent matches the one used for scheduling, because
                            // extras are not part of the match. Cancelling it through AlarmManager
                            // and then on the PendingIntent itself removes the schedule.
                            PendingIntent sender = PendingIntent.getBroadcast(mContext, alarm_key, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            alarmManager.cancel(sender);
                            sender.cancel();

                            Logger.test(TAG, "device type = " + Preferences.getString(mContext, "DEVICE_TYPE"));
                            // When DEVICE_TYPE is "20" the list is resent through bandAlarmSet,
                            // and when it is "30" through zivaAlarmSet. With no stored type, or
                            // any other value, nothing is sent.
                            if (Preferences.getString(mContext, "DEVICE_TYPE") != null) {
                                if (Preferences.getString(mContext, "DEVICE_TYPE").equals("20")) {
                                    bandAlarmSet();
                                } else if (Preferences.getString(mContext, "DEVICE_TYPE").equals("30")) {
                                    zivaAlarmSet();
                                }
                            }
                        }


                        mObjects.remove(position);
                        notifyDataSetChanged();
                        // Here dialog is the callback parameter, not the field. Dismissing it
                        // fires the dismiss listener, which clears the field so the next delete
                        // tap can open a new dialog.
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                dialog = builder.create();
                // A dismiss listener runs however the dialog closes, by either button, by back or
                // by an outside touch, so the guard field is reset in every case.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ListAlarmAdapter.this.dialog = null;
                    }
                });

                dialog.show();

            }
        });
        return view;

    }


    /**
     * Highlights each weekday whose digit appears in the stored string, with 0 for Sunday through
     * 6 for Saturday; "135" highlights Monday, Wednesday and Friday. A null string leaves every
     * label at the default colour. This must run after getView has pointed the label fields at the
     * current row.
     */
    public void setDayOfTheWeek(Alarm alaram){
        dayOfTheWeek = alaram.getDayOfTheWeek();
            if (dayOfTheWeek!= null && dayOfTheWeek.contains("0")) {
                mTvListSunday.setTextColor(Color.parseColor("#009CFF"));
            }
            if (dayOfTheWeek!= null && dayOfTheWeek.contains("1")) {
                mTvListMonday.setTextColor(Color.parseColor("#009CFF"));
            }
            if (dayOfTheWeek!= null && dayOfTheWeek.contains("2")) {
                mTvListTuesday.setTextColor(Color.parseColor("#009CFF"));
            }
            if (dayOfTheWeek!= null && dayOfTheWeek.contains("3")) {
                mTvListWednsday.setTextColor(Color.parseColor("#009CFF"));
            }
            if (dayOfTheWeek!= null && dayOfTheWeek.contains("4")) {
                mTvListThursday.setTextColor(Color.parseColor("#009CFF"));
            }
            if (dayOfTheWeek!= null && dayOfTheWeek.contains("5")) {
                mTvListFriday.setTextColor(Color.parseColor("#009CFF"));
            }
            if (dayOfTheWeek!= null && dayOfTheWeek.contains("6")) {
                mTvListSaturday.setTextColor(Color.parseColor("#009CFF"));
            }


    }


    /**
     * Stores the on/off value and then applies it. Types 0 and 1 schedule or cancel a phone alarm.
     * Type 2 rewrites the device's whole alarm list from the database, through zivaAlarmSet when
     * DEVICE_TYPE is "30" and through bandAlarmSet otherwise. Any other type changes nothing, not
     * even the stored value.
     */
    private void switchAlarm(boolean isChecked, int alarmType, int alarmKey, ImageView swh, int hour, int min) {

        switch (alarmType) {
            case 0: {
                if (isChecked) {
                    swh.setSelected(true);
                    mAlarmYN = 1;
                    DBHelper.useAlarm(mContext).updateAlarmYN(alarmKey, mAlarmYN);
                    AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
                    Intent alarmIntent = new Intent(mContext, AlarmReceiver.class);
                    // The key travels as the ALARM_KEY extra and also serves as the request code,
                    // giving each alarm its own PendingIntent; FLAG_UPDATE_CURRENT replaces the
                    // extras of an existing one.
                    alarmIntent.putExtra("ALARM_KEY", alarmKey);
                    PendingIntent sender = PendingIntent.getBroadcast(mContext, alarmKey, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // The alarm fires first at setTriggerTime's next occurrence of hour:min and
                    // then every 86,400,000 ms (one day). The weekday selection plays no part in
                    // this schedule.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, setTriggerTime(hour, min), (24*60*60*1000) , sender);

                } else {
                    swh.setSelected(false);
                    mAlarmYN = 0;
                    DBHelper.useAlarm(mContext).updateAlarmYN(alarmKey, mAlarmYN);
                    AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
                    Intent alarmIntent = new Intent(mContext, AlarmReceiver.class);
                    PendingIntent sender = PendingIntent.getBroadcast(mContext, alarmKey, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.cancel(sender);
                    sender.cancel();
                }
                break;
            }

            case 1: {
                if (isChecked) {
                    swh.setSelected(true);
                    mAlarmYN = 1;
                    DBHelper.useAlarm(mContext).updateAlarmYN(alarmKey, mAlarmYN);

                    AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
                    Intent alarmIntent = new Intent(mContext, AlarmReceiver.class);
                    alarmIntent.putExtra("ALARM_KEY", alarmKey);
                    PendingIntent sender = PendingIntent.getBroadcast(mContext, alarmKey, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, setTriggerTime(hour, min), (24*60*60*1000) , sender);
                } else {
                    swh.setSelected(false);
                    mAlarmYN = 0;
                    DBHelper.useAlarm(mContext).updateAlarmYN(alarmKey, mAlarmYN);
                    AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
                    Intent alarmIntent = new Intent(mContext, AlarmReceiver.class);
                    PendingIntent sender = PendingIntent.getBroadcast(mContext, alarmKey, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.cancel(sender);
                    sender.cancel();
                }
                break;
            }
            case 2: {
                if (isChecked) {
                    swh.setSelected(true);
                    mAlarmYN = 1;
                    // The row is updated before the resync because both sync methods read every
                    // band alarm back from the database, including this row's new ALARM_YN.
                    DBHelper.useAlarm(mContext).updateAlarmYN(alarmKey, mAlarmYN);
                    if ("30".equals(Preferences.getString(mContext, "DEVICE_TYPE"))) zivaAlarmSet(); else bandAlarmSet();

                } else {
                    swh.setSelected(false);
                    mAlarmYN = 0;
                    DBHelper.useAlarm(mContext).updateAlarmYN(alarmKey, mAlarmYN);
                    if ("30".equals(Preferences.getString(mContext, "DEVICE_TYPE"))) zivaAlarmSet(); else bandAlarmSet();

                }
                break;
            }
        }
    }


    /**
     * Returns the key of the row bound most recently by getView, not the key of a particular row
     * on screen.
     */
    public int getAlarmKey() {
        return mAlarmKey;
    }

    public void setAlarmKey(int alarmKey) {
        mAlarmKey = alarmKey;
    }

    /**
     * Returns the next epoch time at which the clock reads hour:min, keeping today's date and
     * clearing the seconds; if that moment has already passed, one day is added. At 14:30, hour 9
     * and min 0 give today at 09:00, which is past, so tomorrow at 09:00 is returned; hour 18
     * gives today at 18:00.
     */
    private long setTriggerTime(int hour, int min)
    {
        long trigger_time;
        long current_time;

        current_time = System.currentTimeMillis();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        trigger_time = calendar.getTimeInMillis();

        if( current_time > trigger_time )
        {
            trigger_time += (24*60*60*1000);
        }

        return trigger_time;
    }

    //================================== [[ 밴드 ]] ====================================
    public void bandAlarmSet(){

        // Builds the band's list from every stored band alarm row in cursor order. ALARM_YN 1 maps
        // to switch on, and each digit 0-6 found in DAY_OF_THE_WEEK sets the matching day flag.
        Cursor cursor = DBHelper.useAlarm(mContext).getAllBandAlarmList();
        List<com.renlelio.android.bandjar.AlarmSetting> alarmList = new ArrayList<>();

        if(cursor.getCount() >0 ){
            cursor.moveToFirst();

            do{
                com.renlelio.android.bandjar.AlarmSetting alarmSetting = new com.renlelio.android.bandjar.AlarmSetting();
                if(cursor.getInt(cursor.getColumnIndex("ALARM_YN")) ==1){
                    alarmSetting.setAlarmSwitch(true);
                }else{
                    alarmSetting.setAlarmSwitch(false);
                }

                alarmSetting.setVibration(cursor.getInt(cursor.getColumnIndex("ALARM_VIBE_INTENSITY")));
                alarmSetting.setVibrationTime(cursor.getInt(cursor.getColumnIndex("ALARM_VIBE_TIME")));

                alarmSetting.setVibrationType(cursor.getInt(cursor.getColumnIndex("ALARM_VIBE_TYPE")));
                String dayOfTheWeek = cursor.getString(cursor.getColumnIndex("DAY_OF_THE_WEEK"));
                if(dayOfTheWeek.contains("0") ){
                    alarmSetting.setSun(1);
                }

                if(dayOfTheWeek.contains("1") ){
                    alarmSetting.setMon(1);
                }

                if(dayOfTheWeek.contains("2") ){
                    alarmSetting.setTues(1);
                }

                if(dayOfTheWeek.contains("3") ){
                    alarmSetting.setWedns(1);
                }

                if(dayOfTheWeek.contains("4") ){
                    alarmSetting.setThurs(1);
                }

                if(dayOfTheWeek.contains("5") ){
                    alarmSetting.setFri(1);
                }

                if(dayOfTheWeek.contains("6") ){
                    alarmSetting.setSatur(1);
                }

                alarmSetting.setTime(cursor.getString(cursor.getColumnIndex("ALARM_TIME")));

                alarmList.add(alarmSetting);

            }while( cursor.moveToNext() );
        }

        // With no stored band alarms, three switched-off entries at 12:00, 12:01 and 12:02 are
        // sent instead of an empty list. Each has Sunday set, vibration 9, vibration time 20 and
        // type 0.
        if(alarmList.size() == 0){
            for (int i = 0; i <=2 ; i++) {
                com.renlelio.android.bandjar.AlarmSetting alarmSetting = new com.renlelio.android.bandjar.AlarmSetting();
                alarmSetting.setSun(1);
                switch (i){
                    case 0 :alarmSetting.setTime("12:00");
                        break;
                    case 1 :alarmSetting.setTime("12:01");
                        break;
                    case 2 :alarmSetting.setTime("12:02");
                        break;
                }
                alarmSetting.setAlarmSwitch(false);
                alarmSetting.setVibration(9);
                alarmSetting.setVibrationTime(20);
                alarmSetting.setVibrationType(0);

                alarmList.add(alarmSetting);

            }

        }

        Logger.test(mContext, "alarmList = " + alarmList);
        Log.e("ListAlarmAdapter", "alarmList = " + alarmList);
        // The list is sent only when MainActivity has a band service; otherwise it is dropped. The
        // cursor is closed either way.
        if(MainActivity.getInstance().getBandService() != null)
            MainActivity.getInstance().getBandService().setAlarmClick(alarmList);
        cursor.close();

    }

    /**
     * Reads the same database rows as bandAlarmSet, but converts them to PedometerAlarmClock
     * objects. It sends them through LsBleManager to the device whose address is stored under
     * ADDRESS.
     */
    private void zivaAlarmSet(){
        // 저장된 밴드 알람이 있으면 setEnableSwitch = true
        Cursor cursor = DBHelper.useAlarm(mContext).getAllBandAlarmList();
        boolean setEnableSwitch;
        List<PedometerAlarmClock> alarmList = new ArrayList<>();

        if(cursor.getCount() >0 ){
            setEnableSwitch = true;
            cursor.moveToFirst();

            do{
                PedometerAlarmClock alarm = new PedometerAlarmClock();

                if(cursor.getInt(cursor.getColumnIndex("ALARM_YN")) == 1)
                    alarm.setEnableSwitch(true);
                else
                    alarm.setEnableSwitch(false);

                alarm.setTime(cursor.getString(cursor.getColumnIndex("ALARM_TIME")));
                alarm.setVibrationIntensity1(cursor.getInt(cursor.getColumnIndex("ALARM_VIBE_INTENSITY")));
                // The second intensity is half the first plus one, using integer division: 9 gives
                // 5, 4 gives 3 and 0 gives 1.
                alarm.setVibrationIntensity2(alarm.getVibrationIntensity1() / 2 + 1);
                alarm.setVibrationDuration(cursor.getInt(cursor.getColumnIndex("ALARM_VIBE_TIME")));
                // ALARM_VIBE_TYPE values 0-4 map through getVibrationMode, and any other value
                // yields a null mode.
                alarm.setVibrationMode(getVibrationMode(cursor.getInt(cursor.getColumnIndex("ALARM_VIBE_TYPE"))));


                List<WeekDay> weekDayList = new ArrayList<>();
                String dayOfTheWeek = cursor.getString(cursor.getColumnIndex("DAY_OF_THE_WEEK"));
                if(dayOfTheWeek.contains("0") ){
                    weekDayList.add(WeekDay.SUNDAY);
                }

                if(dayOfTheWeek.contains("1") ){
                    weekDayList.add(WeekDay.MONDAY);
                }

                if(dayOfTheWeek.contains("2") ){
                    weekDayList.add(WeekDay.TUESDAY);
                }

                if(dayOfTheWeek.contains("3") ){
                    weekDayList.add(WeekDay.WEDNESDAY);
                }

                if(dayOfTheWeek.contains("4") ){
                    weekDayList.add(WeekDay.THURSDAY);
                }

                if(dayOfTheWeek.contains("5") ){
                    weekDayList.add(WeekDay.FRIDAY);
                }

                if(dayOfTheWeek.contains("6") ){
                    weekDayList.add(WeekDay.SATURDAY);
                }

                alarm.setRepeatDay(weekDayList);



                alarmList.add(alarm);

            }while( cursor.moveToNext() );
        }
        else {
            setEnableSwitch = false;
        }

        // The cursor can be closed before the Bluetooth call because the list is already fully
        // built.
        cursor.close();


        Logger.test(TAG, " macAddress=" + Preferences.getString(mContext, "ADDRESS"));
        // The result arrives asynchronously through the listener. Both outcomes are only logged
        // and handed to the base listener; nothing is retried or shown to the user.
        LsBleManager.getInstance().updatePedometerAlarmClock(Preferences.getString(mContext, "ADDRESS"), setEnableSwitch, alarmList, new OnSettingListener(){
            @Override
            public void onFailure(int error) {
                Logger.test(TAG, "ZIVA 알람 set 실패 = " + error);
                super.onFailure(error);
            }
            @Override
            public void onSuccess(String info) {
                Logger.test(TAG, "ZIVA 알람 set 성공 = " + info);
                super.onSuccess(info);
            }
        });

    }

    /**
     * Stored type 0 maps to continuous vibration and types 1-4 to the four intermittent patterns;
     * anything else returns null.
     */
    private VibrationMode getVibrationMode(int type){
        VibrationMode vibrationMode = null;
        switch (type){
            case 0 : vibrationMode = VibrationMode.CONTINUOUS_VIBRATION;
                break;
            case 1 : vibrationMode = VibrationMode.INTERMITTENT_VIBRATION1;
                break;
            case 2 : vibrationMode = VibrationMode.INTERMITTENT_VIBRATION2;
                break;
            case 3 : vibrationMode = VibrationMode.INTERMITTENT_VIBRATION3;
                break;
            case 4 : vibrationMode = VibrationMode.INTERMITTENT_VIBRATION4;
                break;
        }

        return vibrationMode;
    }
}
