/*
 * Turns each Firebase data message into one system notification and, for pushes with an image,
 * also opens a popup screen. onMessageReceived passes any message with data entries to
 * sendNotification. That method reads the image, title, content, url, pushNo and noticeNo keys and
 * fetches the image through loadImage and openHttpConnection. It then picks what a tap opens:
 * TruncatePushActivity with the url, NoticeListActivity with a built notice page address, or the
 * main or intro screen, depending on whether the application holds user info. Every notification
 * is posted under the fixed id 2, so a newer push replaces the one still shown.
 */
package com.renlelio.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renlelio.android.IntroActivity;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;
import com.renlelio.android.dashboard.NoticeListActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * FCM 기본 서비스
 *
 */
public class FcmService extends FirebaseMessagingService {    private static final String TAG = FcmService.class.getSimpleName();
    private static PowerManager.WakeLock mWakeLock;

    /**
     * Called when message is received.
     * 일반 메세지가 전달 왔을 때
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // A message whose data map is empty produces no notification from this service, so
            // every field the app uses must travel in the data payload.
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());
            sendNotification(remoteMessage);
        }
    }

    /**
     * Called with each new registration token; the token is only logged and then handed to
     * sendRegistrationToServer.
     */
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token: " + s);
        sendRegistrationToServer(s);
    }

    /**
     * 토큰을 서버에 등록한다. 현재는 아무 작업도 하지 않는다.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {

    }

    /****
     * 메세지 푸시 실행
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    private void sendNotification(RemoteMessage remoteMessage) {

        // The same channel id is used for the builder here and for the channel created for Android
        // O and later below, so the two always match.
        String channelId = getString(R.string.default_notification_channel_id);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder noti = new NotificationCompat.Builder(FcmService.this, channelId);
        noti.setAutoCancel(true);
        // Vibration pattern in milliseconds: the first value is a delay, then on and off periods
        // alternate (wait 100, vibrate 200, pause 300, vibrate 400).
        noti.setVibrate(new long[]{100, 200, 300, 400});
        noti.setSmallIcon(R.drawable.renlelio_push_icon);

        // 푸시 데이터에 담겨있는 값들을 가져옵니다.
        String img = remoteMessage.getData().get("image");
        // A key missing from the data map yields null, so each branch below checks for null or
        // empty before using a value.
        String title = remoteMessage.getData().get("title");
        String content = remoteMessage.getData().get("content");
        String url = remoteMessage.getData().get("url");
        String pushNo = remoteMessage.getData().get("pushNo");
        String noticeNo = remoteMessage.getData().get("noticeNo");

        // 이미지가 있으면 이미지 노티로 출력합니다.
        if (img != null && img.length() >= 1) {
            // The image is downloaded synchronously inside the message callback. An exception
            // while fetching or attaching it is only printed, and the notification is still
            // posted.
            try {
                // Passing the builder to the style constructor attaches the style to that builder,
                // so no separate setStyle call follows.
                NotificationCompat.BigPictureStyle big = new NotificationCompat.BigPictureStyle(noti);
                Bitmap pushImage = loadImage(img);
                big.bigPicture(pushImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        noti.setTicker(title);
        noti.setContentTitle(title);

        // 리디렉션 URL이 있을경우
        if (url != null && url.length() >= 1) {
            // Content may contain HTML markup, which Html.fromHtml turns into styled text; missing
            // content becomes an empty string so fromHtml never receives null.
            noti.setContentText(Html.fromHtml(content != null ? content : ""));
            Intent i;
            try {
                i = new Intent(getApplicationContext(), TruncatePushActivity.class);
                // A service is not an activity context, so an activity started from its
                // PendingIntent needs FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("pushNo", pushNo);
                i.putExtra("url", url);

                // With FLAG_UPDATE_CURRENT, a later push that targets the same activity with
                // request code 0 replaces the extras of the existing PendingIntent, so url and
                // pushNo match the latest notification.
                noti.setContentIntent(PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
            } catch (Exception e) {
                e.printStackTrace();
                // If building the redirect intent throws, tapping falls back to MainActivity when
                // the application already has user info, and to IntroActivity otherwise.
                if(((RenleLio)getApplication()).getUserInfo() != null) {
                    i = new Intent(this, MainActivity.class);
                } else {
                    i = new Intent(this, IntroActivity.class);
                }
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                noti.setContentIntent(PendingIntent.getActivity(this, 2, i, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }  // 공지 번호가 있을 경우
        else if(noticeNo != null && noticeNo.length() > 0) {
            String selectedNoticeUrl;
            // The notice number is appended as the selectedNo query value, e.g. noticeNo 15 ends
            // the address with selectedNo=15. This branch sets no content text, so only the title
            // shows.
            selectedNoticeUrl="http://notice.example/mnotice/view.do?selectedNo=" + noticeNo;

            Bundle bundle = new Bundle();
            bundle.putString("requestURL", selectedNoticeUrl);
            // pushNo is added only when it is non-empty, so NoticeListActivity finds the key
            // absent rather than holding null or an empty string.
            if(pushNo != null && pushNo.length() > 0){
                bundle.putString("pushNo", pushNo);
            }
            final Intent intent = new Intent(this, NoticeListActivity.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            noti.setContentIntent(PendingIntent.getActivity(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        } else {
            // Pushes with neither a url nor a noticeNo open the main or intro screen, chosen by
            // the same user-info check as the fallback above.
            noti.setContentText(Html.fromHtml(content != null ? content : ""));
            Intent i;
            if(((RenleLio)getApplication()).getUserInfo() != null) {
                i = new Intent(this, MainActivity.class);
            } else {
                i = new Intent(this, IntroActivity.class);
            }
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            noti.setContentIntent(PendingIntent.getActivity(this, 2, i, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // From Android O a notification is shown only on an existing channel, so the channel is
        // created right before posting; repeating the call with the same id does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "RenleLio", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Reusing id 2 makes each new push overwrite the previous notification instead of stacking
        // a new one.
        notificationManager.notify(2, 	noti.build());
        // AdvertisePopupActivity clears this notification through the manager kept here.
        ((RenleLio) getApplication()).setNotificationManager(notificationManager);
        // 이미지가 있는 광고 푸시는 화면을 깨우는 팝업으로도 보인다
        if (img != null && img.length() >= 1) {
            // The popup receives the push fields as extras and runs in a new task, because this
            // service has no activity to start it from.
            startActivity(new Intent(this, AdvertisePopupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("subject", title).putExtra("content", content).putExtra("image", img)
                    .putExtra("pushNo", pushNo).putExtra("url", url));
        }
    }

    /**
     * 이미지를 로드하여 BigPictureStyle로 넘겨준다.
     * 
     * @param url
     * @return
     */
    private Bitmap loadImage(String url) {
        // openHttpConnection returns null when the server does not answer 200 or the request
        // throws, so the stream is closed only if one was opened.
        InputStream in = openHttpConnection(url);
        Bitmap res = BitmapFactory.decodeStream(in);
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /****
     * 이미지 읽어오기
     *
     * @param url
     * @return
     **/

    private InputStream openHttpConnection(String url) {
        // Returns the response body for a 200 answer and null otherwise. On success the connection
        // stays open and loadImage closes the stream.
        InputStream inputStream = null;
        URL uri = null;

        try {
            uri = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();

            // Any other status disconnects at once, so no stream is handed back.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
            } else {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inputStream;
    }


}
