/*
 * Screen for entering one body-composition measurement by hand and saving it. Each value label
 * opens a dialog of number pickers built by CommonUtils; confirming it writes the number both to
 * the label and into one shared MeasureInfo. A date dialog chains into a time dialog to build the
 * measurement timestamp. The add button runs insertData, which checks that a date and a weight
 * were set, writes the record through DBHelper, and may hand it to Google Fit on a background task
 * and start DataSyncService before the screen closes. Mass values are shown in the user's unit but
 * converted to kilograms before they are stored when that unit is "lb".
 */
package com.renlelio.android.dashboard;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.history.MeasureInfo;
import com.renlelio.android.service.BleManager;
import com.renlelio.android.service.DataSyncService;
import com.renlelio.android.service.json.DataSyncCallback;
import com.renlelio.android.setting.app.SettingInfo;
import com.renlelio.android.setting.user.UserInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Helpers used here but not declared here, such as getSEApplication, customToast and getInstance,
 * come from BasicActivity.
 */
public class AddDataActivity extends BasicActivity {
    /**
     * Tag for the Log and Logger calls in this class and in the inner task.
     */
    private static final String TAG = "ChironAddData";
    /**
     * Built once in initViews and reused on every tap of the date label, so it reopens on the last
     * date picked rather than on today.
     */
    private DatePickerDialog mDatePickerDialog;
    /**
     * Snapshot of the current time taken in initViews; it seeds both pickers and is not refreshed
     * later.
     */
    private Calendar mCalendar;
    /**
     * Pads date and time parts to two digits, so 3 becomes "03" while 12 stays "12".
     */
    private NumberFormat mNumberFormat = new DecimalFormat("00");
    private TimePickerDialog mTimePickerDialog;
    /**
     * Timestamp built in two steps: the date tap resets it to "", the date listener sets
     * "yyyy-MM-dd", and the time listener appends " HH:mm".
     */
    private String mDate;
    private UserInfo mUserInfo;
    private SettingInfo mSettingInfo;
    /**
     * The one record every dialog writes into and insertData reads; insertData treats a null date
     * or a zero weight as not entered.
     */
    private MeasureInfo mMeasureInfo;

