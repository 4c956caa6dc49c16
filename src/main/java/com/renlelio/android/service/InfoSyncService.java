/*
 * Fetches the user's profile, advice list, goal weight and two setting values from the server in
 * one loginInformation call and merges them into local storage. Each of the four HttpClient
 * callbacks writes one slot of mResult: profile 0, advice 1, goal 2 and the two setting values 3.
 * The profile and the goal are written locally only when the server's timestamp is newer. The
 * caller's InfoSyncCallback is invoked from the fourth callback with the whole array.
 */
package com.renlelio.android.service;

import android.database.Cursor;
import android.util.Log;

import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.component.Logger;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.json.GoalWeight;
import com.renlelio.android.service.json.Profile;
import com.renlelio.android.setting.user.GoalWeightInfo;
import com.renlelio.android.setting.user.UserInfo;
import com.renlelio.android.setting.user.UserType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InfoSyncService {
    /**
     * Supplies the database context and the application object that holds the current user, goal
     * and settings.
     */
    private BasicActivity mActivity;

    /**
     * Each startSync allocates a fresh array of four, and every slot is false until its callback
     * sets it; the callbacks write into whichever array the field holds when they run.
     */
    private boolean[] mResult;

    public interface InfoSyncCallback {
        void onResult(boolean[] result);
    }

    public InfoSyncService(BasicActivity activity) {
        Log.e("Logger", "Context1 null ? " + activity);
        this.mActivity = activity;
    }

    /**
     * email is sent to the server as given, and '#' is appended to it as the key of the local user
     * row.
     */
    public void startSync(String email, final InfoSyncCallback infoSyncCallback) {
        mResult = new boolean[4];

        HttpClient http = new HttpClient(mActivity);
        http.loginInformation(email, new HttpClient.HttpCallbackLoginInformation() {
            @Override
            public void resultProfile(Profile onlineLoginInfo) {
                Logger.test(this, "requestInformation onlineLoginInfo = " + onlineLoginInfo);

                if (onlineLoginInfo != null) {
                    try {
                        UserInfo userInfo = new UserInfo();
                        // The '#' suffix matches the key under which the local user row is stored
                        // and looked up below.
                        userInfo.setEmail(onlineLoginInfo.getEmail() + "#");
                        userInfo.setUserType(UserType.ONLINE);
                        userInfo.setName(onlineLoginInfo.getName());
                        userInfo.setBirthday(new int[]{onlineLoginInfo.getBirthYear(), onlineLoginInfo.getBirthMonth(), onlineLoginInfo.getBirthDay()});
                        userInfo.setHeight(onlineLoginInfo.getHeight());
                        userInfo.setAthlete(onlineLoginInfo.getAthlete());
                        // A server sex code of 0 maps to MALE; any other value maps to FEMALE.
                        userInfo.setSex(onlineLoginInfo.getSex() == 0 ? "MALE" : "FEMALE");

                        Cursor cursor = DBHelper.useUser(mActivity).selectUser(email + "#");
                        String localUpdDate;
                        try {
                            // If no local row exists, moveToFirst fails and getString throws,
                            // which the outer catch turns into a false result for slot 0.
                            cursor.moveToFirst();
                            localUpdDate = cursor.getString(cursor.getColumnIndex("UPD_DATE"));
                        } finally {
                            cursor.close();
                        }
                        String onlineUpdDate = onlineLoginInfo.getUpdDate();

                        // Both timestamps must be in yyyy-MM-dd HH:mm:ss form; a parse failure
                        // sets slot 0 to false without updating anything.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date1 = dateFormat.parse(onlineUpdDate);
                        Date date2 = dateFormat.parse(localUpdDate);

                        // Only a strictly newer server time replaces the local profile; an equal
                        // or older time keeps the local one but still counts as success.
                        if (date1.compareTo(date2) > 0) {
                            DBHelper.useUser(mActivity).updateUser(email + "#", userInfo, onlineUpdDate);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mResult[0] = false;
                        return;
                    }

                    mResult[0] = true;
                } else {
                    mResult[0] = false;
                }
            }

            @Override
            public void resultAdviceList(List adviceList) {
                Logger.test(this, "requestInformation adviceList = " + adviceList);

                if (adviceList != null) {
                    // The list is stored under the email of the user held by the application, not
                    // under the email passed to startSync.
                    DBHelper.useAdviceMsg(mActivity).insertLastAfterAdvice(adviceList, mActivity.getSEApplication().getUserInfo().getEmail());
                    mResult[1] = true;
                } else {
                    mResult[1] = false;
                }
            }

            @Override
            public void resultGoalWeight(GoalWeight goalWeight) {
                Logger.test(this, "requestInformation goal = " + goalWeight);

                if (goalWeight != null) {
                    try {
                        GoalWeightInfo localGoal = mActivity.getSEApplication().getGoalWeightInfo();

                        GoalWeightInfo onlineGoal = new GoalWeightInfo();
                        onlineGoal.setStartWeight(goalWeight.getStartWeight());
                        onlineGoal.setWeekWeight(goalWeight.getWeekWeight());
                        onlineGoal.setStartDate(goalWeight.getStartDate());
                        onlineGoal.setWeekWay(goalWeight.getWeekWay());
                        onlineGoal.setSetDate(goalWeight.getSetDate());
                        onlineGoal.setEmail(goalWeight.getEmail() + "#");
                        onlineGoal.setEnable(goalWeight.getEnable());
                        onlineGoal.setGoalDate(goalWeight.getGoalDate());
                        onlineGoal.setGoalWeight(goalWeight.getGoalWeight());

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Parsed before any write, so a malformed server set date leaves the local
                        // goal untouched and sets slot 2 to false.
                        Date onlineDate = dateFormat.parse(goalWeight.getSetDate());

                        if (localGoal != null) {
                            // A local goal with no set date is treated as older than any server
                            // goal.
                            if (localGoal.getSetDate() == null) {
                                DBHelper.useGoal(mActivity).insertGoalWeight(onlineGoal);
                            } else {
                                Date localDate = dateFormat.parse(localGoal.getSetDate());
                                if (onlineDate.compareTo(localDate) > 0) {
                                    DBHelper.useGoal(mActivity).insertGoalWeight(onlineGoal);
                                } else {
                                    // When the local goal is equal or newer, nothing is written
                                    // and the local goal is the one bound below.
                                    onlineGoal = localGoal;
                                }
                            }
                        } else {
                            DBHelper.useGoal(mActivity).insertGoalWeight(onlineGoal);
                        }

                        // The goal kept in the database is bound to the application; the local
                        // goal stays bound when the online one is not newer.
                        mActivity.getSEApplication().bindGoalWeightInfo(onlineGoal);

                    } catch (Exception e) {
                        e.printStackTrace();
                        mResult[2] = false;
                        return;
                    }

                    mResult[2] = true;
                } else {
                    mResult[2] = false;
                }
            }

            @Override
            public void resultHealthytt(String progressweek, String auto) {
                Logger.test(this, "requestInformation progressweek = " + progressweek + " 연장여부 = " + auto);

                // Both values are applied only when CommonUtils.isNullOrEmpty returns false for
                // the pair, and they change only the in-memory SettingInfo; nothing here writes
                // them to the database.
                if (!CommonUtils.isNullOrEmpty(progressweek, auto)) {

                    mActivity.getSEApplication().getSettingInfo().setProgressWeek(progressweek);
                    mActivity.getSEApplication().getSettingInfo().setYjYeobu(auto);

                    mResult[3] = true;
                } else {
                    mResult[3] = false;
                }

                // The caller is notified only from this callback, so any slot whose callback has
                // not run yet reads false.
                infoSyncCallback.onResult(mResult);
            }
        });
    }
}
