/*
 * Shows a measure type's history as a chart or a list by swapping one fragment into the container.
 * The type comes from the "measure_type" intent extra and picks one of three fragment families: 18
 * for rope, 13 to 17 for band, and any other value for the general chart and list. changeView
 * records the mode and type and creates the fragment. The toggle button flips the mode behind a
 * 500 ms lockout, and updateUI uses the recorded mode and type to refresh whichever fragment is
 * shown.
 */
package com.renlelio.android.history;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.Logger;
import com.renlelio.android.dashboard.AddDataActivity;
import com.renlelio.android.service.BleManager;

public class HistoryActivity extends BasicActivity {

    public static final String TAG = "HistoryActivity";

    private static final int CHART = 0;
    private static final int LIST = 1;

    /**
     * Set in onCreate to the newest instance; getInstance returns null until an instance has been
     * created.
     */
    private static HistoryActivity mInstance;

    /**
     * Only changeView assigns each fragment field, and only when that family and mode are shown,
     * so updateUI checks the same type ranges before it uses one.
     */
    private ChartFragment mChartFragment;
    private ListFragment mListFragment;

    private BandChartFragment mBandChartFragment;
    private BandListFragment mBandListFragment;

    private RopeChartFragment mRopeChartFragment;
    private RopeListFragment mRopeListFragment;

    private ImageButton mBtnChange;
    private ImageButton mBtnAdd;

    /**
     * CHART or LIST; changeView assigns this together with mMeasureType.
     */
    private int mMode;
    private int mMeasureType;

    /**
     * True for 500 ms after startChangeDelay; while it is true, the mode toggle ignores taps.
     */
    private boolean mIsFast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        mInstance = this;

        initViews();
    }

    public static HistoryActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BleManager.get().bind(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void updateUI(final String command) {
        super.updateUI(command);

        // Fragment updates are posted to the main thread, whatever thread calls updateUI.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.test("민수 test updateType = " + command + " mMode = " + mMode + " mMeasureType = " + mMeasureType);
                // "band" refreshes only while a band type (13 to 17) is shown; "scale_rope"
                // handles rope (18) and every other non-band type.
                if (command.equals("band")) {
                    switch (mMode) {
                        case CHART:
                            if (mMeasureType >= 13 && mMeasureType <= 17) {
                                mBandChartFragment.initMeasureType(mMeasureType);
                            }
                            break;
                        case LIST:
                            if (mMeasureType >= 13 && mMeasureType <= 17) {
                                mBandListFragment.updateUI();
                            }
                            break;
                    }
                } else if (command.equals("scale_rope")) {
                    switch (mMode) {
                        case CHART:
                            if (mMeasureType == 18) {
                                mRopeChartFragment.initMeasureType(mMeasureType);
                            } else if (mMeasureType < 13 || mMeasureType > 17) {
                                // Refreshes the general chart by simulating a click on its
                                // chart-type button at index mMeasureType.
                                mChartFragment.mbtnChartTypes.get(mMeasureType).performClick();
                            }
                            break;
                        case LIST:
                            if (mMeasureType == 18) {
                                mRopeListFragment.updateUI();
                            } else if (mMeasureType < 13 || mMeasureType > 17) {
                                mListFragment.updateUI();
                            }
                            break;
                    }
                }
            }
        });

    }

    private void initViews() {

        // backkey
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mBtnChange = (ImageButton) findViewById(R.id.btnChange);
        mBtnAdd = (ImageButton) findViewById(R.id.btnAdd);

        mMode = CHART;
        // Falls back to type 0 when the extra is absent.
        mMeasureType = getIntent().getIntExtra("measure_type", 0);

        Logger.test("민수 test mMeasureType = " + mMeasureType);
        // The first view is built before the toggle listener is attached.
        changeView(mMode, mMeasureType);

        // mode change
        mBtnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps inside the lockout are dropped; a tap outside it starts a new lockout
                // before switching.
                if (!mIsFast) {
                    startChangeDelay();

                    if (mMode == CHART) {
                        changeView(LIST, mMeasureType);
                    } else {
                        changeView(CHART, mMeasureType);
                    }
                }
            }
        });

        // jump rope (18) and band types (13 ~ 17) cannot be added manually
        if (mMeasureType == 18 || mMeasureType >= 13 && mMeasureType <= 17) {
            findViewById(R.id.btnAdd).setVisibility(View.GONE);
        }

        // The listener is attached even when the button was hidden above; a GONE view receives no
        // taps.
        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                startActivity(AddDataActivity.class);
            }
        });

        // Starts the lockout at creation, so the toggle does not react during the first 500 ms.
        startChangeDelay();
    }

    private void startChangeDelay() {
        mIsFast = true;
        // The Handler takes the calling thread's Looper, so the reset runs on that thread; the
        // callers here are onCreate and a click listener, both on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsFast = false;
            }
        }, 500);
    }

    /**
     * Each call creates a new fragment, and replace() removes whichever fragment was in the
     * container. The button background shows the other mode: the list icon while in chart mode and
     * the graph icon while in list mode.
     */
    private synchronized void changeView(int mode, int measureType) {

        // Stored before the transaction, so updateUI dispatches on the new mode and type even
        // before the asynchronous commit executes.
        mMode = mode;
        mMeasureType = measureType;
        FragmentManager fm = getSupportFragmentManager();

        switch (mode) {
            case CHART:

                if (measureType == 18) {
                    mRopeChartFragment = RopeChartFragment.newInstance(measureType);
                    fm.beginTransaction().replace(R.id.container, mRopeChartFragment).commit();
                    mBtnChange.setBackgroundResource(R.drawable.btnlist_selector);
                } else if (measureType >= 13 && measureType <= 17) {
                    // mMeasureType equals measureType here because it was assigned just above.
                    mBandChartFragment = BandChartFragment.newInstance(mMeasureType);
                    fm.beginTransaction().replace(R.id.container, mBandChartFragment).commit();
                    mBtnChange.setBackgroundResource(R.drawable.btnlist_selector);
                } else {
                    mChartFragment = ChartFragment.newInstance(measureType);
                    fm.beginTransaction().replace(R.id.container, mChartFragment).commit();
                    mBtnChange.setBackgroundResource(R.drawable.btnlist_selector);
                }

                break;
            case LIST:
                if (measureType == 18) {
                    mRopeListFragment = RopeListFragment.newInstance();
                    fm.beginTransaction().replace(R.id.container, mRopeListFragment).commit();
                    mBtnChange.setBackgroundResource(R.drawable.btngraph_selector);
                } else if (measureType >= 13 && measureType <= 17) {
                    mBandListFragment = BandListFragment.newInstance();
                    fm.beginTransaction().replace(R.id.container, mBandListFragment).commit();
                    mBtnChange.setBackgroundResource(R.drawable.btngraph_selector);
                } else {
                    mListFragment = ListFragment.newInstance();
                    fm.beginTransaction().replace(R.id.container, mListFragment).commit();
                    mBtnChange.setBackgroundResource(R.drawable.btngraph_selector);
                }
                break;
        }
    }

    /**
     * Picks the title image: only type 20 gets the history title, and every listed case and the
     * default give the chart title.
     */
    public void setType(int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 18:
                ((ImageView) findViewById(R.id.imageTitle)).setImageResource(R.drawable.titlebartxt_chart_kor);
                break;
            case 20:
                ((ImageView) findViewById(R.id.imageTitle)).setImageResource(R.drawable.titlebartxt_history_kor);
                break;
            default:
                ((ImageView) findViewById(R.id.imageTitle)).setImageResource(R.drawable.titlebartxt_chart_kor);
                break;
        }
    }

}
