/*
 * Walks the add-device flow from MainActivity for each kind: a scale through the scale picker, a
 * band, and a rope, plus two scale cases that store nothing new. A ServerRule supplies the server
 * that receives the device list. Setup logs in, grants permissions, reports LE support and enables
 * the adapter. Helpers chain the screens by hand. add opens the kind list and captures the started
 * request, and scaleScan builds the picker and then the scan it starts. advertise feeds scan
 * results into every registered LE callback, and returns passes a finished screen's result to its
 * starter. result sums up the stored rows, the server's copy and the shown list as one string.
 */
package com.renlelio.android.setting.device;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calrovia.ble.weight.StandInScale;
import com.calrovia.ble.weight.bean.LsDeviceInfo;
import com.kitnew.ble.StandInQNScale;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.ServerRule;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.BandService;
import com.renlelio.android.setting.user.UserType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pairing from the main screen's menu "add device": each scan screen lists the device around, stores the
 * picked one in TB_DEVICE, sends the device list to the server, and the main screen shows it in the device list.
 */
@RunWith(RobolectricTestRunner.class)
public class PairDeviceTest {
    /**
     * Each test gets its own server. result reads the devices it received from
     * mServer.server.api.devices.
     */
    @Rule
    public final ServerRule mServer = new ServerRule();
    private RenleLio mApp;
    private MainActivity mMain;
    /** The scale picker and the scan it started. */
    private SelectScaleDeviceActivity mSelect;
    /**
     * Set by scaleScan together with mSelect, so a test can hand the scan's result back to the
     * picker under the request the picker used.
     */
    private IntentForResult mScanning;

