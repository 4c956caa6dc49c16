/*
 * Builds the settings screen. It binds each settings row and routes taps either to
 * DetailSettingActivity, passing a section key under "SETTING_KEY", or to dedicated activities.
 * Rows for band features first look up a paired device for the current user's email in the local
 * database, and show a pairing alert when none is found. Which rows appear depends on guest login,
 * the user type and a stored device-type preference. Two dialog flows start here: changing the
 * password, and importing weight records from another local account in one database transaction on
 * a background thread, followed by an optional server sync.
 */
package com.renlelio.android.setting.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.BasicFragment;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.DataSyncService;
import com.renlelio.android.service.HttpClient;
import com.renlelio.android.service.json.DataSyncCallback;
import com.renlelio.android.service.json.UpdatePassword;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.diary.RecognizerSettingActivity;
import com.renlelio.android.setting.pay.PayListWebActivity;
import com.renlelio.android.setting.user.UserInfo;
import com.renlelio.android.setting.user.UserType;

public class SettingFragment extends BasicFragment {
    private static final String TAG = "SettingFragment";
    /**
     * User read once in onCreateView. Its email keys the password lookups and updates, while
     * changePassword reads the user type fresh from the application object.
     */
    private UserInfo mUserInfo;

    /**
     * Takes no arguments, because all state is loaded from the application object when the view is
     * created.
     */
    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    private TextView mTvApplicationSetting;
    private LinearLayout mLlUnit, mLlBackup, mLlAlarm, mLlExternalAppConnect, mLlNotice, mLlImportData, mLlBugReport, mLlDashboardMenu, mLlPayList;
    private LinearLayout mlBandHeartare;
    private LinearLayout mlReminder;
    private LinearLayout mLlBurningHeartGoal;
    private LinearLayout mLlSMSReminder;
    private LinearLayout mLlNightModeSetting;
    private LinearLayout mLlScreecAspectSetting;
    private LinearLayout mLlSedentarySetting;
    private LinearLayout mLlDisplayOrderSetting;
    private TextView mTvVersion;
    private LinearLayout mLlBlueToothDelay;
    private LinearLayout mLlBandGoalSetting;

    /**
     * Calls hitScreen on every resume, including each return from a screen opened by one of the
     * rows here.
     */
    @Override
    public void onResume() {
        super.onResume();
        super.hitScreen("Settings");
    }

