package com.renlelio.android;

import com.renlelio.android.component.LoginToken;
import com.renlelio.android.database.DBHelper;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The manifest's application starts, and brings back the stored user only while auto-login is on. */
@RunWith(RobolectricTestRunner.class)
public class RenleLioTest {

    @Test
    public void startsAndRestoresTheUserOnlyWithAutoLogin() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof RenleLio);
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        DBHelper.useUser(app).insertOfflineUser(ScreensTestLogin.EMAIL, "pw", UserType.NORMAL, app.getUserInfo());
        LoginToken.setId(app, "tester@example.com");

        app.clear();
        assertNull(app.getUserInfo());

        LoginToken.setAutoLogin(app, true);
        assertEquals(ScreensTestLogin.EMAIL, app.getUserInfo().getEmail());
        assertEquals("Tester", app.getUserInfo().getName());
    }
}
