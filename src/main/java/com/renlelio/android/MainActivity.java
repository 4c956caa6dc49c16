/*
 * Hosts the signed-in screens. Each drawer row swaps one fragment into the container, while the
 * History row opens a separate activity instead. onCreate stops right after the layout when no
 * user is bound. Otherwise it wires the menu, starts scale reception, binds the stored band's
 * service, starts the external sync thread, pulls server data for online accounts, seeds the first
 * alarm once and opens the priority menu. Band services report through mBandCallback, which
 * forwards to whatever fragment is showing. The static mInstance lets other classes reach the live
 * activity.
 */
package com.renlelio.android;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;

import com.renlelio.android.band.BandDashboardFragment;
import com.renlelio.android.component.BTCentralManager;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.Logger;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.dashboard.DashboardFragment;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.health.HealthDiaryFragment;
import com.renlelio.android.history.HistoryActivity;
import com.renlelio.android.rope.RopeFragment;
import com.renlelio.android.runningmode.RunningModeMainFragment;
import com.renlelio.android.service.BandCallback;
import com.renlelio.android.service.BandDataSyncService;
import com.renlelio.android.service.BandService;
import com.renlelio.android.service.BleManager;
import com.renlelio.android.service.DataSyncService;
import com.renlelio.android.service.GoogleFit;
import com.renlelio.android.service.HealthDataExternalSync;
import com.renlelio.android.service.InfoSyncService;
import com.renlelio.android.service.ZivaBandService;
import com.renlelio.android.service.json.DataSyncCallback;
import com.renlelio.android.setting.app.SettingFragment;
import com.renlelio.android.setting.device.AddDeviceFragment;
import com.renlelio.android.setting.device.DeviceFragment;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.device.ScanBandActivity;
import com.renlelio.android.setting.user.ProfileFragment;
import com.renlelio.android.setting.user.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 메인 화면: 메뉴로 화면(fragment)을 바꾸고, 밴드 서비스, 체중계 수신, Google Fit, 외부 앱 동기화를 관리한다.
 */
public class MainActivity extends BasicActivity {

    private static final String TAG = "MainActivity";
    /**
     * Every id here gets the same listener and goes straight to onNavigationDrawerItemSelected. A
     * new menu row therefore needs an entry here and a case there; an id with no case opens the
     * dashboard.
     */
    private static final int[] MENU_IDS = {R.id.llMenuDashboard, R.id.llMenuBand, R.id.llMenuRope,
            R.id.llMenuHistory, R.id.llMenuHealthDiary, R.id.llMenuRunningMode, R.id.llMenuDevice,
            R.id.llMenuAddDevice, R.id.llMenuSetting, R.id.llMenuProfile};

    /**
     * Cleared in onDestroy only while it still points at that instance, so an older activity being
     * destroyed does not wipe a newer one's reference.
     */
    private static MainActivity mInstance;

    /**
     * 이모티콘(서로게이트 문자)이 섞인 입력은 통째로 버린다.
     */
    public static InputFilter filterNotImoticon = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                // One surrogate char anywhere in the inserted range is enough. Returning "" drops
                // the whole range, not just the pair; for example, pasting "ab" followed by one
                // emoji inserts nothing. Returning null keeps the input as typed.
                if (Character.isSurrogate(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    public int mAfterJob;

    private DrawerLayout mDrawerLayout;
    private Fragment mFragment;
    private SettingFragment mSettingFragment;
    private RunningModeMainFragment mRunningModeFragment;

    private GoogleFit mGoogleFit;
    private HealthDataExternalSync mExternalSync;
    /**
     * Set to true in onDestroy and read through isExternalAppSyncEnd; it is never reset here.
     */
    private boolean mExternalAppSyncEnd;

    private BandService mBandService;
    private ZivaBandService mZivaBandService;
    /**
     * One connection per band type. A non-null value means this activity has bound that service,
     * which checkBandService uses to avoid starting it twice.
     */
    private ServiceConnection mServiceConn;
    private ServiceConnection mZivaServiceConn;

    /**
     * Both methods only forward to the current fragment, and that does nothing unless an attached
     * BandDashboardFragment is showing.
     */
    private final BandCallback mBandCallback = new BandCallback() {
        @Override
        public void onStateChanged(int state) {
            onStateChange(state);
        }

        @Override
        public void onDataReceived() {
            updateBandUI();
        }
    };

    /**
     * Null before the first onCreate and after the current instance is destroyed.
     */
    public static MainActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so getInstance already returns this activity while the
        // superclass sets up.
        mInstance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 사용자가 없으면 BasicActivity.onResume 이 로그인 화면으로 보낸다
        if (getSEApplication().getUserInfo() == null) return;

        // With no user the method has already returned, so every field set below stays null;
        // onDestroy null-checks the ones it touches for that reason.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        View.OnClickListener menuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationDrawerItemSelected(v.getId());
            }
        };
        for (int id : MENU_IDS) {
            findViewById(id).setOnClickListener(menuListener);
        }
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mGoogleFit = new GoogleFit(this);

