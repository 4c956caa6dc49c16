/*
 * Builds and refreshes the main scale dashboard. It shows a top card with the start, latest and
 * goal weights and a D-day counter, a weekly goal-progress section, a scrolling notice line, an
 * advice badge, and a ViewPager with one MeasureFragment page for each measurement column that has
 * stored data for the user. onCreateView finds the views and builds the pager. onResume reloads
 * goal and setting info and redraws on the UI thread. onStart and onStop switch the QNBleComponent
 * service on and off. The latest stored weight feeds both the top card and the weekly goal
 * section. dashboardList and mPageList run in parallel, both indexed by pager position.
 */
package com.renlelio.android.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.BasicFragment;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.component.QNBleComponent;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.database.table.TBData;
import com.renlelio.android.service.HttpClient;
import com.renlelio.android.service.json.Notice;
import com.renlelio.android.setting.app.SettingInfo;
import com.renlelio.android.setting.pay.PayWebActivity;
import com.renlelio.android.setting.user.GoalWeightActivity;
import com.renlelio.android.setting.user.GoalWeightInfo;
import com.renlelio.android.setting.user.UserType;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.time.FastDateFormat;

public class DashboardFragment extends BasicFragment {

    /**
     * Stores mainCall under "FROM_DASHBOARD". onCreateView reads that argument without a null
     * check, so instances must be created through this factory. When the flag is false, the
     * fragment asks MainActivity to build its option menu.
     */
    public static DashboardFragment newInstance(boolean mainCall){
        DashboardFragment mFragment = new DashboardFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("FROM_DASHBOARD", mainCall);
        mFragment.setArguments(bundle);
        return mFragment;
    }
    public final String TAG = "DashboardFragment";
    private View rootView;
    /**
     * Both info objects are null until updateUI runs. updateViews, updateTopView and
     * updateGoalWeightView dereference them, so updateUI must come first.
     */
    private SettingInfo mSettingInfo;
    private GoalWeightInfo mGoalWeightInfo;

    // ui
    private RelativeLayout mRlTop;
    private LinearLayout mLlCurrentWeight;

    private TextView mTvName;
    /**
     * The left column shows the start weight, the centre shows the latest weight and the right
     * shows the goal weight. Each number is split into an Int part and a Real part by
     * CommonUtils.splitValue.
     */
    private TextView mTvLeftInt, mTvLeftReal, mTvLeftUnit, mTvLeftDiff, mTvLeftDate;
    private TextView mTvCenterInt, mTvCenterReal, mTvCenterUnit;
    private TextView mTvRightInt, mTvRightReal, mTvRightUnit, mTvRightDiff, mTvRightDate;
    private TextView mTvDDay, mTvNotice;

    // goal weight section
    private LinearLayout mLlGoalWeight, mLlGoalGraph, mllGoalInfo;
    private TextView mTvWeekMsg;
    private GoalGraphView mGoalGraph;

    private TextView mTvGoalProgress, mTvGoalUnit, mTvGoalLeft;
    /**
     * One page-indicator dot per pager page, in the same order as dashboardList. updatePage
     * highlights the dot at the current position.
     */
    private ArrayList<ImageView> mPageList;
    private ViewPager mViewPager;
    /**
     * Overlay that is made visible only when the user has no stored WEIGHT values. Its touch
     * listener consumes every touch that lands on it.
     */
    private View mEmptyView;

    private FragmentPagerAdapter mFragmentPagerAdapter;

    private LinearLayout mLlAdviceNum;
    private TextView mTvAdviceNum;

    private ImageView mBtnCounsel, mBtnExtension;

    /**
     * Returned live by getNoticeList. The shown code never adds to it.
     */
    private ArrayList<Notice> mNoticeList = new ArrayList<>();
    /**
     * Measurement code for each pager position: 0 is weight and is always first, and 1 to 12
     * follow in the fixed order checked in initMeasureView. Only codes whose column has data are
     * present.
     */
    private List<Integer> dashboardList;
    /**
     * The notice click opens the list only when this is not -1. The shown code never assigns it,
     * so it keeps the int default of 0.
     */
    private int mCategory;

    /**
     * Singleton fetched once in onCreate. It is bound to the host activity in onStart, which
     * requires the host to be a BasicActivity.
     */
    private QNBleComponent qc;

    private TextView mTvDashboardProgressWeek;
    private RelativeLayout mRlDashboardProgressWeek;

    /**
     * Thirteen slots, one per possible measurement code. Slot i holds the fragment for pager
     * position i, not for code i, and slots are reused across rebuilds through refresh.
     */
    private MeasureFragment mMeasureFrgment[] = new MeasureFragment[13];

    @Override

    public void onResume() {
        // Order matters here: the menu is invalidated first, then the progress banner is updated,
        // then updateUI reloads the info objects and redraws everything.
        super.onResume();
        super.hitScreen("ScaleDashboard");

        getActivity().invalidateOptionsMenu();
        updateProgressWeekViews();
        updateUI();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qc = QNBleComponent.getInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop: the BLE service runs only while this fragment is started.
        qc.bind((BasicActivity)getActivity());

        qc.setServiceOn(true);

    }

