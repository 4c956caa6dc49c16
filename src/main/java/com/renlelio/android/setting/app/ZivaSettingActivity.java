/*
 * Lets the user edit one band setting at a time: call reminder, per-app message alerts, night
 * mode, screen mode or the sedentary alert, chosen by the SETTING_KEY intent extra. onCreate first
 * wires every view, spinner and click listener, then setDetailMenu shows the matching panel and
 * fills it from the stored settings row for the band found by the user's email. While the panel is
 * open, listeners copy the user's choices into fields such as callReminderSetting, the message
 * flags, the day flags and the startTime/endTime strings. The save button sends the same key to
 * one save method. That method writes the row through DBHelper, pushes the setting to the band
 * through LsBleManager, shows a toast and finishes without waiting for the band's reply.
 */
package com.renlelio.android.setting.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.AppMessage;
import com.calrovia.ble.bean.PedometerCallReminderInfo;
import com.calrovia.ble.bean.PedometerNightMode;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.constant.HourSystem;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PedometerScreenMode;
import com.calrovia.ble.bean.constant.PedometerWearingStyles;
import com.calrovia.ble.bean.constant.VibrationMode;
import com.calrovia.ble.bean.constant.WeekDay;
import com.renlelio.android.R;
import com.renlelio.android.bandjar.CallReminderSetting;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.CustomToast;
import com.renlelio.android.component.Logger;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.BleManager;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

public class ZivaSettingActivity extends BasicActivity {

    private String TAG = "ZivaSettingActivity";

    private TextView btnBandSettingSave;

    private ImageButton mBtnReminder, mBtnSedentary;
    private ImageView mIvTitlebarTxt;
    private TextView mTvReminder, mTvStartTime, mTvEndTime;
    private LinearLayout mLlBandReminder, mLlBandReminderEnable, mLlCallReminder, mLlMessageReminder, mLlDetectTimeSetting,
            mLlHeartDetectSetting, mLlScreenModeSetting, mLlSedentarySetting;
    private TextView mTvDetectStartTimePicker, mTvDetectEndTimePicker;

    /**
     * One enable flag shared by the call reminder, night mode and sedentary panels; only one panel
     * is shown per activity, so this field always belongs to the visible toggle.
     */
    private boolean isBandReminderOn = false;
    /**
     * One flag per message source. The switch...Reminder methods set them, and
     * saveZivaMessageReminderSetting joins them in seqSms order.
     */
    private boolean isSmsReminderOn = false;
    private boolean isKakaoReminderOn = false;
    private boolean isLineReminderOn = false;
    private boolean isGmailReminderOn = false;
    private boolean isFacebookReminderOn = false;
    private boolean isTwitterReminderOn = false;
    private boolean isRenleLioReminderOn = false;

    /**
     * Raw spinner positions, stored as the MODE value under keys 5, 6 and 9 and turned into band
     * enums only when saving, where position 0 is the first choice and any other position the
     * second.
     */
    private int screenAspect;
    private int wearingType;
    private int timeType;
    private Spinner mSpVibeIntensity, mSpVibeType, mSpVibeTime, mSpVibeDelay;

    private ImageButton mBtnSMSEnable, mBtnKakaoEnable, mBtnLineEnable, mBtnGmailEnable, mBtnFaceBookEnable, mBtnTwitterEnable, mBtnRenleLioEnable;

    private Spinner mSpHeartDetectType;
    private Spinner mSpScreenAspect, mSpWearingType, mSpTimeType;

    private TextView mTvSunday, mTvMonday, mTvTuesday, mTvWednsday, mTvThursday, mTvFriday, mTvSaturday;
    private TextView mTvSedentaryStartTime, mTvSedentaryEndTime;
    private Spinner mSpSedentaryTime;
    /**
     * Minutes before the sedentary alert. The spinner maps position p to (p + 1) * 10, so position
     * 2 gives 30.
     */
    private int sedentaryTime;

    /**
     * Holds the call reminder spinner choices; saveZivaReminderSetting both stores it and derives
     * the band's PedometerCallReminderInfo from it.
     */
    private CallReminderSetting callReminderSetting;
    private int heartDetectMode;
    /**
     * Identifier of the user's band. It keys every settings row and every LsBleManager call, and
     * while it is null the panel loaders read no stored values.
     */
    private String broadcastID;

    private int targetBurningValue;

    /**
     * Current hour and minute at creation, used as the initial time of both time picker dialogs.
     */
    private int hour = 0, minute = 0;
    /**
     * Times as "H:MM" text, shared by the night mode and sedentary panels. The loaders or the time
     * picker dialogs set them, and the save methods read them.
     */
    private String startTime, endTime;

    private int defaultBurningValue = 30;
    /**
     * Sent as the remind type of the call reminder info.
     */
    private int defaultType = 1;

    /**
     * Sedentary day flags, 1 when that day is selected. The day switch methods keep them in step
     * with the day labels, and saveZivaSedentarySetting reads them.
     */
    private int mSun = 0;
    private int mMon = 0;
    private int mTues = 0;
    private int mWedns = 0;
    private int mThurs = 0;
    private int mFri = 0;
    private int mSatur = 0;

    /**
     * Digit codes for the days, Sunday "0" through Saturday "6". Selected codes are concatenated
     * into the DAYS column, so Sunday, Monday and Wednesday give "013".
     */
    private String sun = "0";
    private String mon = "1";
    private String tues = "2";
    private String wedns = "3";
    private String thurs = "4";
    private String fri = "5";
    private String satur = "6";

    private int smsType;

