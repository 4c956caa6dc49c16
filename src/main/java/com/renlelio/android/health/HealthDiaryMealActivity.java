/*
 * Lets the user record one meal (type from the MEAL_TYPE extra) for one date: a satiety level, a
 * meal time, five nutrient toggles and a list of menu entries with optional photos. A photo comes
 * from the camera (request 21) or the gallery (request 13). It is passed through the static
 * HealthDiaryDetailFragment.mImageCaptureFile and mImageCaptureUri fields, decoded on a worker
 * thread in progress, and then either shown directly or sent to RecognizerResultListActivity
 * (request 22) when a recognizer model is installed. Pressing OK writes the meal-exam row,
 * replaces all stored list rows for this date, type and email, and returns DATE, MEAL_TIME and
 * MEAL_TYPE to the caller.
 */
package com.renlelio.android.health;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.component.Recognizer;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.health.classify.RecognizerResultListActivity;
import com.renlelio.android.service.BleManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Serves as the click listener for whichever views onCreate assigns to vAdd and vImg, alongside
 * many anonymous listeners built in initView.
 */
public class HealthDiaryMealActivity extends ProgressActivity implements View.OnClickListener {
    /**
     * Log tag for this class's own error logs; several debug logs use the literal tag "test"
     * instead.
     */
    private  String TAG = "HealthDiaryMealActivity";

    private ListMealAdapter mListMealAdapter;
    /**
     * Set in onCreate and never cleared in this class, so getInstance keeps returning the most
     * recently created instance.
     */
    private static HealthDiaryMealActivity mInstance;

    private TextView mTvMealDay, mTvMealCategory, mTvMealTime, mTvMealTimePicker;

    private ImageButton mBtnCarbohydrate, mBtnSugar, mBtnProtein, mBtnVegetables, mBtnFat;
    private LinearLayout mLlCancelMeal, mLlOkMeal;
    private LinearLayout mLlSubSatiety, mLlSubMealRecord, mLlSubMealPrinciple;

    //food recognizer
    Recognizer recognizer;
    /**
     * Chosen in onCreate from the recognizer's model version; a null vAdd tells updateBitmap to
     * call addMeal on its own after each photo.
     */
    View vAdd, vImg;
    private ImageView mIvMealAdd, mIvMealImage;
    private RadioButton mRbSatiety0, mRbSatiety1, mRbSatiety2, mRbSatiety3; //different satiety
    /**
     * mSatiety runs 0 to 3 to match the four radio buttons; mHour and mMinute seed the time
     * picker's initial value.
     */
    private int mYear,mMonth,mDay,mHour,mMinute,mSatiety = 0;
    /**
     * Each nutrient field holds 0 or 1, mirroring the selected state of its toggle button; they
     * are set by the switch methods and restored by setValues.
     */
    private int mMealType, mCarbohydrate, mSugar, mProtein, mVegetables, mFat, mEatYn;
    private ListView mLvMeal;
    private EditText mEtMealMenu;
    /**
     * mMealTime stays null until the picker sets it or setValues loads a stored time; the OK
     * button refuses to save while it is null.
     */
    private String mCurrentDate, mMealTime, mDate, mSMealType;

    public static final int HEALTH_MEAL = 12;
    private String[] mInfo = new String[2];

    /**
     * An empty string means no photo is pending; updateBitmap stores a URI string here and addMeal
     * resets it after adding an entry.
     */
    private String mMealPhoto = "";
    /**
     * This list backs mListMealAdapter, and OK writes the whole list to the database; initListView
     * replaces it before building the adapter.
     */
    private ArrayList<MealInfo> mMealList = new ArrayList<MealInfo>();

