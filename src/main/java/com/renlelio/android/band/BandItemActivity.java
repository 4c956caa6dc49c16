/*
 * Shows one day's heart rate, step and sleep pages in a swipeable pager. Arrows move the shown
 * date back or forward, and a Bluetooth icon reflects the band connection state. initView reads
 * the date, start page, connection status and day offset from the launching Intent, builds the
 * three IBandItem fragments and wires the buttons. onResume binds BleManager and pushes the
 * current date to every page through updateItems. mDate, in yyyy-MM-dd form, is the shared state:
 * changeDate shifts it and relabels the header, and updateItems must then run so the pages show
 * the new day.
 */
package com.renlelio.android.band;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.service.BleManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BandItemActivity extends BasicActivity {
    /**
     * Page indices in the order of mBandItemList. EXTRA_TYPE carries one of them to choose the
     * starting page.
     */
    public static final int TYPE_HEARTRATE = 0;
    public static final int TYPE_STEP = 1;
    public static final int TYPE_SLEEP = 2;
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String EXTRA_DATE = "EXTRA_DATE";
    public static final String EXTRA_STATUS = "EXTRA_STATUS";
    /**
     * Intent key for the starting day offset that seeds changeDate.
     */
    public static final String CHANGE_DATE = "CHAGE_DATE";
    /**
     * Day deltas passed to changeDate, which adds them to DAY_OF_MONTH.
     */
    private final int YESTERDAY = -1;
    private final int TODAY = 0;
    private final int TOMORROW = 1;
    private FragmentPagerAdapter mFragmentPagerAdapter;
    private TextView mTextDate;
    private ViewPager mViewPager;
    private ImageButton mBtnPrevDate, mBtnNextDate;
    private LinearLayout mLlBtnArrowLeft, mLlBtnArrowRight;
    /**
     * Running count of days moved from the starting date: each back step subtracts 1 and each
     * forward step adds 1. It is read through getDate.
     */
    private int changeDate = 0;
    private ImageButton mBtnPrevItem, mBtnNextItem;

    /**
     * Index of the selected page, kept by onPageSelected and used by the item arrows to step to a
     * neighbour.
     */
    private int mCurrentPage;

    /**
     * Pages in pager order. instantiateItem replaces the entries so they point at the fragments
     * the FragmentManager actually shows.
     */
    private List<IBandItem> mBandItemList = new ArrayList<>();

    private int mType;
    /**
     * sdfDash is the storage format of mDate; sdfKor only formats the header label.
     */
    private SimpleDateFormat sdfDash = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdfKor = new SimpleDateFormat("yyyy년 MM월 dd일");
    private String mDate;

    private ImageView ivBandStatus;
    private ImageButton mBtnBack;

    /**
     * True while the blink loop in timer is scheduled, so a repeated state 1 does not start a
     * second loop.
     */
    boolean isFlickering = false;

    /**
     * Connection state: 0 shows the off icon, 1 blinks, 2 shows the on icon.
     */
    int bandStatus = 0;

    /**
     * Set at the end of initView. onDestroy clears it only if it still points at this activity, so
     * a newer instance is not wiped.
     */
    public static BandItemActivity instance;

    /**
     * Returns null before any initView has run or after the owning activity is destroyed.
     */
    public static BandItemActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_item);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume rebinds the BLE manager and refreshes all pages for mDate, so data that
        // changed while away is shown.
        BleManager.get().bind(this);
        updateItems();
    }

    @Override
    protected void onDestroy() {
        // Drops pending blink messages so the handler stops touching this activity's icon once it
        // is destroyed.
        timer.removeCallbacksAndMessages(null);
        isFlickering = false;
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public void initView() {
        // A missing date falls back to today, and a missing type opens the step page.
        mDate = getIntent().getStringExtra(EXTRA_DATE);
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_STEP);
        bandStatus = getIntent().getIntExtra(EXTRA_STATUS, 0);
        changeDate = getIntent().getIntExtra(CHANGE_DATE, 0);

        if (mDate == null) {
            mDate = CommonUtils.convertDateStr(System.currentTimeMillis());
        }
        // This order must match TYPE_HEARTRATE, TYPE_STEP and TYPE_SLEEP, because mType is used
        // directly as the page index.
        mBandItemList.add(HeartRateFragment.newInstance(mDate));
        mBandItemList.add(StepFragment.newInstance(mDate));
        mBandItemList.add(SleepFragment.newInstance(mDate));

        mTextDate = (TextView) findViewById(R.id.textDate);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mBtnPrevDate = (ImageButton) findViewById(R.id.btnPrevDate);
        mBtnNextDate = (ImageButton) findViewById(R.id.btnNextDate);
        mBtnPrevItem = (ImageButton) findViewById(R.id.btnPrevItem);
        mBtnNextItem = (ImageButton) findViewById(R.id.btnNextItem);
        mLlBtnArrowLeft = (LinearLayout) findViewById(R.id.llBandArrowLeft);
        mLlBtnArrowRight = (LinearLayout) findViewById(R.id.llBandArrowRight);
        // Hidden for the first page. onPageSelected sets both item arrows whenever the page
        // changes.
        mBtnPrevItem.setVisibility(View.INVISIBLE);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        ivBandStatus = (ImageView) findViewById(R.id.ivBandStatus);

        mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // The cast requires every IBandItem in the list to also be a Fragment.
                return (Fragment) mBandItemList.get(position);
            }

            @Override
            public int getCount() {
                return mBandItemList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a restore, the FragmentManager can hand back an existing fragment instead
                // of the one from getItem. Storing it keeps updateItems talking to the fragment on
                // screen.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                mBandItemList.set(position, (IBandItem) fragment);
                return fragment;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager treat every page as changed when the data set is
                // notified.
                return POSITION_NONE;
            }
        };

        mViewPager.setAdapter(mFragmentPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;

                // Hides the previous arrow on the first page and the next arrow on the last; for
                // example, position 2 hides the next arrow.
                switch (position) {
                    case 0:
                        mBtnPrevItem.setVisibility(View.INVISIBLE);
                        mBtnNextItem.setVisibility(View.VISIBLE);
                        break;

                    case 1:
                        mBtnPrevItem.setVisibility(View.VISIBLE);
                        mBtnNextItem.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        mBtnPrevItem.setVisibility(View.VISIBLE);
                        mBtnNextItem.setVisibility(View.INVISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mLlBtnArrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving back has no lower limit on the date.
                changeDate-=1;
                changeDate(YESTERDAY);
                updateItems();
            }
        });

        mLlBtnArrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward navigation stops at today. The check compares strings, so it relies on
                // getToday using the same format as mDate.
                if (mDate.equals(CommonUtils.getToday())) {
                    customToast.show(getString(R.string.no_more_the_next_day), Toast.LENGTH_SHORT, "warning");       //today is last day
                } else {
                    changeDate+=1;
                    changeDate(TOMORROW);
                    updateItems();
                }
            }
        });

        mBtnPrevDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of the shift and the counter update does not matter here, because
                // changeDate never reads the counter.
                changeDate(YESTERDAY);
                changeDate=changeDate-1;
                updateItems();
            }
        });

        mBtnNextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDate.equals(CommonUtils.getToday())) {
                    customToast.show(getString(R.string.no_more_the_next_day), Toast.LENGTH_SHORT, "warning");       //today is last day
                } else {
                    changeDate=changeDate+1;
                    changeDate(TOMORROW);
                    updateItems();
                }
            }
        });

        mBtnPrevItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds checks keep the target within 0..size-1, so the arrows do nothing at
                // either end.
                int position = mCurrentPage - 1;

                if (position > -1) {
                    mViewPager.setCurrentItem(position);
                }
            }
        });

        mBtnNextItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position =  mCurrentPage + 1;

                if (position < mBandItemList.size()) {
                    mViewPager.setCurrentItem(position);
                }
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Opens the page chosen by EXTRA_TYPE.
        mViewPager.setCurrentItem(mType);

        // A zero shift only reparses and reformats mDate and fills in the header label for the
        // starting date.
        changeDate(0);

        // Set only after the views exist, so outside calls to updateBandConnectState find
        // ivBandStatus.
        instance = BandItemActivity.this;

        updateBandConnectState(bandStatus);

    }

    /**
     * Stores the state first, so a running blink loop sees the change, then updates the icon on
     * the UI thread. State 0 or 2 sets a fixed icon, and state 1 starts the blink loop once. Any
     * other value is stored but changes nothing. The null check covers calls that arrive before
     * initView.
     */
    public void updateBandConnectState(int state) {
        bandStatus = state;
        if(ivBandStatus == null) {
            return;
        }

        switch (state) {
            case 0:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivBandStatus.setImageResource(R.drawable.bluetooth_off);
                    }
                });
                break;
            case 1:
                // The loop stops itself when bandStatus leaves 1 and clears isFlickering then, so
                // a later state 1 can start it again.
                if(!isFlickering) {
                    isFlickering = true;
                    Message msg= new Message();
                    msg.arg1 = 1;
                    msg.arg2 = 0;
                    timer.sendMessage(msg);
                }
                break;
            case 2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivBandStatus.setImageResource(R.drawable.bluetooth_on);
                    }
                });
                break;
            default:
                break;
        }
    }

    // Blinks the band status icon every 500 ms while bandStatus is 1
    Handler timer = new Handler() {
        // arg1 = 1 marks a blink tick. arg2 alternates, showing the on icon for 0 and the off icon
        // for 1, so successive ticks run on, off, on and so on every 500 ms. A tick that finds
        // bandStatus other than 1 schedules nothing further.
        public void handleMessage(android.os.Message msg) {
            if (msg.arg1 == 1) {
                if (bandStatus == 1) {
                    Message msg2= new Message();
                    msg2.arg1 = 1;
                    boolean view = true ;
                    if (msg.arg2 == 0) view = true ;
                    else view = false ;
                    final boolean viewOn = view;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ivBandStatus.setImageResource(viewOn ? R.drawable.bluetooth_on : R.drawable.bluetooth_off);
                        }
                    });
                    msg2.arg2 = (msg.arg2 + 1) % 2 ;

                    timer.sendMessageDelayed(msg2, 500);
                }
                else {
                    isFlickering = false;
                }
            }
        }
    };

    /**
     * Parses mDate and adds changeType days through Calendar, so month and year boundaries roll
     * over; for example, the first of a month minus one day gives the last day of the previous
     * month. On a parse failure, mDate and the label stay unchanged.
     */
    private void changeDate(int changeType) {

        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdfDash.parse(mDate));
            cal.add(Calendar.DAY_OF_MONTH, changeType);
            mDate = sdfDash.format(cal.getTime());

            String strDate = sdfKor.format(cal.getTime());
            mTextDate.setText(strDate);

            Logger.test("changeDate mDate = " + mDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the current mDate to all three pages. Call it after every change to mDate.
     */
    public void updateItems() {
        Logger.test("updateItems " + mDate);
        for (IBandItem bandItem : mBandItemList) {
            bandItem.update(mDate);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns the day offset counter, not a date string.
     */
    public int getDate() {
        return changeDate;
    }

    public String getmDate() { return mDate; }

    /**
     * Only sets the field. The header label and the pages keep the old day until changeDate or
     * updateItems runs.
     */
    public void setmDate(String date) {
        mDate = date;
    }

}
