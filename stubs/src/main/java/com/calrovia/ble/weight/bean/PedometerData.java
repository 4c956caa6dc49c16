// Stand-in for the calrovia scale SDK's PedometerData: the app only logs that one arrived.
package com.calrovia.ble.weight.bean;

public class PedometerData {
}