    @Before
    public void userWithBluetooth() throws Exception {
        mApp = ScreensTestLogin.login(UserType.NORMAL);
        // Granted on the application's shadow, so every activity built later in the test has them.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * The list arrives as Object so callers can pass a findViewById result or a dialog's list view
     * unchanged. performItemClick with a freshly made row view fires the item listener as a tap
     * would, and the idle runs what that listener posts.
     */
    private static void click(Object list, int position) {
        ListView view = (ListView) list;
        view.performItemClick(view.getAdapter().getView(position, null, view), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the main screen and picks a kind on its "add device" screen (0 scale, 1 band, 2 rope). */
    private IntentForResult add(int kind) {
        // Each call builds a fresh MainActivity into mMain, whose device list result reads later.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.findViewById(R.id.llMenuAddDevice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(mMain.findViewById(R.id.lvDeviceCategory), kind);
        // The kind's next screen is started for result, so the returned record holds the request
        // code and intent needed when its result comes back.
        return shadowOf(mMain).getNextStartedActivityForResult();
    }

    /** The screen that finished hands its result to the one that started it. */
    private static void returns(Activity from, Activity to, IntentForResult started) {
        // Checks first that the screen ended itself. receiveResult then replays its result code
        // and intent into the starter as onActivityResult would, and the idle runs what that
        // handling posts.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The band or rope advertises to the running LE scans. */
    private static void advertise(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // The callbacks are copied first, so a callback that stops its scan and unregisters while
        // being called does not change the list under the loop.
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
            scan.onLeScan(device, -60, new byte[0]);
    }

    /** TB_DEVICE's rows (type and address), what the server received of the user's devices, and the device list's names. */
    private String result() throws Exception {
        // The result reads like "stored: TYPE ID sent: ID listed: NAME", with each value preceded
        // by a space.
        StringBuilder out = new StringBuilder("stored:");
        Cursor c = DBHelper.getInstance(mApp).getReadableDatabase().rawQuery("SELECT DEVICE_TYPE, BROADCAST_ID FROM TB_DEVICE WHERE EMAIL = ?",
                new String[]{ScreensTestLogin.EMAIL});
        // The query sets no order. Each test that calls result has exactly one stored row, so
        // order does not matter.
        while (c.moveToNext())
            out.append(' ').append(c.getString(0)).append(' ').append(c.getString(1));
        c.close();
        // The upload completes asynchronously, so this waits until the server holds an entry for
        // the test user's account before reading it.
        ServerRule.await(() -> mServer.server.api.devices.containsKey("tester@example.com"));
        out.append(" sent:");
        // The keys of the server's map for the user are the device ids it received.
        for (Map.Entry<String, ?> device : mServer.server.api.devices.get("tester@example.com").entrySet())
            out.append(' ').append(device.getKey());
        out.append(" listed:");
        ListView list = (ListView) mMain.findViewById(R.id.listDevice);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.append(' ').append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textName)).getText());
        return out.toString();
    }

    /** The scale picker (request 100) opens the scan of its row's model. */
    private Activity scaleScan(IntentForResult picker, int row, Class<? extends Activity> scan) {
        // The picker is built from the intent MainActivity started for result.
        SelectScaleDeviceActivity select = Robolectric.buildActivity(SelectScaleDeviceActivity.class, picker.intent).setup().get();
        click(select.findViewById(R.id.listDevice), row);
        IntentForResult scanning = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(scan.getName(), scanning.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(scan, scanning.intent).setup().get();
        // Advances the main looper 500 ms, so work the scan posts with a delay inside that window
        // runs before its list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        mScanning = scanning;
        mSelect = select;
        return screen;
    }

    @Test
    public void calroviaScaleIsPairedToAUserSlot() throws Exception {
        StandInScale scale = new StandInScale("C0FFEE10", "13170", "13170", 2);
        scale.switchOn();
        try {
            IntentForResult picker = add(0);
            Activity scan = scaleScan(picker, 3, ScanScaleActivity.class);   // rows by name: GBF-1317B-2BS is the 4th
            click(scan.findViewById(R.id.listDevice), 0);
            click(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);   // the scale's user 2
            // Advances the looper three seconds before the next dialog is read, so work posted
            // after the user pick within that time has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Results go back in reverse order of starting: the scan to the picker first, then the
            // picker to the main screen.
            returns(scan, mSelect, mScanning);
            returns(mSelect, mMain, picker);

            assertEquals("Tester", scale.getUserName(2));
            // The scale is stored as type 02 under its broadcast id, sent under that id, and
            // listed under its display name rather than 13170.
            assertEquals("stored: 02 C0FFEE10 sent: C0FFEE10 listed: GBF-1317B-2BS", result());
        } finally {
            scale.switchOff();
        }
    }

    @Test
    public void leavingTheScaleSearchUnpairedKeepsThePairedScaleReceived() throws Exception {
        LsDeviceInfo paired = new LsDeviceInfo();
        paired.setBroadcastID("C0FFEE11");
        paired.setDeviceId("C0FFEE11");
        paired.setDeviceName("13170");
        paired.setDeviceType("02");
        paired.setProtocolType("A3");
        paired.setDeviceUserNumber(1);
        // A scale paired before the flow starts, so the test can check it survives leaving the
        // search.
        DBHelper.useDevice(mApp).insertDevice(ScreensTestLogin.EMAIL, paired);
        StandInScale scale = new StandInScale("C0FFEE11", "13170", "13170", 2);
        scale.switchOn();
        try {
            IntentForResult picker = add(0);
            Activity scan = scaleScan(picker, 3, ScanScaleActivity.class);
            // Both screens are left with their back buttons, so nothing is picked and no pairing
            // result is set.
            scan.findViewById(R.id.btnBack).performClick();
            returns(scan, mSelect, mScanning);
            mSelect.findViewById(R.id.btnBack).performClick();
            returns(mSelect, mMain, picker);

            // measure returning 1 shows the earlier-paired scale still delivers readings after the
            // search is abandoned.
            assertEquals(1, scale.measure(1, 70, 20f, 30f, 50f, 3f, 1500f, 50));
        } finally {
            scale.switchOff();
        }
    }

    /** The QN SDK's licence is refused, so its search lists no scale, even one that is on, and none is stored. */
    @Test
    public void qnScaleIsNotFoundWithoutTheSdkLicence() throws Exception {
        StandInQNScale scale = new StandInQNScale("F0:0D:00:00:00:50", "QN-Scale", "CS20C1");
        scale.switchOn();
        Activity scan = scaleScan(add(0), 0, ScanYorandaScaleActivity.class);   // CS20C1
        // Fifteen seconds of looper time let the search run its course, so the screen shows its
        // failure message with an empty list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(0, ((ListView) scan.findViewById(R.id.listDevice)).getAdapter().getCount());
        assertEquals(scan.getString(R.string.msg_scan_fail), ((TextView) scan.findViewById(R.id.textMsg)).getText().toString());
        Cursor c = DBHelper.getInstance(mApp).getReadableDatabase().rawQuery("SELECT BROADCAST_ID FROM TB_DEVICE", null);
        // Nothing at all is stored, for any account.
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void bandIsPairedAndItsServiceStarted() throws Exception {
        IntentForResult scanning = add(1);
        // The band kind goes straight to ScanBandActivity under request 102, with no picker in
        // between.
        assertEquals(102, scanning.requestCode);
        ScanBandActivity scan = Robolectric.buildActivity(ScanBandActivity.class, scanning.intent).setup().get();
        advertise("C4:7C:8D:00:00:40", "LS405-B6");
        // A second device named "Phone" also advertises. Only the band is expected to be picked at
        // row 0 and stored.
        advertise("C4:7C:8D:00:00:41", "Phone");
        ListView found = (ListView) scan.findViewById(R.id.listBandDevice);
        // a scan result is filtered on a thread of its own
        for (int i = 0; i < 300 && found.getAdapter().getCount() == 0; i++) {
            // Polls up to 300 times at 10 ms, about three seconds, idling the main looper each
            // time so the filter thread's posted update reaches the adapter. The loop stops as
            // soon as one row appears.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        click(found, 0);
        // Started services are cleared before the result is returned, so the next started service
        // read afterwards can only come from the main screen handling the band.
        shadowOf(mApp).clearStartedServices();
        returns(scan, mMain, scanning);

        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(BandService.class.getName(), service.getComponent().getClassName());
        assertEquals("C4:7C:8D:00:00:40", service.getStringExtra(BandService.EXTRA_ADDRESS));
        // The band is stored as type 20 and listed as its name joined to its address by a hyphen.
        assertEquals("stored: 20 C4:7C:8D:00:00:40 sent: C4:7C:8D:00:00:40 listed: LS405-B6-C4:7C:8D:00:00:40", result());
    }

    @Test
    public void ropeIsPairedUnderTheNameGiven() throws Exception {
        IntentForResult scanning = add(2);
        ScanBleActivity scan = Robolectric.buildActivity(ScanBleActivity.class, scanning.intent).setup().get();
        advertise("C4:7C:8D:00:00:60", "SR428");
        advertise("C4:7C:8D:00:00:61", "Phone");
        shadowOf(Looper.getMainLooper()).idle();
        click(scan.findViewById(R.id.listDevice), 0);
        // The pick opens a dialog that must be confirmed before the scan finishes with its result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        returns(scan, mMain, scanning);

        // The rope is stored as type 10 and listed under the app's rope string rather than SR428,
        // the name it advertised.
        assertEquals("stored: 10 C4:7C:8D:00:00:60 sent: C4:7C:8D:00:00:60 listed: " + mApp.getString(R.string.rope), result());
    }
}