    /**
     * These are positions inside the MESSAGE_SETTING list. They must match the order in which
     * saveZivaMessageReminderSetting joins the flags: SMS, Kakao, Line, Gmail, Facebook, Twitter,
     * RenleLio.
     */
    private int seqSms = 0,
            seqKakao = 1,
            seqLine = 2,
            seqGmail = 3,
            seqFacebook = 4,
            seqTwitter = 5,
            seqRenleLio = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ziva_setting);

        btnBandSettingSave = (TextView)findViewById(R.id.btnBandSettingSave);
        mLlBandReminder = (LinearLayout)findViewById(R.id.llReminder);
        mLlBandReminderEnable = (LinearLayout)findViewById(R.id.llReminderEnable);
        mBtnReminder = (ImageButton)findViewById(R.id.btnReminder);
        mSpVibeIntensity= (Spinner)findViewById(R.id.spinViewIntensity);
        mSpVibeType = (Spinner)findViewById(R.id.spinVibeType);
        mSpVibeTime = (Spinner)findViewById(R.id.spinVibeTime);
        mSpVibeDelay = (Spinner)findViewById(R.id.spinVibeDelay);

        mTvReminder = (TextView)findViewById(R.id.textReminder);
        mLlCallReminder = (LinearLayout)findViewById(R.id.llCallReminder);
        mLlMessageReminder = (LinearLayout)findViewById(R.id.llMessageReminder);
        mBtnSMSEnable = (ImageButton)findViewById(R.id.btnSMSEnable);
        mBtnKakaoEnable = (ImageButton)findViewById(R.id.btnKaKaoEnable);
        mBtnLineEnable = (ImageButton)findViewById(R.id.btnLineEnable);
        mBtnGmailEnable = (ImageButton)findViewById(R.id.btnGmailEnable);
        mBtnFaceBookEnable = (ImageButton)findViewById(R.id.btnFacebookEnable);
        mBtnTwitterEnable = (ImageButton)findViewById(R.id.btnTwitterEnable);
        mBtnRenleLioEnable = (ImageButton)findViewById(R.id.btnRenleLioEnable);

        mLlDetectTimeSetting = (LinearLayout)findViewById(R.id.llDetectTimeSetting);
        mTvDetectStartTimePicker = (TextView)findViewById(R.id.textDetectStartTime);
        mTvDetectEndTimePicker = (TextView)findViewById(R.id.textDetectEndTime);
        mTvStartTime = (TextView)findViewById(R.id.textStartTime);
        mTvEndTime = (TextView)findViewById(R.id.textEndTime);

        mLlScreenModeSetting = (LinearLayout)findViewById(R.id.llScreenSetting);

        mSpScreenAspect = (Spinner)findViewById(R.id.spinScreenAspect);
        mSpWearingType = (Spinner)findViewById(R.id.spinWearingType);
        mSpTimeType = (Spinner)findViewById(R.id.spinTimeType);

        mLlSedentarySetting = (LinearLayout)findViewById(R.id.llSedentarySetting);
        mTvSunday = (TextView)findViewById(R.id.txtSunday);
        mTvMonday = (TextView)findViewById(R.id.txtMonday);
        mTvTuesday = (TextView)findViewById(R.id.txtTuesday);
        mTvWednsday = (TextView)findViewById(R.id.txtWednsday);
        mTvThursday = (TextView)findViewById(R.id.txtThursday);
        mTvFriday = (TextView)findViewById(R.id.txtFriday);
        mTvSaturday = (TextView)findViewById(R.id.txtSaturday);
        mBtnSedentary = (ImageButton)findViewById(R.id.btnSedentaryEnable);
        mTvSedentaryStartTime = (TextView)findViewById(R.id.textSedentaryStartTime);
        mTvSedentaryEndTime = (TextView)findViewById(R.id.textSedentaryEndTime);
        mSpSedentaryTime = (Spinner)findViewById(R.id.spinSedentaryTime);

        callReminderSetting = new CallReminderSetting();

        // Finds the band registered for the signed-in user's email. The result may be null, which
        // every panel loader checks before querying.
        broadcastID = DBHelper.useDevice(this).existZivaBand(getSEApplication().getUserInfo().getEmail());

        mIvTitlebarTxt = (ImageView)findViewById(R.id.ivTitlebarTxt);

        // Each spinner below takes its entries from a string array resource, and its listener
        // copies the chosen position into a field or into callReminderSetting. For vibration type,
        // time and intensity the position is stored unchanged.
        ArrayAdapter spinner_adapter = ArrayAdapter.createFromResource(this, R.array.spin_vibe_type, R.layout.spinner_item);
        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpVibeType.setAdapter(spinner_adapter);
        mSpVibeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                callReminderSetting.setVibrationType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_adapter = ArrayAdapter.createFromResource(this, R.array.spin_vibe_time, R.layout.spinner_item);
        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpVibeTime.setAdapter(spinner_adapter);
        mSpVibeTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                callReminderSetting.setVibrationTime(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_adapter = ArrayAdapter.createFromResource(this, R.array.spin_vibe_delay, R.layout.spinner_item);
        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpVibeDelay.setAdapter(spinner_adapter);
        mSpVibeDelay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The delay is one above the position, so the first entry means 1.
                // setZivaReminderSettingView subtracts 1 when it restores the spinner.
                callReminderSetting.setVibrationDelay(position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_adapter = ArrayAdapter.createFromResource(this, R.array.spin_vibe_intense, R.layout.spinner_item);
        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpVibeIntensity.setAdapter(spinner_adapter);
        mSpVibeIntensity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The raw position becomes the second intensity; saveZivaReminderSetting derives
                // the first intensity from it.
                callReminderSetting.setVibration(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_adapter = ArrayAdapter.createFromResource(this, R.array.spin_screen_aspect, R.layout.spinner_item);
        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpScreenAspect.setAdapter(spinner_adapter);
        mSpScreenAspect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // At save time position 0 becomes PedometerScreenMode.HORIZONTAL and any other
                // position VERTICAL.
                screenAspect = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_adapter = ArrayAdapter.createFromResource(this, R.array.spin_wearing_type, R.layout.spinner_item);
        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpWearingType.setAdapter(spinner_adapter);
        mSpWearingType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // At save time position 0 becomes PedometerWearingStyles.LEFT and any other
                // position RIGHT.
                wearingType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_adapter = ArrayAdapter.createFromResource(this, R.array.spin_time_type, R.layout.spinner_item);
        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpTimeType.setAdapter(spinner_adapter);
        mSpTimeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // At save time position 0 becomes HourSystem.HOUR_12 and any other position
                // HOUR_24.
                timeType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_adapter = ArrayAdapter.createFromResource(this, R.array.spin_sedentary_time, R.layout.spinner_item);
        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpSedentaryTime.setAdapter(spinner_adapter);
        mSpSedentaryTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 gives 10 minutes and position 5 gives 60. setSedentaryView inverts
                // this as waitTime / 10 - 1.
                sedentaryTime = (position + 1) * 10;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The key fixes both the shown panel and the save branch for the life of the activity. The
        // launching intent must carry extras, because getExtras() is dereferenced directly.
        final String settingKey = getIntent().getExtras().getString("SETTING_KEY");

        // Shows and fills the panel for the key. A key outside the five cases leaves every panel
        // in its layout state.
        setDetailMenu(settingKey);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Flips the toggle's selected state and mirrors the new state into the shared enable flag.
        mBtnReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());

                switchBandReminder(v.isSelected());

            }
        });

        // The sedentary toggle writes the same shared flag as the reminder toggle, since only one
        // of the two is on screen.
        mBtnSedentary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());

                switchBandReminder(v.isSelected());
            }
        });

        // One listener serves all seven message buttons and tells them apart by view id.
        MessageEnableClickListener mEnableClickListener = new MessageEnableClickListener();
        mBtnSMSEnable.setOnClickListener(mEnableClickListener);
        mBtnKakaoEnable.setOnClickListener(mEnableClickListener);
        mBtnLineEnable.setOnClickListener(mEnableClickListener);
        mBtnGmailEnable.setOnClickListener(mEnableClickListener);
        mBtnFaceBookEnable.setOnClickListener(mEnableClickListener);
        mBtnTwitterEnable.setOnClickListener(mEnableClickListener);
        mBtnRenleLioEnable.setOnClickListener(mEnableClickListener);

        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        hour = gregorianCalendar.get(GregorianCalendar.HOUR_OF_DAY);
        minute = gregorianCalendar.get(GregorianCalendar.MINUTE);

        // Both dialogs serve the night mode and sedentary panels. A chosen time is written to both
        // panels' labels and to startTime, but only the shown panel's label is visible.
        final TimePickerDialog mStartTimeDialog = new TimePickerDialog(
                this,
                new TimePickerDialog.OnTimeSetListener(){
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        // Only the minute is padded, so hour 7 and minute 5 give "7:05", and 23
                        // and 40 give "23:40".
                        String pastStartTime = String.valueOf(minuteOfHour);
                        if(pastStartTime.length() == 1){
                            pastStartTime = '0'+pastStartTime;
                        }

                        mTvDetectStartTimePicker.setText(hourOfDay + ":" + pastStartTime);
                        mTvSedentaryStartTime.setText(hourOfDay + ":" + pastStartTime);
                        // Reads the label back so startTime holds exactly the "H:MM" text the user
                        // sees.
                        startTime = mTvDetectStartTimePicker.getText().toString();
                    }
                },
                hour,
                minute,
                true
        );

        final TimePickerDialog mEndTimeDialog = new TimePickerDialog(
                this,
                new TimePickerDialog.OnTimeSetListener(){
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        // Same minute padding as the start dialog, for example 6 and 0 give
                        // "6:00".
                        String pastEndTime = String.valueOf(minuteOfHour);
                        if(pastEndTime.length() == 1){
                            pastEndTime = '0'+pastEndTime;
                        }

                        mTvDetectEndTimePicker.setText( hourOfDay + ":" + pastEndTime );
                        mTvSedentaryEndTime.setText( hourOfDay + ":" + pastEndTime );
                        // endTime likewise mirrors the shown label text.
                        endTime = mTvDetectEndTimePicker.getText().toString();
                    }
                },
                hour,
                minute,
                true
        );

        // Before showing the dialog, sets it to the label's time by splitting on ":", so "23:00"
        // gives hour 23 and minute 0. The default_time placeholder is skipped, and the dialog then
        // keeps its previous time.
        mTvDetectStartTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startTime = mTvDetectStartTimePicker.getText().toString();

                if(!startTime.equals(getString(R.string.default_time))){
                    mStartTimeDialog.updateTime(Integer.parseInt(startTime.split(":")[0]), Integer.parseInt(startTime.split(":")[1]));
                }

                mStartTimeDialog.show();

            }
        });

        // Same parsing as the start label, applied to the end dialog.
        mTvDetectEndTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String endTime = mTvDetectEndTimePicker.getText().toString();
                if(!endTime.equals(getString(R.string.default_time))){
                    mEndTimeDialog.updateTime(Integer.parseInt(endTime.split(":")[0]), Integer.parseInt(endTime.split(":")[1]));
                }

                mEndTimeDialog.show();

            }
        });

        // Each day label flips its selected state, then its switch method recolours it and sets
        // the matching day flag.
        mTvSunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());


                switchSunday(v.isSelected());

            }
        });
        mTvMonday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());

                switchMonday(v.isSelected());

            }
        });
        mTvTuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());

                switchTuesday(v.isSelected());
            }
        });
        mTvWednsday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());

                switchWednsday(v.isSelected());
            }
        });
        mTvThursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());

                switchThursday(v.isSelected());
            }
        });
        mTvFriday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());

                switchFriday(v.isSelected());
            }
        });
        mTvSaturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());

                switchSaturday(v.isSelected());
            }
        });

        // The sedentary labels open the same two dialogs as the night mode labels, parsed the same
        // way.
        mTvSedentaryStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startTime = mTvSedentaryStartTime.getText().toString();

                if(!startTime.equals(getString(R.string.default_time))){
                    mStartTimeDialog.updateTime(Integer.parseInt(startTime.split(":")[0]), Integer.parseInt(startTime.split(":")[1]));
                }

                mStartTimeDialog.show();
            }
        });

        mTvSedentaryEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String endTime = mTvSedentaryEndTime.getText().toString();
                if(!endTime.equals(getString(R.string.default_time))){
                    mEndTimeDialog.updateTime(Integer.parseInt(endTime.split(":")[0]), Integer.parseInt(endTime.split(":")[1]));
                }

                mEndTimeDialog.show();

            }
        });

        // Runs the save method for the key that chose the panel. Message alerts first need
        // notification listener access; without it only the access dialog opens and nothing is
        // saved.
        btnBandSettingSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (settingKey){
                    case "ZIVA_REMINDER_SETTING" : saveZivaReminderSetting(); break;
                    case "ZIVA_MESSAGE_REMINDER_SETTING" :
                        if(!isPermissionAllowed()){
                            loadAlarmAccessPermissionPage();
                        } else {
                            saveZivaMessageReminderSetting();
                        }
                        break;
                    case "ZIVA_NIGHT_MODE_SETTING" : saveZivaNightModeSetting(); break;
                    case "ZIVA_SCREEN_MODE_SETTING" : saveZivaScreenSetting(); break;
                    case "ZIVA_SEDENTARY_SETTING" : saveZivaSedentarySetting(); break;
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls BleManager.get().bind with this activity on every resume, including a return from
        // the notification access settings screen.
        BleManager.get().bind(this);
    }

    /**
     * Maps the key to its panel loader. Each loader sets the title image, makes its panel and the
     * save button visible, and restores stored values when the band is known.
     */
    private void setDetailMenu(String key){
        switch (key){
            case "ZIVA_REMINDER_SETTING" : setZivaReminderSettingView(); break;
            case "ZIVA_MESSAGE_REMINDER_SETTING" : setZivaMessageReminderSettingView(); break;
            case "ZIVA_NIGHT_MODE_SETTING" :  setNightModeView(); break;
            case "ZIVA_SCREEN_MODE_SETTING" : setScreenModeView(); break;
            case "ZIVA_SEDENTARY_SETTING" : setSedentaryView(); break;
        }
    }

    private void setZivaReminderSettingView(){
        mIvTitlebarTxt.setImageResource(R.drawable.titlebartxt_callreminder_kor);
        mLlBandReminder.setVisibility(View.VISIBLE);
        btnBandSettingSave.setVisibility(View.VISIBLE);
        mTvReminder.setText(R.string.reminder);
        mLlCallReminder.setVisibility(View.VISIBLE);

        if(broadcastID != null) {
            // The second argument selects the stored row kind. Call reminder uses 0, messages 1,
            // night mode 4, screen modes 5, 6 and 9, and sedentary 6, matching the keys the save
            // methods write.
            Cursor cursor = DBHelper.useZivaBandSetting(this).selectBandReminderSetting(broadcastID, 0);
            if(cursor.getCount() > 0) {
                int vibeIntensity = cursor.getInt(cursor.getColumnIndex("VIBRATION_INTENSITY"));
                int vibeType = cursor.getInt(cursor.getColumnIndex("VIBRATION_MODE"));
                int vibeTime = cursor.getInt(cursor.getColumnIndex("VIBRATION_TIME"));
                int vibeDelay = cursor.getInt(cursor.getColumnIndex("DELAY_TIME"));

                Logger.test(TAG, "vibeIntensity = " + vibeIntensity + " vibeType = " + vibeType + " vibeTime = " + vibeTime + " vibeDelay = " + vibeDelay);
                mSpVibeIntensity.setSelection(vibeIntensity);
                mSpVibeType.setSelection(vibeType);
                mSpVibeTime.setSelection(vibeTime);
                // Reverses the +1 in the delay listener, so a stored delay of 3 selects position
                // 2.
                mSpVibeDelay.setSelection(vibeDelay - 1);

                int enable = cursor.getInt(cursor.getColumnIndex("ENABLE"));
                // Only an enabled row changes the toggle; otherwise isBandReminderOn keeps its
                // false default and the button stays unselected.
                if(enable == 1){
                    isBandReminderOn = true;
                    mBtnReminder.setSelected(isBandReminderOn);
                    switchBandReminder(isBandReminderOn);
                }
            }
            cursor.close();
        }

    }

    private void setZivaMessageReminderSettingView(){
        mIvTitlebarTxt.setImageResource(R.drawable.titlebartxt_message_alert_kor);
        mLlMessageReminder.setVisibility(View.VISIBLE);
        btnBandSettingSave.setVisibility(View.VISIBLE);
        if(broadcastID != null) {
            Cursor cursor = DBHelper.useZivaBandSetting(this).selectBandMessageReminderSetting(broadcastID, 1);
            if(cursor.getCount() > 0) {
                String status = cursor.getString(cursor.getColumnIndex("MESSAGE_SETTING"));
                Logger.test(TAG, "message setting = " + status);
                // Expects the seven comma-separated "true"/"false" values written by
                // saveZivaMessageReminderSetting. Boolean.parseBoolean yields false for any text
                // other than "true", ignoring case.
                String arr[] = status.split(",");
                mBtnSMSEnable.setSelected(Boolean.parseBoolean(arr[seqSms]));
                mBtnKakaoEnable.setSelected(Boolean.parseBoolean(arr[seqKakao]));
                mBtnLineEnable.setSelected(Boolean.parseBoolean(arr[seqLine]));
                mBtnGmailEnable.setSelected(Boolean.parseBoolean(arr[seqGmail]));
                mBtnFaceBookEnable.setSelected(Boolean.parseBoolean(arr[seqFacebook]));
                mBtnTwitterEnable.setSelected(Boolean.parseBoolean(arr[seqTwitter]));
                mBtnRenleLioEnable.setSelected(Boolean.parseBoolean(arr[seqRenleLio]));

                // The flags are set as well as the buttons, because saving reads the flags and not
                // the button states.
                switchSmsReminder(Boolean.parseBoolean(arr[seqSms]));
                switchKakaoReminder(Boolean.parseBoolean(arr[seqKakao]));
                switchLineReminder(Boolean.parseBoolean(arr[seqLine]));
                switchGmailReminder(Boolean.parseBoolean(arr[seqGmail]));
                switchFacebookReminder(Boolean.parseBoolean(arr[seqFacebook]));
                switchTwitterReminder(Boolean.parseBoolean(arr[seqTwitter]));
                switchRenleLioReminder(Boolean.parseBoolean(arr[seqRenleLio]));
            }

            cursor.close();
        }
    }

    private void setNightModeView(){
        mIvTitlebarTxt.setImageResource(R.drawable.titlebartxt_night_mode_kor);
        // Night mode reuses the reminder toggle and the detect time pickers, relabelled through
        // the texts set below.
        mLlBandReminder.setVisibility(View.VISIBLE);
        btnBandSettingSave.setVisibility(View.VISIBLE);
        mLlDetectTimeSetting.setVisibility(View.VISIBLE);
        mTvReminder.setText(R.string.night_mode);
        mTvStartTime.setText(R.string.night_mode_start_time);
        mTvEndTime.setText(R.string.night_mode_end_time);

        if(broadcastID != null) {
            Cursor cursor = DBHelper.useZivaBandSetting(this).selectNightModeSetting(broadcastID, 4);
            if(cursor.getCount() > 0) {
                int enable = cursor.getInt(cursor.getColumnIndex("ENABLE"));
                if(enable == 1){
                    isBandReminderOn = true;
                    mBtnReminder.setSelected(isBandReminderOn);
                    switchBandReminder(isBandReminderOn);
                }

                startTime = cursor.getString(cursor.getColumnIndex("START_TIME"));
                endTime = cursor.getString(cursor.getColumnIndex("END_TIME"));
            } else {

                // Without a stored row the window defaults to 23:00 to 07:00, which spans
                // midnight.
                startTime = "23:00";
                endTime = "07:00";
            }

            // The labels show the loaded or default times, and the pickers parse these labels when
            // opened.
            mTvDetectStartTimePicker.setText(startTime);
            mTvDetectEndTimePicker.setText(endTime);

            cursor.close();
        }

    }

    private void setScreenModeView(){
        mIvTitlebarTxt.setImageResource(R.drawable.titlebartxt_screen_mode_kor);
        mLlScreenModeSetting.setVisibility(View.VISIBLE);
        btnBandSettingSave.setVisibility(View.VISIBLE);

        if(broadcastID != null) {
            // Screen aspect, wearing type and time format are three separate rows, each restoring
            // one spinner position from its MODE column.
            Cursor cursor = DBHelper.useZivaBandSetting(this).selectModeSetting(broadcastID, 5);
            if(cursor.getCount() > 0) {
                int mode = cursor.getInt(cursor.getColumnIndex("MODE"));
                Logger.test(TAG, "screenAspect = " + mode);
                mSpScreenAspect.setSelection(mode);
            }
            cursor.close();
        }

        if(broadcastID != null) {
            Cursor cursor = DBHelper.useZivaBandSetting(this).selectModeSetting(broadcastID, 6);
            if(cursor.getCount() > 0) {
                int mode = cursor.getInt(cursor.getColumnIndex("MODE"));
                Logger.test(TAG, "wearingType = " + mode);
                mSpWearingType.setSelection(mode);
            }
            cursor.close();
        }

        if(broadcastID != null) {
            Cursor cursor = DBHelper.useZivaBandSetting(this).selectModeSetting(broadcastID, 9);
            if(cursor.getCount() > 0) {
                int mode = cursor.getInt(cursor.getColumnIndex("MODE"));
                Logger.test(TAG, "timeType = " + mode);
                mSpTimeType.setSelection(mode);
            }
            cursor.close();
        }

    }

    /**
     * Loads the days, toggle, window and wait time from the stored sedentary row. Without a row,
     * every day is preselected and the window is the 09:00 to 18:00 that ZivaBandService sends.
     */
    private void setSedentaryView(){
        mIvTitlebarTxt.setImageResource(R.drawable.titlebartxt_sedantary_kor);
        mLlSedentarySetting.setVisibility(View.VISIBLE);
        btnBandSettingSave.setVisibility(View.VISIBLE);

        if(broadcastID != null) {
            Cursor cursor = DBHelper.useZivaBandSetting(this).selectSedentarySetting(broadcastID, 6);
            if(cursor.getCount() > 0) {
                String sedDays = cursor.getString(cursor.getColumnIndex("DAYS"));
                if(sedDays != null){
                    // Each day is selected when its digit occurs anywhere in DAYS, so "0135"
                    // selects Sunday, Monday, Wednesday and Friday.
                    if(sedDays.contains(sun)){
                        mSun = 1;
                        switchSunday(true);
                    }
                    if(sedDays.contains(mon)){
                        mMon = 1;
                        switchMonday(true);
                    }
                    if(sedDays.contains(tues)){
                        mTues = 1;
                        switchTuesday(true);
                    }
                    if(sedDays.contains(wedns)){
                        mWedns = 1;
                        switchWednsday(true);
                    }
                    if(sedDays.contains(thurs)){
                        mThurs = 1;
                        switchThursday(true);
                    }
                    if(sedDays.contains(fri)){
                        mFri = 1;
                        switchFriday(true);
                    }
                    if(sedDays.contains(satur)){
                        mSatur = 1;
                        switchSaturday(true);
                    }
                }

                // As with the reminder panel, only an enabled row selects the toggle and sets the
                // shared flag.
                int enable = cursor.getInt(cursor.getColumnIndex("ENABLE"));
                if(enable == 1){
                    isBandReminderOn = true;
                    mBtnSedentary.setSelected(isBandReminderOn);
                    switchBandReminder(isBandReminderOn);
                }

                startTime = cursor.getString(cursor.getColumnIndex("START_TIME"));
                endTime = cursor.getString(cursor.getColumnIndex("END_TIME"));
                mTvSedentaryStartTime.setText(startTime);
                mTvSedentaryEndTime.setText(endTime);

                int waitTime = cursor.getInt(cursor.getColumnIndex("ALERT_WAIT_TIME"));
                int intensity = cursor.getInt(cursor.getColumnIndex("VIBRATION_INTENSITY"));
                int mode = cursor.getInt(cursor.getColumnIndex("VIBRATION_MODE"));
                int time = cursor.getInt(cursor.getColumnIndex("VIBRATION_TIME"));

                // Turns the stored wait time back into a spinner position, so 30 minutes gives 30
                // / 10 - 1 = 2.
                mSpSedentaryTime.setSelection((waitTime/10) - 1);
            } else {
                setValues();
                startTime = "09:00";
                endTime = "18:00";
                mTvSedentaryStartTime.setText(startTime);
                mTvSedentaryEndTime.setText(endTime);
            }

            cursor.close();
        }
    }

    private void saveZivaReminderSetting(){
        mIvTitlebarTxt.setImageResource(R.drawable.titlebartxt_callreminder_kor);
        // Stores the spinner choices together with the enable flag as 1 or 0.
        DBHelper.useZivaBandSetting(this).insertBandReminderSetting(broadcastID, callReminderSetting, isBandReminderOn ? 1 : 0);
        Logger.test(TAG, "save callreminder enable = " + isBandReminderOn
                + " vibration intensity = " + callReminderSetting.getVibration()
                + " vibration delay = " + callReminderSetting.getVibrationDelay()
                + " vibration time = " + callReminderSetting.getVibrationTime());

        PedometerCallReminderInfo info = new PedometerCallReminderInfo();
        info.setRemindType(defaultType);
        info.setEnableRemind(isBandReminderOn);
        info.setVibrationDelay(callReminderSetting.getVibrationDelay()); // 진동 지연시간
        // Intensity 1 is half the chosen intensity plus one, with integer division: 0 gives 1, 3
        // gives 2 and 4 gives 3.
        info.setVibrationIntensity1(callReminderSetting.getVibration()/2 + 1);  // 진동 강도 1
        info.setVibrationIntensity2(callReminderSetting.getVibration());  // 진동 강도 2
        info.setVibrationTime(callReminderSetting.getVibrationTime());  // 진동 시간
        // Maps the vibration type position to a VibrationMode; getVibrationMode returns null for
        // any position outside 0 to 4.
        info.setVibrationMode(getVibrationMode(callReminderSetting.getVibrationType()));

        // The activity finishes right after this call, so the listener only logs the band's answer
        // and a failure is never shown to the user.
        LsBleManager.getInstance().updatePedometerCallRemind(broadcastID, isBandReminderOn, info, new OnSettingListener() {
                    @Override
                    public void onFailure(int code) {
                        Log.e("CallReminderActivity", "기기 callreminder 실패 = " + code);
                        super.onFailure(code);
                    }

                    @Override
                    public void onSuccess(String data) {
                        Log.e("CallReminderActivity", "기기 callReminder 성공 = " + data);
                        super.onSuccess(data);
                    }
                }

        );

        customToast.show(getString(R.string.saved), Toast.LENGTH_SHORT, "check");
        finish();
    }

    private void saveZivaMessageReminderSetting(){
        // The join order must match the seq positions read back by the loader. With only SMS and
        // Line on this gives "true,false,true,false,false,false,false".
        String status = isSmsReminderOn + ","
                + isKakaoReminderOn + ","
                + isLineReminderOn + ","
                + isGmailReminderOn + ","
                + isFacebookReminderOn + ","
                + isTwitterReminderOn + ","
                + isRenleLioReminderOn
                ;
        DBHelper.useZivaBandSetting(this).insertBandMessageReminderSetting(broadcastID, status);

        AppMessage mAppMessageSMS = new AppMessage(MessageType.SMS);
        mAppMessageSMS.setType(MessageType.SMS);

        AppMessage mAppMessageKakao = new AppMessage(MessageType.KAKAO);
        mAppMessageKakao.setType(MessageType.KAKAO);

        AppMessage mAppMessageLine = new AppMessage(MessageType.LINE);
        mAppMessageLine.setType(MessageType.LINE);

        AppMessage mAppMessageGmail = new AppMessage(MessageType.GMAIL);
        mAppMessageGmail.setType(MessageType.GMAIL);

        AppMessage mAppMessageFacebook = new AppMessage(MessageType.FACEBOOK);
        mAppMessageFacebook.setType(MessageType.FACEBOOK);

        AppMessage mAppMessageTwitter = new AppMessage(MessageType.TWITTER);
        mAppMessageTwitter.setType(MessageType.TWITTER);

        AppMessage mAppMessageSE = new AppMessage(MessageType.SE_WELLNESS);
        mAppMessageSE.setType(MessageType.SE_WELLNESS);

        // Sends one filter per message type with its flag; the RenleLio flag drives the
        // SE_WELLNESS type.
        LsBleManager.getInstance().setAppMessageFilter(broadcastID, isSmsReminderOn, mAppMessageSMS);
        LsBleManager.getInstance().setAppMessageFilter(broadcastID, isKakaoReminderOn, mAppMessageKakao);
        LsBleManager.getInstance().setAppMessageFilter(broadcastID, isLineReminderOn, mAppMessageLine);
        LsBleManager.getInstance().setAppMessageFilter(broadcastID, isGmailReminderOn, mAppMessageGmail);
        LsBleManager.getInstance().setAppMessageFilter(broadcastID, isFacebookReminderOn, mAppMessageFacebook);
        LsBleManager.getInstance().setAppMessageFilter(broadcastID, isTwitterReminderOn, mAppMessageTwitter);
        LsBleManager.getInstance().setAppMessageFilter(broadcastID, isRenleLioReminderOn, mAppMessageSE);

        // Requests READ_SMS only when it is not yet granted. finish() follows at once, so this
        // activity does not handle the request's result.
        if( ContextCompat.checkSelfPermission( this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            Logger.test(TAG, "permission not granted ------------------------");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS}, 1);
        }

        customToast.show(getString(R.string.saved), Toast.LENGTH_SHORT, "check");
        finish();
    }

    private void saveZivaNightModeSetting(){
        // Stores the flag and window, then sends the same "H:MM" start and end strings to the
        // band.
        DBHelper.useZivaBandSetting(this).insertNightModeSetting(broadcastID, isBandReminderOn, startTime, endTime);
        Logger.test(TAG, "bettween === " +CommonUtils.betweenTime(startTime, endTime));
        Logger.test(TAG,"night mode insert enable = " + isBandReminderOn + " start = " + startTime + " end = " + endTime);
        PedometerNightMode mode = new PedometerNightMode(startTime, endTime);
        LsBleManager.getInstance().updatePedometerNightMode(broadcastID, isBandReminderOn, mode, new OnSettingListener(){
            @Override
            public void onSuccess(String data) {
                Logger.test(TAG, "야간 모드 설정 성공 = " + data);
                super.onSuccess(data);
            }

            @Override
            public void onFailure(int code) {
                Logger.test(TAG, "야간 모드 설정 실패 = " + code);
                super.onFailure(code);
            }
        });

        customToast.show(getString(R.string.saved), Toast.LENGTH_SHORT, "check");
        finish();
    }

    private void saveZivaScreenSetting(){
        // Keys 5, 6 and 9 are the same keys setScreenModeView reads back for aspect, wearing type
        // and time format.
        DBHelper.useZivaBandSetting(this).insertModeSetting(broadcastID, screenAspect, 5);
        DBHelper.useZivaBandSetting(this).insertModeSetting(broadcastID, wearingType, 6);
        DBHelper.useZivaBandSetting(this).insertModeSetting(broadcastID, timeType, 9);

        // The three band updates are sent back to back without waiting for each other's answers;
        // each listener only logs.
        LsBleManager.getInstance().updatePedometerScreenMode(broadcastID, screenAspect == 0 ? PedometerScreenMode.HORIZONTAL : PedometerScreenMode.VERTICAL, new OnSettingListener(){
            @Override
            public void onSuccess(String data) {
                Logger.test(TAG, "화면 방향 설정 성공 = " + data);
                super.onSuccess(data);
            }

            @Override
            public void onFailure(int code) {
                Logger.test(TAG, "화면 방향 설정 실패 = " + code);
                super.onFailure(code);
            }
        });

        LsBleManager.getInstance().updatePedometerWearingStyles(broadcastID, wearingType == 0 ? PedometerWearingStyles.LEFT : PedometerWearingStyles.RIGHT, new OnSettingListener(){
            @Override
            public void onSuccess(String data) {
                Logger.test(TAG, "착용모드 설정 성공 = " + data);
                super.onSuccess(data);
            }

            @Override
            public void onFailure(int code) {
                Logger.test(TAG, "착용모드 설정 실패 = " + code);
                super.onFailure(code);
            }
        });

        LsBleManager.getInstance().updateDeviceTimeFormat(broadcastID, timeType == 0 ? HourSystem.HOUR_12 : HourSystem.HOUR_24, new OnSettingListener(){
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                Logger.test(TAG, "시간 포맷 설정 성공 = " + data);
            }

            @Override
            public void onFailure(int code) {
                Logger.test(TAG, "시간 포맷 설정 실패 = " + code);
                super.onFailure(code);
            }
        });

        customToast.show(getString(R.string.saved), Toast.LENGTH_SHORT, "check");

        finish();
    }

    private void saveZivaSedentarySetting(){
        // CommonUtils.betweenTime compares the start and end strings. The warning below fires only
        // when the alert is enabled and this value is zero or less, so a disabled alert saves any
        // window.
        int timeBetween = CommonUtils.betweenTime(startTime, endTime);

        if(isBandReminderOn && (!isBandReminderOn || timeBetween <= 0)){
            customToast.show(getString(R.string.select_start_time_eariler_time), Toast.LENGTH_SHORT, "warning");
        } else {

            // Day codes are appended Sunday first, so Monday and Friday give "15", and no selected
            // day gives an empty string.
            String dayStr = "";
            if(mSun == 1){
                dayStr += sun;
            }

            if(mMon == 1){
                dayStr += mon;
            }

            if(mTues == 1){
                dayStr += tues;
            }

            if(mWedns == 1){
                dayStr += wedns;
            }

            if(mThurs == 1){
                dayStr += thurs;
            }

            if(mFri == 1){
                dayStr += fri;
            }

            if(mSatur == 1){
                dayStr += satur;
            }

            // Row key 6 is the one setSedentaryView queries, and sedentaryTime is the minute value
            // from the spinner.
            DBHelper.useZivaBandSetting(this).insertSedentarySetting(broadcastID, isBandReminderOn, dayStr, startTime, endTime, sedentaryTime, 6);

            PedometerSedentaryInfo sedentaryInfo = new PedometerSedentaryInfo(); // 오래앉음 알람 설정자료
            // The same day flags become WeekDay values in the same Sunday-to-Saturday order.
            List<WeekDay> weekDayList = new ArrayList<>();

            if(mSun == 1){
                weekDayList.add(WeekDay.SUNDAY);
            }

            if(mMon == 1){
                weekDayList.add(WeekDay.MONDAY);
            }

            if(mTues == 1){
                weekDayList.add(WeekDay.TUESDAY);
            }

            if(mWedns == 1){
                weekDayList.add(WeekDay.WEDNESDAY);
            }

            if(mThurs == 1){
                weekDayList.add(WeekDay.THURSDAY);
            }

            if(mFri == 1){
                weekDayList.add(WeekDay.FRIDAY);
            }

            if(mSatur == 1){
                weekDayList.add(WeekDay.SATURDAY);
            }

            sedentaryInfo.setEnableSedentaryReminder(isBandReminderOn);
            sedentaryInfo.setRepeatDay(weekDayList);
            sedentaryInfo.setReminderStartTime(startTime);
            sedentaryInfo.setReminderEndTime(endTime);
            sedentaryInfo.setEnableSedentaryTime(sedentaryTime);
            // Duration, both intensities and the mode are fixed here and not taken from any
            // spinner.
            sedentaryInfo.setVibrationDuration(0);
            sedentaryInfo.setVibrationMode(VibrationMode.CONTINUOUS_VIBRATION);
            sedentaryInfo.setVibrationIntensity1(0);
            sedentaryInfo.setVibrationIntensity2(0);

            List<PedometerSedentaryInfo> sedentaryInfoList = new ArrayList<>();
            sedentaryInfoList.add(sedentaryInfo);

            // The band update takes a list, and this save always sends exactly one entry.
            LsBleManager.getInstance().updatePedometerSedentary(broadcastID, isBandReminderOn, sedentaryInfoList, new OnSettingListener() {
                @Override
                public void onFailure(int code) {
                    Log.e(TAG, "기기 오래앉음 알람 set 실패 = " + code);
                    super.onFailure(code);
                }

                @Override
                public void onSuccess(String data) {
                    Log.e(TAG, "기기 오래앉음 알람 set 성공 = " + data);
                    super.onSuccess(data);
                }
            });

            customToast.show(getString(R.string.saved), Toast.LENGTH_SHORT, "check");
            finish();
        }
    }


    /**
     * Shared by the reminder, night mode and sedentary toggles and by the loaders.
     */
    private void switchBandReminder(boolean isOn){
        isBandReminderOn = isOn;
    }

    /**
     * Maps spinner position 0 to continuous vibration and 1 to 4 to the four intermittent modes;
     * any other index returns null.
     */
    private VibrationMode getVibrationMode(int index){

        VibrationMode result = null;
        switch (index){

            case 0 : { result = VibrationMode.CONTINUOUS_VIBRATION; break; }

            case 1 : { result = VibrationMode.INTERMITTENT_VIBRATION1; break; }

            case 2 : { result = VibrationMode.INTERMITTENT_VIBRATION2; break; }

            case 3 : { result = VibrationMode.INTERMITTENT_VIBRATION3; break; }

            case 4 : { result = VibrationMode.INTERMITTENT_VIBRATION4; break; }


        }
        return result;
    }

    /**
     * Each day switch sets the label's selected state, white text when on and grey when off, and
     * its day flag. Click listeners call it after flipping the state themselves, so the
     * setSelected here repeats that state; loaders call it directly.
     */
    private void switchSunday(boolean isOn){
        if(isOn){
            mTvSunday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvSunday.setSelected(true);
            mSun = 1;
        } else {
            mTvSunday.setTextColor(Color.parseColor("#68727B"));
            mTvSunday.setSelected(false);
            mSun = 0;
        }
    }
    private void switchMonday(boolean isOn){
        if(isOn){
            mTvMonday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvMonday.setSelected(true);
            mMon = 1;
        } else {
            mTvMonday.setTextColor(Color.parseColor("#68727B"));
            mTvMonday.setSelected(false);
            mMon = 0;
        }
    }
    private void switchTuesday(boolean isOn){
        if(isOn){
            mTvTuesday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvTuesday.setSelected(true);
            mTues = 1;
        } else {
            mTvTuesday.setTextColor(Color.parseColor("#68727B"));
            mTvTuesday.setSelected(false);
            mTues = 0;
        }
    }
    private void switchWednsday(boolean isOn){
        if(isOn){
            mTvWednsday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvWednsday.setSelected(true);
            mWedns = 1;
        } else {
            mTvWednsday.setTextColor(Color.parseColor("#68727B"));
            mTvWednsday.setSelected(false);
            mWedns = 0;
        }
    }
    private void switchThursday(boolean isOn){
        if(isOn){
            mTvThursday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvThursday.setSelected(true);
            mThurs = 1;
        } else {
            mTvThursday.setTextColor(Color.parseColor("#68727B"));
            mTvThursday.setSelected(false);
            mThurs = 0;
        }
    }
    private void switchFriday(boolean isOn){
        if(isOn){
            mTvFriday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvFriday.setSelected(true);
            mFri = 1;
        } else {
            mTvFriday.setTextColor(Color.parseColor("#68727B"));
            mTvFriday.setSelected(false);
            mFri = 0;
        }
    }
    private void switchSaturday(boolean isOn){
        if(isOn){
            mTvSaturday.setTextColor(Color.parseColor("#FFFFFF"));
            mTvSaturday.setSelected(true);
            mSatur = 1;
        } else {
            mTvSaturday.setTextColor(Color.parseColor("#68727B"));
            mTvSaturday.setSelected(false);
            mSatur = 0;
        }
    }

    /**
     * The switch calls below select all seven labels and also set all seven day flags, Wednesday
     * included.
     */
    private void setValues() {
        mSun = 1;
        mMon = 1;
        mTues = 1;
        mThurs = 1;
        mFri = 1;
        mSatur = 1;

        switchSunday(true);
        switchMonday(true);
        switchTuesday(true);
        switchWednsday(true);
        switchThursday(true);
        switchFriday(true);
        switchSaturday(true);
    }


    /**
     * These setters only change the flag; the caller sets the matching button's selected state.
     */
    private void switchSmsReminder(boolean isOn){
        isSmsReminderOn = isOn;
    }

    private void switchKakaoReminder(boolean isOn){
        isKakaoReminderOn = isOn;
    }
    private void switchLineReminder(boolean isOn){
        isLineReminderOn = isOn;
    }
    private void switchGmailReminder(boolean isOn){
        isGmailReminderOn = isOn;
    }
    private void switchFacebookReminder(boolean isOn){
        isFacebookReminderOn = isOn;
    }
    private void switchTwitterReminder(boolean isOn){
        isTwitterReminderOn = isOn;
    }
    private void switchRenleLioReminder(boolean isOn){
        isRenleLioReminderOn = isOn;
    }

    /**
     * Flips the clicked button and copies its new state into the flag for its id; an id outside
     * the seven only flips the button.
     */
    class MessageEnableClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());

            switch (v.getId()){
                case R.id.btnSMSEnable : switchSmsReminder(v.isSelected()); break;
                case R.id.btnKaKaoEnable : switchKakaoReminder(v.isSelected()); break;
                case R.id.btnLineEnable : switchLineReminder(v.isSelected()); break;
                case R.id.btnGmailEnable: switchGmailReminder(v.isSelected()); break;
                case R.id.btnFacebookEnable : switchFacebookReminder(v.isSelected()); break;
                case R.id.btnTwitterEnable : switchTwitterReminder(v.isSelected()); break;
                case R.id.btnRenleLioEnable : switchRenleLioReminder(v.isSelected()); break;
                default : break;

            }

        }
    }

    /**
     * Returns true when this app's package is among the enabled notification listener packages,
     * and false for an empty set.
     */
    private boolean isPermissionAllowed() {
        Set<String> notificationListenerSet = NotificationManagerCompat.getEnabledListenerPackages(this);
        String myPackageName = getPackageName();
        for(String pkg : notificationListenerSet){
            if(pkg.equals(myPackageName)){
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a cancelable dialog. OK opens the system notification listener settings through the
     * action string, while cancelling only closes the dialog, and in both cases nothing is saved.
     */
    private void loadAlarmAccessPermissionPage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.access_alarm);
        builder.setMessage(R.string.alarm_access_permission);
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog, int id) {

                        Intent intent = new  Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        startActivity(intent);

                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }
}
