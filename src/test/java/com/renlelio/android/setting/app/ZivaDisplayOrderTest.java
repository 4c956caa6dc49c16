/*
 * Checks that dragging a row in the Ziva display-order list reorders the band's pages, and that
 * pressing save writes the new order to the database. A logged-in user gets a stored band row
 * before the activity is built. Synthetic touch events sent to the list then perform the drag. The
 * saved settings row is read back through the band-setting table and compared as comma-joined
 * strings.
 */
package com.renlelio.android.setting.app;

import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.device.DeviceInfo;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Ziva's page order is rearranged by dragging a row in DndListView and saved for the band. */
@RunWith(RobolectricTestRunner.class)
public class ZivaDisplayOrderTest {

    /**
     * Sends one touch event at a fixed x of 10 and the given y straight to the view. The event is
     * recycled after dispatch because MotionEvent.obtain takes it from a shared pool.
     */
    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Returns the vertical midpoint of the row at an adapter position. The position is offset by
     * the first visible position because getChildAt counts only rows on screen: with the list at
     * the top, position 2 reads child 2.
     */
    private static float rowCenter(DndListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row.getTop() + row.getHeight() / 2f;
    }

    @Test
    public void draggedOrderIsSaved() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        DeviceInfo ziva = new DeviceInfo();
        ziva.setDeviceName("Ziva");
        ziva.setDeviceType("30");
        ziva.setBroadcastId("ZIVA0001");
        ziva.setDeviceId("ZIVA0001");
        DBHelper.useDevice(app).insertDevice(ScreensTestLogin.EMAIL, ziva);

        ZivaDisplayOrderActivity activity = Robolectric.buildActivity(ZivaDisplayOrderActivity.class).setup().get();
        // Runs pending main-looper work so the list has laid out its rows before rowCenter reads
        // their bounds.
        shadowOf(Looper.getMainLooper()).idle();
        DndListView list = (DndListView) activity.findViewById(android.R.id.list);

        // TIME, the first row, is pressed and slid down onto the third row.
        touch(list, MotionEvent.ACTION_DOWN, rowCenter(list, 0));
        // The drag moves over row 1 before settling on row 2, so it crosses each row in turn
        // instead of jumping.
        touch(list, MotionEvent.ACTION_MOVE, rowCenter(list, 1));
        touch(list, MotionEvent.ACTION_MOVE, rowCenter(list, 2));
        touch(list, MotionEvent.ACTION_UP, rowCenter(list, 2));
        activity.findViewById(R.id.btnBandSettingSave).performClick();

        // Settings are looked up by the band's broadcast id, and exactly one row is expected back.
        Cursor cur = DBHelper.useZivaBandSetting(app).selectDisplayOrderSettingList("ZIVA0001", 7);
        assertEquals(1, cur.getCount());
        // TIME is taken from index 0 and dropped at index 2, so STEP and CALORIES each move up one
        // place and the last three pages keep their positions.
        assertEquals("STEP,CALORIES,TIME,DISTANCE,HEARTRATE,RUNNING", cur.getString(cur.getColumnIndex("DISPLAY_TIME")));
        // All six pages stay enabled, so the drag changed only the order.
        assertEquals("1,1,1,1,1,1", cur.getString(cur.getColumnIndex("DISPLAY_ENABLE_SETTING")));
        cur.close();
    }
}
