/*
 * Checks that the C4 and CA pedometer records read the same fields from one hex string, the CA one
 * with an extra battery byte. It also checks that a record cut short is flagged but keeps what it
 * read, and that CRC32 gives the usual check value.
 */
package com.calrovia.ble.weight.protocol.a4.buffer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The A4 pedometer records and CRC32 read their hex fields through DataTools. */
public class PedometerRecordTest {
    // steps 000797, UTC 53D78400 (2014-07-29 11:22:40 UTC), amount F12C, calorie exponent FE and
    // value 0004D2, exercise 001E, distance 0546, status 01
    private static final String FIELDS = "00079753D78400F12CFE0004D2001E054601";

    @Test
    public void recordFieldsAreRead() {
        CmdPedometerC4 c4 = new CmdPedometerC4(FIELDS);
        // The CA record is the C4 fields plus one more byte, which is read as BatteryVoltage.
        CmdPedometerCA ca = new CmdPedometerCA(FIELDS + "4B");
        for (CmdPedometerBase record : new CmdPedometerBase[]{c4, ca}) {
            assertFalse(record.IsError);
            // The step field 000797 is 7·256 + 9·16 + 7 = 1943.
            assertEquals(1943, record.Step);
            assertEquals("53D78400", record.UTC);
            // 53D78400 is 1406632960 seconds, and the parsed date lies eight hours after that
            // instant.
            assertEquals(1406632960000L + 8 * 3600000L, record.MeasurementDate.getTime());
            assertEquals(30.0, record.Examount, 0);
            assertEquals(12.34, record.Calories, 0);
            assertEquals(30, record.Exercise_time);
            assertEquals(1350, record.Distance, 0);
            assertEquals(1, record.Status);
        }
        assertEquals("c4", c4.CMD);
        assertEquals(2.35, ca.BatteryVoltage, 0);
    }

    @Test
    public void shortRecordIsAnError() {
        // Only the step field is present: it is still read, but IsError is set and no date is
        // made.
        CmdPedometerC4 c4 = new CmdPedometerC4("000797");
        assertTrue(c4.IsError);
        assertEquals(1943, c4.Step);
        assertNull(c4.MeasurementDate);
    }

    @Test
    public void crc32OfTheStandardCheckString() {
        // 0xCBF43926 is the CRC-32 of "123456789" under the reflected polynomial edb88320.
        assertEquals(0xCBF43926L, CRC32.CRC32("123456789", "edb88320"));
    }
}
