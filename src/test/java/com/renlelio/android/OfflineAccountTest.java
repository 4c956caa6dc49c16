/*
 * Stores an offline account in TB_USER and drives the real screens against ServerRule's stub
 * server. It covers logging in and auto-login, backing up readings, getting a new password by mail
 * or keeping the old one when mailing fails, and signing up online while taking over the offline
 * readings. Readings are inserted straight into the data table under the offline email, and the
 * stub server records received mail, API users and synced scale rows for the assertions.
 */
package com.renlelio.android;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlelio.android.component.ServerHost;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.history.MeasureInfo;
import com.renlelio.android.service.DataSyncService;
import com.renlelio.android.setting.app.DetailSettingActivity;
import com.renlelio.android.setting.user.BodyStyleActivity;
import com.renlelio.android.setting.user.JoinActivity;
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

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An account kept only on the phone (TB_USER: plain email and password, as JoinActivity's offline
 * branch stores it): login, a forgotten password, and its readings carried into an online account
 * at sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineAccountTest {
    /**
     * The offline account is stored with a plain email, without the "#" that marks an online
     * account.
     */
    private static final String OFFLINE = "mina@example.com", OFFLINE_PW = "mina123";

    /**
     * The rule supplies the stub server, whose mail, user and sync records the tests read.
     */
    @Rule
    public final ServerRule mServer = new ServerRule();
    private RenleLio mApp;

    @Before
    public void phoneWithOfflineAccount() throws Exception {
        ScreensTestLogin.freshDatabase();
        mApp = (RenleLio) RuntimeEnvironment.getApplication();
        // A second database file is removed, so no data from an earlier test is left in it.
        mApp.deleteDatabase("RenleLio2.db");
        // The permission is granted ahead of time, so the screens run without a permission prompt.
        shadowOf(mApp).grantPermissions("android.permission.READ_PHONE_STATE");
        UserInfo mina = new UserInfo();
        mina.setUserType(UserType.NORMAL);
        mina.setName("Mina");
        mina.setSex("FEMALE");
        mina.setBirthday(new int[]{1985, 3, 4});
        mina.setHeight(1.6f);
        // The account row holds the profile fields set above under the plain email and password.
        DBHelper.useUser(mApp).insertUser(OFFLINE, OFFLINE_PW, mina);
    }

    /** The sync after sign-up ends while the server runs, so that the shared service is free for the next test. */
    @After
    public void syncEnds() throws Exception {
        // The callback sets the reference, so a null value means the sync has not yet finished.
        AtomicReference<Boolean> done = new AtomicReference<>();
        // The start is retried until the shared service accepts it, then the test waits for its
        // result.
        ServerRule.await(() -> DataSyncService.getInstance().start(mApp, "hana@example.com", done::set));
        ServerRule.await(() -> done.get() != null);
    }

    private void weigh(float weight, String date) {
        MeasureInfo reading = new MeasureInfo();
        reading.setWeight(weight);
        reading.setFat(22f);
        reading.setDate(date);
        // The height of 1.6 matches the account's profile.
        DBHelper.useData(mApp).insertManualWeight(OFFLINE, reading, 1.6f);
    }

    /** Types the account into the login screen and presses login; the screen it opens next. */
    private static Intent logIn(LoginActivity login, String email, String password, boolean auto) throws Exception {
        ((EditText) login.findViewById(R.id.editEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkAutoLogin)).setChecked(auto);
        login.findViewById(R.id.btnLogin).performClick();
        // Login runs off the main thread, so the test waits until the screen finishes before
        // reading what it started.
        ServerRule.await(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Reads one TB_USER column for the email, giving null when no row exists, and closes the
     * cursor either way.
     */
    private String stored(String column, String email) {
        Cursor c = DBHelper.useUser(mApp).selectUser(email);
        String value = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        c.close();
        return value;
    }

    @Test
    public void offlineLoginFromTheStartThenAutoLogin() throws Exception {
        IntroActivity intro = ScreensTestLogin.answerConsent(R.id.btnPrivacyAgree);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();

        // the server knows no such account, so TB_USER decides
        Intent toMain = logIn(login, OFFLINE, OFFLINE_PW, true);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // The flag marks this as the first login of a fresh start.
        assertTrue(toMain.hasExtra("FIRST_LOGIN"));
        assertEquals(OFFLINE, mApp.getUserInfo().getEmail());
        // A successful offline login writes the login date into the account row.
        assertNotNull(stored("LOGIN_DATE", OFFLINE));

        // the next start logs in by itself and opens the main screen
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With auto-login stored, the screen logs in and finishes without any input.
        ServerRule.await(again::isFinishing);
        toMain = shadowOf(again).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof com.renlelio.android.dashboard.DashboardFragment);
        assertEquals("Mina", mApp.getUserInfo().getName());
    }

    @Test
    public void offlineLoginKeepsTheAccountTypeSoTheBackupHoldsTheReadings() throws Exception {
        weigh(61.5f, "2024-05-01 08:00:00");
        // The login keeps the NORMAL type, so the backup below lists the offline account and its
        // reading.
        Intent toMain = logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), OFFLINE, OFFLINE_PW, false);
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        Intent backup = new Intent(mApp, DetailSettingActivity.class).putExtra("SETTING_KEY", "BACKUP");
        DetailSettingActivity settings = Robolectric.buildActivity(DetailSettingActivity.class, backup).setup().get();

        settings.findViewById(R.id.btnBackup).performClick();
        // The backup is written to backup.csv in the app's files directory as quoted UTF-8 CSV.
        String csv = new String(Files.readAllBytes(new File(settings.getFilesDir(), "backup.csv").toPath()), "UTF-8");
        assertTrue(csv, csv.contains("\"user\",\"" + OFFLINE + "\""));
        assertTrue(csv, csv.contains("\"2024-05-01 08:00:00\",\"61.5\""));
    }

    /** Asks the login screen for a new password of the offline account. */
    private static LoginActivity forgotPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLosePwd).performClick();
        // The forgotten-password dialog is the latest alert dialog, shown by the button click.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) ask.findViewById(R.id.rBtnOffline)).performClick();
        ((EditText) ask.findViewById(R.id.editEmail)).setText(OFFLINE);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return login;
    }

    @Test
    public void forgottenPasswordOfflineIsMailedAndLogsIn() throws Exception {
        LoginActivity login = forgotPassword();
        // The offline branch mails through the stub server, so the test waits for exactly one
        // mail.
        ServerRule.await(() -> mServer.server.receivedMails().length == 1);

        MimeMessage mail = mServer.server.receivedMails()[0];
        assertEquals(OFFLINE, mail.getAllRecipients()[0].toString());
        // The new password is two lowercase letters followed by four digits, and the first match
        // in the body is taken.
        Matcher sent = Pattern.compile("[a-z]{2}[0-9]{4}").matcher(String.valueOf(mail.getContent()));
        assertTrue(sent.find());
        // The mailed password replaces the stored one.
        assertEquals(sent.group(), stored("PASSWORD", OFFLINE));
        ServerRule.await(() -> login.getString(R.string.msg_password_info01).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // The mailed password now logs in.
        Intent toMain = logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), OFFLINE, sent.group(), false);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals(OFFLINE, mApp.getUserInfo().getEmail());
    }

    @Test
    public void forgottenPasswordWhoseMailFailsKeepsTheOldOne() throws Exception {
        String server = System.getProperty(ServerHost.PROPERTY);
        // no mail server listens there
        System.setProperty(ServerHost.PROPERTY, "127.0.0.2:1");
        // With nothing listening, mailing fails and the failure message is shown.
        LoginActivity login = forgotPassword();
        ServerRule.await(() -> login.getString(R.string.msg_password_info03).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The address is restored so the login below reaches the stub server again.
        System.setProperty(ServerHost.PROPERTY, server);

        // A failed mail leaves the old password usable.
        Intent toMain = logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), OFFLINE, OFFLINE_PW, false);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
    }

    private static void type(JoinActivity join, int id, String text) {
        EditText field = (EditText) join.findViewById(id);
        // Focus moves to each field before its text is set, as it does when a user types into it.
        field.requestFocus();
        field.setText(text);
    }

    @Test
    public void signUpWithBodyStyleHelpTakesOverTheOfflineReadingsAndSyncsThem() throws Exception {
        weigh(61.5f, "2024-05-01 08:00:00");
        weigh(60.9f, "2024-05-03 08:00:00");
        // JOIN_LIMITED opens the sign-up that starts with the privacy check and stores the account
        // on the server.
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class,
                new Intent().putExtra("TYPE", JoinActivity.Mode.JOIN_LIMITED)).setup().get();
        ((CheckBox) join.findViewById(R.id.cbPrivacy)).setChecked(true);
        join.findViewById(R.id.btnNext).performClick();
        type(join, R.id.editEmail, "hana@example.com");
        type(join, R.id.editPassword, "secret77");
        type(join, R.id.editPasswordConfirm, "secret77");
        join.findViewById(R.id.btnNext).performClick();
        type(join, R.id.editName, "Hana");
        join.findViewById(R.id.btnbodyStyleInfo).performClick();
        // The help popup is built from the intent the join screen started.
        BodyStyleActivity help = Robolectric.buildActivity(BodyStyleActivity.class, shadowOf(join).getNextStartedActivity()).setup().get();
        // BodyStyleActivity sets its own text after DescriptionActivity's setup.
        assertEquals(help.getString(R.string.body_style_description), ((TextView) help.findViewById(R.id.txtDescription)).getText().toString());
        ((Spinner) join.findViewById(R.id.spinBodyStyle)).setSelection(1);
        join.findViewById(R.id.textBirthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May.
        date.updateDate(1991, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        join.findViewById(R.id.textHeight).performClick();
        AlertDialog height = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) height.findViewById(R.id.numRight)).setValue(62);
        height.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog results reach the join screen before it moves on.
        shadowOf(Looper.getMainLooper()).idle();
        join.findViewById(R.id.btnNext).performClick();
        join.findViewById(R.id.btnConfirm).performClick();

        // the server takes the account; the phone holds readings, so it asks whose they are
        ServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etEmail) != null);
        // The dialog asks for the offline account whose readings are to be taken over.
        AlertDialog whose = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) whose.findViewById(R.id.etEmail)).setText(OFFLINE);
        ((EditText) whose.findViewById(R.id.etPassword)).setText(OFFLINE_PW);
        whose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog copy = ShadowAlertDialog.getLatestAlertDialog();
        // The message starts with the count of readings to copy, here the two inserted above.
        assertTrue(String.valueOf(shadowOf(copy).getMessage()).startsWith("2건"));
        copy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The join screen finishes and the sync then sends both readings as scale rows.
        ServerRule.await(() -> join.isFinishing() && mServer.server.sync.scaleRows.size() == 2);

        // Spinner position 1 reaches the server as athlete 1.
        assertEquals(1, mServer.server.api.users.get("hana@example.com").get("athlete").getAsInt());
        // The second row is the later reading, now under the new account's email.
        assertEquals("hana@example.com", mServer.server.sync.scaleRows.get(1).get("email").getAsString());
        assertEquals(60.9, mServer.server.sync.scaleRows.get(1).get("weight").getAsDouble(), 0.01);
        // Locally the readings now belong to the online account, which is keyed with the trailing
        // "#".
        Cursor copied = DBHelper.useData(mApp).selectAllData("hana@example.com#");
        assertEquals(2, copied.getCount());
        copied.close();
        // Once taken over, the offline account's TB_USER row is gone.
        assertFalse(DBHelper.useUser(mApp).selectUser(OFFLINE).moveToFirst());
    }
}
