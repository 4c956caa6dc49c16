/*
 * Walks a user through a sign-up form in numbered steps, then creates the account either through
 * the server or only in the local database. The field mState holds the current step (1 to 4).
 * next() checks the input of the step being left and moves forward, prev() moves back, and
 * updateViewForState() shows the panel for the step reached. The field listeners fill one shared
 * UserInfo object, which the summary panel and join() read. After a successful server sign-up, the
 * user may copy measurements from an existing local account into the new one on a background task;
 * once that copy commits, the old account is deleted.
 */
package com.renlelio.android.setting.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calrovia.ble.weight.bean.SexType;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.CustomToast;
import com.renlelio.android.component.Logger;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.BleManager;
import com.renlelio.android.service.DataSyncService;
import com.renlelio.android.service.HttpClient;
import com.renlelio.android.service.json.DataSyncCallback;
import com.renlelio.android.service.json.Join;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

public class JoinActivity extends BasicActivity {

    public final String TAG = getClass().getSimpleName();

    /**
     * Read from the "TYPE" intent extra. JOIN_LIMITED shows the admin box in PREMIUM builds.
     * JOIN_UNLIMITED hides both password fields, skips the password checks in next() and makes
     * join() create a SHOP_MEMBER.
     */
    public enum Mode {JOIN_LIMITED, JOIN_UNLIMITED}

    private ScrollView mSvJoinPrivacyDescription;
    /**
     * Profile built up by the spinner, date and height listeners and by next().
     * updateViewForState() shows it on the summary panel and join() sends or stores it.
     */
    private com.renlelio.android.setting.user.UserInfo mUserInfo;

    private EditText mEtEmail;
    private EditText mEtPassword;
    private EditText mEtPasswordConfitm;
    private EditText mEtName;
    private Spinner mSpSex;
    private Spinner mSpBodyStyle;
    private TextView mTvCEmail;
    private TextView mTvCName;
    private TextView mTvCSex;
    private TextView mTvCBirth;
    private TextView mTvCHeight;
    private TextView mTvCBodyStyle;

    private TextView mBtnOnlineJoin;
    private CheckBox mCbAdmin;
    private CheckBox mCbPrivacy;
    private TextView mTvCpNum;

    /**
     * Current step, from 1 to 4. next() raises it before checking input, and failure() lowers it
     * again so the same panel stays on screen.
     */
    private int mState = 1;

    /**
     * Start values for the date picker, updated on each pick so that reopening the picker shows
     * the last choice. The month is zero-based, as DatePicker uses it (0 is January).
     */
    private int mYear = 1980;
    private int mMonth = 0;
    private int mDay = 1;
    private TextView mTvBirthday;
    private ImageView mBtnBodyStyleInfo;
    private TextView mTvHeight;

    /**
     * Last values confirmed in the height dialog, as whole metres and centimetres. 0 means nothing
     * has been chosen yet, so the pickers keep their own start values.
     */
    private int mHeightBig = 0;
    private int mHeightSmall = 0;
    private Mode mMode;
    private LinearLayout mLlPrivacyAgree;
    private TextView mTvPrivacyDescription;
    /**
     * Mirrors the privacy checkbox. next() needs it to leave step 1 while online join is selected.
     */
    private boolean mPrivacyChecked = false;
    private boolean isProcess = true;

