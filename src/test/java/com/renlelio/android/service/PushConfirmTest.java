package com.renlelio.android.service;

import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.ServerRule;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.setting.user.UserType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

/** A push the user opened is confirmed to the server, and the server's answer reaches the caller. */
@RunWith(RobolectricTestRunner.class)
public class PushConfirmTest {
    @Rule
    public final ServerRule mServer = new ServerRule();

    @Test
    public void confirmationSucceeds() throws Exception {
        ScreensTestLogin.login(UserType.ONLINE);
        BasicActivity activity = Robolectric.buildActivity(BasicActivity.class).setup().get();
        // -1 means no callback yet. The wait below treats any value of 0 or more as an answer.
        final AtomicInteger result = new AtomicInteger(-1);
        new HttpClient(activity).sendPushConfirm("7", new HttpClient.HttpCallback() {
            @Override
            public void onResult(int code) {
                result.set(code);
            }
        });
        // The callback may run on another thread; the atomic holder makes its write visible here.
        ServerRule.await(() -> result.get() >= 0);
        assertEquals(0, result.get());
        assertEquals("tester@example.com", mServer.server.api.pushConfirms.get(0).get("email").getAsString());
    }
}