    /**
     * Inflates without attaching to the container, because the fragment manager adds the view
     * itself. Listeners are wired before the visibility rules below run, so a hidden row keeps its
     * listener but cannot be tapped while it is gone.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        mUserInfo = getSEApplication().getUserInfo();
        log(TAG, getSEApplication().getSettingInfo().toString());

        // Each row is cast to LinearLayout, so the layout must declare these ids with that view
        // type or the cast throws at inflation time.
        mLlUnit = (LinearLayout) view.findViewById(R.id.llUnit);
        mLlAlarm = (LinearLayout) view.findViewById(R.id.llAlarm);
        mLlBackup = (LinearLayout) view.findViewById(R.id.llBackup);
        mLlExternalAppConnect = (LinearLayout) view.findViewById(R.id.llExternalAppConnect);
        mLlNotice = (LinearLayout) view.findViewById(R.id.llNotice);
        mLlImportData = (LinearLayout) view.findViewById(R.id.llImportData);
        mLlBugReport = (LinearLayout) view.findViewById(R.id.llBugReport);
        mLlDashboardMenu = (LinearLayout) view.findViewById(R.id.llDashboardMenu);
        mLlPayList = (LinearLayout) view.findViewById(R.id.llPayList);

        mTvVersion = (TextView) view.findViewById(R.id.tvVersion);
        mTvApplicationSetting =(TextView) view.findViewById(R.id.txtApplicationSetting);

        mLlBlueToothDelay=(LinearLayout) view.findViewById(R.id.llBlueToothDelay);
        mLlBandGoalSetting=(LinearLayout)view.findViewById(R.id.llBandGoalSetting);
        mlReminder=(LinearLayout)view.findViewById(R.id.llReminder);
        mlBandHeartare=(LinearLayout) view.findViewById(R.id.llHeartRateSetting);
        mLlBurningHeartGoal=(LinearLayout)view.findViewById(R.id.llHeartRateBurningFatGoal);
        mLlSMSReminder=(LinearLayout)view.findViewById(R.id.llSMSReminderSetting);
        mLlNightModeSetting=(LinearLayout)view.findViewById(R.id.llNightModeSetting);
        mLlScreecAspectSetting=(LinearLayout)view.findViewById(R.id.llScreenAspectSetting);
        mLlSedentarySetting = (LinearLayout)view.findViewById(R.id.llSedentarySetting);
        mLlDisplayOrderSetting =(LinearLayout) view.findViewById(R.id.llDisplayOrderSetting);

        // Most rows open DetailSettingActivity and differ only in the string passed under
        // SETTING_KEY, such as "UNIT" here. That string must match what the detail screen expects.
        mLlUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DetailSettingActivity.class, "SETTING_KEY", "UNIT");
            }
        });

        mLlBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DetailSettingActivity.class, "SETTING_KEY", "BACKUP");
            }
        });

        mLlAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AlarmListActivity.class, "SETTING_KEY", "ALARM");
            }
        });

        mLlExternalAppConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DetailSettingActivity.class, "SETTING_KEY", "CONNECT_OTHER_SERVICE");
            }
        });


        mLlDashboardMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DetailSettingActivity.class, "SETTING_KEY", "DASHBOARD_MENU");
            }
        });

        mLlNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DetailSettingActivity.class, "SETTING_KEY", "NOTICE");
            }
        });

        // Opens the payment list screen directly, with no extra; guests never reach it because the
        // row is hidden for them below.
        mLlPayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(PayListWebActivity.class);
            }
        });

        // 식단 일기의 음식 인식 설정(모델 버전, 학습 사진)
        view.findViewById(R.id.llRecognizer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RecognizerSettingActivity.class);
            }
        });

        mLlBlueToothDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DetailSettingActivity.class, "SETTING_KEY", "BLUETOOTH_DELAY");
            }
        });

        mLlBandGoalSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This row proceeds only when a device is stored for the logged-in email and its
                // broadcast id is non-empty. A null result or an empty id shows the pairing
                // message instead.
                DeviceInfo deviceInfo = DBHelper.useDevice(getActivity()).existBandCheck(getSEApplication().getUserInfo().getEmail());
                if(deviceInfo !=null && deviceInfo.getBroadcastId().length()>0) {
                    startActivity(DetailSettingActivity.class, "SETTING_KEY", "BAND_GOAL_SETTING");
                }
                else{
                    alert(getString(R.string.app_name), getString(R.string.msg_paring_band));
                }

            }
        });

        mlReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceInfo deviceInfo=DBHelper.useDevice(getActivity()).existBandCheck(getSEApplication().getUserInfo().getEmail());
                if(deviceInfo !=null && deviceInfo.getBroadcastId().length()>0) {
                    Logger.test(TAG," callreminder devicetype = "+deviceInfo.getDeviceType());
                    // The reminder screen depends on the stored device type. "20" opens the detail
                    // screen and "30" opens ZivaSettingActivity; any other paired type does
                    // nothing and shows no alert.
                    if(deviceInfo.getDeviceType().equals("20")) {
                        startActivity(DetailSettingActivity.class, "SETTING_KEY", "BAND_REMINDER_SETTING");
                    }
                    else if(deviceInfo.getDeviceType().equals("30")){
                        startActivity(ZivaSettingActivity.class, "SETTING_KEY", "ZIVA_REMINDER_SETTING");
                    }
                }
                else{
                    alert(getString(R.string.app_name), getString(R.string.msg_paring_band));
                }

            }
        });

        mlBandHeartare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pairing guard as the band goal row, using the broadcast id of the stored
                // device.
                DeviceInfo deviceInfo=DBHelper.useDevice(getActivity()).existBandCheck(getSEApplication().getUserInfo().getEmail());
                if(deviceInfo !=null && deviceInfo.getBroadcastId().length()>0) {
                    startActivity(DetailSettingActivity.class, "SETTING_KEY", "BAND_HEARTRATE_SETTING");
                }
                else{
                    alert(getString(R.string.app_name), getString(R.string.msg_paring_band));
                }

            }
        });

        // This row opens no screen and only shows a not-ready alert.
        mLlBurningHeartGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //개발예정상태
                alert(getString(R.string.app_name),"준비중입니다.");
            }
        });

        mLlImportData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkImportAccount();
            }
        });

        mLlBugReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DetailSettingActivity.class, "SETTING_KEY", "BUG_REPORT");
            }
        });

        mLlSMSReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These five rows use existZivaBand, which returns a string. Only a non-null,
                // non-empty value lets the tap through, so an empty value counts as unpaired.
                String selectMacAddress = DBHelper.useDevice(getActivity()).existZivaBand(getSEApplication().getUserInfo().getEmail());
                if (selectMacAddress != null && selectMacAddress.length() > 0) {
                    startActivity(ZivaSettingActivity.class, "SETTING_KEY", "ZIVA_MESSAGE_REMINDER_SETTING");
                } else {
                    alert(getString(R.string.app_name),getString(R.string.msg_paring_band));
                }
            }
        });
        mLlNightModeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectMacAddress = DBHelper.useDevice(getActivity()).existZivaBand(getSEApplication().getUserInfo().getEmail());
                if (selectMacAddress != null && selectMacAddress.length() > 0) {
                    startActivity(ZivaSettingActivity.class, "SETTING_KEY", "ZIVA_NIGHT_MODE_SETTING");
                } else {
                    alert(getString(R.string.app_name),getString(R.string.msg_paring_band));
                }
            }
        });
        mLlScreecAspectSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectMacAddress = DBHelper.useDevice(getActivity()).existZivaBand(getSEApplication().getUserInfo().getEmail());
                if (selectMacAddress != null && selectMacAddress.length() > 0) {
                    startActivity(ZivaSettingActivity.class, "SETTING_KEY", "ZIVA_SCREEN_MODE_SETTING");
                } else {
                    alert(getString(R.string.app_name),getString(R.string.msg_paring_band));
                }
            }
        });
        mLlSedentarySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectMacAddress = DBHelper.useDevice(getActivity()).existZivaBand(getSEApplication().getUserInfo().getEmail());
                if (selectMacAddress != null && selectMacAddress.length() > 0) {
                    startActivity(ZivaSettingActivity.class, "SETTING_KEY", "ZIVA_SEDENTARY_SETTING");
                } else {
                    alert(getString(R.string.app_name),getString(R.string.msg_paring_band));
                }
            }
        });

        mLlDisplayOrderSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectMacAddress = DBHelper.useDevice(getActivity()).existZivaBand(getSEApplication().getUserInfo().getEmail());
                if (selectMacAddress != null && selectMacAddress.length() > 0) {
                    startActivity(ZivaDisplayOrderActivity.class);
                } else {
                    alert(getString(R.string.app_name),getString(R.string.msg_paring_band));
                }
            }
        });


        // Guests lose the rows tied to an account. The rows that stay get new backgrounds so each
        // remaining group still draws as a top box or a single box.
        if (isGuestLogin()) {
            view.findViewById(R.id.llBackup).setVisibility(View.GONE);
            view.findViewById(R.id.llPassword).setVisibility(View.GONE);
            view.findViewById(R.id.llNotice).setVisibility(View.GONE);
            view.findViewById(R.id.llPayList).setVisibility(View.GONE);
            view.findViewById(R.id.txtApplicationSetting).setVisibility(View.GONE);
            view.findViewById(R.id.llUnit).setBackgroundResource(R.drawable.textbox_bg_top);
            view.findViewById(R.id.llBlueToothDelay).setVisibility(View.GONE);
            view.findViewById(R.id.llDashboardMenu).setBackgroundResource(R.drawable.textbox_bg_only);
            view.findViewById(R.id.llVersion).setBackgroundResource(R.drawable.textbox_bg_only);
            view.findViewById(R.id.llBugReport).setVisibility(View.GONE);
        }


        // Importing is offered only to ONLINE users; every other user type never sees the row.
        if(mUserInfo.getUserType()!=UserType.ONLINE) {
            mLlImportData.setVisibility(View.GONE);
        }

        //지비스마트밴드가 아닐때 숨김 처리
        if(Preferences.getString(getContext(),  "DEVICE_TYPE")==null||!Preferences.getString(getContext(),  "DEVICE_TYPE").equals("30")){
            // With the device-type rows hidden, heart rate becomes the last visible row of its
            // group, so it takes the end background. The null test before equals covers a
            // preference that was never stored.
            view.findViewById(R.id.llHeartRateSetting).setBackgroundResource(R.drawable.textbox_bg_end);
            mLlSMSReminder.setVisibility(View.GONE);
            mLlNightModeSetting.setVisibility(View.GONE);
            mLlScreecAspectSetting.setVisibility(View.GONE);
            mLlSedentarySetting.setVisibility(View.GONE);
            mLlDisplayOrderSetting.setVisibility(View.GONE);
        }

        // Guests get a login-required alert instead of the password dialog.
        view.findViewById(R.id.btnPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isGuestLogin()){
                    alert(getString(R.string.app_name), getString(R.string.login_required));
                }else{
                    changePassword();
                }
            }
        });

        setValues();
        return view;
    }


    /**
     * Only the version label is filled from data; the other rows are static.
     */
    private void setValues() {
        mTvVersion.setText(getSEApplication().VERSION);

    }


