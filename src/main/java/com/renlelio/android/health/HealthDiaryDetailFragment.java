/*
 * Keeps a day in mDate and redraws the page from the local database for that day. loadDay fills
 * the date, the three meal labels and the snack list, and loadHealthDiary fills the sleep, water
 * and exercise fields. onCreateView calls loadHealthDiary and onResume calls loadDay, so the views
 * must exist before either runs, which changeDate checks through getView. Snack edits rewrite the
 * day's snack rows as a whole from mSnackList. The save button writes the daily row and, when the
 * setting is online, sends the same numbers to the server.
 */
package com.renlelio.android.health;

import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.renlelio.android.R;
import com.renlelio.android.component.BasicFragment;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.database.table.TBHealthDiary;
import com.renlelio.android.service.HttpClient;
import com.renlelio.android.service.json.Diary;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The diary's day page: the day's three meals (each opens HealthDiaryMealActivity), its snacks, and
 * its sleep, water and exercise (TB_HEALTH_DIARY, one row a day, sent to the server when saved).
 * The date is picked in CalendarActivity, which calls changeDate.
 */
public class HealthDiaryDetailFragment extends BasicFragment {
    /**
     * The camera's output file and the picture's URI, shared with HealthDiaryMealActivity.
     */
    public static File mImageCaptureFile;
    public static Uri mImageCaptureUri;

    /**
     * Indexed by meal type 0 to 2, the same index used for mTvMeals, the MEAL_TYPE extra and the
     * meal queries in loadDay.
     */
    private static final int[] MEAL_LABELS = {R.string.diary_breakfast, R.string.diary_lunch, R.string.diary_dinner};

    /**
     * Outlives a rebuilt view, so a date set by changeDate before onCreateView is kept.
     */
    private String mDate;
    private TextView mTvDate;
    private TextView[] mTvMeals = new TextView[3];
    private EditText mEtSnackMenu;
    private TextView mTvSnackTime;
    /**
     * Backing list of mSnackAdapter; loadDay clears and refills this same object, so the adapter
     * never needs a new list.
     */
    private ArrayList<SnackInfo> mSnackList = new ArrayList<SnackInfo>();
    private ListSnackAdapter mSnackAdapter;
    private EditText mEtSleepHour;
    private EditText mEtSleepMinute;
    private EditText mEtWater;
    private Spinner mSpWaterUnit;
    private CheckBox mCbExercise;

