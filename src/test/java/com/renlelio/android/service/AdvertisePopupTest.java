/*
 * Posts a push with a picture from FcmService through Robolectric, then drives the
 * AdvertisePopupActivity that the push opens. The test checks the notification that is shown and
 * the subject and content in the popup. A tap on the content then cancels that notification, opens
 * the linked page and sends the push number back to the server rule's API.
 */
package com.renlelio.android.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.renlelio.android.R;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.ServerRule;
import com.renlelio.android.component.ServerHost;
import com.renlelio.android.setting.user.UserType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push with a picture (an advertisement) also opens AdvertisePopupActivity; tapping its text clears the
 * notification, confirms the push to the server and opens the advertised page.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisePopupTest {
    /**
     * The server rule's API keeps each push confirmation it receives, and the final assertion
     * reads them from pushConfirms.
     */
    @Rule
    public final ServerRule mServer = new ServerRule();

    @Test
    public void pictureTapOpensThePageAndConfirmsThePush() throws Exception {
        ScreensTestLogin.login(UserType.ONLINE);
        String image = ServerHost.url("http://service.example/event.png");
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("title", "봄 할인")
                .putExtra("content", "<b>체중계</b> 20%").putExtra("image", image)
                .putExtra("url", "http://127.0.0.1/event.do").putExtra("pushNo", "9");
        // The intent carries the messaging-event action, so FcmService handles it as an incoming
        // message with the extras as its data.
        Robolectric.buildService(FcmService.class, push).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The push is posted under notification id 2, and the tap later has to cancel that same
        // id.
        assertNotNull(shadowOf(nm).getNotification(2));

        // The service itself starts the popup, so the intent is taken from the application's
        // shadow and not from an activity.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdvertisePopupActivity.class.getName(), open.getComponent().getClassName());
        // setup runs the popup through create, start and resume with the push intent, so its views
        // already hold the text.
        AdvertisePopupActivity popup = Robolectric.buildActivity(AdvertisePopupActivity.class, open).setup().get();
        assertEquals("봄 할인", ((TextView) popup.findViewById(R.id.txtPopupSubject)).getText().toString());
        // The content arrives as HTML, and the popup shows it with the bold tags stripped.
        assertEquals("체중계 20%", ((TextView) popup.findViewById(R.id.txtPopupContent)).getText().toString());

        popup.findViewById(R.id.txtPopupContent).performClick();
        assertNull(shadowOf(nm).getNotification(2));
        Intent page = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1/event.do", page.getDataString());
        assertTrue(popup.isFinishing());
        // The confirmation reaches the server asynchronously, so the test polls until the API has
        // recorded one.
        ServerRule.await(() -> !mServer.server.api.pushConfirms.isEmpty());
        // The pushNo extra is sent as the text "9" and the server reads it back as the number 9.
        assertEquals(9, mServer.server.api.pushConfirms.get(0).get("pushNo").getAsInt());
    }
}
