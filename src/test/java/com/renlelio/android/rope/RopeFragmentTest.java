/*
 * Exercises the rope screen. In the GATT tests, ropes are stored as paired devices, the shadow
 * adapter is switched on, and a real BluetoothLeService is bound through the shadow application.
 * Scan results, connection changes and notifications are then fed straight into the captured
 * callbacks. Order matters: a rope must be seen in a scan before it can be picked, and a
 * connection callback must arrive before notifications. The manual-counter tests tap RopeActivity
 * and move the shadow system clock to control the elapsed time. Both paths read the stored session
 * back through savedSession.
 */
package com.renlelio.android.rope;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.ServerRule;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.BluetoothLeService;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.user.UserType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A paired rope is found, linked, counts jumps over GATT, and the session is saved to TB_DATA; so is a session of the manual counter, which is synced. */
@RunWith(RobolectricTestRunner.class)
public class RopeFragmentTest {
    /**
     * The same value serves as the device id, the broadcast id and the remote device address, so
     * the stored row, the scan result and the GATT all refer to one rope.
     */
    private static final String ADDRESS = "11:22:33:44:55:66";

    private static void idle() {
        // Runs every task that is due now on the main looper. Delayed posts wait until the clock
        // reaches them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the rope notifies: jumps and seconds so far, little-endian. */
    private static void ropeSends(BluetoothGatt gatt, int count, int seconds) {
        BluetoothGattCharacteristic totals = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // Each value is split into a low byte and a high byte. For example, a count of 300 becomes
        // 0x2C, 0x01, and casting to byte keeps only the low 8 bits.
        totals.setValue(new byte[]{(byte) count, (byte) (count >> 8), (byte) seconds, (byte) (seconds >> 8)});
        // The GATT callback is called directly, as if the rope had notified, and the looper is
        // then idled so the screen updates.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, totals);
        idle();
    }

    /** Starts the manual counter, unlocks it and taps the given jumps, until the counter shows them. */
    private static void jump(RopeActivity counter, int times) {
        // The session is started and unlocked before any tap, as the counter screen expects.
        counter.findViewById(R.id.btnStart).performClick();
        counter.findViewById(R.id.btnUnlock).performClick();
        for (int i = 0; i < times; i++) {
            counter.findViewById(R.id.btnRope).performClick();
        }
        // The timer reposts itself while measuring, so the taps are run task by task.
        TextView jumps = (TextView) counter.findViewById(R.id.viewRope);
        // The loop stops at 60 tasks, so a counter that never reaches the number ends the loop.
        // The caller's assertions then report the wrong count.
        for (int i = 0; i < 60 && !String.valueOf(times).equals(jumps.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** The first saved session of the user's first rope day. */
    private static Cursor savedSession(RenleLio app) {
        // Column 0 of the first day row is the key used to query that day's sessions. The day
        // cursor is closed here, and the caller closes the returned row cursor.
        Cursor days = DBHelper.useData(app).selectHistoryRopeDate(ScreensTestLogin.EMAIL);
        assertTrue(days.moveToFirst());
        Cursor rows = DBHelper.useData(app).selectHistoryRopeMeasure(days.getString(0), ScreensTestLogin.EMAIL);
        days.close();
        assertTrue(rows.moveToFirst());
        return rows;
    }

    @Test
    public void ropeSessionIsSaved() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        DeviceInfo paired = new DeviceInfo();
        paired.setDeviceName("Rope");
        paired.setDeviceType("10");
        paired.setDeviceId(ADDRESS);
        paired.setBroadcastId(ADDRESS);
        DBHelper.useDevice(app).insertDevice(ScreensTestLogin.EMAIL, paired);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        // Binding to BluetoothLeService hands back this service's binder, so the fragment talks to
        // the instance created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llMenuRope).performClick();
        idle();
        RopeFragment rope = null;
        // Finds the rope fragment among the added fragments. If none is found, rope stays null and
        // the next step fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RopeFragment) {
                rope = (RopeFragment) f;
            }
        }

        // The rope is seen nearby, which makes it selectable, and is picked in the dialog.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(ADDRESS), -60, new byte[0]);
        // Tapping the device label opens the dialog that lists the paired ropes.
        rope.getView().findViewById(R.id.textRopeDevice).performClick();
        idle();
        ListView devices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        idle();
        // linkStatus is 1 once a rope is picked and before GATT reports a connection.
        assertEquals(1, rope.linkStatus);

        // get(0) is the first GATT the fragment opened for this address.
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        assertEquals(2, rope.linkStatus);

        // The rope reports running totals: the first counts in full, later ones add what grew, and
        // totals that fall (the rope started over) count in full again.
        ropeSends(gatt, 40, 20);
        ropeSends(gatt, 95, 50);
        ropeSends(gatt, 10, 5);
        assertEquals("105", ((TextView) rope.getView().findViewById(R.id.textRopeCount)).getText().toString());
        assertEquals("00:00:55", ((TextView) rope.getView().findViewById(R.id.textRopeTime)).getText().toString());

        // Saving goes through a RopeSaveDialog, and only its save button writes the row.
        rope.getView().findViewById(R.id.btnRopeSave).performClick();
        idle();
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save instanceof RopeSaveDialog);
        save.findViewById(R.id.btnSave).performClick();
        idle();

        Cursor rows = savedSession(app);
        assertEquals(105, rows.getInt(rows.getColumnIndex("ROPE_CNT")));
        assertEquals(55.0, rows.getDouble(rows.getColumnIndex("ROPE_TIME")), 0.001);
        assertEquals(10, rows.getInt(rows.getColumnIndex("KCAL")));
        rows.close();
        // After a save the fragment is marked saved and the count display is reset to "0".
        assertTrue(rope.isSaved);
        assertEquals("0", ((TextView) rope.getView().findViewById(R.id.textRopeCount)).getText().toString());
    }

