/*
 * Exercises the application class directly: a test login stores a user with an id, clear drops the
 * user info, and switching auto-login on brings that user back. Granting write-storage permission
 * before onCreate makes log4j write to a file under external storage in a folder named after the
 * app's name.
 */
package com.renlelio.android;

import android.Manifest;
import android.os.Environment;

import com.renlelio.android.component.LoginToken;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.user.UserType;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The manifest's application starts log4j's file when storage may be written; it brings back the stored user only while auto-login is on.
 */
@RunWith(RobolectricTestRunner.class)
public class RenleLioTest {

    @Test
    public void startsAndRestoresTheUserOnlyWithAutoLogin() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof RenleLio);
        // A test user is set as logged in and also saved as an offline user, with the login id
        // recorded separately.
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        DBHelper.useUser(app).insertOfflineUser(ScreensTestLogin.EMAIL, "pw", UserType.NORMAL, app.getUserInfo());
        LoginToken.setId(app, "tester@example.com");

        // After clear, the application holds no user until auto-login is turned on.
        app.clear();
        assertNull(app.getUserInfo());

        LoginToken.setAutoLogin(app, true);
        // The restored user matches the one saved above by e-mail and by name.
        assertEquals(ScreensTestLogin.EMAIL, app.getUserInfo().getEmail());
        assertEquals("Tester", app.getUserInfo().getName());
    }

    @Test
    public void withStorageAllowedTheStartSetsUpTheLogFile() throws Exception {
        RenleLio app = (RenleLio) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            // onCreate is called a second time, now with the permission held; the start under the
            // runner ran without it.
            app.onCreate();
            Logger.getLogger(RenleLioTest.class).info("log4j 시작");
            File[] logs = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name)).listFiles();
            // Exactly one log file is expected in that folder, holding the line just logged.
            assertEquals(1, logs.length);
            assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("log4j 시작"));
        } finally {
            // Resetting in finally keeps the file appender from carrying over into later tests,
            // even when an assertion fails.
            LogManager.resetConfiguration();
        }
    }
}