    /**
     * Maximum length in pixels of a photo's longer side, enforced by resizeImageWithinBoundary.
     */
    private int mImageSizeBoundary = 500;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_diary_meal);
        // Assigned first so getInstance already returns this activity while the rest of setup
        // runs.
        mInstance = this;

        // Only the hour and minute read here are used later, as the time picker's starting value,
        // not as the saved time.
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        mYear = gregorianCalendar.get(Calendar.YEAR);
        mMonth = gregorianCalendar.get(Calendar.MONTH);
        mDay = gregorianCalendar.get(Calendar.DAY_OF_MONTH);
        mHour = gregorianCalendar.get(Calendar.HOUR_OF_DAY);
        mMinute = gregorianCalendar.get(Calendar.MINUTE);

        // The launching intent must carry extras: getExtras returns null otherwise and the next
        // line throws. DATE keys every database query, and MEAL_TYPE 0, 1 or 2 picks the labels in
        // initView.
        Bundle extras = getIntent().getExtras();
        mMealType = extras.getInt("MEAL_TYPE");
        mDate = extras.getString("DATE");

        // Order matters: setValues writes into views that initView looks up, and it may overwrite
        // mDate and mMealType from the stored row before initListView queries with them.
        initView();
        setValues();
        initListView();
        recognizer = Recognizer.getInstance(this);

        // With no model, the manual input row is shown and the image view acts as the photo
        // picker. With a model, the input row is hidden and the form is pulled up by half the
        // vertical margin (for example a 16 px margin gives -8), the add icon becomes the picker,
        // and vAdd is null.
        if (recognizer.getModelVersion().isEmpty()) {
            findViewById(R.id.llInputItem).setVisibility(View.VISIBLE);
            LinearLayout llInputForm = (LinearLayout) findViewById(R.id.llInputForm);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llInputForm.getLayoutParams();
            params.topMargin = 0;
            llInputForm.setLayoutParams(params);
            vImg = mIvMealImage;
            vAdd = mIvMealAdd;
        } else {
            findViewById(R.id.llInputItem).setVisibility(View.GONE);
            LinearLayout llInputForm = (LinearLayout) findViewById(R.id.llInputForm);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llInputForm.getLayoutParams();
            params.topMargin = (int) (getResources().getDimension(R.dimen.activity_vertical_margin) * -0.5);
            llInputForm.setLayoutParams(params);
            vImg = mIvMealAdd;
            vAdd = null;
        }

        // On Marshmallow and later, missing camera or storage permissions are requested with
        // request code 0, and onRequestPermissionsResult then calls initialize. From Lollipop up
        // to Marshmallow, initialize runs at once; below Lollipop it is not called here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (!Recognizer.hasPermissions(this, perms)) {
                ActivityCompat.requestPermissions(this, perms, 0);
            } else {
                initialize();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initialize();
        }

    }

    @Override
    public void onClick(View v) {
        // Java groups && before ||, so this reads as (Lollipop or later AND v is vAdd) OR v is
        // vImg. The addMeal branch below is therefore reached only by a vAdd click below Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && v == vAdd || v == vImg) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.picture_select));
            String[] title = {getString(R.string.picture_camera), getString(R.string.picture_album)};
            alert.setItems(title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 is the camera, asking for the camera permission first under request
                    // code 1; item 1 opens a gallery chooser whose result arrives as request code
                    // 13.
                    switch(which) {
                        case 0:
                            // camera function
                            int permissionCheck = ContextCompat.checkSelfPermission(HealthDiaryMealActivity.this, Manifest.permission.CAMERA);
                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(HealthDiaryMealActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                            } else {
                                requestCameraAfterRequestPermission();
                            }
                            break;
                        case 1:
                            // gallery function
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, getString(R.string.picture_select)), 13);
                            break;
                    }

                }
            });
            alert.setCancelable(true);
            alert.show();
        } else if (v == vAdd) {
            addMeal();
        }
    }

    // CAMERA
    public void requestCameraAfterRequestPermission() {
        // The millisecond timestamp makes each capture file name distinct, for example
        // tmp_1700000000000.jpg under sefiles/recog_images.
        String sFileName = "tmp_" +  String.valueOf(System.currentTimeMillis()) + ".jpg";
        // From Nougat onward the camera app is given a FileProvider content URI with authority
        // package name plus ".provider"; older versions use a plain file URI. The file and URI are
        // stored in the fragment's static fields so onActivityResult can find them under request
        // code 21.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            try{
                Intent _intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                HealthDiaryDetailFragment.mImageCaptureFile = new File(Environment.getExternalStorageDirectory(), "sefiles/recog_images/" + sFileName);
                recognizer.mImageCaptureUri = FileProvider.getUriForFile(this,  getSEApplication().getPackageName() + ".provider", HealthDiaryDetailFragment.mImageCaptureFile);
                HealthDiaryDetailFragment.mImageCaptureUri = recognizer.mImageCaptureUri;
                _intent.putExtra(MediaStore.EXTRA_OUTPUT, recognizer.mImageCaptureUri);
                startActivityForResult(_intent, 21);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            Intent _intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            HealthDiaryDetailFragment.mImageCaptureFile = new File(Environment.getExternalStorageDirectory(), "sefiles/recog_images/" + sFileName);
            recognizer.mImageCaptureUri = Uri.fromFile(HealthDiaryDetailFragment.mImageCaptureFile);
            HealthDiaryDetailFragment.mImageCaptureUri = recognizer.mImageCaptureUri;
            _intent.putExtra(MediaStore.EXTRA_OUTPUT, recognizer.mImageCaptureUri);
            startActivityForResult(_intent, 21);
        }
    }

    /**
     * Handles both the startup request (code 0) and the camera request (code 1) in the same way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // any denied permission closes the screen
        for(int result : grantResults) {
            // PERMISSION_DENIED is negative, so this catches any denial. An all-granted or empty
            // result array falls through to initialize, and a granted camera request does not
            // itself open the camera.
            if(result < 0) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.app_name))
                        .setMessage(getString(R.string.msg_must_permission_admit))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
                return ;
            }
        }

        initialize();
    }

    public void initialize() {
        // Whenever initialize runs, an empty model version shows a toast and closes the screen
        // before the recognizer is configured.
        if(recognizer.getModelVersion().isEmpty()) {
            customToast.show(getString(R.string.request_model_update), Toast.LENGTH_LONG, "check");
            finish();
            return ;
        }

        SharedPreferences sharedPref = recognizer.preferences;
        // The stored "rate" preference, defaulting to 3, goes to the recognizer's offset rate
        // before its counts are refreshed.
        int rate = sharedPref.getInt("rate", 3);
        recognizer.setOffsetRate(rate);
        recognizer.refreshCounts(this);
    }

    public void initView() {
        // Maps each satiety radio button's id to a level from 0 to 3; other ids leave mSatiety as
        // it was.
        View.OnClickListener satietyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rbSatiety0:
                        mSatiety = 0;
                        break;
                    case R.id.rbSatiety1:
                        mSatiety = 1;
                        break;
                    case R.id.rbSatiety2:
                        mSatiety = 2;
                        break;
                    case R.id.rbSatiety3:
                        mSatiety = 3;
                        break;
                    default:
                        break;
                }
            }
        };

        mTvMealCategory = (TextView) findViewById(R.id.txtMealCategory);
        mTvMealDay = (TextView) findViewById(R.id.txtMealDay);
        mTvMealTime = (TextView) findViewById(R.id.txtMealTime);

        mTvMealTimePicker = (TextView) findViewById(R.id.txtMealTimePicker);
        mBtnCarbohydrate = (ImageButton) findViewById(R.id.btnCarbohydrate);
        mBtnFat = (ImageButton) findViewById(R.id.btnFat);
        mBtnProtein = (ImageButton) findViewById(R.id.btnProtein);
        mBtnSugar = (ImageButton) findViewById(R.id.btnSugar);
        mBtnVegetables = (ImageButton) findViewById(R.id.btnVegetables);
        mIvMealAdd = (ImageView) findViewById(R.id.ivMealAdd);

        mLlCancelMeal = (LinearLayout) findViewById(R.id.llCancelMeal);
        mLlOkMeal = (LinearLayout) findViewById(R.id.llOkMeal);
        mIvMealImage = (ImageView) findViewById(R.id.ivMealImage);
        mRbSatiety0 = (RadioButton) findViewById(R.id.rbSatiety0);
        mRbSatiety1 = (RadioButton) findViewById(R.id.rbSatiety1);
        mRbSatiety2 = (RadioButton) findViewById(R.id.rbSatiety2);
        mRbSatiety3 = (RadioButton) findViewById(R.id.rbSatiety3);
        mRbSatiety0.setOnClickListener(satietyListener);
        mRbSatiety1.setOnClickListener(satietyListener);
        mRbSatiety2.setOnClickListener(satietyListener);
        mRbSatiety3.setOnClickListener(satietyListener);
        // Starts with level 0 checked to match mSatiety's initial value; setValues may check a
        // different button afterwards.
        mRbSatiety0.setChecked(true);
        mEtMealMenu = (EditText) findViewById(R.id.etMealMenu);

        mLlSubSatiety = (LinearLayout) findViewById(R.id.llSubSatiety);
        mLlSubMealRecord = (LinearLayout) findViewById(R.id.llSubMealRecord);
        mLlSubMealPrinciple = (LinearLayout) findViewById(R.id.llSubMealPrinciple);

        // Opens DescriptionActivity with a DESCRIPTION_TYPE matching the tapped view.
        // onActivityResult has no case for this request code, so an OK result is ignored and any
        // other result only clears the pending capture URI.
        View.OnClickListener descriptionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nextIntent = new Intent(HealthDiaryMealActivity.this, DescriptionActivity.class);
                switch (view.getId()) {
                    case R.id.llSubSatiety:
                        nextIntent.putExtra("DESCRIPTION_TYPE", "SATIETY");
                        break;
                    case R.id.llSubMealRecord:
                        nextIntent.putExtra("DESCRIPTION_TYPE", "MEAL_RECORD");
                        break;
                    case R.id.llSubMealPrinciple:
                        nextIntent.putExtra("DESCRIPTION_TYPE", "MEAL_PRINCIPLE");
                        break;
                    case R.id.txtMealTime:
                        nextIntent.putExtra("DESCRIPTION_TYPE", "MEAL_TIME");
                        break;
                }
                startActivityForResult(nextIntent, DescriptionActivity.DESCRIPTION_ACTIVITY);
            }
        };

        mLlSubSatiety.setOnClickListener(descriptionListener);
        mLlSubMealRecord.setOnClickListener(descriptionListener);
        mLlSubMealPrinciple.setOnClickListener(descriptionListener);
        mTvMealTime.setOnClickListener(descriptionListener);

        // Any meal type other than 0, 1 or 2 leaves both labels at their layout defaults.
        switch (mMealType) {
            case 0:
                mTvMealCategory.setText(getString(R.string.breakfast_edit));
                mTvMealTime.setText(getString(R.string.breakfast_time));
                break;
            case 1:
                mTvMealCategory.setText(getString(R.string.lunch_edit));
                mTvMealTime.setText(getString(R.string.lunch_time));
                break;
            case 2:
                mTvMealCategory.setText(getString(R.string.dinner_edit));
                mTvMealTime.setText(getString(R.string.dinner_time));
                break;
        }
        mTvMealDay.setText(mDate);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mTvMealTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The 24-hour picker opens at the current time from onCreate, not at a stored
                // time. Only the minute is zero-padded, so 7 and 5 give "7:05" and 13 and 30 give
                // "13:30".
                TimePickerDialog timePickerDialog = new TimePickerDialog(HealthDiaryMealActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int min) {
                        String minute = String.valueOf(min);
                        if (minute.length() == 1) {
                            minute = "0" + minute;
                        }
                        mTvMealTimePicker.setText(hour + ":" + minute);
                        // The saved MEAL_EXAM_TIME is read from the TextView, while mMealTime only
                        // gates saving and is returned to the caller.
                        mMealTime = hour + ":" + minute;
                    }
                }, mHour, mMinute, true);
                timePickerDialog.show();
            }
        });

        // Each nutrient toggle flips its selected state, and the matching switch method copies
        // that state into a 0 or 1 field for saving.
        mBtnCarbohydrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                switchCarbohydrate(v.isSelected());
            }
        });

        mBtnSugar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                switchSugar(v.isSelected());
            }
        });

        mBtnProtein.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                switchProtein(v.isSelected());
            }
        });

        mBtnVegetables.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                switchVegetables(v.isSelected());
            }
        });

        mBtnFat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                switchFat(v.isSelected());
            }
        });

        // A view holds one click listener, so the anonymous listener set on mIvMealImage further
        // down replaces this one.
        mIvMealImage.setOnClickListener(this);

        mLlCancelMeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mLlOkMeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs a non-empty picker text and a non-null mMealTime. Both hold after a
                // pick, or after setValues finds a stored row.
                if (mTvMealTimePicker.getText() != null && !mTvMealTimePicker.getText().toString().equals("") && mMealTime != null) {
                    ContentValues values = new ContentValues();
                    values.put("MEAL_EXAM_DATE", mDate);
                    values.put("MEAL_EXAM_TYPE", mMealType);
                    values.put("SATIETY", mSatiety);
                    values.put("MEAL_EXAM_TIME", mTvMealTimePicker.getText().toString());
                    values.put("CARBOHYDRATE", mCarbohydrate);
                    values.put("SUGAR", mSugar);
                    values.put("PROTEIN", mProtein);
                    values.put("VEGETABLES", mVegetables);
                    values.put("FAT", mFat);
                    values.put("EMAIL", getSEApplication().getUserInfo().getEmail());
                    values.put("EAT_YN", 1);

                    // The exam row is inserted, then every list row for this date, type and email
                    // is deleted and the in-memory list is inserted again. This rewrites the
                    // stored list to match the screen, including entries removed elsewhere.
                    DBHelper.useMealExam(MainActivity.getInstance()).insertMealExam(values);
                    DBHelper.useMeal(MainActivity.getInstance()).deleteMealList(mDate, mMealType, getSEApplication().getUserInfo().getEmail());
                    DBHelper.useMeal(MainActivity.getInstance()).insertMealList(mMealList, getSEApplication().getUserInfo().getEmail());

                    // The caller gets back the date, the picked time and the meal type; the stored
                    // values are not re-read.
                    Bundle extras = new Bundle();
                    extras.putString("DATE", mDate);
                    extras.putString("MEAL_TIME", mMealTime);
                    extras.putInt("MEAL_TYPE", mMealType);

                    Intent intent = new Intent();
                    intent.putExtras(extras);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    customToast.show(getString(R.string.enter_meal_time), Toast.LENGTH_SHORT, "warning");
                }
            }
        });

        mIvMealAdd.setOnClickListener(this);

        // Offers the same camera and gallery choices as onClick. From Nougat on,
        // File.createTempFile creates the capture file at once in DCIM/Camera; below Nougat the
        // file sits in the external storage root. This path does not set
        // recognizer.mImageCaptureUri.
        mIvMealImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(HealthDiaryMealActivity.this);
                alert.setTitle(getString(R.string.picture_select));
                String[] title = {getString(R.string.picture_camera), getString(R.string.picture_album)};
                alert.setItems(title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case 0:
                                //camera
                                int permissionCheck = ContextCompat.checkSelfPermission(HealthDiaryMealActivity.this, Manifest.permission.CAMERA);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(HealthDiaryMealActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                                } else {
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                        try{
                                            Intent _intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            File _file = HealthDiaryDetailFragment.mImageCaptureFile = File.createTempFile("tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg", "", new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));
                                            HealthDiaryDetailFragment.mImageCaptureUri = FileProvider.getUriForFile(getApplicationContext(), getSEApplication().getPackageName() + ".provider", _file);
                                            _intent.putExtra(MediaStore.EXTRA_OUTPUT, HealthDiaryDetailFragment.mImageCaptureUri);
                                            startActivityForResult(_intent, 21);
                                        }catch(Exception e){
                                            Log.e(TAG, e.getMessage());
                                        }
                                    } else {
                                        try {
                                            Intent _intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            String sFileName = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                                            HealthDiaryDetailFragment.mImageCaptureUri = Uri.fromFile(HealthDiaryDetailFragment.mImageCaptureFile = new File(Environment.getExternalStorageDirectory(), sFileName));
                                            _intent.putExtra(MediaStore.EXTRA_OUTPUT, HealthDiaryDetailFragment.mImageCaptureUri);
                                            startActivityForResult(_intent, 21);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                break;
                            case 1:
                                //gallery
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(intent, getString(R.string.picture_select)), 13);
                                break;
                        }

                    }
                });
                alert.setCancelable(true);
                alert.show();
            }
        });
    }

    private void setValues() {
        // Loads the saved exam for this date and type and uses only the first row; with no row,
        // the fields and views keep their defaults.
        Cursor cursor = DBHelper.useMealExam(MainActivity.getInstance()).selectMealExam(mDate, mMealType);

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();

            // Date and meal type are overwritten from the row, and initListView then queries with
            // these values.
            mDate = cursor.getString(cursor.getColumnIndex("MEAL_EXAM_DATE"));
            mMealType = cursor.getInt(cursor.getColumnIndex("MEAL_EXAM_TYPE"));
            mSatiety = cursor.getInt(cursor.getColumnIndex("SATIETY"));
            mMealTime = cursor.getString(cursor.getColumnIndex("MEAL_EXAM_TIME"));
            mCarbohydrate = cursor.getInt(cursor.getColumnIndex("CARBOHYDRATE"));
            mSugar = cursor.getInt(cursor.getColumnIndex("SUGAR"));
            mProtein = cursor.getInt(cursor.getColumnIndex("PROTEIN"));
            mVegetables = cursor.getInt(cursor.getColumnIndex("VEGETABLES"));
            mFat = cursor.getInt(cursor.getColumnIndex("FAT"));
            mEatYn = cursor.getInt(cursor.getColumnIndex("EAT_YN"));

            switch(mSatiety) {
                case 0:
                    mRbSatiety0.setChecked(true);
                    break;
                case 1:
                    mRbSatiety1.setChecked(true);
                    break;
                case 2:
                    mRbSatiety2.setChecked(true);
                    break;
                case 3:
                    mRbSatiety3.setChecked(true);
                    break;
            }

            // Restoring the time into both the picker text and mMealTime lets OK succeed without
            // picking the time again.
            mTvMealTimePicker.setText(mMealTime);
            mBtnCarbohydrate.setSelected(mCarbohydrate == 1);
            mBtnProtein.setSelected(mProtein == 1);
            mBtnFat.setSelected(mFat == 1);
            mBtnSugar.setSelected(mSugar == 1);
            mBtnVegetables.setSelected(mVegetables == 1);
        }
        cursor.close();
    }

    private void initListView() {
        mLvMeal = (ListView) findViewById(R.id.listMeal);
        mMealList = new ArrayList<>();
        // Rows are filtered by meal type, date and the current user's email; NEED_TO_SEND greater
        // than 0 becomes true.
        Cursor cursor = DBHelper.useMeal(MainActivity.getInstance()).selectMealList(mMealType, mDate, getSEApplication().getUserInfo().getEmail());
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                mMealList.add(getMeal(cursor.getInt(cursor.getColumnIndex("MEAL_KEY")), cursor.getString(cursor.getColumnIndex("MEAL_DATE")), cursor.getInt(cursor.getColumnIndex("MEAL_TYPE")), cursor.getString(cursor.getColumnIndex("MEAL_MENU")), cursor.getString(cursor.getColumnIndex("MEAL_PHOTO")), cursor.getInt(cursor.getColumnIndex("NEED_TO_SEND")) > 0));
            } while(cursor.moveToNext());
        } else {
            Log.e(TAG, "mealList is null");
        }

        // The adapter shares mMealList, so addMeal only has to append and notify for new entries
        // to show up.
        mListMealAdapter = new ListMealAdapter(this, R.layout.list_meal, mMealList);
        mLvMeal.setAdapter(mListMealAdapter);
        setListViewHeightBasedOnChildren(mLvMeal);
        cursor.close();
    }

    /**
     * Receives the request code in arg1 and either a Bitmap or a File in obj. The work runs off
     * the main thread and always ends by posting a what 1 message to progressHandler.
     */
    @Override
    public void progress(Message msg) {
        final int requestCode = msg.arg1;
        final Object obj = msg.obj;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = requestCode;

                try {
                    Bitmap bitmap = null;

                    if(obj instanceof Bitmap) {
                        Log.e("test", "bitmap");
                        bitmap = (Bitmap) obj;
                    } else if(obj instanceof File) {
                        Log.e("test", "file");
                        File file = (File)obj;

                        MainActivity mainActivity = MainActivity.getInstance();
                        bitmap = mainActivity.getBitmapFromFile(file);
                        HealthDiaryDetailFragment.mImageCaptureUri = mainActivity.getImageUri(getApplicationContext(), bitmap);
                    }

                    // The recognizer receives the bitmap at 299 by 299 only when a model is
                    // installed.
                    if(!recognizer.getModelVersion().isEmpty()) {
                        Recognizer.getInstance().setBitmap(bitmap, 299, 299);
                    }

                    // Set only when no exception occurred, so a failure reaches afterProgress with
                    // arg2 still 0.
                    msg.arg2 = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    progressHandler.sendMessage(msg);
                }
            }
        });
        t.start();
    }

    @Override
    public void afterProgress(Message msg) {
        int requestCode = msg.arg1;

        // Camera (21) and gallery (13) results either show the photo directly when there is no
        // model or open the recognition list as request 22. Request 22 shows the photo, clears the
        // pending URI and refreshes the recognizer counts.
        switch(requestCode) {
            case 21:
            case 13:
                if (msg.arg2 == 1) {
                    if (recognizer.getModelVersion().isEmpty()) {
                        Toast.makeText(this, "음식인식을 사용하시려면 모델 업데이트가 필요합니다.", Toast.LENGTH_LONG).show();
                        updateBitmapFromUri(HealthDiaryDetailFragment.mImageCaptureUri);
                    } else {
                        Intent intent = new Intent(this, RecognizerResultListActivity.class);
                        startActivityForResult(intent, 22);
                    }
                } else {
                    Toast.makeText(this, "사진을 불러오지 못했습니다.", Toast.LENGTH_LONG).show();
                }
                break;
            case 22:
                updateBitmapFromUri(HealthDiaryDetailFragment.mImageCaptureUri);
                HealthDiaryDetailFragment.mImageCaptureUri = null;
                recognizer.refreshCounts(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are processed; any other result code drops the pending capture
        // URI.
        if(resultCode == RESULT_OK) {
            java.io.File mImageCaptureFile;
            Message msg = new Message();
            // The what 0 message carries the request code in arg1 for progress, which sends back
            // its own what 1 message carrying the same request code.
            msg.what = 0;
            msg.arg1 = requestCode;
            msg.arg2 = resultCode;

            switch (requestCode) {
                case 13:
                    try {
                        // A gallery result without data is turned into an exception, which is only
                        // logged, so nothing changes on screen.
                        if (data.getData() == null) {
                            throw new FileNotFoundException();
                        }else {
                            HealthDiaryDetailFragment.mImageCaptureUri = data.getData();

                            // From Lollipop on, the picked URI is converted to a File and decoded
                            // in the background; older versions decode and show it directly on
                            // this thread.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                msg.obj = MainActivity.getInstance().getFileFromUri(HealthDiaryDetailFragment.mImageCaptureUri);
                                progressHandler.sendMessage(msg);
                            } else {
                                updateBitmap(MainActivity.getInstance().getBitmapFromUri(HealthDiaryDetailFragment.mImageCaptureUri));
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    }
                    break;
                case 21:
                    try {
                        mImageCaptureFile = HealthDiaryDetailFragment.mImageCaptureFile;

                        // If the capture file is missing, the catch block below falls back to
                        // building a File from the stored URI's path.
                        if(!mImageCaptureFile.exists()) {
                            throw new FileNotFoundException();
                        } else {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                msg.obj = mImageCaptureFile;

                                Log.e("test", "PROGRESS_START");
                                progressHandler.sendMessage(msg);
                            } else {
                                updateBitmap(MainActivity.getInstance().getBitmapFromFile(HealthDiaryDetailFragment.mImageCaptureFile));
                            }
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();

                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                msg.obj = new File(HealthDiaryDetailFragment.mImageCaptureUri.getPath());
                                progressHandler.sendMessage(msg);
                            } else {
                                updateBitmap(MainActivity.getInstance().getBitmapFromUri(HealthDiaryDetailFragment.mImageCaptureUri));
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
                // The recognition list has returned; the photo is shown, and updateBitmap fills
                // the menu text from the last recognition result.
                case 22:
                    Log.e("test", "save?");
                    updateBitmapFromUri(HealthDiaryDetailFragment.mImageCaptureUri);
                    HealthDiaryDetailFragment.mImageCaptureUri = null;
                    break;
            }
        } else {
            HealthDiaryDetailFragment.mImageCaptureUri = null;
        }
    }

    /**
     * Handles an already decoded bitmap: null shows a load-failure toast, and below Lollipop or
     * without a model the photo is shown directly. Otherwise the bitmap goes to the recognizer at
     * 299 by 299 and the result list opens as request 22.
     */
    private void afterPick(Bitmap bitmap) {
        if(bitmap == null) {
            Toast.makeText(this, "사진을 불러오지 못했습니다.", Toast.LENGTH_LONG).show();
        }
        else {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                updateBitmapFromUri(HealthDiaryDetailFragment.mImageCaptureUri);
            } else {
                if(recognizer.getModelVersion().isEmpty()) {
                    Toast.makeText(this, "음식인식을 사용하시려면 모델 업데이트가 필요합니다.", Toast.LENGTH_LONG).show();
                    updateBitmapFromUri(HealthDiaryDetailFragment.mImageCaptureUri);
                } else {
                    recognizer.setBitmap(bitmap, 299, 299);
                    Intent intent = new Intent(this, RecognizerResultListActivity.class);
                    startActivityForResult(intent, 22);
                }
            }
        }
    }


    /**
     * A null or unreadable URI causes an exception that is caught and logged, leaving the screen
     * unchanged.
     */
    public void updateBitmapFromUri(Uri uri) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            updateBitmap(bitmap);
        } catch (Exception e) {
            Log.e(TAG, "updateBitmapFromUri Error");
        }
    }

    /**
     * The bitmap must be non-null because resizeImageWithinBoundary reads its size first. The
     * stored mMealPhoto is a URI for the resized copy, not the original photo.
     */
    public void updateBitmap(Bitmap bitmap) {
        bitmap = resizeImageWithinBoundary(bitmap);
        mIvMealImage.setImageBitmap(bitmap);
        mIvMealImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mMealPhoto = MainActivity.getInstance().getImageUri(this.getApplicationContext(), bitmap).toString();
        // RecognizerResultListActivity.lastResult is a static value, so it fills in whatever the
        // last recognition left there.
        mEtMealMenu.setText(RecognizerResultListActivity.lastResult);

        if(vAdd == null) {
            addMeal();
        }
    }

    /**
     * Needs either menu text or a pending photo. A new entry has no meal key and is marked for
     * sending; it stays only in memory until OK saves the list.
     */
    public void addMeal() {
        if (mEtMealMenu.getText().toString().equals("") && mMealPhoto.equals("")) {
            customToast.show(getString(R.string.enter_photo_or_menu), Toast.LENGTH_SHORT, "warning");
        } else {
            MealInfo mealInfo = new MealInfo();
            mealInfo.setMealPhoto(mMealPhoto);
            mealInfo.setMealMenu(mEtMealMenu.getText().toString());
            mealInfo.setType(mMealType);
            mealInfo.setCurrentDate(mDate);
            mealInfo.setNeedToSend(true);

            mIvMealImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // The image view goes back to its placeholder, and the photo and text inputs are
            // cleared for the next entry.
            mIvMealImage.setImageResource(R.drawable.photo_image_x);
            mMealList.add(mealInfo);
            mListMealAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(mLvMeal);
            mMealPhoto = "";
            mEtMealMenu.setText("");
        }
    }

    private void deleteMeal(int position) {

    }

    /**
     * Builds a MealInfo from one database row's values, used by initListView.
     */
    public MealInfo getMeal(int _id, String _currentDate, int _type, String _menu, String _photo, boolean _needToSend) {
        MealInfo meal = new MealInfo();
        meal.setMealKey(_id);
        meal.setCurrentDate(_currentDate);
        meal.setType(_type);
        meal.setMealMenu(_menu);
        meal.setMealPhoto(_photo);
        meal.setNeedToSend(_needToSend);
        return meal;
    }

    /**
     * Fixes the list's height to the sum of its rows so every row is laid out. measure(0, 0)
     * passes UNSPECIFIED specs, so each row reports its natural height.
     */
    public void setListViewHeightBasedOnChildren(ListView listView){
        ListAdapter listAdapter = listView.getAdapter();

        if(listAdapter == null) {
            return;
        }

        int totalHeight = 0;

        for(int i = 0; i < listAdapter.getCount(); i++){
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
            Log.e("test", "height: " + listItem.getMeasuredHeight());
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, 3 rows of 120 px with a 2 px divider give 360 + 4 = 364. An empty list
        // gives a negative value, which the minimum below replaces.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // The minimum height is 20 dp in pixels, for example 60 px at density 3.
        int dp = 20;
        float finalHeight = dp * this.getResources().getDisplayMetrics().density;

        if (params.height < finalHeight) {
            params.height = (int) finalHeight;
        }

        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Returns the instance stored in onCreate, or null before any instance has been created.
     */
    public static HealthDiaryMealActivity getInstance() {
        return mInstance;
    }

    /**
     * true maps to 1 and false to 0, the form stored in the CARBOHYDRATE column; the other switch
     * methods below work the same way.
     */
    private void switchCarbohydrate(boolean value) {
        mCarbohydrate = value == true ? 1 : 0;
    }

    private void switchSugar(boolean value) {
        mSugar = value == true ? 1 : 0;
    }

    private void switchProtein(boolean value) {
        mProtein = value == true ? 1 : 0;
    }

    private void switchVegetables(boolean value) {
        mVegetables = value == true ? 1 : 0;
    }

    private void switchFat(boolean value) {
        mFat = value == true ? 1 : 0;
    }

    @Override
    protected void onResume() {
        // The BLE manager is bound again on each resume, not only at creation.
        super.onResume();
        BleManager.get().bind(this);
    }

    /**
     * Recomputes only the list height, for callers that changed the list's contents.
     */
    public void updateList() {
        setListViewHeightBasedOnChildren(mLvMeal);
    }

    /**
     * Scales only the longer side down to mImageSizeBoundary and keeps the aspect ratio: 1000x750
     * becomes 500x375 and 600x800 becomes 375x500. A square image takes the height branch, and
     * images within 500 are returned unchanged.
     */
    private Bitmap resizeImageWithinBoundary(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        if(width > height) {
            if(width > mImageSizeBoundary) {
                bitmap = resizeBitmapWithWidth(bitmap, mImageSizeBoundary);
            }
        } else if(height > mImageSizeBoundary) {
            bitmap = resizeBitmapWithHeight(bitmap, mImageSizeBoundary);
        }
        return bitmap;
    }

    /**
     * The scale factor is the target width over the current width, and both sides are truncated to
     * ints: 1000x750 gives a ratio of 0.5 and 500x375. A null bitmap returns null.
     */
    private Bitmap resizeBitmapWithWidth(Bitmap bitmap, int width) {

        if(bitmap == null) {
            return null;
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float ratio = (1.0F * width) / bitmapWidth;
        int realWidth = (int) (bitmapWidth * ratio);
        int realHeight = (int) (bitmapHeight * ratio);

        Bitmap ret = Bitmap.createScaledBitmap(bitmap, realWidth, realHeight, true);
        return ret;
    }

    /**
     * The same scaling driven by height: 600x800 gives a ratio of 0.625 and 375x500. A null bitmap
     * returns null.
     */
    private Bitmap resizeBitmapWithHeight(Bitmap bitmap, int height) {

        if(bitmap == null) {
            return null;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float ratio = (1.0F * height) / bitmapHeight;
        int realWidth = (int) (bitmapWidth * ratio);
        int realHeight = (int) (bitmapHeight * ratio);

        Bitmap ret = Bitmap.createScaledBitmap(bitmap, realWidth, realHeight, true);
        return ret;
    }
}