        // 체중계(calrovia) 측정 데이터 수신 시작
        BTCentralManager.getInstance().bind(this);
        // BTCentralManager is bound and initialised with the application context, and BleManager
        // is bound, before reception starts. updateProfile and onActivityResult repeat the same
        // start call later to restart reception.
        BTCentralManager.getInstance().lsBleManagerInit(getApplicationContext());
        BleManager.get().bind(this);
        BTCentralManager.getInstance().startWeightDataReceiveAndSendProfile();

        checkBandService();

        UserInfo userInfo = getSEApplication().getUserInfo();
        String bandEmail = userInfo.getEmail();
        // The external sync is keyed by getEmail, while syncOnlineInfo uses getOriginEmail.
        mExternalSync = HealthDataExternalSync.getInstance(this, bandEmail, new DataSyncCallback() {
            @Override
            public void onResult(boolean result) {
                Logger.test(TAG, "external sync " + result);
            }
        });
        // 앞의 메인 화면이 남긴 동기화 스레드가 아직 돌고 있으면 그대로 둔다
        if (mExternalSync.getState() == Thread.State.NEW) mExternalSync.start();

        // Server sync runs only for online accounts. The launching intent's FIRST_LOGIN flag
        // (false when absent) decides whether measurement and band history are downloaded as well.
        if (getSEApplication().getSettingInfo().isOnline()) {
            syncOnlineInfo(userInfo.getOriginEmail(), getIntent().getBooleanExtra("FIRST_LOGIN", false));
        }

        // The preference flag is set right after seeding, so the first alarm is inserted only once
        // per preference store.
        if (!Preferences.getBoolean(this, Constants.PREF_FIRST_ALARM)) {
            DBHelper.useAlarm(this).insertFirstAlarm(this);
            Preferences.setValue(this, Constants.PREF_FIRST_ALARM, true);
        }

