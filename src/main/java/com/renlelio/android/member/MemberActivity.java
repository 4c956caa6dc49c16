/*
 * Lists the shop's members and logs a chosen member into the app. Each resume runs SelectMembers
 * on the thread pool; it reads user rows into its own list and then, on the UI thread, copies them
 * into mMemberList, the list MemberListAdapter wraps. Tapping a row loads that member's goal
 * weight and settings from the database and binds them, with the user, to the application. It then
 * stamps the login date, opens MainActivity and finishes. The join button opens JoinActivity in
 * JOIN_UNLIMITED mode.
 */
package com.renlelio.android.member;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.user.GoalWeightInfo;
import com.renlelio.android.setting.user.JoinActivity;
import com.renlelio.android.setting.user.UserInfo;
import com.renlelio.android.setting.user.UserType;

import java.util.ArrayList;

public class MemberActivity extends BasicActivity {

    public final String TAG = getClass().getSimpleName();

    private ListView mLvMember;
    private ArrayList<UserInfo> mMemberList;
    private MemberListAdapter mMemberListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        needLoginCheck = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from JoinActivity, so a newly joined member
        // shows up. THREAD_POOL_EXECUTOR runs it alongside other tasks instead of queueing it
        // behind them on the default serial executor.
        new SelectMembers().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initViews() {
        mLvMember = findViewById(R.id.listMember);
        mMemberList = new ArrayList<>();

        // The adapter wraps the same list object that onPostExecute refills, so a notify is enough
        // to show new data.
        mMemberListAdapter = new MemberListAdapter(this, R.layout.list_member, mMemberList);
        mLvMember.setAdapter(mMemberListAdapter);
        mLvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                UserInfo userInfo = (UserInfo) parent.getAdapter().getItem(position);
                // Goal, settings and user are bound to the application before MainActivity starts,
                // so they are in place when it opens.
                GoalWeightInfo goalWeightInfo = DBHelper.useGoal(MemberActivity.this).selectGoalWeight(userInfo.getEmail());

                getSEApplication().bindGoalWeightInfo(goalWeightInfo);
                getSEApplication().bindSettingInfo(DBHelper.useSetting(MemberActivity.this).selectSetting(userInfo.getEmail()));
                getSEApplication().bindUserInfo(userInfo);

                DBHelper.useUser(MemberActivity.this).updateLoginDate(userInfo.getEmail());
                // FIRST_LOGIN is passed on from the intent that opened this screen and defaults to
                // false when it is absent.
                startActivity(MainActivity.class, "FIRST_LOGIN", getIntent().getBooleanExtra("FIRST_LOGIN", false));
                // Finishing removes the member list from the back stack, so Back from MainActivity
                // does not return here.
                finish();
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(btnClickListener);
        findViewById(R.id.btnJoin).setOnClickListener(btnClickListener);
    }

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnBack:
                    onBackPressed();
                    break;
                case R.id.btnJoin:
                    startActivity(JoinActivity.class, "TYPE", JoinActivity.Mode.JOIN_UNLIMITED);
                    break;
            }
        }
    };

    /**
     * Loads shop members off the UI thread and puts them into mMemberList on it. Params, progress and result are
     * unused, and the result is always null.
     */
    class SelectMembers extends AsyncTask<Integer, Integer, Long> {

        /**
         * Filled only on the background thread and read only in onPostExecute, so mMemberList
         * itself is touched only on the UI thread.
         */
        private final ArrayList<UserInfo> mLoaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(Integer... params) {

            Cursor cursor = DBHelper.useUser(MemberActivity.this).selectShopMember();
            log(TAG, "user count " + cursor.getCount());

            while (cursor.moveToNext()) {
                UserInfo userInfo = new UserInfo();

                // Indexes 0 to 11 follow the column order of selectShopMember's result. Columns 6
                // to 8 become the three-element birthday array.
                userInfo.setEmail(cursor.getString(0));
                userInfo.setPassword(cursor.getString(1));
                // UserType.valueOf throws if the stored text matches no constant name.
                userInfo.setUserType(UserType.valueOf(cursor.getString(2)));
                userInfo.setName(cursor.getString(3));
                userInfo.setSex(cursor.getString(4));
                userInfo.setAge(cursor.getInt(5));
                userInfo.setBirthday(new int[]{cursor.getInt(6), cursor.getInt(7), cursor.getInt(8)});
                userInfo.setHeight(cursor.getFloat(9));
                userInfo.setAthlete(cursor.getInt(10));
                userInfo.setLoginDate(cursor.getString(11));

                mLoaded.add(userInfo);
            }
            cursor.close();

            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            // The adapter is notified only here on the UI thread, after the list is refilled.
            // Clearing first keeps repeated resumes from duplicating rows.
            mMemberList.clear();
            mMemberList.addAll(mLoaded);
            mMemberListAdapter.notifyDataSetChanged();
            log(TAG, "post");
            super.onPostExecute(aLong);
        }
    }
}
