// Stand-in for the calrovia band SDK's accessibility service, which registerMessageService relies on
// (ScanBandActivity asks for it to be enabled with spoken feedback): it hands each notification event
// (app package and text) to LsBleManager, which shows it on the connected bands whose message filter
// lets that app through.
package com.calrovia.ble;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

public class StandInAccessibilityService extends AccessibilityService {
	@Override
	protected void onServiceConnected() {
		AccessibilityServiceInfo info = getServiceInfo();
		info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
		setServiceInfo(info);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED && event.getPackageName() != null)
			LsBleManager.getInstance().onAppNotification(event.getPackageName().toString(), TextUtils.join(" ", event.getText()));
	}

	@Override
	public void onInterrupt() {
	}
}
