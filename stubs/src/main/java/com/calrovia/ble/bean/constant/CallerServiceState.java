// Stand-in for the calrovia band SDK's call-reminder service state: the app only passes it through,
// and this stand-in has no call reminder service that would report one.
package com.calrovia.ble.bean.constant;

public enum CallerServiceState {
}
