package com.renlelio.android.setting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.renlelio.android.LoginActivity;
import com.renlelio.android.MainActivity;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ServerRule;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.history.MeasureInfo;
import com.renlelio.android.service.BandDataSyncService;
import com.renlelio.android.service.DataSyncService;
import com.renlelio.android.setting.app.DetailSettingActivity;
import com.renlelio.android.setting.user.GoalWeightActivity;
import com.renlelio.android.setting.user.GoalWeightInfo;
import com.renlelio.android.setting.user.UserInfo;
import com.renlelio.android.setting.user.UserType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An online user's profile, goal weight and settings (password, import), from the main screen's menu against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    private static final String EMAIL = "hana@example.com", PASSWORD = "secret77";

    @Rule
    public final ServerRule mServer = new ServerRule();
    private RenleLio mApp;

    @Before
    public void serverHoldsTheAccount() throws Exception {
        ScreensTestLogin.freshDatabase();
        mApp = (RenleLio) RuntimeEnvironment.getApplication();
        mApp.deleteDatabase("RenleLio2.db");
        shadowOf(mApp).grantPermissions("android.permission.READ_PHONE_STATE");
        JsonObject hana = new JsonObject();
        hana.addProperty("email", EMAIL);
        // The server keeps the password in the same HMAC form that the password-change test later
        // expects.
        hana.addProperty("password", CommonUtils.getHmacSha256(PASSWORD));
        hana.addProperty("name", "Hana");
        hana.addProperty("sex", 1);
        hana.addProperty("birthYear", 1991);
        hana.addProperty("birthMonth", 5);
        hana.addProperty("birthDay", 20);
        // Height is kept in metres; the profile test changes it from 1.62 to 1.65.
        hana.addProperty("height", 1.62f);
        hana.addProperty("athlete", 0);
        hana.addProperty("updDate", "2024-01-01 00:00:00");
        // Tests later read this same map entry to see what the app sent.
        mServer.server.api.users.put(EMAIL, hana);
    }

    /** The syncs of the first login end while the server runs, so that the shared services are free for the next test. */
    @After
    public void syncsEnd() throws Exception {
        // Each reference stays null until its service's callback runs, so the final wait needs
        // both answers.
        AtomicReference<Boolean> scale = new AtomicReference<>(), band = new AtomicReference<>();
        // start is retried until the shared service accepts a run, so a sync the login left
        // running is waited out rather than skipped.
        ServerRule.await(() -> DataSyncService.getInstance().start(mApp, EMAIL, scale::set));
        // The band sync is started with the local key, EMAIL + "#", while the scale sync gets
        // EMAIL.
        ServerRule.await(() -> BandDataSyncService.getInstance().start(mApp, EMAIL + "#", band::set));
        ServerRule.await(() -> scale.get() != null && band.get() != null);
    }

    private MainActivity logIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editEmail)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.editPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        // Login finishes only after the server's answer, so the wait is on isFinishing.
        // MainActivity is then built from the intent login started.
        ServerRule.await(login::isFinishing);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicks the dialog's positive button and idles so the work it posts runs. It returns the
     * dialog so a call can be passed straight on.
     */
    private static AlertDialog ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The goal screen as the dashboard's top opens it, switched on. */
    private static GoalWeightActivity goalFromTheDashboard(MainActivity main) {
        // The goal screen is reached through the dashboard, so the dashboard is shown first and
        // idled into place before its top row is clicked.
        main.findViewById(R.id.llMenuDashboard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rlTop).performClick();
        GoalWeightActivity goal = Robolectric.buildActivity(GoalWeightActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The goal starts switched off; btnEnable turns it on so the weight rows respond.
        goal.findViewById(R.id.btnEnable).performClick();
        return goal;
    }

    /** Picks whole.tenth in the weight dialog that the row opens. */
    private static void pickWeight(GoalWeightActivity goal, int row, int whole, int tenth) {
        // The left picker holds the whole part and the right one the tenth, so 55 and 5 give 55.5.
        goal.findViewById(row).performClick();
        AlertDialog weight = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) weight.findViewById(R.id.numLeft)).setValue(whole);
        ((NumberPicker) weight.findViewById(R.id.numRight)).setValue(tenth);
        ok(weight);
    }

    /** Answers the date and weekly-change dialogs that follow the goal weight with 2031-01-01, and confirms the goal. */
    private void confirmGoalOn2031(GoalWeightActivity goal) throws Exception {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 0 is January.
        date.updateDate(2031, 0, 1);
        ok(date);
        // The weekly-change dialog is accepted with its default choice.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        goal.findViewById(R.id.btnConfirm).performClick();
        // Confirming sends the goal; the wait ends once the server holds one for EMAIL.
        ServerRule.await(() -> mServer.server.api.goals.containsKey(EMAIL));
    }

    /**
     * Reads one column of the local user row as a string, so numeric columns such as HEIGHT need
     * parsing.
     */
    private String stored(String column) {
        Cursor c = DBHelper.useUser(mApp).selectUser(EMAIL + "#");
        c.moveToFirst();
        String value = c.getString(c.getColumnIndex(column));
        c.close();
        return value;
    }

    @Test
    public void profileEditsReachTbUserAndTheServer() throws Exception {
        MainActivity main = logIn();
        main.findViewById(R.id.llMenuProfile).performClick();
        // A second of idling lets the profile screen load before its rows are clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = main.findViewById(R.id.container);
        screen.findViewById(R.id.textName).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.editName)).setText("Hanna");
        ok(name);
        screen.findViewById(R.id.textHeight).performClick();
        AlertDialog height = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) height.findViewById(R.id.numRight)).setValue(65);
        ok(height);
        ((Spinner) screen.findViewById(R.id.spinBodyStyle)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Hanna", stored("NAME"));
        // The height is parsed and compared as a number, so the comma-decimal run is checked the
        // same way.
        assertEquals(1.65, Double.parseDouble(stored("HEIGHT")), 0.001);
        assertEquals("1", stored("ATHLETE"));
        // leaving the screen sends the profile
        main.findViewById(R.id.llMenuDashboard).performClick();
        JsonObject hana = mServer.server.api.users.get(EMAIL);
        ServerRule.await(() -> "Hanna".equals(hana.get("name").getAsString()));
        assertEquals(1.65, hana.get("height").getAsDouble(), 0.001);
        assertEquals(1, hana.get("athlete").getAsInt());
    }

    /** The same edits on a phone whose locale writes the height as "1,62 m". */
    @Test
    public void profileEditsOnACommaDecimalPhone() throws Exception {
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            profileEditsReachTbUserAndTheServer();
        } finally {
            // The default locale is restored in finally so later tests run in the original locale.
            Locale.setDefault(old);
        }
    }

    /** Logs in a user whose one reading, of 2024-05-01, is 60.5 kg. */
    private MainActivity logInWeighing60_5() throws Exception {
        MeasureInfo reading = new MeasureInfo();
        reading.setWeight(60.5f);
        reading.setDate("2024-05-01 08:00:00");
        MainActivity main = logIn();
        // The reading is inserted after login, with height 1.62, so the user has exactly one
        // weight when the goal screen opens.
        DBHelper.useData(mApp).insertManualWeight(EMAIL + "#", reading, 1.62f);
        return main;
    }

    @Test
    public void goalWeightFromTheDashboardIsStoredAndSent() throws Exception {
        MainActivity main = logInWeighing60_5();
        GoalWeightActivity goal = goalFromTheDashboard(main);
        pickWeight(goal, R.id.llGoalWeight, 55, 5);
        confirmGoalOn2031(goal); // 주당 감량

        assertTrue(goal.isFinishing());
        GoalWeightInfo kept = DBHelper.useGoal(mApp).selectGoalWeight(EMAIL + "#");
        assertEquals(1, kept.getEnable());
        // No start weight was picked, so the start comes from the 60.5 kg reading.
        assertEquals(60.5f, kept.getStartWeight(), 0.01);
        assertEquals(55.5f, kept.getGoalWeight(), 0.01);
        assertEquals("2031-01-01", kept.getGoalDate());
        // A goal below the start is stored with weekWay 1; the next test shows a gain stored as 3.
        assertEquals(1, kept.getWeekWay());
        JsonObject sent = mServer.server.api.goals.get(EMAIL);
        assertEquals(55.5, sent.get("goalWeight").getAsDouble(), 0.01);
        assertEquals("2031-01-01", sent.get("goalDate").getAsString());
        assertEquals(1, sent.get("weekWay").getAsInt());
    }

    @Test
    public void goalAboveTheStartInPoundsIsAGain() throws Exception {
        MainActivity main = logInWeighing60_5();
        main.findViewById(R.id.llMenuSetting).performClick();
        ScreensTestLogin.idle(200);
        main.findViewById(R.id.llUnit).performClick();
        DetailSettingActivity units = Robolectric.buildActivity(DetailSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((Spinner) units.findViewById(R.id.spinWeightUnit)).setSelection(1);
        ScreensTestLogin.idle(200);
        GoalWeightActivity goal = goalFromTheDashboard(main);
        // the start set to the reading, 60.5 kg = 133.4 lb, and a goal of 135.0 lb above it
        pickWeight(goal, R.id.llStartWeight, 133, 4);
        pickWeight(goal, R.id.llGoalWeight, 135, 0);
        confirmGoalOn2031(goal); // 주당 증가

        // With the goal above the start, both the local goal and the server get weekWay 3.
        assertEquals(3, DBHelper.useGoal(mApp).selectGoalWeight(EMAIL + "#").getWeekWay());
        assertEquals(3, mServer.server.api.goals.get(EMAIL).get("weekWay").getAsInt());
    }

    @Test
    public void settingsChangeThePasswordAndImportALocalAccount() throws Exception {
        UserInfo mina = new UserInfo();
        mina.setUserType(UserType.NORMAL);
        mina.setName("Mina");
        mina.setSex("FEMALE");
        mina.setBirthday(new int[]{1985, 3, 4});
        // A local account with its own email, password and one 61.5 kg reading is the source for
        // the import.
        DBHelper.useUser(mApp).insertUser("mina@example.com", "mina123", mina);
        MeasureInfo reading = new MeasureInfo();
        reading.setWeight(61.5f);
        reading.setDate("2024-05-01 08:00:00");
        DBHelper.useData(mApp).insertManualWeight("mina@example.com", reading, 1.6f);

        MainActivity main = logIn();
        main.findViewById(R.id.llMenuSetting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.findViewById(R.id.container);
        screen.findViewById(R.id.btnPassword).performClick();
        AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) change.findViewById(R.id.editPw)).setText(PASSWORD);
        ((EditText) change.findViewById(R.id.editNewPw)).setText("newpw88");
        ((EditText) change.findViewById(R.id.editNewPwConfirm)).setText("newpw88");
        ok(change);
        // The change dialog is replaced by the server's answer, so the wait ends when a different
        // dialog appears.
        ServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != change);
        assertEquals(main.getString(R.string.password_changed), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The server and the local user row both hold the HMAC of the new password.
        assertEquals(CommonUtils.getHmacSha256("newpw88"), mServer.server.api.users.get(EMAIL).get("password").getAsString());
        assertEquals(CommonUtils.getHmacSha256("newpw88"), stored("PASSWORD"));

        // The import dialog asks for the local account's email and password.
        screen.findViewById(R.id.llImportData).performClick();
        AlertDialog whose = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) whose.findViewById(R.id.etEmail)).setText("mina@example.com");
        ((EditText) whose.findViewById(R.id.etPassword)).setText("mina123");
        ok(whose);
        ok(ShadowAlertDialog.getLatestAlertDialog()); // 1건의 데이터
        // The copy finishes in the background, so this polls until the logged-in user's first row
        // holds the imported 61.5 kg.
        ServerRule.await(() -> {
            Cursor c = DBHelper.useData(mApp).selectAllData(EMAIL + "#");
            boolean copied = c.moveToFirst() && c.getFloat(c.getColumnIndex("WEIGHT")) == 61.5f;
            c.close();
            return copied;
        });
    }
}