    /**
     * Each label both shows the confirmed value and acts as the tap target that opens that value's
     * dialog.
     */
    private TextView mTvDate;
    private TextView mTvWeight;
    private TextView mTvFat;
    private TextView mTvMuscle;
    private TextView mTvWater;
    private TextView mTvBone;
    private TextView mTvBmr;
    private TextView mTvVf;
    private TextView mTvSubFat;
    private TextView mTvSkelMuscle;
    private TextView mTvProtein;
    private TextView mTvbodyAge;
    private TextView mTvFatFreeWeight;
    private TextView mTvBodyShape;
    /**
     * Body-shape choices live in this spinner; its label below opens it and shows the picked text.
     */
    private Spinner mSpBodyShape;
    /**
     * Free-text note, copied into the record only when insertData runs.
     */
    private EditText mEtComment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_data);

        // Must run after setContentView, because every findViewById below needs the inflated
        // layout.
        initViews();
    }

    private void initViews() {
        mCalendar = Calendar.getInstance();
        // User and setting objects are cached once; the weight unit is still read again on each
        // dialog open and confirm.
        mUserInfo = getSEApplication().getUserInfo();
        mSettingInfo = getSEApplication().getSettingInfo();
        // A fresh record for each activity instance, so values never carry over from an earlier
        // visit to this screen.
        mMeasureInfo = new MeasureInfo();
        mTvDate = (TextView) findViewById(R.id.textDate);
        mTvWeight = (TextView) findViewById(R.id.textWeight);
        mTvFat = (TextView) findViewById(R.id.textFat);
        mTvMuscle = (TextView) findViewById(R.id.textMuscle);
        mTvWater = (TextView) findViewById(R.id.textWater);
        mTvBone = (TextView) findViewById(R.id.textBone);
        mTvBmr = (TextView) findViewById(R.id.textBmr);
        mTvVf = (TextView) findViewById(R.id.textVf);
        mTvSubFat = (TextView) findViewById(R.id.textSubFat);
        mTvSkelMuscle = (TextView) findViewById(R.id.textSkelMuscle);
        mTvProtein = (TextView) findViewById(R.id.textProtein);
        mTvbodyAge = (TextView) findViewById(R.id.textBodyAge);
        mTvFatFreeWeight = (TextView) findViewById(R.id.textFatFreeWeight);
        mTvBodyShape = (TextView) findViewById(R.id.textBodyShape);
        mSpBodyShape = (Spinner) findViewById(R.id.spinnerBodyShape);
        mEtComment = (EditText) findViewById(R.id.editComment);

        // Filters run in array order: the length filter caps the note at 34 chars, then
        // filterNotImoticon may drop the insertion. That field is set when the object is built,
        // before onCreate, so it is not null here.
        mEtComment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(34), filterNotImoticon});

        // 팝업창 열기 이벤트 설정하기
        mTvWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker layout depends on the current weight unit; the two trailing ints are
                // passed to CommonUtils as they stand and vary by field.
                final RelativeLayout layout = CommonUtils.getViewForUnit(AddDataActivity.this, mSettingInfo.getWeightUnit(), 0, 0);
                AlertDialog.Builder ab = new AlertDialog.Builder(AddDataActivity.this);
                ab.setTitle(R.string.weight);
                ab.setView(layout);
                ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NumberPicker left = (NumberPicker) layout.findViewById(R.id.numLeft);
                        NumberPicker right = (NumberPicker) layout.findViewById(R.id.numRight);
                        // Whole part from the left picker plus a tenth per step of the right one:
                        // left 72 and right 5 give 72.5.
                        float weight = left.getValue() + (right.getValue() / 10f);
                        // The label shows the number in the user's unit, before any conversion.
                        mTvWeight.setText(String.valueOf(weight));
                        // For "lb" the stored value is turned into kilograms, so the record always
                        // holds kg while the label keeps pounds.
                        if (mSettingInfo.getWeightUnit().equals("lb")) {
                            weight =  CommonUtils.lbToKg(weight);
                        }

                        mMeasureInfo.setWeight(weight);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        });

        // 팝업창 열기 이벤트 설정하기
        mTvFat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Percentage picker; this field passes 20 where the weight dialog passes 0.
                final RelativeLayout layout = CommonUtils.getViewForUnit(AddDataActivity.this, "%", 20, 0);
                AlertDialog.Builder ab = new AlertDialog.Builder(AddDataActivity.this);
                ab.setTitle(getString(R.string.fat));
                ab.setView(layout);
                ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NumberPicker left = (NumberPicker) layout.findViewById(R.id.numLeft);
                        NumberPicker right = (NumberPicker) layout.findViewById(R.id.numRight);
                        // Same tenths formula as weight; a percentage needs no unit conversion.
                        float fat = left.getValue() + (right.getValue() / 10f);
                        mTvFat.setText(String.valueOf(fat));
                        mMeasureInfo.setFat(fat);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        });

        // 팝업창 열기 이벤트 설정하기
        mTvMuscle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Percentage picker, with 30 as the first trailing argument.
                final RelativeLayout layout = CommonUtils.getViewForUnit(AddDataActivity.this, "%", 30, 0);
                AlertDialog.Builder ab = new AlertDialog.Builder(AddDataActivity.this);
                ab.setTitle(getString(R.string.muscle));
                ab.setView(layout);
                ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NumberPicker left = (NumberPicker) layout.findViewById(R.id.numLeft);
                        NumberPicker right = (NumberPicker) layout.findViewById(R.id.numRight);
                        // Left 41 and right 3 give 41.3, stored as it is.
                        float muscle = left.getValue() + (right.getValue() / 10f);
                        mTvMuscle.setText(String.valueOf(muscle));
                        mMeasureInfo.setMuscle(muscle);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        });

        // 팝업창 열기 이벤트 설정하기
        mTvWater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Percentage picker, with 50 as the first trailing argument.
                final RelativeLayout layout = CommonUtils.getViewForUnit(AddDataActivity.this, "%", 50, 0);
                AlertDialog.Builder ab = new AlertDialog.Builder(AddDataActivity.this);
                ab.setTitle(getString(R.string.water));
                ab.setView(layout);
                ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NumberPicker left = (NumberPicker) layout.findViewById(R.id.numLeft);
                        NumberPicker right = (NumberPicker) layout.findViewById(R.id.numRight);
                        float water = left.getValue() + (right.getValue() / 10f);
                        mTvWater.setText(String.valueOf(water));
                        mMeasureInfo.setWater(water);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        });

        // 팝업창 열기 이벤트 설정하기
        mTvBone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the "b"-prefixed unit layout, so bone mass gets its own picker variant for
                // kg or lb.
                final RelativeLayout layout = CommonUtils.getViewForUnit(AddDataActivity.this, "b" + mSettingInfo.getWeightUnit(), 0, 0);
                AlertDialog.Builder ab = new AlertDialog.Builder(AddDataActivity.this);
                ab.setTitle(getString(R.string.bone));
                ab.setView(layout);
                ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NumberPicker left = (NumberPicker) layout.findViewById(R.id.numLeft);
                        NumberPicker right = (NumberPicker) layout.findViewById(R.id.numRight);
                        // The label keeps the entered unit; the value is converted to kg below
                        // when the unit is "lb".
                        float bone = left.getValue() + (right.getValue() / 10f);
                        mTvBone.setText(String.valueOf(bone));
                        if (mSettingInfo.getWeightUnit().equals("lb")) {
                            bone =  CommonUtils.lbToKg(bone);
                        }

                        mMeasureInfo.setBone(bone);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        });

        // 팝업창 열기 이벤트 설정하기
        mTvBmr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four single-digit pickers seeded with 1, 5, 0, 0 for an integer value.
                final RelativeLayout layout = CommonUtils.getViewForDigit(AddDataActivity.this, new int[]{1, 5, 0, 0});
                AlertDialog.Builder ab = new AlertDialog.Builder(AddDataActivity.this);
                ab.setTitle(getString(R.string.bmr));
                ab.setView(layout);
                ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NumberPicker num1 = (NumberPicker) layout.findViewById(R.id.num1);
                        NumberPicker num2 = (NumberPicker) layout.findViewById(R.id.num2);
                        NumberPicker num3 = (NumberPicker) layout.findViewById(R.id.num3);
                        NumberPicker num4 = (NumberPicker) layout.findViewById(R.id.num4);
                        // Digits are joined as text, so pickers 1, 5, 0, 0 give "1500". Pickers 0,
                        // 9, 5, 0 show "0950" on the label but store 950, because parseInt drops
                        // the leading zero.
                        String bmr = Integer.toString(num1.getValue()) + Integer.toString(num2.getValue()) + Integer.toString(num3.getValue()) + Integer.toString(num4.getValue());
                        mTvBmr.setText(bmr);
                        mMeasureInfo.setBmr(Integer.parseInt(bmr));
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        });

        // 팝업창 열기 이벤트 설정하기
        mTvVf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visceral-fat layout variant, read with the same tenths formula as the mass
                // fields.
                final RelativeLayout layout = CommonUtils.getViewForUnit(AddDataActivity.this, "vf", 0, 0);
                AlertDialog.Builder ab = new AlertDialog.Builder(AddDataActivity.this);
                ab.setTitle(getString(R.string.visceral_fat));
                ab.setView(layout);
                ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NumberPicker left = (NumberPicker) layout.findViewById(R.id.numLeft);
                        NumberPicker right = (NumberPicker) layout.findViewById(R.id.numRight);
                        float vf = left.getValue() + (right.getValue() / 10f);
                        mTvVf.setText(String.valueOf(vf));
                        mMeasureInfo.setVisceralFat(vf);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        });

        // 팝업창 열기 이벤트 설정하기
        mTvSubFat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain percentage picker with both trailing arguments at 0, the same call as
                // skeletal muscle and protein use.
                final RelativeLayout layout = CommonUtils.getViewForUnit(AddDataActivity.this, "%", 0, 0);
                AlertDialog.Builder ab = new AlertDialog.Builder(AddDataActivity.this);
                ab.setTitle(getString(R.string.subcutaneous_fat));
                ab.setView(layout);
                ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NumberPicker left = (NumberPicker) layout.findViewById(R.id.numLeft);
                        NumberPicker right = (NumberPicker) layout.findViewById(R.id.numRight);
                        // Left 18 and right 7 give 18.7 as a percentage.
                        float subFat = left.getValue() + (right.getValue() / 10f);
                        mTvSubFat.setText(String.valueOf(subFat));
                        mMeasureInfo.setSubFat(subFat);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        });

        // 팝업창 열기 이벤트 설정하기
        mTvSkelMuscle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RelativeLayout layout = CommonUtils.getViewForUnit(AddDataActivity.this, "%", 0, 0);
                AlertDialog.Builder ab = new AlertDialog.Builder(AddDataActivity.this);
                ab.setTitle(getString(R.string.skeletal_muscle));
                ab.setView(layout);
                ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NumberPicker left = (NumberPicker) layout.findViewById(R.id.numLeft);
                        NumberPicker right = (NumberPicker) layout.findViewById(R.id.numRight);
                        // Same tenths formula, stored with no conversion.
                        float skelMuscle = left.getValue() + (right.getValue() / 10f);
                        mTvSkelMuscle.setText(String.valueOf(skelMuscle));
                        mMeasureInfo.setSkeletalMuscle(skelMuscle);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        });

        // 팝업창 열기 이벤트 설정하기
        mTvProtein.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RelativeLayout layout = CommonUtils.getViewForUnit(AddDataActivity.this, "%", 0, 0);
                AlertDialog.Builder ab = new AlertDialog.Builder(AddDataActivity.this);
                ab.setTitle(getString(R.string.protein));
                ab.setView(layout);
                ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NumberPicker left = (NumberPicker) layout.findViewById(R.id.numLeft);
                        NumberPicker right = (NumberPicker) layout.findViewById(R.id.numRight);
                        // Same tenths formula, stored with no conversion.
                        float protein = left.getValue() + (right.getValue() / 10f);
                        mTvProtein.setText(String.valueOf(protein));
                        mMeasureInfo.setProtein(protein);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        });

        // 팝업창 열기 이벤트 설정하기
        mTvbodyAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the birthday again from the application object, and its three parts go to
                // getAge; the computed age is handed to the picker layout.
                int birthday[] = getSEApplication().getUserInfo().getBirthday();
                final RelativeLayout layout = CommonUtils.getViewForUnit(AddDataActivity.this, getString(R.string.age_unit), CommonUtils.getAge(birthday[0], birthday[1], birthday[2]), 0);
                AlertDialog.Builder ab = new AlertDialog.Builder(AddDataActivity.this);
                ab.setTitle(getString(R.string.body_age));
                ab.setView(layout);
                ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Body age is whole years, so only the left picker is read and no right
                        // picker is looked up.
                        NumberPicker left = (NumberPicker) layout.findViewById(R.id.numLeft);
                        int age = left.getValue();
                        mTvbodyAge.setText(String.valueOf(age));
                        mMeasureInfo.setBodyAge(age);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        });

        // 팝업창 열기 이벤트 설정하기
        mTvFatFreeWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the bone dialog's "b"-prefixed layout, and after confirming converts from
                // lb to kg the same way.
                final RelativeLayout layout = CommonUtils.getViewForUnit(AddDataActivity.this, "b" + mSettingInfo.getWeightUnit(), 0, 0);
                AlertDialog.Builder ab = new AlertDialog.Builder(AddDataActivity.this);
                ab.setTitle(getString(R.string.fat_free_weight));
                ab.setView(layout);
                ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NumberPicker left = (NumberPicker) layout.findViewById(R.id.numLeft);
                        NumberPicker right = (NumberPicker) layout.findViewById(R.id.numRight);
                        float ffWeight = left.getValue() + (right.getValue() / 10f);
                        mTvFatFreeWeight.setText(String.valueOf(ffWeight));
                        if (mSettingInfo.getWeightUnit().equals("lb")) {
                            ffWeight =  CommonUtils.lbToKg(ffWeight);
                        }
                        mMeasureInfo.setFatFreeWeight(ffWeight);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        });

        // 스피너 팝업창 열기
        mTvBodyShape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text label stands in for the spinner: a tap on it opens the spinner's choice
                // list.
                mSpBodyShape.performClick();
            }
        });

        // 스피너 설정
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getInstance(), R.array.spin_body_shape, R.layout.spinner_item);
        mSpBodyShape.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpBodyShape.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The record stores the position index, not the text. Position 0 leaves the label
                // blank, so the first entry counts as no choice; the spinner's first selection
                // report after the adapter is set leaves the label empty.
                mMeasureInfo.setBodyShape(position);
                if (position == 0) {
                    mTvBodyShape.setText("");
                } else {
                    mTvBodyShape.setText((String) parent.getItemAtPosition(position));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mTvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing here lets the time listener append to a fresh date rather than to an
                // older timestamp.
                mDate = "";
                mDatePickerDialog.show();
            }
        });

        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Ignores date callbacks that arrive while the picker is not on screen, so only a
                // visible confirm updates the timestamp.
                if (view.isShown()) {
                    // monthOfYear is zero-based, so index 0 becomes "01" and day 5 becomes "05".
                    mDate = String.valueOf(year) + "-" + mNumberFormat.format(monthOfYear + 1) + "-" + mNumberFormat.format(dayOfMonth);
                    // Shows midnight until a time is chosen.
                    mTvDate.setText(mDate + " 00:00");
                    mTimePickerDialog.show();
                    // The record gets "date 00:00:00" at once, so a date alone passes insertData
                    // even if the time dialog is then cancelled.
                    mMeasureInfo.setDate(mTvDate.getText().toString() + ":00");
                }
            }
        };

        // Opens on the date in mCalendar, and the max date blocks any day after the moment the
        // screen was set up.
        mDatePickerDialog = new DatePickerDialog(this, dateListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH));
        mDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (view.isShown()) {
                    // Appends a padded time: hour 9 and minute 5 add " 09:05", and the record
                    // below gets " 09:05:00". This dialog opens only from the date listener, so
                    // mDate already holds a date.
                    mDate += " " + mNumberFormat.format(hourOfDay) + ":" + mNumberFormat.format(minute);
                    mTvDate.setText(mDate);
                    mMeasureInfo.setDate(mTvDate.getText().toString() + ":00");
                }
            }
        };

        // Starting hour and minute come from the same snapshot as the date, not from the time of
        // the tap.
        int hourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);

        // The last argument true puts the picker in 24-hour mode, matching the HH values written
        // above.
        mTimePickerDialog =
                new TimePickerDialog(this, timeListener, hourOfDay, minute, true);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through normal back handling, so nothing is saved.
                onBackPressed();
            }
        });

        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All checks and saving happen in insertData; the button itself only forwards the
                // tap.
                insertData();
            }
        });
    }

    // Rejects input containing surrogate characters (e.g. emoji)
    public InputFilter filterNotImoticon = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            boolean isValidate = true;
            Pattern.compile("^[0-9a-zA-Zㄱ-ㅎㅏ-ㅣ가-힣/~!@#$%^&*()-_=+<>,.;:{}]+$");
            char[] chars = source.toString().toCharArray();

            for (char ch : chars) {
                // Chars outside the basic plane, most emoji among them, are stored in UTF-16 as a
                // high surrogate (D800 to DBFF) and a low one (DC00 to DFFF). Finding either half
                // marks the whole chunk as invalid.
                if (ch >= 0xD800 && ch <= 0xDBFF || ch >= 0xDC00 && ch <= 0xDFFF) {
                    isValidate = false;
                    break;
                }
            }

            if (!isValidate) {
                return "";
            } else {
                return source;
            }
        }
    };

    /**
     * Checks run in order with one warning toast at most: a missing date is reported before a
     * missing weight, and nothing is saved while either is missing.
     */
    private void insertData() {
        if (mMeasureInfo.getDate() == null) {
            customToast.show(getString(R.string.input_time), 0, "warning");
        } else if (mMeasureInfo.getWeight() == 0f) {
            customToast.show(getString(R.string.input_weight), 0, "warning");
        } else {
            // The note is read only now, so edits made after the other fields still count.
            mMeasureInfo.setComment(mEtComment.getText().toString());
            // Stores the record under the user's email together with the user's height, with
            // masses already in kg.
            DBHelper.useData(this).insertManualWeight(getSEApplication().getUserInfo().getEmail(),mMeasureInfo, getSEApplication().getUserInfo().getHeight());

            if (getSEApplication().getSettingInfo().isGoogleFit()) {
                Float.parseFloat(String.format(Locale.US, "%.1f", mMeasureInfo.getWeight()));
                // The Google Fit helper is reached through MainActivity's static instance and gets
                // the record before the background task builds its session from that helper.
                MainActivity.getInstance().getGoogleFit().setScaleData(mMeasureInfo);
                // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
                // waiting in the serial queue. It keeps running after finish() below.
                new InsertAndVerifySessionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            getSEApplication().getSettingInfo().isDataCollect();

            try {
                // Logs the app version code; a lookup failure is only printed, so saving goes on.
                Logger.test(TAG, "tcp 버전 테스트 = " + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(),0).versionCode);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (getSEApplication().getSettingInfo().isOnline()) {
                Logger.test("온라인");
                // With online mode on, a sync is started for the origin email. Its callback only
                // logs, so a failed sync does not reach the user.
                DataSyncService.getInstance().start(this, getSEApplication().getUserInfo().getOriginEmail(), new DataSyncCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        Logger.test(TAG, "데이터 add success = " + isSuccess);
                    }
                });
            }

            // Closes the screen at once, without waiting for the Google Fit task or the sync
            // result.
            finish();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Binds the BLE manager each time this screen comes to the front.
        BleManager.get().bind(this);
    }

    /**
     * Background task that inserts a session in the History API, then
     * checks whether the insertion succeeded.
     */
    public class InsertAndVerifySessionTask extends AsyncTask<Void, Void, Void> {


        /**
         * Runs on a worker thread, so the blocking await below does not freeze the UI. It always
         * returns null, and the outcome is reported only in the log.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // The request comes from the same helper that insertData handed the record to, so
            // setScaleData must have run first.
            SessionInsertRequest insertRequest = MainActivity.getInstance().getGoogleFit().insertFitnessSession();

            // Invoke the History API to insert the session and await the result,
            // which is possible here because of the AsyncTask. A timeout is used
            // when calling await() to avoid hanging.
            Log.i(TAG, "Inserting the session in the History API");
            // Blocks for at most one minute; if the wait runs out, the returned status is not a
            // success and ends in the failure branch.
            com.google.android.gms.common.api.Status insertStatus =
                    Fitness.SessionsApi.insertSession(MainActivity.getInstance().getGoogleFit().getmClient(), insertRequest)
                            .await(1, TimeUnit.MINUTES);

            // Check whether the insertion succeeded.
            if (!insertStatus.isSuccess()) {
                // A failure is logged only; the row already saved in the local database stays.
                Log.i(TAG, "There was a problem inserting the session: " +
                        insertStatus.getStatusMessage());
                return null;
            }

            Log.i(TAG, "Session insert was successful!");
            return null;
        }
    }

}
