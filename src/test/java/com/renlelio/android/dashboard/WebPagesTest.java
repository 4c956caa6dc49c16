/*
 * Starts a local HTTP server on a fixed port, points ServerHost at it through a system property
 * and logs in an online user. Each test opens a web screen with an intent and reads the URL its
 * WebView last loaded. The assertions show that the host of a passed-in URL is replaced by the
 * configured server while path and query are kept. They also show that the notice screen reports
 * the push number back to the server.
 */
package com.renlelio.android.dashboard;

import android.content.Intent;
import android.webkit.WebView;

import com.renlelio.android.R;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.ServerRule;
import com.renlelio.android.component.ServerHost;
import com.renlelio.android.service.TruncatePushActivity;
import com.renlelio.android.setting.pay.PayListWebActivity;
import com.renlelio.android.setting.pay.PayWebActivity;
import com.renlelio.android.setting.user.UserType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The screens that show the server's pages: notices, pushed pages and payments. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private static final int PORT = 18080;
    private Server mServer;

    @Before
    public void setUp() throws Exception {
        mServer = Server.start(PORT);
        // Every URL the tests expect begins with this host and port.
        System.setProperty(ServerHost.PROPERTY, "127.0.0.1:" + PORT);
        ScreensTestLogin.login(UserType.ONLINE);
    }

    @After
    public void tearDown() {
        // The property is pointed back at ServerRule.NOWHERE before the server stops, so later
        // tests don't reach this port.
        System.setProperty(ServerHost.PROPERTY, ServerRule.NOWHERE);
        mServer.stop();
    }

    /**
     * Builds the screen through its whole start-up with the given extras and returns the URL its
     * WebView last loaded, or null if it loaded none.
     */
    private String loadedUrl(Class<? extends android.app.Activity> screen, Intent intent) {
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        android.app.Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        return shadowOf((WebView) activity.findViewById(R.id.webPage)).getLastLoadedUrl();
    }

    @Test
    public void pushedNoticeOpensItsPageAndConfirmsThePush() throws Exception {
        Intent intent = new Intent()
                .putExtra("requestURL", "http://notice.example/mnotice/view.do?selectedNo=15")
                .putExtra("pushNo", "7");
        assertEquals("http://127.0.0.1:" + PORT + "/mnotice/view.do?selectedNo=15", loadedUrl(NoticeListActivity.class, intent));

        // The confirmation travels through HttpClient to the server stand-in.
        for (int i = 0; i < 100 && mServer.api.pushConfirms.isEmpty(); i++) {
            // Waits up to 100 rounds of 50 ms and runs the main-looper tasks each round, so
            // callbacks of the request can run.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, mServer.api.pushConfirms.size());
        // The "7" passed as a string extra arrives in the confirmation as a JSON number.
        assertEquals(7, mServer.api.pushConfirms.get(0).get("pushNo").getAsInt());
    }

    @Test
    public void pushWithAPageOpensThatPage() {
        Intent intent = new Intent().putExtra("url", "http://service-host.example/event.do?no=3");
        assertEquals("http://127.0.0.1:" + PORT + "/event.do?no=3", loadedUrl(TruncatePushActivity.class, intent));
    }

    @Test
    public void paymentPagesAreTheUsersOnTheAppServer() {
        // The user's email goes in the query with its @ encoded as %40.
        assertEquals("http://127.0.0.1:" + PORT + "/pay/pay.do?email=tester%40example.com",
                loadedUrl(PayWebActivity.class, new Intent()));
        assertEquals("http://127.0.0.1:" + PORT + "/pay/list.do?email=tester%40example.com",
                loadedUrl(PayListWebActivity.class, new Intent()));
    }
}
