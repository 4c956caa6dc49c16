package com.renlelio.android.health;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.renlelio.android.R;
import com.renlelio.android.component.BasicFragment;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.database.DBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The diary's day page: the day's three meals (each opens HealthDiaryMealActivity) and its snacks.
 * The date is picked in CalendarActivity, which calls changeDate.
 */
public class HealthDiaryDetailFragment extends BasicFragment {
    /**
     * The camera's output file and the picture's URI, shared with HealthDiaryMealActivity.
     */
    public static File mImageCaptureFile;
    public static Uri mImageCaptureUri;

    private static final int[] MEAL_LABELS = {R.string.diary_breakfast, R.string.diary_lunch, R.string.diary_dinner};

    private String mDate;
    private TextView mTvDate;
    private TextView[] mTvMeals = new TextView[3];
    private EditText mEtSnackMenu;
    private TextView mTvSnackTime;
    private ArrayList<SnackInfo> mSnackList = new ArrayList<SnackInfo>();
    private ListSnackAdapter mSnackAdapter;

    public static HealthDiaryDetailFragment newInstance() {
        return new HealthDiaryDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_diary_detail, container, false);
        if (mDate == null) {
            mDate = CommonUtils.getToday();
        }

        mTvDate = (TextView) view.findViewById(R.id.txtDiaryDate);
        mTvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), CalendarActivity.class), CalendarActivity.CALENDAR_ACTIVITY);
            }
        });

        int[] mealIds = {R.id.txtDiaryBreakfast, R.id.txtDiaryLunch, R.id.txtDiaryDinner};
        for (int i = 0; i < mealIds.length; i++) {
            final int mealType = i;
            mTvMeals[i] = (TextView) view.findViewById(mealIds[i]);
            mTvMeals[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), HealthDiaryMealActivity.class);
                    intent.putExtra("DATE", mDate);
                    intent.putExtra("MEAL_TYPE", mealType);
                    startActivityForResult(intent, HealthDiaryMealActivity.HEALTH_MEAL);
                }
            });
        }

        mSnackAdapter = new ListSnackAdapter(getActivity(), R.layout.list_snack, mSnackList);
        ((ListView) view.findViewById(R.id.listDiarySnack)).setAdapter(mSnackAdapter);

        mEtSnackMenu = (EditText) view.findViewById(R.id.etDiarySnackMenu);
        mTvSnackTime = (TextView) view.findViewById(R.id.txtDiarySnackTime);
        mTvSnackTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int min) {
                        mTvSnackTime.setText(hour + ":" + (min < 10 ? "0" : "") + min);
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
            }
        });

        view.findViewById(R.id.btnDiarySnackAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String menu = mEtSnackMenu.getText().toString().trim();
                if (menu.length() == 0) {
                    customToast.show(getString(R.string.enter_photo_or_menu), Toast.LENGTH_SHORT, "warning");
                    return;
                }
                SnackInfo snack = new SnackInfo();
                snack.setCurrentDate(mDate);
                snack.setSnackMenu(menu);
                snack.setSnackTime(mTvSnackTime.getText().toString());
                snack.setSnackPhoto("");
                mSnackList.add(snack);
                mEtSnackMenu.setText("");
                mTvSnackTime.setText("");
                updateList();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also brings in what HealthDiaryMealActivity saved.
        loadDay();
    }

    /** Shows the day date ("yyyy-MM-dd"). */
    public void changeDate(String date) {
        mDate = date;
        if (getView() != null) {
            loadDay();
        }
    }

    /** Stores the day's snacks as the list now holds them (after an add or a delete) and shows them again. */
    public void updateList() {
        String email = getSEApplication().getUserInfo().getEmail();
        DBHelper.useSnack(getActivity()).deleteSnack(mDate, email);
        DBHelper.useSnack(getActivity()).insertSnackList(mSnackList, email);
        loadDay();
    }

    private void loadDay() {
        String email = getSEApplication().getUserInfo().getEmail();
        mTvDate.setText(mDate);

        for (int type = 0; type < 3; type++) {
            StringBuilder text = new StringBuilder(getString(MEAL_LABELS[type]));
            Cursor exam = DBHelper.useMealExam(getActivity()).selectMealExam(mDate, type);
            if (exam.moveToFirst()) {
                text.append(" ").append(exam.getString(exam.getColumnIndex("MEAL_EXAM_TIME")));
            }
            exam.close();
            String separator = "\n";
            for (MealInfo meal : DBHelper.useMeal(getActivity()).getDateTypeMeals(email, mDate, type)) {
                text.append(separator).append(meal.getMealMenu());
                separator = ", ";
            }
            mTvMeals[type].setText(text);
        }

        mSnackList.clear();
        Cursor cursor = DBHelper.useSnack(getActivity()).selectSnackList(mDate, email);
        while (cursor.moveToNext()) {
            SnackInfo snack = new SnackInfo();
            snack.setSnackKey(cursor.getInt(cursor.getColumnIndex("SNACK_KEY")));
            snack.setCurrentDate(cursor.getString(cursor.getColumnIndex("SNACK_DATE")));
            snack.setSnackMenu(cursor.getString(cursor.getColumnIndex("SNACK_MENU")));
            String time = cursor.getString(cursor.getColumnIndex("SNACK_TIME"));
            snack.setSnackTime(time == null ? "" : time);
            snack.setSnackPhoto(cursor.getString(cursor.getColumnIndex("SNACK_PHOTO")));
            mSnackList.add(snack);
        }
        cursor.close();
        mSnackAdapter.notifyDataSetChanged();
    }
}
