package com.renlelio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renlelio.android.component.LoginToken;
import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    private static void allowPrivacy() {
        Preferences.setValue(RuntimeEnvironment.getApplication(), LoginActivity.PRIVACY_AGREE, LoginActivity.PRIVACY_ALLOW);
    }

    @Test
    public void consentIsAskedOnceThenLoginOpens() {
        IntroActivity intro = launchPastSplash();
        ShadowActivity shadow = shadowOf(intro);
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals(PrivacyAgreeActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(PrivacyAgreeActivity.PRIVACY_AGREE, asked.requestCode);

        shadow.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("PRIVACY_AGREE", LoginActivity.PRIVACY_ALLOW));
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // 다음 실행은 동의를 다시 묻지 않는다
        ShadowActivity again = shadowOf(launchPastSplash());
        assertEquals(LoginActivity.class.getName(), again.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningStillLeadsToLoginButLeavingWithoutAnswerClosesTheApp() {
        ShadowActivity shadow = shadowOf(launchPastSplash());
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("PRIVACY_AGREE", LoginActivity.PRIVACY_DENY));
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(LoginActivity.PRIVACY_DENY, Preferences.getInt(RuntimeEnvironment.getApplication(), LoginActivity.PRIVACY_AGREE, 0));

        Preferences.setValue(RuntimeEnvironment.getApplication(), LoginActivity.PRIVACY_AGREE, LoginActivity.PRIVACY_DEFAULT);
        IntroActivity intro = launchPastSplash();
        shadow = shadowOf(intro);
        asked = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(intro.isFinishing());
        for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
            assertFalse(LoginActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void guestAutoLoginReachesTheMainScreen() throws Exception {
        allowPrivacy();
        LoginToken.setId(RuntimeEnvironment.getApplication(), "guest");
        LoginToken.setAutoLogin(RuntimeEnvironment.getApplication(), true);

        Intent toLogin = shadowOf(launchPastSplash()).getNextStartedActivity();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        Intent toMain = null;
        for (int i = 0; i < 250 && toMain == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            toMain = shadowOf(login.get()).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(toMain.getBooleanExtra("FIRST_LOGIN", false));
        assertEquals("guest", ((RenleLio) RuntimeEnvironment.getApplication()).getUserInfo().getEmail());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof com.renlelio.android.dashboard.DashboardFragment);
    }
}
