package com.renlelio.android;

import android.os.Looper;

import com.renlelio.android.component.Preferences;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.service.DataSyncService;
import com.renlelio.android.setting.user.UserInfo;
import com.renlelio.android.setting.user.UserType;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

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

    /** Logs in as the guest into a fresh database: from the launcher, through the login screen's guest button. */
    public static RenleLio guest() throws Exception {
        freshDatabase();
        RenleLio app = (RenleLio) RuntimeEnvironment.getApplication();
        // the privacy consent was given on an earlier start
        Preferences.setValue(app, LoginActivity.PRIVACY_AGREE, LoginActivity.PRIVACY_ALLOW);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.btnGuest).performClick();
        // the login runs on a background task and opens the main screen when done
        for (int i = 0; i < 250 && shadowOf(login).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return app;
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
}