    @Override
    public void onStop() {
        super.onStop();
        qc.setServiceOn(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching. The child views are looked up from rootView, which updateUI
        // later passes back to initMeasureView.
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // initTopView must run before initMeasureView because the latter toggles mEmptyView, which
        // initTopView looks up.
        initTopView(rootView);
        initMeasureView(rootView);

        initGoalWeightView(rootView);
        // Highlights the first indicator dot. initMeasureView has already built mPageList, so
        // index 0 exists.
        updatePage(0);
        rootView.invalidate();
        // The cast requires MainActivity as host. A false flag means the host must supply the
        // option menu itself.
        if(getArguments().getBoolean("FROM_DASHBOARD") == false){
            ((MainActivity)getActivity()).createOptionMenu();

        }

        return rootView;
    }

    /**
     * Finds the top-card views and wires the click handlers. The banner leads to the payment page,
     * the notice line to the notice list, the top card to the goal-weight screen, the badge to
     * advice and the counsel button to the dialer.
     */
    private void initTopView(View v){

        mRlTop = (RelativeLayout) v.findViewById(R.id.rlTop);
        mLlCurrentWeight = (LinearLayout) v.findViewById(R.id.llCurrentWeight);

        mTvName = (TextView) v.findViewById(R.id.textName);

        mTvLeftInt = (TextView) v.findViewById(R.id.textLeftInt);
        mTvLeftReal = (TextView) v.findViewById(R.id.textLeftReal);
        mTvLeftUnit = (TextView) v.findViewById(R.id.textLeftUnit);
        mTvCenterInt = (TextView) v.findViewById(R.id.textCenterInt);



        mTvCenterReal = (TextView) v.findViewById(R.id.textCenterReal);
        mTvCenterUnit = (TextView) v.findViewById(R.id.textCenterUnit);
        mTvRightInt = (TextView) v.findViewById(R.id.textRightInt);
        mTvRightReal = (TextView) v.findViewById(R.id.textRightReal);
        mTvRightUnit = (TextView) v.findViewById(R.id.textRightUnit);
        mTvLeftDiff = (TextView) v.findViewById(R.id.textLeftDiff);
        mTvLeftDate = (TextView) v.findViewById(R.id.textLeftDate);
        mTvRightDiff = (TextView) v.findViewById(R.id.textRightDiff);
        mTvRightDate = (TextView) v.findViewById(R.id.textRightDate);
        mTvDDay = (TextView) v.findViewById(R.id.textDDay);

        mTvNotice = (TextView) v.findViewById(R.id.textNotice);

        mLlAdviceNum = (LinearLayout) v.findViewById(R.id.llAdviceNum);
        mTvAdviceNum = (TextView) v.findViewById(R.id.textAdviceNum);

        mRlDashboardProgressWeek = (RelativeLayout)v.findViewById(R.id.rlDashboardBannerTok);
        mTvDashboardProgressWeek = (TextView)v.findViewById(R.id.tvDashboardProgressWeek);
        mBtnCounsel = (ImageView) v.findViewById(R.id.btnCounsel);
        mBtnExtension = (ImageView) v.findViewById(R.id.btnExtension);

        mEmptyView = v.findViewById(R.id.viewPagerEmptyView);

        mRlDashboardProgressWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: a guest (email equal to "guest") gets a login alert, any
                // non-ONLINE user gets an online-only alert, and only ONLINE users reach
                // PayWebActivity. getEmail() must be non-null here.
                if(getSEApplication().getUserInfo().getEmail().equals("guest")){
                    alert(getString(R.string.app_name), getString(R.string.login_required));
                }else if(getSEApplication().getUserInfo().getUserType() != UserType.ONLINE){
                    Toast.makeText(getActivity(), ""+getSEApplication().getUserInfo().getUserType(), Toast.LENGTH_SHORT).show();
                    alert(getString(R.string.app_name), getString(R.string.online_user_required));
                }else {
                    startActivity(PayWebActivity.class);
                }
            }
        });

        mTvNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCategory!= -1){
                    // The category is passed as a string extra under the key "category".
                    startActivity(NoticeListActivity.class, "category",String.valueOf(mCategory));
                }
            }
        });

        mRlTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the latest weight as currently displayed, built by joining the two text
                // parts. The value is therefore in the display unit chosen in updateTopView, not
                // necessarily the stored unit.
                startActivity(GoalWeightActivity.class,"WEIGHT",String.valueOf(mTvCenterInt.getText())+String.valueOf(mTvCenterReal.getText()));
            }
        });

        // advice messages are only for online users
        if(getSEApplication().getUserInfo().getUserType() != UserType.ONLINE){
            // The badge is hidden only here, at view creation. updateAdviceNum later changes its
            // text and background but never its visibility.
            mLlAdviceNum.setVisibility(View.GONE);
        }
        mLlAdviceNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AdviceListActivity.class, "", null);
            }
        });
        mBtnCounsel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, so no call permission is needed.
                Intent n = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000-0000"));
                startActivity(n);

            }
        });

        mEmptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true marks each touch as handled, so taps and swipes on the overlay
                // never reach the views beneath it.
                return true;
            }
        });
    }

    public void updateProgressWeekViews() {
        // Both buttons are hidden first so every call starts from the same state. When a setting
        // is null or matches neither branch, the buttons stay hidden and the banner background and
        // text stay as they were.
        mBtnExtension.setVisibility(View.GONE);
        mBtnCounsel.setVisibility(View.GONE);

        if(getSEApplication().getSettingInfo().getYjYeobu() == null || getSEApplication().getSettingInfo().getProgressWeek() == null){
            return;
        }


        // The values are compared as strings. "0" with a non-"0" progress week shows only the
        // counsel button. "1" with a non-"0" week shows both buttons. For example, "1" and "5"
        // show both buttons and the text for week 5 of 12.
        if(getSEApplication().getSettingInfo().getYjYeobu().equals(String.valueOf(0)) && !getSEApplication().getSettingInfo().getProgressWeek().equals(String.valueOf(0))){

            mRlDashboardProgressWeek.setBackgroundResource(R.drawable.main_banner_tok_yj_false);

            mBtnCounsel.setVisibility(View.VISIBLE);
            // Copies the button's current size into margin params, sets a 20-pixel right margin
            // (raw pixels, not dp) and wraps the result as LinearLayout params. This assumes the
            // button sits inside a LinearLayout.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(mBtnCounsel.getLayoutParams());
            params.setMargins(0, 0, 20, 0);
            mBtnCounsel.setLayoutParams(new LinearLayout.LayoutParams(params));
            mTvDashboardProgressWeek.setText("12주중 " + getSEApplication().getSettingInfo().getProgressWeek() + "주차입니다.");
        }else if(getSEApplication().getSettingInfo().getYjYeobu().equals(String.valueOf(1)) && !getSEApplication().getSettingInfo().getProgressWeek().equals(String.valueOf(0))){

            mBtnCounsel.setVisibility(View.VISIBLE);
            mBtnExtension.setVisibility(View.VISIBLE);
            mRlDashboardProgressWeek.setBackgroundResource(R.drawable.main_banner_tok_yj_false);
            mTvDashboardProgressWeek.setText("12주중 " + getSEApplication().getSettingInfo().getProgressWeek() + "주차입니다.");
        }
    }

    /**
     * Update dashboard views
     */
    private void updateViews(){

        // Needs mSettingInfo from updateUI. It would throw if called before updateUI.
        log(TAG, mSettingInfo.toString());

        // latest weight of the current user
        String email = getSEApplication().getUserInfo().getEmail();
        // When the user info has no email, the one saved in Preferences is used and a "#" is
        // appended if it lacks one. The stored value must be non-null for contains to work.
        if(email == null){
            email = Preferences.getString(getActivity(), "EMAIL");
            if(!email.contains("#")){email+="#";}
        }
        // Reads the newest WEIGHT value for that email. With no rows, latestWeight stays 0, and
        // the top card and goal section then compute from 0.
        Cursor dataCursor = DBHelper.useData(getActivity()).selectLastData("WEIGHT", email);
        float latestWeight = 0;
        if(dataCursor.getCount()>0){
            dataCursor.moveToFirst();
            latestWeight = dataCursor.getFloat(0);
        }
        // The cursor is closed right after the single read, whether or not a row was found.
        dataCursor.close();
        updateTopView(latestWeight);

        // The weekly goal section is filled only for an enabled goal. Otherwise it is hidden and
        // its views keep their old contents.
        if(mGoalWeightInfo.isEnable()){
            mLlGoalWeight.setVisibility(View.VISIBLE);
            updateGoalWeightView(latestWeight);
        }else{
            mLlGoalWeight.setVisibility(View.GONE);
        }

        // Starts the notice request through MainActivity's static instance. The result is not
        // handled here; it is rendered by updateNoticeView when that is called with the list.
        new HttpClient(MainActivity.getInstance()).requestLatestNoticeThreeList();

        updateAdviceNum();
    }

    /**
     * Result code 0 is treated as success. With at least one notice, the subjects are joined with
     * a run of spaces between them into a single ticker line. An empty list or any other code
     * shows the "can't receive" string instead.
     */
    public void updateNoticeView(List<Notice> list, int resultCode) {

        String noticeStr = "";
        if (resultCode == 0) {

            if (list.size() > 0) {

                Notice notice;

                for (int i = 0; i < list.size(); i++) {
                    notice = list.get(i);
                    // Only the first subject has no leading spaces. For example, subjects A, B and
                    // C become A, then the spaces and B, then the spaces and C.
                    if (i == 0 || list.size() == 1) {
                        noticeStr = noticeStr.concat(notice.getSubject());
                    } else {
                        noticeStr = noticeStr.concat("                    " + notice.getSubject());
                    }
                }
            } else {
                noticeStr = getString(R.string.cant_receive_latest_notice_data);
            }

            mTvNotice.setText(noticeStr);
            // Selecting the TextView is what lets a marquee-ellipsized line scroll.
            mTvNotice.setSelected(true);
        } else {
            mTvNotice.setText(getString(R.string.cant_receive_latest_notice_data));
        }
    }

    /**
     * Show the number of unconfirmed advice messages
     */
    public void updateAdviceNum(){

        // Counts unconfirmed advice messages for the current email. Counts above 99 display as
        // "99+" (150 becomes "99+", 7 stays "7"), and any count above 0 switches to the
        // highlighted background.
        int adviceNum = DBHelper.useAdviceMsg(getActivity()).selectConfirmNoAdvice(getSEApplication().getUserInfo().getEmail());

        if(adviceNum > 99){
            mTvAdviceNum.setText("99+");
        }else{
            mTvAdviceNum.setText(String.valueOf(adviceNum));
        }

        if(adviceNum > 0){
            mLlAdviceNum.setBackgroundResource(R.drawable.bg_memo_on);
        }else{
            mLlAdviceNum.setBackgroundResource(R.drawable.bg_memo);
        }

    }

    /**
     * Fills the name and the three weight columns. When a goal is set, it also fills the
     * differences, dates and D-day; otherwise it resets every side field to dash placeholders.
     */
    private void updateTopView(float weight){

        mTvName.setText(getSEApplication().getUserInfo().getName());

        String weightUnit = mSettingInfo.getWeightUnit();
        String[] weightArr;
        // The weight is converted into the chosen unit before splitting, so the centre shows the
        // display value. All three unit labels get the same unit string.
        weightArr = CommonUtils.splitValue(CommonUtils.convertUnit(weight, weightUnit));
        mTvCenterInt.setText(weightArr[0]);
        mTvCenterReal.setText(weightArr[1]);
        mTvLeftUnit.setText(weightUnit);
        mTvCenterUnit.setText(weightUnit);
        mTvRightUnit.setText(weightUnit);

        getSEApplication().getUserInfo().getHeight();

        // The D-day view is shown only with an enabled goal and hidden in the else branch.
        if(mGoalWeightInfo.isEnable()){

            mTvDDay.setVisibility(View.VISIBLE);

            // goal weight
            float goalWeight = mGoalWeightInfo.getGoalWeight();
            weightArr = CommonUtils.splitValue(CommonUtils.convertUnit(goalWeight, weightUnit));
            mTvRightInt.setText(weightArr[0]);
            mTvRightReal.setText(weightArr[1]);

            // Goal minus latest, converted to pounds only when the unit is "lb". A positive value
            // gets an explicit "+". For example, goal 65 and latest 70 give "-5.0kg" followed by
            // the "left" string, while goal 72 and latest 70 give "+2.0kg".
            float diff = goalWeight-weight;
            if(weightUnit.equals("lb")){
                diff = CommonUtils.kgToLb(diff);
            }
            if(diff>0){
                mTvRightDiff.setText("+"+String.format("%.1f",diff)+weightUnit + " "+ getString(R.string.left));
            }else{
                mTvRightDiff.setText(String.format("%.1f",diff)+weightUnit + " "+ getString(R.string.left));
            }
            // Takes a yyyy-MM-dd value, drops its first two century digits and turns the dashes
            // into slashes, producing yy/MM/dd. A shorter or differently shaped string would be
            // shown as cut.
            mTvRightDate.setText(mGoalWeightInfo.getGoalDate().substring(2).replaceAll("-", "/"));

            // start weight
            float startWeight = mGoalWeightInfo.getStartWeight();
            weightArr = CommonUtils.splitValue(CommonUtils.convertUnit(startWeight, weightUnit));
            mTvLeftInt.setText(weightArr[0]);
            mTvLeftReal.setText(weightArr[1]);

            // Latest minus start, converted through convertUnit. A positive value is labelled
            // "gained"; zero or a negative value is labelled "lost" and keeps its minus sign. For
            // example, start 80 and latest 78 give "-2.0kg lost".
            diff = CommonUtils.convertUnit(weight-startWeight, weightUnit);
            if(diff>0){
                mTvLeftDiff.setText(String.format("%.1f",diff)+weightUnit + " "+ getString(R.string.gained));
            }else{
                mTvLeftDiff.setText(String.format("%.1f",diff)+weightUnit + " "+ getString(R.string.lost));
            }
            mTvLeftDate.setText(mGoalWeightInfo.getStartDate().substring(2).replaceAll("-", "/"));

            // d-day
            String nowStr = CommonUtils.convertDateStr(System.currentTimeMillis());
            int dDay = 0;

            try {
                dDay = (int)Math.floor((FastDateFormat.getInstance("yyyy-MM-dd").parse(nowStr).getTime() - FastDateFormat.getInstance("yyyy-MM-dd").parse(mGoalWeightInfo.getGoalDate()).getTime())/86400000);

                if (dDay == 0) {
                    mTvDDay.setText("D-Day");
                } else if (dDay > 0) {
                    mTvDDay.setText("D+" + dDay);
                } else {
                    mTvDDay.setText("D" + dDay);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // With no goal, only the centre weight stays filled. The side columns show dashes and
            // empty units.
            mTvDDay.setVisibility(View.GONE);
            mTvLeftInt.setText("--");
            mTvLeftReal.setText("");
            mTvLeftUnit.setText("");
            mTvLeftDiff.setText("");
            mTvLeftDate.setText("-- -- --");
            mTvRightInt.setText("--");
            mTvRightReal.setText("");
            mTvRightUnit.setText("");
            mTvRightDiff.setText("");
            mTvRightDate.setText("-- -- --");
        }
    }

    /**
     * weekWay selects the mode: 1 shows progress toward a weekly loss, 3 toward a weekly gain, and
     * 2 shows a stable message with the graph hidden. Both 1 and 3 compare the latest weight
     * against a baseline weight chosen for the current week.
     */
    private void updateGoalWeightView(float latestWeight){

        log("GoalWeight", "최근 값 "+ latestWeight);
        String weightUnit = getSEApplication().getSettingInfo().getWeightUnit();
        int weekWay = mGoalWeightInfo.getWeekWay();
        float weekWeight = mGoalWeightInfo.getWeekWeight();

        // The latest weight and the weekly target are converted to pounds here. The baseline is
        // converted later, after it is read from the database, so all three end up in the same
        // unit.
        if(weightUnit.equals("lb")){
            latestWeight = CommonUtils.kgToLb(latestWeight);
            weekWeight = CommonUtils.kgToLb(weekWeight);
        }

        String weekMsg;
        if(weekWay != 2){
            // Uses the float's default string form, so a weekly target of 0.5 reads "0.5kg".
            weekMsg = weekWeight+weightUnit;

            // first day (Sunday) of the current week
            Calendar c = Calendar.getInstance();
            int dayNum = c.get(Calendar.DAY_OF_WEEK);
            dayNum = dayNum-1;
            c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH)-dayNum);
            String dateStr = CommonUtils.convertDateStr(c.getTimeInMillis());

            // Returns the weights recorded from this week's Sunday onward. The first row is used
            // as the baseline in CASE 1 and CASE 3.
            Cursor cursor = DBHelper.useData(getActivity()).selectFirstWeightList(dateStr, getSEApplication().getUserInfo().getEmail());


            // weight to compare this week's progress against
            float oldWeight = 0;
            // Baseline rules: with two or more readings this week, the first one is used (CASE 1).
            // Otherwise the last reading up to Saturday of the previous week is used (CASE 2).
            // Failing that, a single reading from this week is used (CASE 3). With no readings at
            // all the baseline stays 0 (CASE 4).
            if(cursor.getCount()>1){
                // CASE 1
                cursor.moveToFirst();
                oldWeight = cursor.getFloat(0);
                log("GoalWeight Comparison", "CASE 1, 이번주의 첫 데이터(종료일과 다름), "+oldWeight);
            }else{
                // last weight before this week
                c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH)-1);
                dateStr = CommonUtils.convertDateStr(c.getTimeInMillis());

                Cursor lastCursor = DBHelper.useData(getActivity()).selectLastWeight(dateStr, getSEApplication().getUserInfo().getEmail());

                if(lastCursor.getCount()>0){
                    // CASE 2
                    lastCursor.moveToFirst();
                    oldWeight = lastCursor.getFloat(0);
                    log("GoalWeight Comparison", "CASE 2, 일요일 이전의 마지막 데이터, "+oldWeight);
                }else{
                    if(cursor.getCount() == 1){
                        cursor.moveToFirst();
                        oldWeight = cursor.getFloat(0);
                        log("GoalWeight Comparison", "CASE 3, 이번주의 첫 데이터(종료일과 같음), "+oldWeight);
                    }else{
                        // CASE 4
                        log("GoalWeight Comparison", "CASE 4, 데이터 없음, "+oldWeight);
                    }
                }


                // lastCursor exists only in this branch and is closed here. The outer cursor is
                // closed after both paths.
                lastCursor.close();
            }
            cursor.close();

            if(weightUnit.equals("lb")){
                oldWeight = CommonUtils.kgToLb(oldWeight);
            }

            if(weekWay == 1){
                weekMsg = getString(R.string.this_week)+" : -"+weekMsg;
                // Positive diff means weight was lost. For example, baseline 70, latest 69.2 and
                // target 1.0 give diff 0.8 and left 0.2, shown in blue as 0.8 lost with 0.2 left.
                // A latest of 70.5 instead gives diff -0.5, shown in red as 0.5 gained with 1.5
                // left.
                float diff = oldWeight-latestWeight;
                float left = weekWeight - diff;
                log("GoalWeight Decrease", oldWeight+" "+latestWeight+" "+diff+" "+left+" "+weekWeight);

                mTvGoalProgress.setTextColor(getResources().getColor(R.color.font_goalblue));
                mTvGoalUnit.setTextColor(getResources().getColor(R.color.font_goalblue));
                mTvGoalUnit.setText(weightUnit+" "+getString(R.string.lost));
                mTvGoalProgress.setText(String.format("%.1f",Math.abs(diff)));

                if(diff < 0){
                    mTvGoalProgress.setTextColor(getResources().getColor(R.color.font_goalred));
                    mTvGoalUnit.setTextColor(getResources().getColor(R.color.font_goalred));
                    mTvGoalUnit.setText(weightUnit+" "+getString(R.string.gained));
                }

                // Once the target is met or passed, the remaining amount is shown as 0 rather than
                // a negative number.
                if(left<=0){
                    mTvGoalLeft.setText(" / 0"+weightUnit+" "+getString(R.string.left));
                }else{
                    mTvGoalLeft.setText(" / "+String.format("%.1f",left)+weightUnit+" "+getString(R.string.left));
                }

                // The graph receives the signed diff and the weekly target, so a negative diff
                // reaches it unchanged.
                mGoalGraph.setValue(diff, weekWeight);


            }else if(weekWay == 3){
                weekMsg = getString(R.string.this_week)+" : +"+weekMsg;
                // Mirror of the loss mode: positive diff means weight was gained toward the
                // target. For example, baseline 60, latest 60.4 and target 0.5 give 0.4 gained
                // with 0.1 left. A drop turns the progress red and labels it "lost".
                float diff = latestWeight-oldWeight;
                float left = weekWeight - diff;
                mTvGoalProgress.setTextColor(getResources().getColor(R.color.font_goalblue));
                mTvGoalUnit.setTextColor(getResources().getColor(R.color.font_goalblue));
                mTvGoalUnit.setText(weightUnit+" "+getString(R.string.gained));
                mTvGoalProgress.setText(String.format("%.1f",Math.abs(diff)));

                if(diff < 0){
                    mTvGoalProgress.setTextColor(getResources().getColor(R.color.font_goalred));
                    mTvGoalUnit.setTextColor(getResources().getColor(R.color.font_goalred));
                    mTvGoalUnit.setText(weightUnit+" "+getString(R.string.lost));
                }

                if(left<=0){
                    mTvGoalLeft.setText(" / 0"+weightUnit+" "+getString(R.string.left));
                }else{
                    mTvGoalLeft.setText(" / "+String.format("%.1f",left)+weightUnit+" "+getString(R.string.left));
                }


                mGoalGraph.setValue(diff, weekWeight);
            }

            // The graph and info rows are shown for every mode other than 2, including values
            // other than 1 and 3.
            mLlGoalGraph.setVisibility(View.VISIBLE);
            mllGoalInfo.setVisibility(View.VISIBLE);
        }else{
            weekMsg = getString(R.string.this_week)+" : "+getString(R.string.stable);
            // INVISIBLE rather than GONE, so the section keeps its height in stable mode.
            mLlGoalGraph.setVisibility(View.INVISIBLE);
            mllGoalInfo.setVisibility(View.INVISIBLE);
        }
        mTvWeekMsg.setText(weekMsg);
    }

    // builds one page per measured column
    private void initMeasureView(View v){

        // Both lists are rebuilt from scratch on every call. This runs from onCreateView and again
        // from updateUI on every resume.
        mPageList = new ArrayList<>();
        dashboardList = new ArrayList<>();
        TBData tbData = DBHelper.useData(getContext());
        String userID = getSEApplication().getUserInfo().getEmail();

        // The weight page is always added, even with no data. Missing weight data only turns on
        // the overlay.
        dashboardList.add(0);
        v.findViewById(R.id.imagePage1).setVisibility(View.VISIBLE);
        mPageList.add((ImageView)v.findViewById(R.id.imagePage1));

        // WEIGHT
        if(tbData.selectCountColumn(userID, "WEIGHT")>0){
            mEmptyView.setVisibility(View.GONE);
        }else{
            mEmptyView.setVisibility(View.VISIBLE);
        }

        // FAT_RATIO
        if(tbData.selectCountColumn(userID, "FAT_RATIO")>0){
            // Each column with at least one stored value appends its code and its indicator dot.
            // The dot views are chosen per column, so code order does not follow the imagePage
            // numbering.
            dashboardList.add(1);
            v.findViewById(R.id.imagePage2).setVisibility(View.VISIBLE);
            mPageList.add((ImageView) v.findViewById(R.id.imagePage2));
        }else{
            v.findViewById(R.id.imagePage2).setVisibility(View.GONE);
        }



        // ABDOMINAL_OBESITY
        if(tbData.selectCountColumn(userID, "ABDOMINAL_OBESITY")>0){
            dashboardList.add(2);
            v.findViewById(R.id.imagePage7).setVisibility(View.VISIBLE);
            mPageList.add((ImageView)v.findViewById(R.id.imagePage7));
        }else{
            v.findViewById(R.id.imagePage7).setVisibility(View.GONE);
        }

        // SUBCUTANEOUS_FAT
        if(tbData.selectCountColumn(userID, "SUBCUTANEOUS_FAT")>0){
            dashboardList.add(3);
            v.findViewById(R.id.imagePage9).setVisibility(View.VISIBLE);
            mPageList.add((ImageView)v.findViewById(R.id.imagePage9));
        }else{
            v.findViewById(R.id.imagePage9).setVisibility(View.GONE);
        }

        // WATER_RATIO
        if(tbData.selectCountColumn(userID, "WATER_RATIO")>0){
            dashboardList.add(4);
            v.findViewById(R.id.imagePage3).setVisibility(View.VISIBLE);
            mPageList.add((ImageView)v.findViewById(R.id.imagePage3));
        }else{
            v.findViewById(R.id.imagePage3).setVisibility(View.GONE);
        }

        // PROTEIN
        if(tbData.selectCountColumn(userID,"PROTEIN")>0){
            dashboardList.add(5);
            v.findViewById(R.id.imagePage11).setVisibility(View.VISIBLE);
            mPageList.add((ImageView)v.findViewById(R.id.imagePage11));
        }else{
            v.findViewById(R.id.imagePage11).setVisibility(View.GONE);
        }

        // MUSCLE_RATIO
        if(tbData.selectCountColumn(userID, "MUSCLE_RATIO")>0){
            dashboardList.add(6);
            v.findViewById(R.id.imagePage4).setVisibility(View.VISIBLE);

            mPageList.add((ImageView)v.findViewById(R.id.imagePage4));
        }else{
            v.findViewById(R.id.imagePage4).setVisibility(View.GONE);
        }

        // SKELETAL_MUSCLE
        if(tbData.selectCountColumn(userID, "SKELETAL_MUSCLE")>0){
            dashboardList.add(7);
            v.findViewById(R.id.imagePage10).setVisibility(View.VISIBLE);
            mPageList.add((ImageView)v.findViewById(R.id.imagePage10));
        }else{
            v.findViewById(R.id.imagePage10).setVisibility(View.GONE);
        }

        // BONE_DENSITY
        if(tbData.selectCountColumn(userID, "BONE_DENSITY")>0){
            dashboardList.add(8);
            v.findViewById(R.id.imagePage5).setVisibility(View.VISIBLE);
            mPageList.add((ImageView)v.findViewById(R.id.imagePage5));
        }else{
            v.findViewById(R.id.imagePage5).setVisibility(View.GONE);
        }

        // BODY_AGE
        if(tbData.selectCountColumn(userID, "BODY_AGE")>0){
            dashboardList.add(9);
            v.findViewById(R.id.imagePage8).setVisibility(View.VISIBLE);
            mPageList.add((ImageView)v.findViewById(R.id.imagePage8));
        }else{
            v.findViewById(R.id.imagePage8).setVisibility(View.GONE);
        }

        // BMR
        if(tbData.selectCountColumn(userID, "BMR")>0){
            dashboardList.add(10);
            v.findViewById(R.id.imagePage6).setVisibility(View.VISIBLE);
            mPageList.add((ImageView)v.findViewById(R.id.imagePage6));
        }else{
            v.findViewById(R.id.imagePage6).setVisibility(View.GONE);
        }

        // FAT_FREE_WEIGHT
        if(tbData.selectCountColumn(userID, "FAT_FREE_WEIGHT")>0){
            dashboardList.add(11);
            v.findViewById(R.id.imagePage12).setVisibility(View.VISIBLE);
            mPageList.add((ImageView)v.findViewById(R.id.imagePage12));
        }else{
            v.findViewById(R.id.imagePage12).setVisibility(View.GONE);
        }

        // BODY_SHAPE
        if(tbData.selectCountColumn(userID, "BODY_SHAPE")>0){
            dashboardList.add(12);
            v.findViewById(R.id.imagePage13).setVisibility(View.VISIBLE);
            mPageList.add((ImageView)v.findViewById(R.id.imagePage13));
        }else{
            v.findViewById(R.id.imagePage13).setVisibility(View.GONE);
        }

        if(mMeasureFrgment == null){
            mMeasureFrgment = new MeasureFragment[13];
        }
        // create or refresh the page fragments
        for(int i =0; i<dashboardList.size(); i++){
            if(mMeasureFrgment[i] == null){
                mMeasureFrgment[i] = MeasureFragment.newInstance(dashboardList.get(i));
            } else{
                mMeasureFrgment[i].refresh(dashboardList.get(i));
            }
        }

        mViewPager = (ViewPager)v.findViewById(R.id.viewPager);
        FragmentManager manager = getChildFragmentManager();
        // The adapter is created once and reused. getCount follows dashboardList.
        // FragmentPagerAdapter calls getItem only for positions not already held by the child
        // FragmentManager, so refresh is how an existing page gets a new code. POSITION_NONE makes
        // every page be treated as changed on notifyDataSetChanged.
        if(mFragmentPagerAdapter == null){
            mFragmentPagerAdapter = new FragmentPagerAdapter(manager) {
                @Override
                public Fragment getItem(int position) {
                    return mMeasureFrgment[position];
                }

                @Override
                public int getCount() {
                    return dashboardList.size();
                }

                @Override
                public int getItemPosition(Object object) {
                    return PagerAdapter.POSITION_NONE;
                }
            };
        }
        mViewPager.setAdapter(mFragmentPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((MeasureFragment)mFragmentPagerAdapter.getItem(position)).refresh(dashboardList.get(position));
                updatePage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        updatePage(0);


    }

    /**
     * Looks up the goal-section views used by updateGoalWeightView. A tap on the section opens
     * GoalWeightActivity with the displayed weight, the same as the top card.
     */
    private void initGoalWeightView(View v){

        mLlGoalWeight = (LinearLayout)v.findViewById(R.id.llGoalWeight);
        mLlGoalGraph = (LinearLayout) v.findViewById(R.id.llGoalGraph);
        mllGoalInfo = (LinearLayout)v.findViewById(R.id.llGoalInfo);
        mTvWeekMsg = (TextView)v.findViewById(R.id.textWeekMsg);
        mGoalGraph = (GoalGraphView)v.findViewById(R.id.goalGraph);
        mTvGoalProgress = (TextView)v.findViewById(R.id.textGoalProgress);
        mTvGoalUnit = (TextView)v.findViewById(R.id.textGoalUnit);
        mTvGoalLeft = (TextView)v.findViewById(R.id.textGoalLeft);

        mLlGoalWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(GoalWeightActivity.class,"WEIGHT",String.valueOf(mTvCenterInt.getText())+String.valueOf(mTvCenterReal.getText()));

            }
        });
    }
    @Override
    public void onAttach(Activity activity) {
        // The cast requires MainActivity as host. It passes the action-bar layout this section
        // should use.
        super.onAttach(activity);
        ((MainActivity)activity).onSectionAttached(R.layout.actionbar_dashboard);
    }

    public void updateUI(){
        // Fresh info objects are read before posting, so the redraw below sees current goal and
        // setting values.
        mGoalWeightInfo = getSEApplication().getGoalWeightInfo();
        mSettingInfo = getSEApplication().getSettingInfo();
        Logger.test(this, mGoalWeightInfo.toString());
        Logger.test(this, mSettingInfo.toString());
        // Posted through MainActivity's static instance. runOnUiThread runs immediately when
        // already on the UI thread. rootView must already exist, so this needs onCreateView to
        // have run.
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Order: the views are filled first, then the adapter is told to rebind its pages,
                // then the pager is rebuilt so pages added or removed since the last pass appear.
                updateViews();
                if(mFragmentPagerAdapter!=null)mFragmentPagerAdapter.notifyDataSetChanged();
                initMeasureView(rootView);

            }
        });
    }


    /**
     * Highlights the dot at the page position with the icon for that page's code and switches
     * every other dot off. A page outside the list leaves all dots off. For example, with [0,1,6]
     * and page 2, dot 2 gets the muscle icon. Codes 11 and 12 reuse the icons of codes 1 and 10.
     */
    public void updatePage(int page){
        for(int i=0; i<mPageList.size(); i++){
            if(i==page){
                switch (dashboardList.get(i)) {
                    case 0:
                        mPageList.get(i).setImageResource(R.drawable.chart_point_weight);
                        break;
                    // FAT_RATIO
                    case 1:
                        mPageList.get(i).setImageResource(R.drawable.chart_point_bodyfat);
                        break;
                    // ABDOMINAL_OBESITY
                    case 2:
                        mPageList.get(i).setImageResource(R.drawable.chart_point_visceralfatlv);
                        break;
                    // SUBCUTANEOUS_FAT
                    case 3:
                        mPageList.get(i).setImageResource(R.drawable.chart_point_subfat);
                        break;
                    // WATER_RATIO
                    case 4:
                        mPageList.get(i).setImageResource(R.drawable.chart_point_bodywater);
                        break;
                    // PROTEIN
                    case 5:
                        mPageList.get(i).setImageResource(R.drawable.chart_point_protein);
                        break;
                    // MUSCLE_RATIO
                    case 6:
                        mPageList.get(i).setImageResource(R.drawable.chart_point_muscle);
                        break;
                    // SKELETAL_MUSCLE
                    case 7:
                        mPageList.get(i).setImageResource(R.drawable.chart_point_skelmuscle);
                        break;
                    // BONE_DENSITY
                    case 8:
                        mPageList.get(i).setImageResource(R.drawable.chart_point_bone);
                        break;
                    // BODY_AGE
                    case 9:
                        mPageList.get(i).setImageResource(R.drawable.chart_point_bodyage);
                        break;
                    // BMR
                    case 10:
                        mPageList.get(i).setImageResource(R.drawable.chart_point_bmr);
                        break;
                    // FAT_FREE_WEIGHT
                    case 11:
                        mPageList.get(i).setImageResource(R.drawable.chart_point_bodyfat);
                        break;
                    case 12:
                        // BODY_SHAPE
                        mPageList.get(i).setImageResource(R.drawable.chart_point_bmr);
                        break;
                }

            }else{
                mPageList.get(i).setImageResource(R.drawable.chart_point_off);
            }
        }
    }

    /**
     * Returns the field itself, so callers see and can change the same list.
     */
    public ArrayList<Notice> getNoticeList() {
        return mNoticeList;
    }

    public void setNoticeList(String str) {
        mNoticeList = mNoticeList;
    }

}
