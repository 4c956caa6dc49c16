/*
 * Application object that sets up crash reporting and logging when the process starts, and holds
 * the signed-in user's session state for the rest of the app. setLoginData is the single place
 * that fills the session: it binds the user, loads goal weight and settings from the database by
 * email, records the login date, saves the email preference and picks the menu to open first from
 * the user's devices. getUserInfo rebuilds this state on demand when auto-login is on, and clear
 * drops it. The notification manager is shared through a static field, and the analytics tracker
 * is created lazily.
 */
package com.renlelio.android;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.renlelio.android.component.ConfigureLog4J;
import com.renlelio.android.component.Logger;
import com.renlelio.android.component.LoginToken;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.ReportService;
import com.renlelio.android.setting.app.SettingInfo;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.user.GoalWeightInfo;
import com.renlelio.android.setting.user.UserInfo;
import com.renlelio.android.setting.user.UserType;

import io.fabric.sdk.android.Fabric;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports are sent without prompting the user. Once ACRA has kept the report, the crash goes on to the
 * platform's default handler, which ends the process (the test host's handler logs it instead).
 */
@ReportsCrashes(mode = ReportingInteractionMode.SILENT, reportSenderFactoryClasses = ReportService.class,
        alsoReportToAndroidFramework = true)
public class RenleLio extends MultiDexApplication {

    public static final boolean DEBUG = false;

    public static final String APP_NAME = "renlelio";
    /**
     * Device type codes; the literals "10" and "20" tested in setLoginData hold the same values as
     * the rope and band codes here.
     */
    public static final String DEVICETYPE_ROPE = "10";
    public static final String DEVICETYPE_BAND = "20";
    public static final String DEVICETYPE_SCALE = "02";
    public static final String DEVICETYPE_YORANDA_SCALE = "40";        // 요란다 스케일
    public static final String DEVICETYPE_ZIVA = "30";
    public static final String NAME_CS20C1 = "CS20C1";                  // 체중계
    public static final String NAME_GBF_14062 = "14062";                // 체중계
    public static final String NAME_GBF_14063 = "14063";                // 체중계
    public static final String NAME_GBF_1317B = "12571";                // 체중계
    public static final String NAME_GBF_1317B_2BS = "13170";            // 체중계

    public static final boolean USE_RECOGNIZER = true;                  // 동작인식 데이터 사용 유무
    public static final boolean USE_GPS = false;                         // GPS 데이터 사용 유무

    public static final int SYNC_SOCKET_PORT = 8993;
    public static final String SYNC_SOCKET_IP = "203.0.113.10";
    public static final String SYNC_WEB_URL = "ws://service-host.example/json.do";

    public static final String SYNC_SOCKET_IP_DEV = "203.0.113.20";
    public static final String SYNC_SOCKET_IP_REL = "203.0.113.10";
    private static final String SYNC_SOCKET_IP_YM = "192.168.10.77";
    public static final int SYNC_SOCKET_PORT_DEV = 8994;
    public static final int SYNC_SOCKET_PORT_REL = 8993;

    public static int GENERAL_TRACKER = 0;

    private static NotificationManager notificationManager;
    private static final String URL_DEV = "http://203.0.113.20:5010";
    private static final String URL_REL = "http://203.0.113.30:8080";
    private static final String URL_PURPLE = "http://192.168.10.38:8080";
    private static final String URL_JH = "http://192.168.10.83:8080";

	public static final String SERVER_URL = "http://service-host.example"; // 운영 URL
    private static final String URL_NEW_REL = "http://service-host.example";

    public static final String LIMIT_DATE = "2016-09-30";                   // 만료일 설정
    public static boolean PREMIUM;

    public static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static boolean isBTFalseDetect;
    public static boolean isJoinProcess = true;

    private UserInfo mUserInfo;
    private GoalWeightInfo mGoalWeightInfo;
    private SettingInfo mSettingInfo;

    public String VERSION = "v2";
    public int VERSION_CODE = 0;

    private int mPriorityMenu;

    private Tracker mTracker;

