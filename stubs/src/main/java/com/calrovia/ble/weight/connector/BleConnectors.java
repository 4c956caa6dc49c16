// Stand-in for the calrovia scale SDK's BLE connector: the protocol interface only names the type.
package com.calrovia.ble.weight.connector;

public class BleConnectors {
}
