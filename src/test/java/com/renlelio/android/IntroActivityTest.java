/*
 * Drives the launcher from a fresh database through the consent question, which is stored as a
 * preference and asked only while it is PRIVACY_DEFAULT. It then goes on to the login screen, and
 * a guest login with auto-login set is replayed after the in-memory user is dropped to reach the
 * main screen's dashboard.
 */
package com.renlelio.android;

import android.content.Intent;
import android.widget.CheckBox;

import com.renlelio.android.component.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.renlelio.android.ScreensTestLogin.answerConsent;
import static com.renlelio.android.ScreensTestLogin.launch;
import static com.renlelio.android.ScreensTestLogin.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher asks for consent once, then leads to login, and through auto-login on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Before
    public void freshDatabase() throws Exception {
        ScreensTestLogin.freshDatabase();
    }

    /**
     * Reads the stored consent, giving 0 when nothing has been stored yet.
     */
    private static int storedConsent() {
        return Preferences.getInt(RuntimeEnvironment.getApplication(), LoginActivity.PRIVACY_AGREE, 0);
    }

    @Test
    public void consentIsAnsweredOnceThenLoginOpens() {
        // With 0 in place of a button id, the intro finishes without starting anything and
        // PRIVACY_DEFAULT is stored.
        IntroActivity intro = answerConsent(0);
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertEquals(LoginActivity.PRIVACY_DEFAULT, storedConsent());

        // Disagreeing still opens the login screen; only the stored answer differs.
        intro = answerConsent(R.id.btnPrivacyDisagree);
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LoginActivity.PRIVACY_DENY, storedConsent());

        // Consent is set back to PRIVACY_DEFAULT so that the question is asked again and agreeing
        // can be checked.
        Preferences.setValue(RuntimeEnvironment.getApplication(), LoginActivity.PRIVACY_AGREE, LoginActivity.PRIVACY_DEFAULT);
        answerConsent(R.id.btnPrivacyAgree);
        assertEquals(LoginActivity.PRIVACY_ALLOW, storedConsent());

        // 다음 실행은 동의를 다시 묻지 않는다
        assertEquals(LoginActivity.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestWithAutoLoginGoesStraightOnAtTheNextStart() throws Exception {
        // Agreeing gives the intent that opens login, which the login screen is then built from.
        Intent toLogin = shadowOf(answerConsent(R.id.btnPrivacyAgree)).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((CheckBox) login.findViewById(R.id.checkAutoLogin)).setChecked(true);
        login.findViewById(R.id.btnGuest).performClick();
        // waitForStart hands back the screen login opens next, here the main screen.
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());

        // 새 프로세스: 메모리의 사용자는 없고 저장된 자동 로그인만 남는다
        RenleLio app = (RenleLio) RuntimeEnvironment.getApplication();
        app.clear();
        // The launcher still opens login, and login then goes on by itself.
        toLogin = shadowOf(launch()).getNextStartedActivity();
        Intent toMain = waitForStart(Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get());
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // The restored user is the guest account, read back from storage rather than from memory.
        assertEquals("guest", app.getUserInfo().getEmail());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof com.renlelio.android.dashboard.DashboardFragment);
    }
}