    /**
     * Last answer from the server email check. next() treats 1 as already taken and 2 as a
     * connection failure; any other value lets step 3 go ahead. It stays 0 until a check answers.
     */
    private int emailResultCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);

        initViews();
    }

    private void initViews() {
        mBtnOnlineJoin = (TextView) findViewById(R.id.btnOnlineJoin);
        mBtnOnlineJoin.setSelected(true);

        // When the extra is absent this is null, and neither mode branch below applies.
        mMode = (Mode) getIntent().getSerializableExtra("TYPE");
        mUserInfo = new com.renlelio.android.setting.user.UserInfo();

        mEtEmail = (EditText) findViewById(R.id.editEmail);
        // 이메일 입력을 마치면 서버에 중복 여부를 묻는다. 다음 단계에서 emailResultCode를 확인한다
        mEtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && mBtnOnlineJoin.isSelected()) {
                    // The check runs on focus loss and its callback sets the field whenever the
                    // server answers, so next() reads whatever answer has arrived by the time Next
                    // is pressed.
                    new HttpClient(JoinActivity.this).checkEmail(mEtEmail.getText().toString(), new HttpClient.HttpCallback() {
                        @Override
                        public void onResult(int result) {
                            emailResultCode = result;
                        }
                    });
                }
            }
        });
        mEtPassword = (EditText) findViewById(R.id.editPassword);
        mEtPasswordConfitm = (EditText) findViewById(R.id.editPasswordConfirm);
        mCbAdmin = (CheckBox) findViewById(R.id.checkAdmin);
        mTvCEmail = (TextView) findViewById(R.id.textCEmail);
        mTvCName = (TextView) findViewById(R.id.textCName);
        mTvCSex = (TextView) findViewById(R.id.textCSex);
        mTvCBirth = (TextView) findViewById(R.id.textCBirth);
        mTvCHeight = (TextView) findViewById(R.id.textCHeight);
        mTvCBodyStyle = (TextView) findViewById(R.id.textCBodyStyle);
        mLlPrivacyAgree = (LinearLayout) findViewById(R.id.llPrivacyAgree);
        mCbPrivacy = (CheckBox) findViewById(R.id.cbPrivacy);
        mSvJoinPrivacyDescription = (ScrollView) findViewById(R.id.svJoinPrivacyDescription);
        mTvPrivacyDescription = (TextView) findViewById(R.id.tvJoinPravicyDescription);
        mBtnBodyStyleInfo = (ImageView) findViewById(R.id.btnbodyStyleInfo);
        mTvCpNum = (TextView) findViewById(R.id.tvCpNum);
        // If reading or formatting the number throws, the label shows "0" instead.
        try {
            mTvCpNum.setText(CommonUtils.getDashCpNum(CommonUtils.getCpNum(this)));
        }catch (Exception e) {
            e.printStackTrace();
            mTvCpNum.setText("0");
        }
        mLlPrivacyAgree.setVisibility(View.VISIBLE);
        mCbAdmin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        mCbPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPrivacyChecked = isChecked;
            }
        });
        mTvPrivacyDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(PrivacyDescriptionActivity.class, "AGREE", true);
            }
        });

        // In limited mode the admin box is only made visible when RenleLio.PREMIUM is set;
        // otherwise it keeps its layout visibility.
        if (mMode == Mode.JOIN_LIMITED) {
            if (RenleLio.PREMIUM) {
                mCbAdmin.setVisibility(View.VISIBLE);
            }
        } else if (mMode == Mode.JOIN_UNLIMITED) {
            mEtPassword.setVisibility(View.GONE);
            mEtPasswordConfitm.setVisibility(View.GONE);
        }

        // 이름 입력은 16자로 제한하고 이모티콘 입력을 막는다
        mEtName = (EditText) findViewById(R.id.editName);
        mEtName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16), filterNotImoticon});

        mSpSex = (Spinner) findViewById(R.id.spinSex);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.spin_sex, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpSex.setAdapter(adapter);
        mSpSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen text is compared with the localized male and female strings. A row
                // that matches neither leaves the stored sex unchanged. updateViewForState() and
                // join() later compare the stored string with "MALE".
                String strData = (String) parent.getItemAtPosition(position);
                if (strData.equals(getString(R.string.male))) {
                    mUserInfo.setSex(String.valueOf(SexType.MALE));
                } else if (strData.equals(getString(R.string.female))) {
                    mUserInfo.setSex(String.valueOf(SexType.FEMALE));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSpBodyStyle = (Spinner) findViewById(R.id.spinBodyStyle);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, R.array.spin_body_style, R.layout.spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpBodyStyle.setAdapter(adapter1);
        mSpBodyStyle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String strData = (String) parent.getItemAtPosition(position);
                // Stores 0 for the not-athlete row and 1 for the athlete row; the summary treats
                // any value above 0 as athlete.
                if (strData.equals(getString(R.string.not_athlete))) {
                    mUserInfo.setAthlete(0);
                } else if (strData.equals(getString(R.string.athlete))) {
                    mUserInfo.setAthlete(1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mTvBirthday = (TextView) findViewById(R.id.textBirthday);
        mTvBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(JoinActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mYear = year;
                        mMonth = monthOfYear;
                        mDay = dayOfMonth;

                        Calendar selectedDt = Calendar.getInstance();
                        int nowYear = selectedDt.get(Calendar.YEAR);

                        // Age counts the birth year as 1 and ignores month and day. For example, a
                        // birth year 10 years before the current year gives 11.
                        mUserInfo.setAge(nowYear - year + 1);
                        // Stored as {year, month 1 to 12, day}, because DatePicker months are
                        // zero-based. join() reads the three entries as birth year, month and day.
                        mUserInfo.setBirthday(new int[]{year, monthOfYear + 1, dayOfMonth});

                        // The "00" pattern pads month and day. Month index 2 and day 5 give
                        // "-03-05". A non-empty label is what next() checks at step 4.
                        NumberFormat format = new DecimalFormat("00");
                        mTvBirthday.setText(year + "-" + format.format(monthOfYear + 1) + "-" + format.format(dayOfMonth));
                    }
                }, mYear, mMonth, mDay).show();
            }
        });

        mBtnBodyStyleInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinActivity.this, BodyStyleActivity.class);
                startActivity(intent);
            }
        });

        mTvHeight = (TextView) findViewById(R.id.textHeight);
        mTvHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout view = CommonUtils.getViewForUnit(JoinActivity.this, "m", 0, 0);
                final NumberPicker numLeft = (NumberPicker) view.findViewById(R.id.numLeft);
                final NumberPicker numRight = (NumberPicker) view.findViewById(R.id.numRight);

                // Reopens the pickers at the last confirmed height. A zero part is left at the
                // picker default.
                if (mHeightBig > 0) {
                    numLeft.setValue(mHeightBig);
                }
                if (mHeightSmall > 0) {
                    numRight.setValue(mHeightSmall);
                }

                new AlertDialog.Builder(JoinActivity.this)
                        .setTitle(R.string.height)
                        .setView(view)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Whole metres plus centimetres divided by 100. Left 1 and right
                                // 75 give 1.75f, shown as "1.75 m". A result above 0 is what step
                                // 4 needs.
                                float height = (float) numLeft.getValue() + ((float) numRight.getValue() / 100);
                                mHeightBig = numLeft.getValue();
                                mHeightSmall = numRight.getValue();

                                mUserInfo.setHeight(height);
                                mTvHeight.setText(String.format("%.2f", height) + " m");
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
            }
        });

        // Every navigation and confirm button goes through btnClickListener, which routes to
        // prev(), next() or join().
        findViewById(R.id.btnOnlineJoin).setOnClickListener(btnClickListener);

        findViewById(R.id.btnTitlePrev).setOnClickListener(btnClickListener);
        findViewById(R.id.btnTitleNext).setOnClickListener(btnClickListener);
        findViewById(R.id.btnPrev).setOnClickListener(btnClickListener);
        findViewById(R.id.btnNext).setOnClickListener(btnClickListener);
        findViewById(R.id.btnConfirm).setOnClickListener(btnClickListener);
    }

    @Override
    public void onBackPressed() {
        // Back moves one step back inside the form; the screen only closes from step 1.
        prev();
    }

    private void prev() {
        // Going below 1 leaves the screen. When the admin box is checked and the new step is 2,
        // one more step is taken back, so the panel shown is step 1.
        mState--;
        if (mState < 1) {
            super.onBackPressed();
        } else {
            if (mCbAdmin.isChecked() && mState == 2) {
                mState--;
            }
            updateViewForState();
        }
    }

    /**
     * Shows the warning and undoes the raise done at the start of next(). No panel refresh
     * happens, so the current panel stays visible.
     */
    private void failure(String result) {
        customToast.show(result, Toast.LENGTH_SHORT, "warning");
        mState--;
    }

    private void next() {
        // After the raise, the case number is the step being entered, and each case checks the
        // input of the step being left.
        mState++;

        switch (mState) {
            case 2:
                // Leaving step 1 needs privacy consent while online join is selected.
                if (!mPrivacyChecked && mBtnOnlineJoin.isSelected()) {
                    failure(getString(R.string.msg_privacy_agree));
                    break;
                }
                updateViewForState();
                break;
            case 3:
                String email = mEtEmail.getText().toString();
                String password = mEtPassword.getText().toString();
                String passwordConfirm = mEtPasswordConfitm.getText().toString();

                if (!CommonUtils.isEmail(email)) {
                    failure(getString(R.string.msg_email_format));
                    break;
                }

                if (mMode != Mode.JOIN_UNLIMITED) {
                    // This fails only when both fields fail CommonUtils.length(..., 6). If one of
                    // them passes, the equality check below still rejects different values.
                    if (!CommonUtils.length(password, 6) && !CommonUtils.length(passwordConfirm, 6)) {
                        failure(getString(R.string.msg_password_size));
                        break;
                    }

                    if (!password.equals(passwordConfirm)) {
                        failure(getString(R.string.msg_password_notmatch));
                        break;
                    }
                }

                mUserInfo.setEmail(email);

                Log.e(TAG, "emailResultCode = " + emailResultCode);
                // The stored email is already set at this point even when the server result blocks
                // the step.
                if (emailResultCode == 1) {
                    failure(getString(R.string.msg_email_already));
                } else if (emailResultCode == 2) {
                    failure(getString(R.string.msg_interner_not_connect));
                } else {
                    // For an admin, a true checkAdminId() skips the profile step: the extra raise
                    // jumps to step 4 with the administrator name. A false result shows a warning
                    // and undoes the raise.
                    if (mCbAdmin.isChecked()) {
                        boolean doAdmin = DBHelper.useUser(this).checkAdminId();
                        if (doAdmin) {
                            mState++;
                            mUserInfo.setName(getString(R.string.administrator));
                            updateViewForState();
                            alert(getString(R.string.app_name), getString(R.string.msg_admin_notneed));
                        } else {
                            customToast.show(getString(R.string.msg_admin_already), Toast.LENGTH_SHORT, "warning");
                            mState--;
                        }
                    } else {
                        updateViewForState();
                    }
                }
                break;
            case 4:
                // Leaving the profile step: the name must pass CommonUtils.length(..., 1), the
                // birthday label must be set by the date picker, and the height must be above 0
                // from the height dialog.
                String strName = mEtName.getText().toString();
                String strBirthday = mTvBirthday.getText().toString();

                if (!CommonUtils.length(strName, 1)) {
                    failure(getString(R.string.msg_name_empty));
                    break;
                }

                if (!CommonUtils.length(strBirthday, 1)) {
                    failure(getString(R.string.msg_birthday_empty));
                    break;
                }

                if (!(mUserInfo.getHeight() > 0)) {
                    failure(getString(R.string.msg_height_empty));
                    break;
                }
                mUserInfo.setName(strName);
                updateViewForState();
                break;
            // Steps with no checks simply refresh the panel.
            default:
                updateViewForState();
                break;
        }

    }

    /**
     * Hides every step panel and the privacy row, then shows only what the current step needs. The
     * title Next button is visible on every step except the summary.
     */
    private void updateViewForState() {
        findViewById(R.id.llStateChoice).setVisibility(View.GONE);
        findViewById(R.id.llState1).setVisibility(View.GONE);
        findViewById(R.id.llState2).setVisibility(View.GONE);
        findViewById(R.id.llState3).setVisibility(View.GONE);

        findViewById(R.id.btnTitleNext).setVisibility(View.VISIBLE);

        findViewById(R.id.llPrivacyAgree).setVisibility(View.GONE);
        switch (mState) {
            case 1:
                findViewById(R.id.llStateChoice).setVisibility(View.VISIBLE);
                findViewById(R.id.llBtnMulti).setVisibility(View.VISIBLE);
                findViewById(R.id.btnConfirm).setVisibility(View.GONE);
                findViewById(R.id.llPrivacyAgree).setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.llState1).setVisibility(View.VISIBLE);
                findViewById(R.id.llBtnMulti).setVisibility(View.VISIBLE);
                findViewById(R.id.btnConfirm).setVisibility(View.GONE);
                break;
            case 3:
                findViewById(R.id.llState2).setVisibility(View.VISIBLE);
                findViewById(R.id.llBtnMulti).setVisibility(View.VISIBLE);
                findViewById(R.id.btnConfirm).setVisibility(View.GONE);
                break;
            case 4:
                findViewById(R.id.llState3).setVisibility(View.VISIBLE);
                findViewById(R.id.llBtnMulti).setVisibility(View.GONE);
                findViewById(R.id.btnConfirm).setVisibility(View.VISIBLE);
                findViewById(R.id.btnTitleNext).setVisibility(View.INVISIBLE);

                // For an admin only the email is filled in, since the profile fields were never
                // entered.
                mTvCEmail.setText(mUserInfo.getEmail());

                if (!mCbAdmin.isChecked()) {
                    mTvCName.setText(mUserInfo.getName());
                    // Any stored sex other than "MALE" is shown as female.
                    if (mUserInfo.getSex().equals("MALE")) {
                        mTvCSex.setText(getString(R.string.male));
                    } else {
                        mTvCSex.setText(getString(R.string.female));
                    }
                    int[] birthday = mUserInfo.getBirthday();
                    // Printed without padding, so {y, 3, 5} shows as "y-3-5", unlike the picker
                    // label.
                    mTvCBirth.setText(birthday[0] + "-" + birthday[1] + "-" + birthday[2]);
                    mTvCHeight.setText(String.format("%.2f", mUserInfo.getHeight()) + " m");
                    if (mUserInfo.getAthlete() > 0) {
                        mTvCBodyStyle.setText(getString(R.string.athlete));
                    } else {
                        mTvCBodyStyle.setText(getString(R.string.not_athlete));
                    }
                }

                break;
        }
    }

    /**
     * 가입 타입을 확인하여 회원가입을 진행한다.
     */
    private void join() {

        String email = mEtEmail.getText().toString();
        String password = mEtPassword.getText().toString();
        // The server and the online local record get this HMAC-SHA256 value. The offline branch
        // below passes the plain text to insertUser.
        String sha256Password = CommonUtils.getHmacSha256(mEtPassword.getText().toString());

        // 기본값은 온라인
        UserType mUserType = UserType.ONLINE;

        // 오프라인일때 유저타입을 결정한다. JOIN_UNLIMITED 모드면 SHOP_MEMBER, 관리자를 체크했으면 SHOP_MANAGER, 그 외에는 NORMAL
        if(mMode == Mode.JOIN_UNLIMITED) {
            mUserType = UserType.SHOP_MEMBER;
        }else{

            if (mCbAdmin.isChecked()) {
                mUserType = UserType.SHOP_MANAGER;
            }else {
                mUserType = UserType.NORMAL;
            }
        }

        boolean online;
        // The choice is taken from the online button's selected state, set in initViews() and by
        // btnClickListener.
        if (mBtnOnlineJoin.isSelected()) {
            online = true;
        } else {
            online = false;
        }

        if (online) {
            Join join = new Join();
            join.setEmail(email);
            join.setPassword(sha256Password);
            join.setName(mUserInfo.getName());
            join.setBirthYear(mUserInfo.getBirthday()[0]);
            join.setBirthMonth(mUserInfo.getBirthday()[1]);
            join.setBirthDay(mUserInfo.getBirthday()[2]);
            join.setHeight(mUserInfo.getHeight());
            join.setAthlete(mUserInfo.getAthlete());
            join.setDeviceKey(Preferences.getString(this, "registration_id"));
            // The server gets sex as 0 for "MALE" and 1 for anything else.
            join.setSex(mUserInfo.getSex().equals("MALE") ? 0 : 1);
            join.setApp("renlelio");
            join.setVersion(getSEApplication().VERSION_CODE);

            // The local record keeps SHOP_MEMBER; every other type computed above is stored as
            // ONLINE on this path.
            mUserInfo.setUserType(mUserType == UserType.SHOP_MEMBER ? mUserType : UserType.ONLINE);
            new HttpClient(this).userRegistration(join, new HttpClient.HttpCallback() {
                @Override
                public void onResult(int result) {
                    // Server result codes: 1 means duplicate email, 0 means success and 2 means
                    // connection failure. A duplicate moves back two steps, from summary step 4 to
                    // email step 2.
                    if (result == 1) {
                        customToast.show(getString(R.string.msg_email_already), Toast.LENGTH_SHORT, "warning");
                        Logger.send(JoinActivity.this, mUserInfo.toString() + " email 중복");
                        mState -= 2;
                        updateViewForState();
                    } else if (result == 0) {
                        // 성공
                        Logger.send(JoinActivity.this, mUserInfo.toString() + " 회원가입 성공");
                        // The local row uses the email plus "#" as its key. importData() copies
                        // measurements to the same key, and -1 means the insert failed.
                        long success = DBHelper.useUser(getApplicationContext()).insertUser(getmUserInfo().getEmail() + "#", CommonUtils.getHmacSha256(mEtPassword.getText().toString()), mUserInfo);
                        if (success > -1) {
                            // Shop members finish without a result. Other users are offered an
                            // import when any measurement data exists locally.
                            if (getmUserInfo().getUserType() == UserType.SHOP_MEMBER) {
                                finish();
                            } else {
                                // 가져올 데이터가 있다면
                                Cursor cAllData = DBHelper.useData(getApplicationContext()).selectAllData();
                                // This cursor only counts the rows. checkImportAccount() queries
                                // again for the account the user names.
                                if (cAllData.getCount() > 0) {
                                    checkImportAccount();
                                    cAllData.close();
                                } else {
                                    cAllData.close();
                                    Intent intent = new Intent();
                                    intent.putExtra("EMAIL", getmUserInfo().getEmail());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        } else {
                            // On a failed insert the step is lowered, although the panel is not
                            // refreshed.
                            customToast.show("error", Toast.LENGTH_SHORT, "warning");
                            mState--;
                        }
                    } else if (result == 2) {
                        // On a connection error the summary stays on screen, so Confirm can be
                        // pressed again.
                        customToast.show(getString(R.string.msg_interner_not_connect), Toast.LENGTH_SHORT, "warning");
                        Logger.send(JoinActivity.this, getmUserInfo().toString() + " 회원가입 connect_error");
                    }
                }
            });

        } else {
            // OFFLINE
            long success = DBHelper.useUser(this).insertUser(email, password, mUserInfo);
            // Shop members finish without setting a result; other users hand back the email with
            // RESULT_OK.
            if (success > -1) {
                if (mUserType != UserType.SHOP_MEMBER) {
                    Intent intent = new Intent();
                    intent.putExtra("EMAIL", email);
                    setResult(RESULT_OK, intent);
                }
                finish();
            } else {
                customToast.show("error", Toast.LENGTH_SHORT, "warning");
                mState--;
            }
        }
    }

    /**
     * 데이터를 복원하기 위하여 계정정보를 입력받는 메소드
     */
    private void checkImportAccount() {
        // Asks for the email and password of an existing local account whose measurements should
        // move to the new one. Cancel skips the import but still finishes with the new email.
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_import_data, null);

        final EditText etEmail = (EditText) view.findViewById(R.id.etEmail);
        final EditText etPassword = (EditText) view.findViewById(R.id.etPassword);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.data_import));
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 다이얼로그가 닫히지 않도록 클릭 처리는 아래에서 다시 설정한다
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra("EMAIL", getmUserInfo().getEmail());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        final AlertDialog d = builder.create();
        d.show();

        // 확인 버튼의 클릭 처리를 다시 설정한다
        Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton() only returns the button once the dialog has been shown, so this runs after
        // show(). Replacing the button listener keeps the dialog open after a wrong password.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = etEmail.getText().toString();
                String password = etPassword.getText().toString();
                boolean success = false;
                // A login counts as valid when the returned UserInfo has a non-null email.
                UserInfo info = DBHelper.useUser(JoinActivity.this).loginCheck(email, password);
                if (info.getEmail() != null) {
                    success = true;
                }

                log(TAG, "비밀번호 체크 " + success);
                if (success) {
                    // The cursor is handed to importData(), which closes it on either path: in the
                    // copy task or on cancel.
                    Cursor cAllData = DBHelper.useData(JoinActivity.this).selectAllData(email);
                    importData(cAllData, email);
                    d.dismiss();
                } else {
                    alert(getString(R.string.data_import), getString(R.string.password_incorrect));
                }
            }
        });
    }

    /**
     * 회원 복구데이터를 불러오는 메소드
     *
     * @param cAllData 가져올 측정 데이터
     * @param email 데이터를 가져올 계정의 이메일
     */
    private void importData(final Cursor cAllData, final String email) {
        // Confirms the copy with the row count, then copies on a background task and finishes the
        // screen with the new email as the result.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.data_import));
        builder.setMessage(String.valueOf(cAllData.getCount()) + "건의 데이터가 있습니다.\n가져오시겠습니까?");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // 데이터 복사 처리
                AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>() {
                    ProgressDialog progress;
                    boolean imported = false;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Reuses the progress dialog held in mValueProgress. Its maximum is the
                        // row count, so progress runs from 1 to that count.
                        progress = mValueProgress;
                        progress.setMax(cAllData.getCount());
                        progress.show();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // All rows are written in one transaction. An exception in the loop is
                        // caught before setTransactionSuccessful(), so endTransaction() rolls
                        // everything back and imported stays false.
                        SQLiteDatabase db = DBHelper.getWritableDatabase(JoinActivity.this);
                        db.beginTransaction();
                        try {
                            // 기존 데이터를 새 계정으로 복사
                            long idx = 1;
                            try {
                                while (cAllData.moveToNext()) {
                                    // Rows go to the "#"-suffixed key created in join(). The ten
                                    // column values are passed in a fixed order.
                                    DBHelper.useData(JoinActivity.this).insertRestoreWeight_v11(db, getmUserInfo().getEmail() + "#",
                                            new String[]{
                                                    cAllData.getString(cAllData.getColumnIndex("MEASURE_DATE")),
                                                    cAllData.getString(cAllData.getColumnIndex("WEIGHT")),
                                                    cAllData.getString(cAllData.getColumnIndex("FAT_RATIO")),
                                                    cAllData.getString(cAllData.getColumnIndex("WATER_RATIO")),
                                                    cAllData.getString(cAllData.getColumnIndex("MUSCLE_RATIO")),
                                                    cAllData.getString(cAllData.getColumnIndex("BONE_DENSITY")),
                                                    cAllData.getString(cAllData.getColumnIndex("BMI")),
                                                    cAllData.getString(cAllData.getColumnIndex("BMR")),
                                                    cAllData.getString(cAllData.getColumnIndex("ABDOMINAL_OBESITY")),
                                                    cAllData.getString(cAllData.getColumnIndex("COMMENT")),
                                            });
                                    publishProgress((int) idx++);
                                }
                                db.setTransactionSuccessful();
                                imported = true;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } finally {
                            // The transaction end and the cursor close both run whether the copy
                            // worked or threw.
                            db.endTransaction();
                            cAllData.close();
                        }
                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        super.onProgressUpdate(values);
                        progress.setProgress(values[0]);
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        progress.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("EMAIL", getmUserInfo().getEmail());
                        setResult(RESULT_OK, intent);
                        finish();
                        Logger.send(JoinActivity.this, mUserInfo.toString() + " 회원가입 성공");

                        // 데이터 동기화
                        DataSyncService.getInstance().start(JoinActivity.this, getmUserInfo().getOriginEmail(), new DataSyncCallback() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                Log.e(TAG, "회원가입 데이터 동기화 isSuccess = " + isSuccess);
                                Logger.send(JoinActivity.this, getmUserInfo().getOriginEmail() + " 회원가입 데이터 동기화 isSuccess = " + isSuccess);
                            }
                        });


                        // 데이터를 가져온 기존 계정 삭제
                        if (imported) {
                            DBHelper.useUser(JoinActivity.this).deleteUser(email);
                        }
                    }
                };

                // Runs on the thread pool rather than the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The copy task never runs on cancel, so the cursor is closed here.
                cAllData.close();
                Intent intent = new Intent();
                intent.putExtra("EMAIL", getmUserInfo().getEmail());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /** 이모티콘(서로게이트 문자) 입력 불가 필터. **/
    public InputFilter filterNotImoticon = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            char[] sParticle = source.toString().toCharArray();

            for (char ch : sParticle) {
                // 0xD800 to 0xDBFF are high surrogates and 0xDC00 to 0xDFFF are low surrogates.
                if (ch >= 0xd800 && ch <= 0xdbff || ch >= 0xdc00 && ch <= 0xdfff) {
                    return "";
                }
            }
            return source;
        }
    };

    /**
     * Both Prev buttons go through onBackPressed() and then prev(); both Next buttons call next();
     * Confirm calls join(). The online button selects online join again and shows the privacy row.
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnTitlePrev:
                case R.id.btnPrev:
                    onBackPressed();
                    break;
                case R.id.btnTitleNext:
                case R.id.btnNext:
                    next();
                    break;
                case R.id.btnConfirm:
                    join();
                    break;
                case R.id.btnOnlineJoin:
                    mBtnOnlineJoin.setSelected(true);
                    mLlPrivacyAgree.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    public UserInfo getmUserInfo() {
        return mUserInfo;
    }

    public void setmUserInfo(UserInfo mUserInfo) {
        this.mUserInfo = mUserInfo;
    }

    @Override
    protected void onResume() {
        needLoginCheck = false;
        super.onResume();

        super.hitScreen("Join");
        BleManager.get().bind(JoinActivity.this);
    }

}