    /**
     * The dialog stays open until the flow reaches a result. Validation failures show a toast and
     * leave it up, while a local success, or a server answer of 0, 1 or 2, dismisses it.
     */
    private void changePassword() {

        LinearLayout contentView = (LinearLayout)((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_change_password, null);
        final EditText editPw = (EditText)contentView.findViewById(R.id.editPw);
        final EditText editNewPw = (EditText)contentView.findViewById(R.id.editNewPw);
        final EditText editNewPwConfirm = (EditText)contentView.findViewById(R.id.editNewPwConfirm);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.change_password));
        builder.setView(contentView);
        // The empty listeners make the builder create both buttons. The positive button then gets
        // its own View listener after show(), which replaces the default handler that would
        // dismiss the dialog on every tap.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();

        // BUTTON1 is the positive button. getButton returns it only once the dialog is shown,
        // which is why this lookup follows show().
        Button b = dialog.getButton(DialogInterface.BUTTON1);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newPw = editNewPw.getText().toString();
                String newPwConfirm = editNewPwConfirm.getText().toString();
                // The size warning appears only when the check fails for both fields. If one field
                // passes, the flow goes on to the equality test, which rejects any mismatch.
                if(!CommonUtils.length(newPw, 6) && !CommonUtils.length(newPwConfirm, 6)){
			        customToast.show(getString(R.string.msg_password_size), Toast.LENGTH_SHORT, "warning");
                    return;
                }
                if(!newPw.equals(newPwConfirm)) {
                    customToast.show(getString(R.string.msg_password_notmatch), Toast.LENGTH_SHORT, "warning");
                    return;
                }