    /**
     * JUnit applies a field rule to every test in the class, wherever the field is declared.
     */
    @Rule
    public final ServerRule mServer = new ServerRule();

    @Test
    public void manualCounterSavesItsSessionAndSyncsIt() throws Exception {
        // This test logs in an ONLINE user, and the sync assertions below depend on that.
        RenleLio app = ScreensTestLogin.login(UserType.ONLINE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llMenuRope).performClick();
        idle();
        main.findViewById(R.id.btnRopeManual).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RopeActivity.class.getName(), open.getComponent().getClassName());
        RopeActivity counter = Robolectric.buildActivity(RopeActivity.class, open).setup().get();

        jump(counter, 23);
        // The shadow clock moves 30 s between the taps and the stop, and ROPE_TIME is expected to
        // match within 0.1 s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        counter.findViewById(R.id.btnStop).performClick();
        idle();
        counter.findViewById(R.id.btnSave).performClick();

        Cursor rows = savedSession(app);
        assertEquals(23, rows.getInt(rows.getColumnIndex("ROPE_CNT")));
        assertEquals(30.0, rows.getDouble(rows.getColumnIndex("ROPE_TIME")), 0.1);
        assertEquals(2, rows.getInt(rows.getColumnIndex("KCAL")));
        rows.close();
        // The sync finishes off the test thread, so the test waits until the fake server holds
        // exactly one row before reading it.
        ServerRule.await(() -> mServer.server.sync.scaleRows.size() == 1);
        assertEquals(23, mServer.server.sync.scaleRows.get(0).get("ropeCnt").getAsInt());
        assertEquals(2, mServer.server.sync.scaleRows.get(0).get("kcal").getAsInt());
    }

    @Test
    public void manualCounterStoppedWhilePausedSavesTheTimeBeforeThePause() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llMenuRope).performClick();
        idle();
        main.findViewById(R.id.btnRopeManual).performClick();
        RopeActivity counter = Robolectric.buildActivity(RopeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        jump(counter, 10);
        // The session measures for 20 s and is then paused. The 40 s spent on pause must not be
        // added to the stored time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        counter.findViewById(R.id.btnPause).performClick();
        idle();
        // The user rests 40 s on pause, then stops without resuming.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
        counter.findViewById(R.id.btnStop).performClick();
        counter.findViewById(R.id.btnSave).performClick();

        Cursor rows = savedSession(app);
        assertEquals(20.0, rows.getDouble(rows.getColumnIndex("ROPE_TIME")), 0.1);
        rows.close();
    }

    @Test
    public void ropePickedWhileAnotherIsLinkedIsLinkedOnceTheFirstLetsGo() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        String other = "11:22:33:44:55:77";
        // Three ropes are stored, named from the last two characters of each address: "Rope 66",
        // "Rope 77" and "Rope 88".
        for (String address : new String[]{ADDRESS, other, "11:22:33:44:55:88"}) {
            DeviceInfo paired = new DeviceInfo();
            paired.setDeviceName("Rope " + address.substring(15));
            paired.setDeviceType("10");
            paired.setDeviceId(address);
            paired.setBroadcastId(address);
            DBHelper.useDevice(app).insertDevice(ScreensTestLogin.EMAIL, paired);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llMenuRope).performClick();
        idle();
        RopeFragment rope = (RopeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // two of the three ropes are nearby
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(ADDRESS), -60, new byte[0]);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(other), -60, new byte[0]);

        // Picking row 0 opens a GATT for ADDRESS, and that GATT is then reported connected.
        ListView devices = pickRope(rope, 0);
        BluetoothGatt first = shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0);
        shadowOf(first).getGattCallback().onConnectionStateChange(first, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        assertEquals(2, rope.linkStatus);

        // the rope not nearby cannot be picked
        devices = pickRope(rope, 2);
        assertTrue(devices.isShown());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(shadowOf(adapter.getRemoteDevice("11:22:33:44:55:88")).getBluetoothGatts().isEmpty());

        // the other nearby rope: the linked one is let go first, then the picked one is linked
        pickRope(rope, 1);
        assertTrue(shadowOf(adapter.getRemoteDevice(other)).getBluetoothGatts().isEmpty());
        shadowOf(first).getGattCallback().onConnectionStateChange(first, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals(1, rope.linkStatus);
        assertEquals(1, shadowOf(adapter.getRemoteDevice(other)).getBluetoothGatts().size());
        assertTrue(((TextView) rope.getView().findViewById(R.id.textRopeDevice)).getText().toString().startsWith("Rope 77"));
    }

    /** Opens the rope list from the rope screen and taps the row at this position. */
    private static ListView pickRope(RopeFragment rope, int position) {
        rope.getView().findViewById(R.id.textRopeDevice).performClick();
        idle();
        ListView devices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // populateItems lays out the list's child views, so getChildAt(position) returns a real
        // row to click.
        shadowOf(devices).populateItems();
        devices.performItemClick(devices.getChildAt(position), position, 0);
        idle();
        return devices;
    }
}
