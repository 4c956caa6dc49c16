// Stand-in for the calrovia band SDK's notification listener service, which registerMessageService
// relies on: it hands each posted notification (app package, title and text) to LsBleManager, which
// shows it on the connected bands whose message filter lets that app through.
package com.calrovia.ble;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public class StandInNotificationListener extends NotificationListenerService {
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		Bundle extras = sbn.getNotification().extras;
		LsBleManager.getInstance().onAppNotification(sbn.getPackageName(),
				extras.getCharSequence(Notification.EXTRA_TITLE) + " " + extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
