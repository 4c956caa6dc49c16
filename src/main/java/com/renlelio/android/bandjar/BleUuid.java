/*
 * Collects the UUIDs used to find and set up the band's GATT services, characteristics and
 * configuration descriptor. Each one is a 16-bit value placed in the standard Bluetooth base UUID.
 */
package com.renlelio.android.bandjar;

import java.util.UUID;

public class BleUuid {
    /**
     * The standard client characteristic configuration descriptor. Writing a notification or
     * indication value to it switches a characteristic on. fromString ignores hex case, so the
     * uppercase digits compare equal to the other UUIDs.
     */
    public static final UUID descriptor = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    // A500 서비스
    public static final UUID serviceA500 = UUID.fromString("0000a500-0000-1000-8000-00805f9b34fb");
    // FCC0 서비스
    public static final UUID serviceFcc = UUID.fromString("0000fcc0-0000-1000-8000-00805f9b34fb");

    // A500 노티피케이션
    public static final UUID charaA501 = UUID.fromString("0000a501-0000-1000-8000-00805f9b34fb");
    // A500 라이트
    public static final UUID charaA502 = UUID.fromString("0000a502-0000-1000-8000-00805f9b34fb");

    // A500 notification
    public static final UUID charaA503 = UUID.fromString("0000a503-0000-1000-8000-00805f9b34fb");
    /**
     * Like A503, these have no separate case in the connector. Any of them found in the A500
     * service joins the list whose notifications are enabled one by one.
     */
    public static final UUID charaA504 = UUID.fromString("0000a504-0000-1000-8000-00805f9b34fb");
    public static final UUID charaA505 = UUID.fromString("0000a505-0000-1000-8000-00805f9b34fb");
    public static final UUID charaA506 = UUID.fromString("0000a506-0000-1000-8000-00805f9b34fb");
    public static final UUID charaA507 = UUID.fromString("0000a507-0000-1000-8000-00805f9b34fb");
    public static final UUID charaA508 = UUID.fromString("0000a508-0000-1000-8000-00805f9b34fb");

    // FCC6 라이트
    public static final UUID charaFcc6 = UUID.fromString("0000fcc6-0000-1000-8000-00805f9b34fb");

    // FCC7 notification(밴드로부터 넘어오는 data들)
    public static final UUID charaFcc7 = UUID.fromString("0000fcc7-0000-1000-8000-00805f9b34fb");

    // FCC8 read
    public static final UUID charaFcc8 = UUID.fromString("0000fcc8-0000-1000-8000-00805f9b34fb");


}