        // A priority menu of 0 means none was chosen, so the dashboard opens; any other value is
        // used as a menu id.
        int menu = getSEApplication().getPriorityMenu();
        onNavigationDrawerItemSelected(menu == 0 ? R.id.llMenuDashboard : menu);
    }

    /**
     * 온라인 사용자는 서버의 프로필, 목표, 조언을 받고, 이 기기에서 첫 로그인이면 측정 데이터와 밴드 데이터도 받는다.
     */
    private void syncOnlineInfo(final String email, boolean firstLogin) {
        new InfoSyncService(this).startSync(email, new InfoSyncService.InfoSyncCallback() {
            @Override
            public void onResult(boolean[] result) {
                // When the first result flag is set, the user is reloaded from the local database
                // through loginPass and rebound to the application, so the screens read the synced
                // profile. The scale view refreshes either way.
                if (result[0]) {
                    getSEApplication().bindUserInfo(DBHelper.useUser(MainActivity.this).loginPass(email));
                }
                updateUI(UPDTYPE_SCALE);
            }
        });
        if (firstLogin) {
            DataSyncService.getInstance().start(this, email, new DataSyncCallback() {
                @Override
                public void onResult(boolean result) {
                    Logger.test(TAG, "first login sync " + result);
                }
            });
            // The band sync gets the email with "#" appended, the mark that
            // CommonUtils.removeSharp treats as an online account's.
            BandDataSyncService.getInstance().start(this, email + "#", new DataSyncCallback() {
                @Override
                public void onResult(boolean result) {
                    Logger.test(TAG, "first login band sync " + result);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bound again on every resume as well as in onCreate, so returning from another screen
        // points BleManager back at this activity.
        BleManager.get().bind(this);
    }

    @Override
    protected void onDestroy() {
        // Both the flag and endSync run even when onCreate returned early; mExternalSync is
        // null-checked because of that case.
        mExternalAppSyncEnd = true;
        if (mExternalSync != null) mExternalSync.endSync();
        // 수동 종료가 아니므로 서비스는 재시작 알람을 건다
        if (mServiceConn != null) unbindService(mServiceConn);
        if (mZivaServiceConn != null) unbindService(mZivaServiceConn);
        // Cleared so that a later checkBandService or stop call sees no binding.
        mServiceConn = null;
        mZivaServiceConn = null;
        if (mInstance == this) mInstance = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button toggles the drawer instead of navigating up.
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) mDrawerLayout.closeDrawers();
            else mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onNavigationDrawerItemSelected(int id) {
        Fragment fragment;
        switch (id) {
            case R.id.llMenuBand: fragment = BandDashboardFragment.newInstance(); break;
            case R.id.llMenuRope: fragment = RopeFragment.newInstance(); break;
            case R.id.llMenuHealthDiary: fragment = HealthDiaryFragment.newInstance(); break;
            case R.id.llMenuRunningMode: fragment = RunningModeMainFragment.newInstance(); break;
            case R.id.llMenuDevice: fragment = DeviceFragment.newInstance(); break;
            case R.id.llMenuAddDevice: fragment = AddDeviceFragment.newInstance(); break;
            case R.id.llMenuSetting: fragment = SettingFragment.newInstance(); break;
            case R.id.llMenuProfile: fragment = ProfileFragment.newInstance(); break;
            // History opens an activity and returns early, so mFragment and the action bar stay
            // unchanged. measure_type is 18 when the rope screen is showing, otherwise 0.
            case R.id.llMenuHistory:
                mDrawerLayout.closeDrawers();
                // 줄넘기 화면에서는 줄넘기 기록(18)을 연다
                startActivity(HistoryActivity.class, "measure_type", mFragment instanceof RopeFragment ? 18 : 0);
                return;
            default: fragment = DashboardFragment.newInstance(true);
        }
        // 새 화면이 onSectionAttached 를 부르지 않으면 앱 이름이 보인다
        getActionBar().setDisplayShowCustomEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        // mFragment is set before the commit, but isAdded stays false until the transaction runs.
        // Until then the instanceof-and-isAdded checks in updateUI and updateBandUI skip the new
        // fragment.
        mFragment = fragment;
        // commitAllowingStateLoss lets the swap happen even after the state was saved, for example
        // when onActivityResult calls this. The swap may then be lost if the activity is
        // recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        mDrawerLayout.closeDrawers();
    }

    /**
     * 화면의 액션바 레이아웃(actionbar_*)을 보인다.
     */
    public void onSectionAttached(int layout) {
        // Replaces the title with the given layout; every menu switch turns the title back on.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(layout);
    }

    public void createOptionMenu() {
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 체중계 검색 화면이 멈춘 수신을, 등록하지 않고 돌아와도 새 기기를 포함해 다시 시작
        if (requestCode == 100) BTCentralManager.getInstance().startWeightDataReceiveAndSendProfile();
        // Request 100 has already restarted reception above, whatever the result; everything below
        // needs RESULT_OK.
        if (resultCode != RESULT_OK) return;
        // Requests 100, 101 and 102 end on the device list. Request 11 only reconnects Google Fit,
        // and any other OK result returns without changing the screen.
        switch (requestCode) {
            case 11:    // Google Fit 연결 문제 해결 후
                mGoogleFit.connect();
                return;
            case 100:   // 체중계 등록
                break;
            case 102:   // 밴드 등록
                // The band's name is saved, and the service is started with isNewDevice true for
                // the chosen type and address.
                Preferences.setValue(this, "EXTRA_DEVICE_NAME", data.getStringExtra(ScanBandActivity.EXTRA_DEVICE_NAME));
                startBandService(data.getStringExtra(ScanBandActivity.EXTRA_DEVICE_TYPE),
                        data.getStringExtra(ScanBandActivity.EXTRA_ADDRESS), true);
                break;
            case 101:   // 줄넘기 등록
                break;
            default:    // 알람 화면(0, 1)은 스스로 저장과 기기 전송을 마친다
                return;
        }
        onNavigationDrawerItemSelected(R.id.llMenuDevice);
    }

    @Override
    public void updateUI(String changeType) {
        // Any change type other than UPDTYPE_BAND refreshes the dashboard, but only when that is
        // the attached fragment; otherwise nothing is redrawn.
        if (UPDTYPE_BAND.equals(changeType)) {
            updateBandUI();
        } else if (mFragment instanceof DashboardFragment && mFragment.isAdded()) {
            ((DashboardFragment) mFragment).updateUI();
        }
    }

    /**
     * 바뀐 사용자 정보(키, 나이, 성별, 단위)를 체중계에 다시 보내고 화면을 갱신한다.
     */
    public void updateProfile() {
        BTCentralManager.getInstance().startWeightDataReceiveAndSendProfile();
        updateUI(UPDTYPE_SCALE);
    }

    public void updateBandUI() {
        if (mFragment instanceof BandDashboardFragment && mFragment.isAdded()) {
            ((BandDashboardFragment) mFragment).updateDashboardData();
        }
    }

    public void onStateChange(int state) {
        if (mFragment instanceof BandDashboardFragment && mFragment.isAdded()) {
            ((BandDashboardFragment) mFragment).updateBandConnectState(state);
        }
    }

    /*************************************************
     * [ 밴드 서비스 ]
     *************************************************/

    /**
     * 사용자의 밴드("20" BandService, "30" ZivaBandService)가 있고 서비스가 연결되어 있지 않으면 시작하고 연결한다.
     */
    public void checkBandService() {
        // Returns null when the user has no band. Otherwise the band's address and type are
        // written to preferences on every call.
        DeviceInfo band = DBHelper.useDevice(this).existBandCheck(getSEApplication().getUserInfo().getEmail());
        if (band == null) return;
        Preferences.setValue(this, "ADDRESS", band.getBroadcastId());
        Preferences.setValue(this, "DEVICE_TYPE", band.getDeviceType());
        // Which connection is checked depends on the band type: Ziva bands use mZivaServiceConn,
        // all others mServiceConn. A Ziva band therefore still starts when only mServiceConn is
        // set.
        if (RenleLio.DEVICETYPE_ZIVA.equals(band.getDeviceType()) ? mZivaServiceConn == null : mServiceConn == null) {
            startBandService(band.getDeviceType(), band.getBroadcastId(), false);
        }
    }

    private void startBandService(String deviceType, String address, boolean isNewDevice) {
        final boolean ziva = RenleLio.DEVICETYPE_ZIVA.equals(deviceType);
        // startService keeps the service alive apart from any binding, and the bindService call
        // below gives this activity a reference to it. The extras carry the address and whether
        // the device was just registered.
        Intent intent = new Intent(this, ziva ? ZivaBandService.class : BandService.class);
        intent.putExtra(BandService.EXTRA_ADDRESS, address);
        intent.putExtra(BandService.EXTRA_NEW_DEVICE, isNewDevice);
        startService(intent);

        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder's class decides which field is filled. The Ziva BLE state goes
                // through DeviceConnStateToInt, so both kinds reach onStateChange as an int.
                if (service instanceof ZivaBandService.ServiceBinder) {
                    mZivaBandService = ((ZivaBandService.ServiceBinder) service).getService();
                    mZivaBandService.setBandCallback(mBandCallback);
                    onStateChange(ZivaBandService.DeviceConnStateToInt(mZivaBandService.getBleState()));
                } else if (service instanceof BandService.ServiceBinder) {
                    mBandService = ((BandService.ServiceBinder) service).getService();
                    mBandService.setBandCallback(mBandCallback);
                    onStateChange(mBandService.getState());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // ziva is captured when the connection is made, so a disconnect clears only the
                // matching service field; the connection field is left for the stop methods.
                if (ziva) mZivaBandService = null;
                else mBandService = null;
            }
        };
        // Any earlier connection of the same type is unbound before the new one is stored and
        // bound, so at most one per type is held. The started service keeps running through the
        // unbind.
        ServiceConnection oldConn = ziva ? mZivaServiceConn : mServiceConn;
        if (oldConn != null) unbindService(oldConn);
        if (ziva) mZivaServiceConn = conn;
        else mServiceConn = conn;
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * @param isManualClose true 면 서비스가 재시작 알람을 지운다
     */
    public void stopBandService(boolean isManualClose) {
        // The manual-close flag reaches the service only while it is connected. The flag is set
        // before unbinding, and stopService then ends the service.
        if (mBandService != null) mBandService.setManualClose(isManualClose);
        if (mServiceConn != null) unbindService(mServiceConn);
        mServiceConn = null;
        mBandService = null;
        stopService(new Intent(this, BandService.class));
    }

    public void stopZivaBandService(boolean isManualClose) {
        if (mZivaBandService != null) mZivaBandService.setManualClose(isManualClose);
        if (mZivaServiceConn != null) unbindService(mZivaServiceConn);
        mZivaServiceConn = null;
        mZivaBandService = null;
        stopService(new Intent(this, ZivaBandService.class));
    }

    public BandService getBandService() {
        return mBandService;
    }

    public ZivaBandService getZivaBandService() {
        return mZivaBandService;
    }

    public ServiceConnection getmServiceConn() {
        return mServiceConn;
    }

    public ServiceConnection getmZivaServiceConn() {
        return mZivaServiceConn;
    }

    /*************************************************
     * [ 화면, 외부 연동 ]
     *************************************************/

    public GoogleFit getGoogleFit() {
        return mGoogleFit;
    }

    public boolean isExternalAppSyncEnd() {
        return mExternalAppSyncEnd;
    }

    /**
     * Null whenever another screen is showing, even if a dashboard was shown earlier.
     */
    public DashboardFragment getDashboardFragment() {
        return mFragment instanceof DashboardFragment ? (DashboardFragment) mFragment : null;
    }

    public HealthDiaryFragment getmHealthFragment() {
        return mFragment instanceof HealthDiaryFragment ? (HealthDiaryFragment) mFragment : null;
    }

    public void setSettingFragment(SettingFragment settingFragment) {
        mSettingFragment = settingFragment;
    }

    public void setmRunningModeFragment(RunningModeMainFragment runningModeFragment) {
        mRunningModeFragment = runningModeFragment;
    }

    /*************************************************
     * [ 식사 사진 ]
     *************************************************/

    /**
     * 사진을 앱 저장소에 JPEG 로 저장하고 그 Uri 를 돌려준다.
     */
    public Uri getImageUri(Context context, Bitmap bitmap) {
        // Each call writes a new file in internal storage, named by the current time in
        // milliseconds; nothing here deletes the files.
        File file = new File(context.getFilesDir(), "meal_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.test(TAG, "getImageUri " + e.getMessage());
        }
        return Uri.fromFile(file);
    }

    /**
     * 갤러리에서 고른 사진(content Uri)을 임시 파일로 복사한다.
     */
    public File getFileFromUri(Uri uri) throws IOException {
        // Written to the cache directory, which the system may clear.
        File file = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies 8 KB at a time until read returns no more bytes. Both streams close on exit,
            // and any I/O error goes to the caller.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file;
    }

    public Bitmap getBitmapFromUri(Uri uri) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // decodeStream returns null when the data cannot be decoded as an image.
            return BitmapFactory.decodeStream(in);
        }
    }

    public Bitmap getBitmapFromFile(File file) {
        // decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
