/*
 * Drives FcmService under Robolectric with a messaging-event intent whose string extras carry a
 * push's data, then reads back the notification it posts and the intent saved inside that
 * notification's content PendingIntent. push builds and starts the service once and fetches the
 * notification posted under id 2, so it yields null when nothing was posted. tap unwraps the
 * intent a tap would launch. The tests check which activity that intent targets, depending on
 * whether a user is logged in and on the url and noticeNo keys.
 */
package com.renlelio.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.renlelio.android.IntroActivity;
import com.renlelio.android.MainActivity;
import com.renlelio.android.ScreensTestLogin;
import com.renlelio.android.dashboard.NoticeListActivity;
import com.renlelio.android.setting.user.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push's data payload becomes FcmService's notification, whose tap opens the screen the data names. */
@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {

    /**
     * Posts one push built from key, value pairs and returns what the service posted under
     * notification id 2. The lookup expects the service to use that id.
     */
    private Notification push(String... keyValues) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // Extras are read two at a time, so keyValues needs an even length; an odd count makes
        // keyValues[i + 1] throw on the last key.
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        // startCommand(0, 1) passes no flags and start id 1, which is enough for the service to
        // handle the event intent.
        Robolectric.buildService(FcmService.class, intent).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(2);
    }

    /**
     * Robolectric's shadow of the PendingIntent keeps the intent it was built from, which is what
     * a tap on the notification would send.
     */
    private static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void plainPushOpensIntroWithoutUserAndMainWithOne() throws Exception {
        Notification n = push("title", "Hello", "content", "<b>Body</b>");
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        // The HTML tags in the content are dropped from the shown text, so "<b>Body</b>" reads as
        // "Body".
        assertEquals("Body", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(IntroActivity.class.getName(), tap(n).getComponent().getClassName());

        // Once a user is logged in, the same kind of push opens MainActivity instead of
        // IntroActivity.
        ScreensTestLogin.login(UserType.NORMAL);
        assertEquals(MainActivity.class.getName(), tap(push("title", "Again", "content", "x")).getComponent().getClassName());
    }

    @Test
    public void urlPushOpensItsPageAndNoticePushItsNotice() {
        // When url is present, the tap goes to TruncatePushActivity with url and pushNo, even
        // though noticeNo is also set.
        Intent page = tap(push("title", "t", "content", "c", "url", "http://127.0.0.1/page", "pushNo", "7", "noticeNo", "3"));
        assertEquals(TruncatePushActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page", page.getStringExtra("url"));
        assertEquals("7", page.getStringExtra("pushNo"));

        Intent notice = tap(push("title", "t", "noticeNo", "15"));
        assertEquals(NoticeListActivity.class.getName(), notice.getComponent().getClassName());
        // The URL itself is the failure message, so a mismatch shows the whole request URL.
        assertTrue(notice.getStringExtra("requestURL"), notice.getStringExtra("requestURL").endsWith("selectedNo=15"));
        // A notice push that had no pushNo key carries no pushNo extra.
        assertNull(notice.getStringExtra("pushNo"));
    }

    @Test
    public void pushWithoutDataPostsNothing() {
        // With no extras at all, nothing is posted and the lookup under id 2 finds nothing.
        assertNull(push());
    }
}
