package com.renlelio.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calrovia.ble.StandInBand;
import com.calrovia.ble.weight.StandInScale;
import com.calrovia.ble.weight.bean.LsDeviceInfo;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.DataSyncService;
import com.renlelio.android.setting.user.UserInfo;
import com.renlelio.android.setting.user.UserType;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Logs a user into a fresh database, as LoginActivity leaves the application after a login. */
public class ScreensTestLogin {
    public static final String EMAIL = "tester@example.com#";

    public static RenleLio login(UserType type) throws Exception {
        freshDatabase();

        UserInfo user = new UserInfo();
        user.setEmail(EMAIL);
        user.setName("Tester");
        user.setSex("MALE");
        user.setHeight(1.75f);
        user.setBirthday(new int[]{1990, 1, 1});
        user.setUserType(type);
        RenleLio app = (RenleLio) RuntimeEnvironment.getApplication();
        app.setLoginData(user);
        return app;
    }

    /** Starts the launcher and lets its splash pass. */
    public static IntroActivity launch() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return intro;
    }

    /** Starts the launcher at its first start and answers the consent screen it opens with button, or leaves it by Back (0). */
    public static IntroActivity answerConsent(int button) {
        IntroActivity intro = launch();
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

    /** The screen that from opens next; the login runs on a background task and opens it when done. */
    public static Intent waitForStart(Activity from) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(from).getNextStartedActivity();
        }
        return started;
    }

    /** Lets background tasks run for about millis, running what they post to the main thread every 10 ms. */
    public static void idle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits up to millis until ZivaBandService, which links from a background task, has sent the stand-in band its page sequence. */
    public static void waitForPageSequence(StandInBand band, int millis) throws InterruptedException {
        for (int i = 0; i < millis / 10 && band.getSetting("pageSequence") == null; i++) {
            idle(10);
        }
    }

    /** Logs in as the guest into a fresh database: from the launcher's first start, through the login screen's guest button. */
    public static RenleLio guest() throws Exception {
        freshDatabase();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(answerConsent(R.id.btnPrivacyAgree)).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.btnGuest).performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        return (RenleLio) RuntimeEnvironment.getApplication();
    }

    /** Each test has its own application and files, so the database singleton starts anew; so does the
     *  scale sync, which an earlier test may have left waiting for a reply on its main looper. */
    public static void freshDatabase() throws Exception {
        Field helper = DBHelper.class.getDeclaredField("sDBHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        Field sync = DataSyncService.class.getDeclaredField("sInstance");
        sync.setAccessible(true);
        sync.set(null, null);
    }

    /** Stores the A3 scale "12571" as paired to the test user's slot 1 and returns its stand-in, not yet switched on. */
    public static StandInScale pairA3Scale(Context app) {
        LsDeviceInfo paired = new LsDeviceInfo();
        paired.setBroadcastID("C0FFEE01");
        paired.setDeviceSn("C0FFEE01");
        paired.setDeviceId("C0FFEE01");
        paired.setDeviceName("12571");
        paired.setDeviceType("02");
        paired.setProtocolType("A3");
        paired.setDeviceUserNumber(1);
        DBHelper.useDevice(app).insertDevice(EMAIL, paired);
        return new StandInScale("C0FFEE01", "12571", "12571", 2);
    }
}
