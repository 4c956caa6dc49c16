package com.renlelio.android;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.renlelio.android.component.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    private static IntroActivity launchPastSplash() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return intro;
    }

    /** Starts the launcher and answers the consent screen it opens with button, or leaves it by Back (0). */
    private static IntroActivity answerConsent(int button) {
        IntroActivity intro = launchPastSplash();
        ShadowActivity.IntentForResult asked = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(asked.intent, shadowOf(intro).getNextStartedActivity());
        PrivacyAgreeActivity privacy = Robolectric.buildActivity(PrivacyAgreeActivity.class, asked.intent).setup().get();
        assertFalse(privacy.isFinishing());
        if (button == 0) {
            privacy.onBackPressed();
        } else {
            privacy.findViewById(button).performClick();
        }
        ShadowActivity answered = shadowOf(privacy);
        shadowOf(intro).receiveResult(asked.intent, answered.getResultCode(), answered.getResultIntent());
        return intro;
    }

    private static int storedConsent() {
        return Preferences.getInt(RuntimeEnvironment.getApplication(), LoginActivity.PRIVACY_AGREE, 0);
    }

    @Test
    public void consentIsAnsweredOnceThenLoginOpens() {
        IntroActivity intro = answerConsent(0);
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertEquals(LoginActivity.PRIVACY_DEFAULT, storedConsent());

        intro = answerConsent(R.id.btnPrivacyDisagree);
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LoginActivity.PRIVACY_DENY, storedConsent());

        Preferences.setValue(RuntimeEnvironment.getApplication(), LoginActivity.PRIVACY_AGREE, LoginActivity.PRIVACY_DEFAULT);
        answerConsent(R.id.btnPrivacyAgree);
        assertEquals(LoginActivity.PRIVACY_ALLOW, storedConsent());

        // 다음 실행은 동의를 다시 묻지 않는다
        ShadowActivity again = shadowOf(launchPastSplash());
        assertEquals(LoginActivity.class.getName(), again.getNextStartedActivity().getComponent().getClassName());
    }

    private static Intent waitForStart(LoginActivity login) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(login).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void guestWithAutoLoginGoesStraightOnAtTheNextStart() throws Exception {
        Intent toLogin = shadowOf(answerConsent(R.id.btnPrivacyAgree)).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((CheckBox) login.findViewById(R.id.checkAutoLogin)).setChecked(true);
        login.findViewById(R.id.btnGuest).performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());

        // 새 프로세스: 메모리의 사용자는 없고 저장된 자동 로그인만 남는다
        RenleLio app = (RenleLio) RuntimeEnvironment.getApplication();
        app.clear();
        toLogin = shadowOf(launchPastSplash()).getNextStartedActivity();
        Intent toMain = waitForStart(Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get());
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertEquals("guest", app.getUserInfo().getEmail());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof com.renlelio.android.dashboard.DashboardFragment);
    }
}
