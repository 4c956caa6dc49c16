/*
 * Signs up through the join wizard, logs in and asks for a forgotten password, all against a real
 * local server that ServerRule starts on a free port for each test, then checks the server's
 * stored users, the local TB_USER table, the application's user info and the mail the server
 * received. Every test begins with signUp, and freshPhone runs before each test and again in the
 * middle of the first one. Network replies come back on the main looper, so each step that waits
 * for the server goes through ServerRule.await, which pumps that looper until a condition holds or
 * 15 s pass.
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

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.gson.JsonObject;
import com.renlelio.android.component.CommonUtils;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.FcmInstanceService;
import com.renlelio.android.setting.user.JoinActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import jakarta.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, login and a forgotten password of an online account, through the screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineAccountTest {
    /**
     * The one account every test creates; the password is typed twice in the wizard and again at
     * login.
     */
    private static final String EMAIL = "hana@example.com";
    private static final String PASSWORD = "secret77";

    /**
     * A new server per test, so its users map and received mails start empty; tests reach them
     * through mServer.server.
     */
    @Rule
    public final ServerRule mServer = new ServerRule();

    /**
     * Also called halfway through the first test to act as a second phone whose local data is
     * empty.
     */
    @Before
    public void freshPhone() throws Exception {
        // The singletons are dropped before the file is deleted, so the next DBHelper.getInstance
        // opens a new database instead of keeping a handle on the old one.
        ScreensTestLogin.freshDatabase();
        RuntimeEnvironment.getApplication().deleteDatabase("RenleLio2.db");
        // Phone-state permission is granted up front, so any check for it made by the screens
        // finds it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
    }

    /**
     * Focus moves from field to field as a user's would, so listeners tied to focus changes run;
     * typing the password after the e-mail moves focus off the e-mail field.
     */
    public static void type(JoinActivity join, int id, String text) {
        EditText field = (EditText) join.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /** Goes through the wizard up to the e-mail step's "next"; returns the screen. */
    private static JoinActivity joinUpToEmail(String email) {
        // setup() takes the screen through create, start and resume before any click.
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class,
                new Intent().putExtra("TYPE", JoinActivity.Mode.JOIN_LIMITED)).setup().get();
        ((CheckBox) join.findViewById(R.id.cbPrivacy)).setChecked(true);
        // "Next" takes effect only after the privacy box is ticked; it moves the wizard to the
        // e-mail and password step.
        join.findViewById(R.id.btnNext).performClick();
        type(join, R.id.editEmail, email);
        type(join, R.id.editPassword, PASSWORD);
        type(join, R.id.editPasswordConfirm, PASSWORD);
        return join;
    }

    /**
     * Sign-up succeeded only if the wizard hands the e-mail back in its result intent.
     */
    private void signUp() throws Exception {
        final JoinActivity join = joinUpToEmail(EMAIL);
        signUpFromEmail(join);
        assertEquals(EMAIL, shadowOf(join).getResultIntent().getStringExtra("EMAIL"));
    }

    /** From the e-mail step's "next": Hana's profile, then confirm, until the wizard closes. */
    public static void signUpFromEmail(JoinActivity join) throws Exception {
        // The profile fields appear only when the server accepted the e-mail, so editName being
        // shown proves the wizard moved on.
        join.findViewById(R.id.btnNext).performClick();
        assertTrue(join.findViewById(R.id.editName).isShown());
        type(join, R.id.editName, "Hana");
        ((Spinner) join.findViewById(R.id.spinSex)).setSelection(1);
        // The spinner above is at index 1, which the server later stores as sex 1 and the phone as
        // "FEMALE"; DatePicker months count from 0, so month 4 here is stored as BIRTH_MONTH 5.
        join.findViewById(R.id.textBirthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1991, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dialog button callbacks are posted to the main looper and take effect only once it runs.
        shadowOf(Looper.getMainLooper()).idle();
        // With the right-hand picker set to 62, the height stored on the phone comes out as 1.62
        // m, as the first test checks.
        join.findViewById(R.id.textHeight).performClick();
        AlertDialog height = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) height.findViewById(R.id.numRight)).setValue(62);
        height.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        join.findViewById(R.id.btnNext).performClick();
        join.findViewById(R.id.btnConfirm).performClick();
        // Confirming sends the profile to the server; the wizard finishes only when the reply
        // arrives.
        ServerRule.await(join::isFinishing);
    }

    @Test
    public void signUpThenLoginOnAnotherPhoneBringsTheProfile() throws Exception {
        signUp();
        JsonObject user = mServer.server.api.users.get(EMAIL);
        // The server never receives the plain password, only its HMAC-SHA256.
        assertEquals(CommonUtils.getHmacSha256(PASSWORD), user.get("password").getAsString());
        assertEquals(1, user.get("sex").getAsInt());
        // The local row is keyed by the e-mail with "#" appended, and exactly one such row exists
        // after sign-up.
        Cursor row = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT NAME FROM TB_USER WHERE EMAIL = ?", new String[]{EMAIL + "#"});
        assertEquals(1, row.getCount());
        row.close();

        // With the local database gone, any profile data found after this login can only have come
        // from the server.
        freshPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editEmail)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.editPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        ServerRule.await(login::isFinishing);

        // A finished login opens MainActivity and flags it as the first login on this phone.
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("FIRST_LOGIN", false));
        RenleLio app = (RenleLio) RuntimeEnvironment.getApplication();
        assertEquals(EMAIL + "#", app.getUserInfo().getEmail());
        row = DBHelper.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT NAME, SEX, BIRTH_YEAR, BIRTH_MONTH, BIRTH_DAY, HEIGHT, TYPE FROM TB_USER WHERE EMAIL = ?", new String[]{EMAIL + "#"});
        assertTrue(row.moveToFirst());
        assertEquals("Hana", row.getString(0));
        assertEquals("FEMALE", row.getString(1));
        assertEquals(1991, row.getInt(2));
        assertEquals(5, row.getInt(3));
        assertEquals(20, row.getInt(4));
        // The height comes back in metres from the 62 chosen in the wizard.
        assertEquals(1.62, row.getDouble(5), 0.001);
        assertEquals("ONLINE", row.getString(6));
        row.close();
    }

    @Test
    public void signUpRefusesAnEmailTheServerHolds() throws Exception {
        signUp();
        // A second wizard with the same address.
        JoinActivity again = joinUpToEmail(EMAIL);
        // Up to 40 rounds of 50 ms, about 2 s of real time, for the server's reply to the
        // duplicate check to be delivered before "next" is pressed.
        for (int i = 0; i < 40; i++) { // the check's answer arrives while the user types the password
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        again.findViewById(R.id.btnNext).performClick();
        // The wizard stays on the e-mail step, and the server still holds just the first account.
        assertFalse(again.findViewById(R.id.editName).isShown());
        assertEquals(1, mServer.server.api.users.size());
    }

    @Test
    public void signUpHandsTheServerThePushToken() throws Exception {
        // The service is started with the instance-ID event before sign-up, and the test reads the
        // same token the join is expected to send as deviceKey.
        Robolectric.buildService(FcmInstanceService.class, new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT))
                .create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        signUp();
        assertEquals(token, mServer.server.api.users.get(EMAIL).get("deviceKey").getAsString());
    }

    @Test
    public void forgottenPasswordOnlineMakesTheServerMailTheUser() throws Exception {
        signUp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first dialog picks offline and is then cancelled; the check after reopening shows
        // the cancelled choice is not kept.
        login.findViewById(R.id.btnLosePwd).performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) first.findViewById(R.id.rBtnOffline)).performClick();
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // 다시 열면 온라인이 선택되어 있고, 그 길로 간다
        login.findViewById(R.id.btnLosePwd).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((RadioButton) ask.findViewById(R.id.rBtnOnline)).isChecked());
        ((EditText) ask.findViewById(R.id.editEmail)).setText(EMAIL);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server sends the reset mail from its own thread, so the test polls until exactly one
        // message has arrived.
        ServerRule.await(() -> mServer.server.receivedMails().length == 1);

        MimeMessage mail = mServer.server.receivedMails()[0];
        assertEquals(EMAIL, mail.getAllRecipients()[0].toString());
        // A different latest dialog means the app showed its reply to the request; its message
        // must be msg_password_info04.
        ServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        assertEquals(login.getString(R.string.msg_password_info04),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
