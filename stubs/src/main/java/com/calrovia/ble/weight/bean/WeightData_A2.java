// Stand-in for the calrovia scale SDK's WeightData_A2: the app only logs that one arrived.
package com.calrovia.ble.weight.bean;

public class WeightData_A2 {
}