    public static HealthDiaryDetailFragment newInstance() {
        return new HealthDiaryDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_diary_detail, container, false);
        // Null only before the first view or change of date, so rebuilding the view keeps a chosen
        // day rather than resetting to today.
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
            // Copied into a final local because the listener outlives the loop; it is 0 for
            // breakfast, 1 for lunch and 2 for dinner, the order of mealIds.
            final int mealType = i;
            mTvMeals[i] = (TextView) view.findViewById(mealIds[i]);
            mTvMeals[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), HealthDiaryMealActivity.class);
                    // mDate is read at click time, so a day picked after the view was built is the
                    // one passed.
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
                        // Minutes are zero-padded but hours are not, so 9 and 5 show as 9:05; the
                        // dialog's last argument makes it a 24-hour picker.
                        mTvSnackTime.setText(hour + ":" + (min < 10 ? "0" : "") + min);
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
            }
        });

        view.findViewById(R.id.btnDiarySnackAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String menu = mEtSnackMenu.getText().toString().trim();
                // Only the menu is required: the time may stay empty, and the photo is always
                // stored as an empty string from here.
                if (menu.length() == 0) {
                    customToast.show(getString(R.string.enter_photo_or_menu), Toast.LENGTH_SHORT, "warning");
                    return;
                }
                SnackInfo snack = new SnackInfo();
                snack.setCurrentDate(mDate);
                snack.setSnackMenu(menu);
                snack.setSnackTime(mTvSnackTime.getText().toString());
                snack.setSnackPhoto("");
                // The new snack has no key yet; updateList stores the whole list, and loadDay
                // reads the rows back with their stored keys.
                mSnackList.add(snack);
                mEtSnackMenu.setText("");
                mTvSnackTime.setText("");
                updateList();
            }
        });

        mEtSleepHour = (EditText) view.findViewById(R.id.etDiarySleepHour);
        mEtSleepMinute = (EditText) view.findViewById(R.id.etDiarySleepMinute);
        mEtWater = (EditText) view.findViewById(R.id.etDiaryWater);
        mSpWaterUnit = (Spinner) view.findViewById(R.id.spDiaryWaterUnit);
        mCbExercise = (CheckBox) view.findViewById(R.id.cbDiaryExercise);
        view.findViewById(R.id.btnDiarySave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHealthDiary();
            }
        });
        // Filled here and in changeDate but not in onResume, so unsaved input in these fields
        // survives a visit to a meal screen and back.
        loadHealthDiary();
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
        // Without a view, only the date is stored and onCreateView and onResume load it later;
        // with a view, both parts reload now.
        if (getView() != null) {
            loadDay();
            loadHealthDiary();
        }
    }

    /** Stores the day's snacks as the list now holds them (after an add or a delete) and shows them again. */
    public void updateList() {
        // Deleting the day and reinserting the whole list makes the table match mSnackList
        // exactly, so a snack removed from the list is removed from the database too.
        String email = getSEApplication().getUserInfo().getEmail();
        DBHelper.useSnack(getActivity()).deleteSnack(mDate, email);
        DBHelper.useSnack(getActivity()).insertSnackList(mSnackList, email);
        loadDay();
    }

    /** Stores the day's sleep, water and exercise (entered again, the day's row is updated) and sends them to the server. */
    private void saveHealthDiary() {
        ContentValues values = new ContentValues();
        values.put(TBHealthDiary.HEALTH_DATE, mDate);
        // A field with anything but an optional sign and digits, such as 7.5, makes number throw
        // NumberFormatException, which ends the click before anything is stored.
        values.put(TBHealthDiary.SLEEP_HOUR, number(mEtSleepHour));
        values.put(TBHealthDiary.SLEEP_MINUTE, number(mEtSleepMinute));
        values.put(TBHealthDiary.WATER_EAT, number(mEtWater));
        // The spinner position itself is stored as the unit, and loadHealthDiary restores it by
        // the same index, so the order of the spinner entries gives stored rows their meaning.
        values.put(TBHealthDiary.WATER_UNIT, mSpWaterUnit.getSelectedItemPosition());
        // The chart scores level 1 on every day as a full 99.
        values.put(TBHealthDiary.EXERCISE_LEVEL, mCbExercise.isChecked() ? 1 : 0);
        values.put(TBHealthDiary.EMAIL, getSEApplication().getUserInfo().getEmail());
        DBHelper.useHealthDiary(getActivity()).insertHealthDiary(values);

        if (getSEApplication().getSettingInfo().isOnline()) {
            Diary diary = new Diary();
            // The server copy is keyed by getOriginEmail, while the local row uses getEmail.
            diary.setEmail(getSEApplication().getUserInfo().getOriginEmail());
            diary.setDate(mDate);
            // Read back from the ContentValues, so the server gets exactly the numbers stored
            // locally.
            diary.setSleepHour(values.getAsInteger(TBHealthDiary.SLEEP_HOUR));
            diary.setSleepMinute(values.getAsInteger(TBHealthDiary.SLEEP_MINUTE));
            diary.setWaterEat(values.getAsInteger(TBHealthDiary.WATER_EAT));
            diary.setWaterUnit(values.getAsInteger(TBHealthDiary.WATER_UNIT));
            diary.setExerciseLevel(values.getAsInteger(TBHealthDiary.EXERCISE_LEVEL));
            new HttpClient(getActivity()).sendHealthDiary(diary);
        }
    }

    /** An empty field counts as 0. */
    private static int number(EditText editText) {
        String text = editText.getText().toString();
        return text.length() == 0 ? 0 : Integer.parseInt(text);
    }

    /** Shows the day's stored sleep, water and exercise, or empty fields for a day without them. */
    private void loadHealthDiary() {
        Cursor cursor = DBHelper.useHealthDiary(getActivity()).selectHealthDiary(mDate, getSEApplication().getUserInfo().getEmail());
        // moveToFirst is false when the day has no row; every field is then cleared, so values
        // from the previously shown day don't carry over.
        boolean stored = cursor.moveToFirst();
        mEtSleepHour.setText(stored ? cursor.getString(cursor.getColumnIndex(TBHealthDiary.SLEEP_HOUR)) : "");
        mEtSleepMinute.setText(stored ? cursor.getString(cursor.getColumnIndex(TBHealthDiary.SLEEP_MINUTE)) : "");
        mEtWater.setText(stored ? cursor.getString(cursor.getColumnIndex(TBHealthDiary.WATER_EAT)) : "");
        mSpWaterUnit.setSelection(stored ? cursor.getInt(cursor.getColumnIndex(TBHealthDiary.WATER_UNIT)) : 0);
        // Only a stored level of 1 checks the box; any other value shows it unchecked.
        mCbExercise.setChecked(stored && cursor.getInt(cursor.getColumnIndex(TBHealthDiary.EXERCISE_LEVEL)) == 1);
        cursor.close();
    }

    /**
     * Each meal label is the meal name, then the exam time when a MEAL_EXAM row exists for that
     * date and type, then the menus on a new line.
     */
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
            // The first menu follows a line break and the rest follow ", ", so lunch at 12:30 with
            // rice and soup reads "Lunch 12:30", newline, "rice, soup"; a day without meals keeps
            // just the label.
            String separator = "\n";
            for (MealInfo meal : DBHelper.useMeal(getActivity()).getDateTypeMeals(email, mDate, type)) {
                text.append(separator).append(meal.getMealMenu());
                separator = ", ";
            }
            mTvMeals[type].setText(text);
        }

        // Every add goes through updateList, which stores the list before this reload, so clearing
        // here loses nothing added on this page.
        mSnackList.clear();
        Cursor cursor = DBHelper.useSnack(getActivity()).selectSnackList(mDate, email);
        while (cursor.moveToNext()) {
            SnackInfo snack = new SnackInfo();
            snack.setSnackKey(cursor.getInt(cursor.getColumnIndex("SNACK_KEY")));
            snack.setCurrentDate(cursor.getString(cursor.getColumnIndex("SNACK_DATE")));
            snack.setSnackMenu(cursor.getString(cursor.getColumnIndex("SNACK_MENU")));
            String time = cursor.getString(cursor.getColumnIndex("SNACK_TIME"));
            // A stored null time becomes an empty string for display.
            snack.setSnackTime(time == null ? "" : time);
            snack.setSnackPhoto(cursor.getString(cursor.getColumnIndex("SNACK_PHOTO")));
            mSnackList.add(snack);
        }
        cursor.close();
        // The adapter holds mSnackList itself, so this notification is enough to redraw.
        mSnackAdapter.notifyDataSetChanged();
    }
}
