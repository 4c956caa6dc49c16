/*
 * Logs in a normal user with Google Fit export switched on, enters a weight and, if asked, a fat
 * value through AddDataActivity's picker dialogs, saves, and inspects the SessionInsertRequest
 * that Fitness recorded. setUp empties the recorded list and starts MainActivity before each test.
 * save then polls for the insert, checks the session name and hands back its data sets. The tests
 * check that a weight alone gives one weight data set, and that an entered fat adds a body-fat
 * percentage set after it.
 */
package com.renlelio.android.dashboard;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.service.GoogleFit;
import com.renlelio.android.setting.user.UserType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** A weight entered by hand (AddDataActivity) goes to Google Fit as a session, with the fat only when entered. */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitExportTest {

    @Before
    public void setUp() throws Exception {
        // Cleared first so that index 0 in save is the session this test caused, not one left by
        // an earlier test.
        Fitness.INSERTED_SESSIONS.clear();
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        app.getSettingInfo().setGoogleFit(true);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Opens the picker dialog behind a field and sets its two wheels: whole goes to the left one
     * and tenths to the right, so whole 65 with tenths 3 means 65.3.
     */
    private static void pick(AddDataActivity screen, int field, int whole, int tenths) {
        screen.findViewById(field).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numLeft)).setValue(whole);
        ((NumberPicker) dialog.findViewById(R.id.numRight)).setValue(tenths);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper before the next field is touched.
        ShadowLooper.idleMainLooper();
    }

    /** Enters the values, today's date and saves; returns the data sets of the session Google Fit got. */
    private static List<DataSet> save(int weight, int fat) throws Exception {
        AddDataActivity screen = Robolectric.buildActivity(AddDataActivity.class).setup().get();
        pick(screen, R.id.textWeight, weight, 3);
        // A fat of zero leaves the fat field untouched, which is how weightAloneIsOneWeightDataSet
        // gets no fat set.
        if (fat > 0) pick(screen, R.id.textFat, fat, 5);
        screen.findViewById(R.id.textDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.btnAdd).performClick();
        // Polls up to 250 times at 20 ms, about five seconds; if nothing arrives, get(0) fails the
        // test with an index error.
        for (int i = 0; i < 250 && Fitness.INSERTED_SESSIONS.isEmpty(); i++) Thread.sleep(20);
        SessionInsertRequest request = Fitness.INSERTED_SESSIONS.get(0);
        assertEquals(GoogleFit.SESSION_NAME, request.getSession().getName());
        return request.getDataSets();
    }

    @Test
    public void weightAloneIsOneWeightDataSet() throws Exception {
        List<DataSet> sets = save(65, 0);
        assertEquals(1, sets.size());
        assertSame(DataType.TYPE_WEIGHT, sets.get(0).getDataType());
        // Weight 65 with the tenths 3 that save always uses gives 65.3.
        assertEquals(65.3f, sets.get(0).getDataPoints().get(0).getValue(Field.FIELD_WEIGHT).asFloat(), 0.001f);
    }

    @Test
    public void enteredFatIsAddedAsBodyFatPercentage() throws Exception {
        List<DataSet> sets = save(70, 21);
        assertEquals(2, sets.size());
        assertSame(DataType.TYPE_BODY_FAT_PERCENTAGE, sets.get(1).getDataType());
        // Fat 21 with the tenths 5 that save uses gives 21.5, and the fat set comes second, after
        // the weight.
        assertEquals(21.5f, sets.get(1).getDataPoints().get(0).getValue(Field.FIELD_PERCENTAGE).asFloat(), 0.001f);
    }
}