                UserInfo user = new UserInfo();
                boolean isLogined;
                // For online accounts the trimmed current password is hashed with HMAC-SHA256
                // before loginCheck. Other accounts are compared exactly as typed, without
                // trimming. A non-null email on the returned user means the credentials matched.
                if(getSEApplication().getUserInfo().getUserType() == UserType.ONLINE) {
                    isLogined = (user = DBHelper.useUser(getActivity()).loginCheck(mUserInfo.getEmail(), CommonUtils.getHmacSha256(editPw.getText().toString().trim()))).getEmail() != null;
                }else{
                    isLogined = (user = DBHelper.useUser(getActivity()).loginCheck(mUserInfo.getEmail(), editPw.getText().toString())).getEmail() != null;
                }

                if(isLogined){
                
                	// Online changes go to the server first and touch the local database only
                	// after it answers 0. Other accounts are updated locally at once.
                	if(getSEApplication().getUserInfo().getUserType() == UserType.ONLINE) {
	                    UpdatePassword updatePassword = new UpdatePassword();
	                    //아이디
	                    updatePassword.setEmail(getSEApplication().getUserInfo().getOriginEmail());
	                    //현재비밀번호
	                    updatePassword.setPassword(CommonUtils.getHmacSha256(editPw.getText().toString().trim()));
	                    //변경하고자 하는 새로운 비밀번호
	                    updatePassword.setNewPassword(CommonUtils.getHmacSha256(newPw));

                        Log.e(TAG, "setting updatePassword");

	                    // The server receives the original email rather than the local one. Both
	                    // passwords are sent hashed the same way as the locally stored copy.
	                    new HttpClient((BasicActivity)getActivity()).passwordChange(updatePassword, new HttpClient.HttpCallback() {
	                        @Override
	                        public void onResult(int code) {
	                            Logger.test(TAG,"change_password_resp"+code);
	                            // On code 0, external sessions are cleared and the new hash is
	                            // saved locally, so the next loginCheck with the new password
	                            // matches. Codes 1 and 2 dismiss the dialog with an error message.
	                            // Any other code leaves the dialog open with no message.
	                            switch (code) {
	                                //비밀번호 변경 성공
	                                case 0:
	                                    //외부연동 삭제
	                                    DBHelper.useExternalSession(getActivity()).updateExternalSession(mUserInfo.getEmail(), 0);
	                                    //비밀번호 변경
	                                    DBHelper.useUser(getActivity()).updatePassword(mUserInfo.getEmail(),CommonUtils.getHmacSha256(newPw));
	                                    dialog.dismiss();
	                                    alert(getString(R.string.app_name), getString(R.string.password_changed));
	                                    break;

	                                case 1:
	                                    //현재 비밀번호가 다를때
	                                    dialog.dismiss();
	                                    alert(getString(R.string.app_name), getString(R.string.msg_wrong_password));
	                                    break;

	                                case 2:
	                                    //인터넷 접속 안됬을때
	                                    dialog.dismiss();
	                                    alert(getString(R.string.app_name), getString(R.string.msg_internet_connect_error));
	                                    break;
	                                default:
	                                    break;
	                            }
	                        }
	                    });
	                }else{
	                    // Non-online accounts store the new password as typed, which matches the
	                    // unhashed comparison used for them above.
	                    DBHelper.useUser(getActivity()).updatePassword(mUserInfo.getEmail(), newPw);
	                    DBHelper.useExternalSession(getActivity()).updateExternalSession(mUserInfo.getEmail(), 0);
	                    dialog.dismiss();
	                    alert(getString(R.string.app_name), getString(R.string.password_changed));
	                }
                }else{
                    customToast.show(getString(R.string.password_incorrect), Toast.LENGTH_SHORT, "warning");
                }
            }
        });
    }

    /**
     * Asks for the credentials of another local account, whose weight records are then copied into
     * the current user's data.
     */
    private void checkImportAccount() {
        LinearLayout contentView = (LinearLayout)((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_import_data, null);
        final EditText etEmail = (EditText)contentView.findViewById(R.id.etEmail);
        final EditText etPassword = (EditText)contentView.findViewById(R.id.etPassword);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.data_import));
        builder.setView(contentView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Same positive-button override as in changePassword, so a wrong password keeps this
        // dialog open behind the alert.
        Button b = dialog.getButton(DialogInterface.BUTTON1);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = etEmail.getText().toString();
                String password = etPassword.getText().toString();
                boolean isLogined = false;

                // No hashing is applied here for any user type, so the check succeeds only when
                // the stored password equals the typed text.
                UserInfo user = DBHelper.useUser(getActivity()).loginCheck(email, password);
                isLogined = user.getEmail() != null;

                log(TAG, "비밀번호 체크 " + isLogined);
                if(isLogined){
                    // The cursor is handed to importData, which is responsible for closing it.
                    // Dismissing the credentials dialog here does not close it.
                    Cursor c = DBHelper.useData(getActivity()).selectAllData(email);
                    importData(c);
                    dialog.dismiss();
                }else{
                    alert(getString(R.string.data_import), getString(R.string.password_incorrect));
                }
            }
        });
    }

    /**
     * Confirms the number of rows found, then copies them when the user accepts. The cursor is
     * closed by the cancel button, by the cancel listener, or after the background loop.
     */
    private void importData(final Cursor c) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.data_import));
        builder.setMessage(c.getCount() + "건의 데이터가 있습니다.\n가져오시겠습니까?");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
            public void onClick(final DialogInterface dialog, int whichButton) {
                // Runs on the thread pool executor, so it does not wait behind other AsyncTasks
                // queued on the default serial executor.
                new AsyncTask<Void, Integer, Void>(){
                    private ProgressDialog progress;
                    private Exception error;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Reuses MainActivity's shared progress dialog, so that activity's static
                        // instance must exist. Max is the row count: a 3-row cursor advances the
                        // bar 1, 2, 3 to full.
                        progress = MainActivity.getInstance().mValueProgress;
                        progress.setMax(c.getCount());
                        progress.show();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // All inserts share one transaction. If any row throws,
                        // setTransactionSuccessful is skipped and endTransaction rolls back every
                        // row already inserted, so the import is all or nothing.
                        SQLiteDatabase db = DBHelper.getWritableDatabase(getActivity());
                        db.beginTransaction();

                        try {

                            int i = 1;
                            // The cursor starts before its first row, so moveToNext visits every
                            // row. An empty cursor skips the loop and commits an empty
                            // transaction.
                            while (c.moveToNext()) {
                                    // Rows are written under the current user's email, not the
                                    // source account's email, with ten column values passed in
                                    // this fixed order.
                                    DBHelper.useData(getActivity()).insertRestoreWeight_v11(db, getSEApplication().getUserInfo().getEmail(), new String[]{
                                        c.getString(c.getColumnIndex("MEASURE_DATE")),
                                        c.getString(c.getColumnIndex("WEIGHT")),
                                        c.getString(c.getColumnIndex("FAT_RATIO")),
                                        c.getString(c.getColumnIndex("WATER_RATIO")),
                                        c.getString(c.getColumnIndex("MUSCLE_RATIO")),
                                        c.getString(c.getColumnIndex("BONE_DENSITY")),
                                        c.getString(c.getColumnIndex("BMI")),
                                        c.getString(c.getColumnIndex("BMR")),
                                        c.getString(c.getColumnIndex("ABDOMINAL_OBESITY")),
                                        c.getString(c.getColumnIndex("COMMENT"))
                                    });
                                // Post-increment reports 1 for the first row, so the last update
                                // equals the row count and fills the bar.
                                publishProgress(i++);
                            }
                            // Reached only if every row inserted without throwing; this flag
                            // decides whether endTransaction commits.
                            db.setTransactionSuccessful();

                        } catch (Exception e) {
                            e.printStackTrace();
                            error = e;
                        } finally {
                            // Closing the cursor here releases it whether the loop finished or
                            // threw. Ending the transaction then commits or rolls back according
                            // to the flag above.
                            c.close();
                            db.endTransaction();
                        }
                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        super.onProgressUpdate(values);
                        progress.setProgress(values[0]);
                    }

                    // Runs on the main thread once the work is done. A recorded exception shows
                    // the failure alert and returns before the sync, so nothing is synced after a
                    // rollback.
                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        progress.dismiss();
                        if (error != null) {
                            alert(getString(R.string.data_import), getString(R.string.msg_fail_data));
                            return;
                        }

                        // 서버와 동기화
                        // 설정에 셋팅값에 따라 동기화 할지 말지 셋팅
                        if(getSEApplication().getSettingInfo().isOnline()) {
                            // Sync is started only when the online setting is on. It uses the
                            // original email and only logs the result, so the user sees no message
                            // either way.
                            DataSyncService.getInstance().start(getActivity(), getSEApplication().getUserInfo().getOriginEmail(), new DataSyncCallback() {
                                @Override
                                public void onResult(boolean isSuccess) {
                                    Log.e(TAG, "설정 동기화 isSuccess = "+isSuccess);
                                }
                            });
                        }

                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // Closes the cursor when the user declines, because no task will run to close it.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton) {
                c.close();
                dialog.dismiss();
            }
        });
        // Covers cancellation such as the back key, which bypasses the cancel button's listener,
        // so the cursor is still closed.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
            public void onCancel(DialogInterface dialog) {
                c.close();
            }
        });
        builder.create().show();

    }

    /**
     * The host must be MainActivity, or the casts below throw. The options menu is invalidated,
     * and the fragment then registers itself with the activity for this section.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getActivity().invalidateOptionsMenu();

        ((MainActivity)activity).onSectionAttached(R.layout.actionbar_setting);
        ((MainActivity) activity).setSettingFragment(this);
    }

    /**
     * Clears the fragment reference held by MainActivity, so the activity no longer points at a
     * detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((MainActivity) getActivity()).setSettingFragment(null);
    }
}