    /**
     * Synchronized so that concurrent first calls create only one tracker; every later call
     * returns that same instance.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // ACRA starts before anything else runs, so it sees every crash; ReportService sends them.
        ACRA.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // The log file goes to external storage, so log4j is set up only once that may be written.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ConfigureLog4J.configure(this);
        }
    }

    /*************************************************
     * <p/>
     * [ UserInfo ]
     *
     *************************************************/
    public void bindUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public void bindGoalWeightInfo(GoalWeightInfo goalWeightInfo) {
        mGoalWeightInfo = goalWeightInfo;
    }

    public void bindSettingInfo(SettingInfo settingInfo) {
        mSettingInfo = settingInfo;
    }

    /**
     * When nothing is bound and auto-login is on, reloads the user by the stored id and runs the
     * whole setLoginData path, which also rebinds goal, settings and the priority menu. With
     * auto-login off and no bound user, it returns null.
     */
    public UserInfo getUserInfo() {
        if (mUserInfo == null && LoginToken.isAutoLogin(this)) {
            String id = LoginToken.getId(this);
            setLoginData(DBHelper.useUser(this).loginPass(id));
        }
        return mUserInfo;
    }

    /**
     * An unbound goal yields a new empty GoalWeightInfo on each call, and that object is not
     * stored, so changes made to it are lost.
     */
    public GoalWeightInfo getGoalWeightInfo() {
        return (mGoalWeightInfo == null) ? new GoalWeightInfo() : mGoalWeightInfo;
    }

    /**
     * Unlike the goal getter, this returns null until settings have been bound.
     */
    public SettingInfo getSettingInfo() {
        return mSettingInfo;
    }

    public int getPriorityMenu() {
        return mPriorityMenu;
    }

    public void setPriorityMenu(int mPriorityMenu) {
        this.mPriorityMenu = mPriorityMenu;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * The field is static, so a manager set here is what every getNotificationManager call in the
     * process returns.
     */
    public void setNotificationManager(NotificationManager nm) {
        notificationManager = nm;
    }

    public void setLoginData(final UserInfo userInfo) {

        // userInfo must be non-null, because its toString is called before anything else.
        Logger.test(this, userInfo.toString());
        // Obtain UserInfo
        bindUserInfo(userInfo);
        // Obtain GoalInfo
        bindGoalWeightInfo(DBHelper.useGoal(this).selectGoalWeight(userInfo.getEmail()));
        // Obtain SettingInfo
        SettingInfo settingInfo = DBHelper.useSetting(this).selectSetting(userInfo.getEmail());
        // Online users always get the online flag set on their settings, whatever the stored
        // value; other user types keep what the database holds.
        if (userInfo.getUserType() == UserType.ONLINE) {
            settingInfo.setOnline(true);
        }
        bindSettingInfo(settingInfo);
        // Update LoginDate
        DBHelper.useUser(this).updateLoginDate(userInfo.getEmail());
        // 로그인 정보 저장
        Preferences.setValue(this, "EMAIL", userInfo.getOriginEmail());
        // 디바이스 류에 대한 마지막 연동을 검사 하여 Priority 설정
        int priority = R.id.llMenuDashboard;
        // Walks the devices in list order. Type "10" picks the rope menu and carries on, "20"
        // picks the band menu and carries on, and any other type sets the dashboard and stops the
        // walk. So the last device seen decides, unless another type appears first. For example,
        // [10, 20] gives band and [20, 10] gives rope. [10, 02, 20] stops at 02 with dashboard,
        // and an empty list keeps the dashboard default.
        for (DeviceInfo di : DBHelper.useDevice(this).selectDeviceList(userInfo.getEmail())) {
            if ("10".equals(di.getDeviceType())) {
                priority = R.id.llMenuRope;
                continue;
            }
            // Any other device type falls back to the dashboard
            if (!"20".equals(di.getDeviceType())) {
                priority = R.id.llMenuDashboard;
                break;
            }
            priority = R.id.llMenuBand;
        }
        setPriorityMenu(priority);
    }

    /**
     * Drops the bound user, goal and settings but leaves the priority menu and notification
     * manager unchanged; a later getUserInfo may load the user again through auto-login.
     */
    public void clear() {
        mUserInfo = null;
        mGoalWeightInfo = null;
        mSettingInfo = null;
    }

}
