package com.renlelio.android.setting.device;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calrovia.ble.weight.StandInScale;
import com.calrovia.ble.weight.bean.LsDeviceInfo;
import com.kitnew.ble.QNBleDevice;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.database.table.TBDevice;
import com.renlelio.android.service.BandService;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The device list (menu "devices") shows each paired device by its kind and deletes it, with what listens to it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /** A band or rope as ScanBandActivity and ScanBleActivity store it. */
    private static DeviceInfo device(String type, String name, String mac) {
        // The one address fills the device id, broadcast id and serial alike.
        DeviceInfo device = new DeviceInfo();
        device.setDeviceType(type);
        device.setDeviceName(name);
        device.setDeviceId(mac);
        device.setBroadcastId(mac);
        device.setDeviceSn(mac);
        return device;
    }

    @Test
    public void eachKindIsListedAndDeleted() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        // The adapter is enabled before MainActivity is built, so the main screen starts with
        // Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TBDevice devices = DBHelper.useDevice(app);
        LsDeviceInfo scale = new LsDeviceInfo();
        scale.setBroadcastID("C0FFEE74");
        scale.setDeviceSn("C0FFEE74");
        scale.setDeviceId("C0FFEE74");
        scale.setDeviceName("13170");
        scale.setDeviceType("02");
        scale.setDeviceUserNumber(1);
        devices.insertDevice(ScreensTestLogin.EMAIL, scale);
        devices.insertDevice(ScreensTestLogin.EMAIL, device("20", "LS405-B6-C4:7C:8D:00:00:70", "C4:7C:8D:00:00:70"));
        devices.insertDevice(ScreensTestLogin.EMAIL, device("30", "SE_HR2-C4:7C:8D:00:00:71", "C4:7C:8D:00:00:71"));
        devices.insertDevice(ScreensTestLogin.EMAIL, device("10", "Rope 2", "C4:7C:8D:00:00:72"));
        // The QNBleDevice goes through its own insert method. It is later listed under its model
        // CS20C1, not under the name it advertises.
        devices.insertYorandaDevice(ScreensTestLogin.EMAIL, new QNBleDevice("F0:0D:00:00:00:73", "QN-Scale", "CS20C1", -60, new byte[0]));
        StandInScale standIn = new StandInScale("C0FFEE74", "13170", "13170", 2);
        standIn.switchOn();
        try {
            // the main screen receives from the scale and runs the band's service
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // measure returns 1 here while the stored scale is received and 0 after deletion.
            // Calling it before the list opens confirms the main screen is receiving from the
            // scale at the start.
            assertEquals(1, standIn.measure(1, 70, 20f, 30f, 50f, 3f, 1500f, 50));
            main.findViewById(R.id.llMenuDevice).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = (ListView) main.findViewById(R.id.listDevice);
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                shown.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textName)).getText()).append(';');
            // Each name is followed by a semicolon. The scale shows as GBF-1317B-2BS rather than
            // its stored name 13170, the band and the type-30 device show their stored names, and
            // the QNBleDevice shows its model.
            assertEquals("GBF-1317B-2BS;LS405-B6-C4:7C:8D:00:00:70;SE_HR2-C4:7C:8D:00:00:71;Rope 2;CS20C1;", shown.toString());

            // Always deletes row 0 and re-reads the count, because the adapter shrinks after each
            // deletion and stepping an index would skip rows. The idle lets the deletion and the
            // list refresh finish before the count is checked again.
            while (list.getAdapter().getCount() > 0) {
                list.getAdapter().getView(0, null, list).findViewById(R.id.btnDelete).performClick();
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The query has no email filter, so a row left under any account fails the check.
            Cursor rows = DBHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT * FROM TB_DEVICE", null);
            assertEquals(0, rows.getCount());
            rows.close();
            assertEquals("the deleted scale is no longer received", 0, standIn.measure(1, 70, 20f, 30f, 50f, 3f, 1500f, 50));
            // After the band is gone, MainActivity holds no service connection, and the next
            // stopped service must be BandService.
            assertNull(main.getmServiceConn());
            assertEquals(BandService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            assertEquals("", Preferences.getString(app, "ADDRESS"));
        } finally {
            standIn.switchOff();
        }
    }
}
