/*
 * Logs a user in, clears the app's user, then starts MainActivity and checks that it hands over to
 * LoginActivity and finishes without loading settings.
 */
package com.renlelio.android.component;

import android.content.Intent;

import com.renlelio.android.LoginActivity;
import com.renlelio.android.MainActivity;
import com.renlelio.android.RenleLio;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A screen opened when no user is logged in (a push tapped after the app lost its user) sends the user to login. */
@RunWith(RobolectricTestRunner.class)
public class LoginCheckTest {

    @Test
    public void screenWithoutUserOpensLoginAndCloses() throws Exception {
        RenleLio app = ScreensTestLogin.login(UserType.NORMAL);
        // After clear the app holds no user, which is the state MainActivity must detect.
        app.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The settings stay null, so the dashboard did not load them for a missing user.
        assertNull(app.getSettingInfo());
    }
}
