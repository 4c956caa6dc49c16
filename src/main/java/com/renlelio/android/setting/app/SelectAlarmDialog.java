/*
 * Shows a full-screen translucent dialog that dims the screen behind it and lets the user pick a
 * phone alarm or a band alarm to create. The phone choice opens AlarmViewActivity for result
 * through MainActivity. The band choice is refused with a warning toast while three or more band
 * alarms exist, or when no paired band with a non-empty broadcast ID is found for the current
 * user's email. Touches outside the alarm panel close the dialog.
 */
package com.renlelio.android.setting.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.component.CustomToast;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.device.DeviceInfo;

public class SelectAlarmDialog extends Dialog {
    private Context mContext;
    CustomToast customToast;

    private FrameLayout mFlAlarmBounds;
    private FrameLayout mFlPhoneAlarm;
    private FrameLayout mFlBandAlarm;

    public SelectAlarmDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        customToast = new CustomToast(mContext);

        // Sets FLAG_DIM_BEHIND with a dimAmount of 0.6 on the window.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.6f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_select_alarm);
        mFlAlarmBounds = (FrameLayout)findViewById(R.id.flAlarmBounds);
        mFlPhoneAlarm = (FrameLayout)findViewById(R.id.flPhoneAlarm);
        mFlBandAlarm = (FrameLayout)findViewById(R.id.flBandAlarm);

        findViewById(R.id.ibAlarmClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mFlPhoneAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started from MainActivity rather than from this dialog's
                // context, so the result with request code PHONE_ALARM_SETTING returns to
                // MainActivity.
                MainActivity.getInstance().startActivityForResult(MainActivity.getInstance().getActivityIntent(AlarmViewActivity.class), AlarmListActivity.PHONE_ALARM_SETTING);
                dismiss();
            }
        });

        mFlBandAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cap is checked first, so a fourth band alarm is rejected even when a band is
                // paired.
                if(DBHelper.useAlarm(mContext).getBandAlarmCnt() >= 3){
                    customToast.show(mContext.getString(R.string.maxBandAdd), Toast.LENGTH_SHORT,"warning");
                    return;
                }
                DeviceInfo deviceInfo = DBHelper.useDevice(mContext).existBandCheck(MainActivity.getInstance().getSEApplication().getUserInfo().getEmail());
                if(deviceInfo != null && deviceInfo.getBroadcastId().length() > 0){
                    MainActivity.getInstance().startActivityForResult(MainActivity.getInstance().getActivityIntent(BandAlarmViewActivity.class), AlarmListActivity.BAND_ALARM_SETTING);
                    dismiss();
                }else {
                    customToast.show(mContext.getString(R.string.msg_paring_band), Toast.LENGTH_SHORT,"warning");

                }

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect bounds = new Rect();
        mFlAlarmBounds.getHitRect(bounds);

        if(!bounds.contains((int)ev.getX(), (int)ev.getY())){
            dismiss();
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
