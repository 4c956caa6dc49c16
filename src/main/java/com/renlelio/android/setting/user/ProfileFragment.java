/*
 * Lets the user view and edit their profile (name, sex, birthday, height and body style) inside
 * MainActivity. onCreateView snapshots the application's user info into mFirstUserInfo, keeps the
 * live reference in mUserInfo, wires each widget, and fills them through setValues, which holds
 * mLock so the initial spinner selections are not treated as edits. Each edit writes one database
 * column keyed by email and refreshes MainActivity's profile display, while the confirm button
 * validates the name, writes the whole profile and returns to the dashboard. onDestroy stamps the
 * profile date and, when online and the profile differs from the snapshot, sends it to the server.
 */
package com.renlelio.android.setting.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calrovia.ble.weight.bean.SexType;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.BasicFragment;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.HttpClient;
import com.renlelio.android.service.json.Profile;
import com.renlelio.android.setting.app.SettingInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

public class ProfileFragment extends BasicFragment {
    /**
     * Defaults used until setValues loads the stored birthday; mMonth is zero-based, as
     * DatePickerDialog expects.
     */
    private int mYear = 1980, mMonth = 0, mDay = 1;
    private NumberFormat mNumberFormat = new DecimalFormat("00");
    private TextView mTvName, mTvBirthday, mTvHeight, mTvProfileCpNum;
    private Spinner mSpSex, mSpBodyStyle;
    /**
     * While true, the spinner, date and height callbacks skip their writes; setValues sets it and
     * releases it 500 ms later.
     */
    private boolean mLock = true;
    /**
     * Set by any edit; onDestroy uploads only when this is true.
     */
    private boolean profileChanged = false;
    /**
     * The one dialog currently open; every click handler returns early while it is non-null, and
     * each dismiss listener clears it, so at most one dialog is shown at a time.
     */
    private AlertDialog dialog;
    /**
     * Passed to CommonUtils.getViewForUnit when the height picker is built.
     */
    private int mHeightBig = 0, mHeightSmall = 0;
    private boolean isOnline = false;
    private UserInfo mUserInfo, mFirstUserInfo;
    private SettingInfo mSettingInfo;

    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        super.hitScreen("Profile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        // Fallback so mFirstUserInfo is never null in onDestroy, even if clone throws below.
        mFirstUserInfo = new UserInfo();
        isOnline = getSEApplication().getSettingInfo().isOnline();

        try {
            mFirstUserInfo = (UserInfo) getSEApplication().getUserInfo().clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mUserInfo = getSEApplication().getUserInfo();
        mSettingInfo = getSEApplication().getSettingInfo();

        mTvName = (TextView) rootView.findViewById(R.id.textName);
        mTvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeName();
            }
        });

        mTvProfileCpNum = (TextView) rootView.findViewById(R.id.tvProfileCpNum);
        // Guest accounts show "0" instead of the formatted number; this requires getEmail to be
        // non-null.
        if(mUserInfo.getEmail().equals("guest"))
            mTvProfileCpNum.setText("0");
        else
            mTvProfileCpNum.setText(CommonUtils.getDashCpNum(CommonUtils.getCpNum(getActivity())));

        mSpSex = (Spinner) rootView.findViewById(R.id.spinSex);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.spin_sex, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpSex.setAdapter(adapter);
        mSpSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                // setSelection in setValues also fires this callback, so the lock keeps that first
                // call from writing to the database.
                if (!mLock) {
                    String value = (String) adapterView.getItemAtPosition(index);

                    // Matches the localized label text; an unmatched label leaves the sex
                    // unchanged, but the current value is still written and the profile marked
                    // changed.
                    if (value.equals(getString(R.string.male)))
                        mUserInfo.setSex(String.valueOf(SexType.MALE));
                    else if (value.equals(getString(R.string.female)))
                        mUserInfo.setSex(String.valueOf(SexType.FEMALE));

                    DBHelper.useUser(getActivity()).updateUserProfile("SEX", mUserInfo.getSex(), getSEApplication().getUserInfo().getEmail());
                    updateProfile();
                    profileChanged = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mSpBodyStyle = (Spinner) rootView.findViewById(R.id.spinBodyStyle);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(), R.array.spin_body_style, R.layout.spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpBodyStyle.setAdapter(adapter1);
        mSpBodyStyle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                if (!mLock) {
                    String value = (String) adapterView.getItemAtPosition(index);

                    // Body style is stored as 0 for non-athlete and 1 for athlete.
                    if (value.equals(getString(R.string.not_athlete)))
                        mUserInfo.setAthlete(0);
                    else if (value.equals(getString(R.string.athlete)))
                        mUserInfo.setAthlete(1);

                    DBHelper.useUser(getActivity()).updateUserProfile("ATHLETE", mUserInfo.getAthlete(), getSEApplication().getUserInfo().getEmail());
                    updateProfile();
                    profileChanged = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mTvBirthday = (TextView) rootView.findViewById(R.id.textBirthday);
        mTvBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) return;

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        if (!mLock) {
                            mYear = year;
                            mMonth = month;
                            mDay = day;

                            Calendar cal = Calendar.getInstance();

                            // Age is counted as current year minus birth year plus one, so a birth
                            // year 30 years ago gives 31.
                            mUserInfo.setAge(cal.get(Calendar.YEAR) - year + 1);
                            // DatePicker months are zero-based, so month 0 is stored as 1, and the
                            // birthday array is always year, one-based month, day.
                            mUserInfo.setBirthday(new int[]{mYear, month + 1, mDay});

                            // mNumberFormat pads to two digits, so month 3 and day 7 display as
                            // "03" and "07".
                            mTvBirthday.setText(mYear + "-" + mNumberFormat.format(month + 1) + "-" + mNumberFormat.format(day));
                            //for database
                            DBHelper.useUser(getActivity()).updateUserProfile("BIRTH_DAY", mUserInfo.getBirthday(), getSEApplication().getUserInfo().getEmail());
                            updateProfile();
                        }
                        profileChanged = true;
                    }
                }, mYear, mMonth, mDay);

                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, -1);
                datePickerDialog.getDatePicker().setMaxDate(cal.getTimeInMillis()); //selectable only up to yesterday
                // Back and outside touches cannot close the picker; it only closes through its own
                // buttons, which still fire the dismiss listener below.
                datePickerDialog.setCancelable(false);

                // Assigned before showing so a second tap on the birthday field hits the guard
                // above.
                dialog = datePickerDialog;

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialog = null;
                    }
                });

                dialog.show();
            }
        });

        mTvHeight = (TextView) rootView.findViewById(R.id.textHeight);
        mTvHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) return;

                // The picker layout depends on the height unit, with a whole-number wheel on the
                // left and a fraction wheel on the right.
                RelativeLayout layout = CommonUtils.getViewForUnit(getActivity(), mSettingInfo.getHeightUnit(), mHeightBig, mHeightSmall);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(R.string.height);
                builder.setView(layout);

                final NumberPicker numLeft = (NumberPicker) layout.findViewById(R.id.numLeft);
                final NumberPicker numRight = (NumberPicker) layout.findViewById(R.id.numRight);

                // Parses the displayed text back into wheel values: "1.75 m" becomes "1.75.m" and
                // splits into 1 and 75, and "5.9 ft" gives 5 and 9; a comma decimal such as "1,75
                // m" gives the same result. The text must keep the format written by setValues and
                // this dialog.
                String height = mTvHeight.getText().toString().replace(" ", ".").replace(",", ".");
                numLeft.setValue(Integer.parseInt(height.split("\\.")[0]));
                numRight.setValue(Integer.parseInt(height.split("\\.")[1]));

                // Built with create() instead of show() so the dismiss listener is attached before
                // the dialog appears at the show call below.
                dialog = builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!mLock) {
                            float big = numLeft.getValue();

                            if (mSettingInfo.getHeightUnit().equals("ft")) {
                                // In feet the right wheel is tenths, so 5 and 9 give 5.9 ft, which
                                // is converted through ftToM before storing.
                                float value = big + ((float) numRight.getValue() / 10);
                                mTvHeight.setText(String.format("%.1f", value) + " " + mSettingInfo.getHeightUnit());

                                mUserInfo.setHeight(CommonUtils.ftToM(value));
                            } else {
                                // In metres the right wheel is hundredths, so 1 and 75 give 1.75,
                                // which is stored as is.
                                float value = big + ((float) numRight.getValue() / 100);
                                mTvHeight.setText(String.format("%.2f", value) + " " + mSettingInfo.getHeightUnit());

                                mUserInfo.setHeight(value);
                            }

                            // Both branches store the converted height, not the displayed feet
                            // value.
                            DBHelper.useUser(getActivity()).updateUserProfile("HEIGHT", mUserInfo.getHeight(), getSEApplication().getUserInfo().getEmail());
                            updateProfile();
                        }
                        profileChanged = true;
                    }
                })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        }).create();

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialog = null;
                    }
                });
                dialog.show();
            }
        });

        Button btnConfirm = (Button) rootView.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileFragment.this.save();
            }
        });

        setValues();

        return rootView;
    }

    private void changeName() {
        if (dialog != null) return;
        LayoutInflater Inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout linear = (LinearLayout) Inflater.inflate(R.layout.dialog_change_name, null);
        final EditText editName = (EditText) linear.findViewById(R.id.editName);
        // Limits names to 11 characters and rejects surrogate characters through
        // filterNotImoticon.
        editName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11), filterNotImoticon});
        editName.setText(mUserInfo.getName());
        editName.setSelection(editName.getText().length());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.name));
        builder.setView(linear);

        // Placeholder handler; the real check is attached to the button itself below, so an empty
        // name can keep the dialog open instead of letting the default click dismiss it.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                });

        dialog = builder.create();

        // Must be shown before getButton below, because AlertDialog creates its buttons only when
        // shown.
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog = null;
            }
        });
        //ime visible
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms later, once the dialog is on screen, so the field can take focus and
                // the soft keyboard opens on it.
                editName.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editName, 0);
            }
        }, 100);

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editName.getText().toString();

                // An empty name shows a warning and leaves the dialog open; only a non-empty name
                // is stored, displayed and written to the NAME column.
                if (name != null && name.length() > 0) {
                    mUserInfo.setName(name);
                    mTvName.setText(name);
                    getSEApplication().getUserInfo().setName(name);

                    // Reaches MainActivity through its static instance here, while the other edits
                    // use the attached activity through updateProfile.
                    MainActivity.getInstance().updateProfile();
                    DBHelper.useUser(getActivity()).updateUserProfile("NAME", mUserInfo.getName(), getSEApplication().getUserInfo().getEmail());
                    dialog.dismiss();
                } else {
                    customToast.show(getString(R.string.msg_name_empty), Toast.LENGTH_SHORT, "warning");
                    dialog.show();
                }

                profileChanged = true;
            }
        });
    }

    private void setValues() {
        // Locks the edit callbacks before the setSelection calls below fire them.
        mLock = true;

        mTvName.setText(mUserInfo.getName());

        // Spinner index 0 is male and index 1 is female, so any value other than MALE selects
        // index 1.
        if (SexType.valueOf(mUserInfo.getSex()) == SexType.MALE)
            mSpSex.setSelection(0);
        else
            mSpSex.setSelection(1);

        int[] birthday = mUserInfo.getBirthday();
        mYear = birthday[0];
        // Converts the stored one-based month to the zero-based month the date picker uses.
        mMonth = birthday[1] - 1;
        mDay = birthday[2];

        mTvBirthday.setText(mYear + "-" + mNumberFormat.format(mMonth + 1) + "-" + mNumberFormat.format(mDay));

		// Feet are shown with one decimal after mToFt and metres with two, the same formats the
		// height dialog parses back.
		if(mSettingInfo.getHeightUnit().equals("ft")) {
            mTvHeight.setText(String.format("%.1f", CommonUtils.mToFt(mUserInfo.getHeight())) + " " + mSettingInfo.getHeightUnit());
        } else {
            mTvHeight.setText(String.format("%.2f", mUserInfo.getHeight()) + " " + mSettingInfo.getHeightUnit());
        }

        // Any athlete value above 0 selects the athlete entry at index 1.
        if (mUserInfo.getAthlete() > 0)
            mSpBodyStyle.setSelection(1);
        else
            mSpBodyStyle.setSelection(0);

        //loading을 피하기 위해
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Released late enough that the spinner callbacks queued by the setSelection calls
                // above still see the lock and are ignored.
                mLock = false;
            }
        }, 500);
    }

    private void updateProfile() {
        ((MainActivity) getActivity()).updateProfile();
    }

    private void save() {
        String name = mTvName.getText().toString();

        // A name rejected by CommonUtils.isName shows a warning toast and returns before anything
        // is copied or written.
        if(!CommonUtils.isName(name)) {
            customToast.show("\uc774\ub984\uc740 \ud55c\uae00/\uc601\ubb38/\uc22b\uc790\uc758 \uc870\ud569\uc73c\ub85c\ub9cc \uc0ac\uc6a9\ud558\uc2e4 \uc218 \uc788\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT, "warning");
            return;
        }

        // Copies every edited field onto the application's user info and then writes the whole
        // profile in one call, unlike the single-column writes made by each edit.
        getSEApplication().getUserInfo().setName(name);
        getSEApplication().getUserInfo().setSex(mUserInfo.getSex());
        getSEApplication().getUserInfo().setBirthday(mUserInfo.getBirthday());
        getSEApplication().getUserInfo().setAge(mUserInfo.getAge());
        getSEApplication().getUserInfo().setHeight(mUserInfo.getHeight());
        getSEApplication().getUserInfo().setAthlete(mUserInfo.getAthlete());

        DBHelper.useUser(getActivity()).updateUserProfile(mUserInfo);

        ((MainActivity) getActivity()).onNavigationDrawerItemSelected(R.id.llMenuDashboard);
        ((MainActivity) getActivity()).updateProfile();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(R.layout.actionbar_profile);
    }

    @Override
    public void onDestroy() {
        // The profile date is stamped on every destroy, whether or not anything changed; its
        // UPD_DATE value is read back below for the upload.
        DBHelper.useUser(getActivity()).updateProfileDate(mUserInfo.getEmail());

        // Uploads only when an edit happened, the app was online when the view was created, and
        // the profile no longer equals the snapshot taken in onCreateView.
        if(profileChanged && isOnline && !mFirstUserInfo.equals(mUserInfo)){
            //profile change server 전송
            Profile profile = new Profile();
            profile.setAthlete(mUserInfo.getAthlete());
            profile.setHeight(mUserInfo.getHeight());
            profile.setBirthYear(mUserInfo.getBirthday()[0]);
            profile.setBirthMonth(mUserInfo.getBirthday()[1]);
            profile.setBirthDay(mUserInfo.getBirthday()[2]);
            profile.setEmail(mUserInfo.getOriginEmail());
            profile.setName(mUserInfo.getName());
            // Server sex code is 0 for "MALE" in any letter case and 1 for any other value.
            profile.setSex(!mUserInfo.getSex().equalsIgnoreCase("MALE")?1:0);

            Cursor cursor = DBHelper.useUser(getActivity()).selectProfileDate(mUserInfo.getEmail());
            // Reads the first row only; the profile date was written just above, so a row is
            // expected here.
            cursor.moveToFirst();
            profile.setUpdDate(cursor.getString(cursor.getColumnIndex("UPD_DATE")));
            cursor.close();

            profile.setApp("renlelio");
            profile.setVersion(getSEApplication().VERSION_CODE);

            HttpClient httpClient = new HttpClient((BasicActivity) getActivity());
            // The result code is ignored; the upload is started and not tracked.
            httpClient.profileChange(profile, new HttpClient.HttpCallback() {
                @Override
                public void onResult(int errorResult) {

                }
            });
        }

        super.onDestroy();
    }

    public InputFilter filterNotImoticon = new InputFilter() {
        //rejects input containing surrogate characters (e.g. emoji)
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            Log.e("ProfileFragment", "source = " + source + " start = " + start + " end = " + end + " dest = " + dest + " dstart = " + dstart + " dend = " + dend);
            for (char c : source.toString().toCharArray()) {
                // Any high or low surrogate in the inserted text rejects the whole insertion, so
                // pasting two letters together with an emoji inserts nothing; otherwise the input
                // is kept unchanged.
                if ((c >= 0xD800 && c <= 0xDBFF) ||
                        (c >= 0xDC00 && c <= 0xDFFF)) {
                    return "";
                }
            }
            return source;
        }
    };
}
