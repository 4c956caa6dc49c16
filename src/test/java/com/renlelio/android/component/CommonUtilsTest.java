/*
 * Checks the static helpers of CommonUtils with fixed inputs and hand-worked results: password
 * hashing, body and unit arithmetic, age, date strings and day counts, form checks and formatting.
 * It also checks ByteLengthFilter as an InputFilter that returns null to keep the typed text or
 * returns the part that fits in the byte budget. The date cases use the default time zone on both
 * sides of each round trip.
 */
package com.renlelio.android.component;

import android.content.pm.PackageManager;
import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of CommonUtils and ByteLengthFilter that login, the history charts and the forms rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void passwordHashIsTheHexHmacTheServerCompares() {
        String hash = CommonUtils.getHmacSha256("secret1");
        // The hash is 64 lowercase hex digits, the same on each call and case-sensitive in its
        // input.
        assertEquals("56e971b00583c913a1e538c9a629c4da3d5027d85fb086d979acf55bd4560b3d", hash);
        assertEquals(hash, CommonUtils.getHmacSha256("secret1"));
        assertNotEquals(hash, CommonUtils.getHmacSha256("Secret1"));
        // removeSharp drops a trailing '#' and leaves a string without one unchanged.
        assertEquals("kim@example.com", CommonUtils.removeSharp("kim@example.com#"));
        assertEquals("guest", CommonUtils.removeSharp("guest"));
    }

    @Test
    public void bodyMaths() {
        // 70 / 1.75² = 70 / 3.0625 ≈ 22.857; a zero height gives 0 rather than an infinite value.
        assertEquals(22.86f, CommonUtils.getBMIValue(70f, 1.75f), 0.01);
        assertEquals(0f, CommonUtils.getBMIValue(70f, 0f), 0);
        // 20 % of 70 kg is 14 kg, and kgToPercent reverses it; a zero total gives 0.
        assertEquals(14f, CommonUtils.percentToKg(20f, 70f), 1e-4);
        assertEquals(20f, CommonUtils.kgToPercent(14f, 70f), 1e-4);
        assertEquals(0f, CommonUtils.kgToPercent(14f, 0f), 0);
        // 70 × 2.2046 ≈ 154.32, and lbToKg brings it back to 70 within 1e-4.
        assertEquals(154.32f, CommonUtils.kgToLb(70f), 0.01);
        assertEquals(70f, CommonUtils.lbToKg(CommonUtils.kgToLb(70f)), 1e-4);
        assertEquals(70f, CommonUtils.convertUnit(70f, "kg"), 0);
        assertEquals(CommonUtils.kgToLb(70f), CommonUtils.convertUnit(70f, "lb"), 0);
        // 5.8 × 0.3048 = 1.76784.
        assertEquals(1.7678f, CommonUtils.ftToM(5.8f), 1e-4);
        assertEquals(5.8f, CommonUtils.mToFt(CommonUtils.ftToM(5.8f)), 1e-4);
        // Keeps two decimals: 1.7549 becomes 1.75.
        assertEquals(1.75f, CommonUtils.convertHeightForDevice(1.7549f), 1e-6);
        // whole part and ".tenth", rounded; a carry moves into the whole part
        assertArrayEquals(new String[]{"72", ".5"}, CommonUtils.splitValue(72.46f));
        // 0.96 rounds to 1.0 at one decimal, so the whole part becomes "1", not "0".
        assertArrayEquals(new String[]{"1", ".0"}, CommonUtils.splitValue(0.96f));
        // With the range 10 to 20, a value of 5 is held at 0 %, 15 is halfway at 50 %, and 30 is
        // held at 100 %.
        assertEquals(0f, CommonUtils.getGageAngle(10f, 20f, 5f), 0);
        assertEquals(50f, CommonUtils.getGageAngle(10f, 20f, 15f), 1e-4);
        assertEquals(100f, CommonUtils.getGageAngle(10f, 20f, 30f), 0);
    }

    @Test
    public void ageCountsOnlyPassedBirthdays() {
        Calendar now = Calendar.getInstance();
        int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DAY_OF_MONTH);
        // A birthday that falls today counts as passed.
        assertEquals(30, CommonUtils.getAge(y - 30, m, d));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // A birthday tomorrow has not passed yet, giving 29, unless tomorrow is already in the
        // next year (today is 31 December); then the birth year is a full 30 years back.
        assertEquals(tomorrow.get(Calendar.YEAR) == y ? 29 : 30, CommonUtils.getAge(y - 30,
                tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH)));
    }

    @Test
    public void datesAsTheTablesStoreThem() {
        // Parsing and formatting use the same pattern and zone, so the string survives the round
        // trip.
        long t = CommonUtils.convertTimeMillis("2024-02-28 23:59:59");
        assertEquals("2024-02-28 23:59:59", CommonUtils.convertDateTimeStr(t));
        assertEquals("2024-02-28", CommonUtils.convertDateStr(t));
        // Empty or null input gives 0 rather than an exception.
        assertEquals(0, CommonUtils.convertTimeMillis(""));
        assertEquals(0, CommonUtils.convertTimeMillis(null));
        assertEquals("20240228235959000", CommonUtils.convertDateTimeToPattern("2024-02-28 23:59:59", "yyyyMMddHHmmssSSS"));
        // Input that cannot be parsed is returned unchanged.
        assertEquals("bad", CommonUtils.convertDateTimeToPattern("bad", "HH:mm"));
        // A yyyyMMddHH string gains its separators and ":00:00".
        assertEquals("2024-03-05 07:00:00", CommonUtils.hrToDate("2024030507"));
        assertEquals(CommonUtils.dateToUtc("2024-03-01"), CommonUtils.convertTimeMillis("2024-03-01 00:00:00"));
        // One digit gets a leading zero; two digits stay as they are.
        assertEquals("07", CommonUtils.zeroConcats(7));
        assertEquals("12", CommonUtils.appendNumZeroFitTwoSize(12));
        // the chart loops: slot 0 is the start, each later slot one day on, across a leap day
        assertEquals(2, CommonUtils.betweenDay("2024-02-28", "2024-03-01"));
        assertEquals(-1, CommonUtils.betweenDay("2024-03-01", "2024-02-29"));
        String label = "2024-02-28";
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i <= 2; i++) {
            // Each pass feeds back the previous label: i = 0 keeps 28 February, then each later
            // pass moves one day, 28 → 29 February → 1 March.
            label = CommonUtils.onePlusDay(label, i);
            labels.append(label).append(' ');
        }
        assertEquals("2024-02-28 2024-02-29 2024-03-01 ", labels.toString());
        // Minutes from the first time to the second, with no wrap past midnight: 6:30 is 390 min
        // and 23:00 is 1380 min, so 390 − 1380 = −990.
        assertEquals(-990, CommonUtils.betweenTime("23:00", "06:30"));
        assertEquals(90, CommonUtils.betweenTime("10:00", "11:30"));
    }

    @Test
    public void formChecks() {
        assertTrue(CommonUtils.isEmail("kim.lee+1@mail.example.com"));
        // A domain without a dot is rejected.
        assertFalse(CommonUtils.isEmail("kim@example"));
        assertFalse(CommonUtils.isEmail("guest"));
        // Hangul, Latin letters and digits pass; a space or an empty string fails.
        assertTrue(CommonUtils.isName("김철수Kim2"));
        assertFalse(CommonUtils.isName("Kim Lee"));
        assertFalse(CommonUtils.isName(""));
        // True when any of the given strings is null or empty.
        assertTrue(CommonUtils.isNullOrEmpty("a", ""));
        assertTrue(CommonUtils.isNullOrEmpty("a", null));
        assertFalse(CommonUtils.isNullOrEmpty("a", "b"));
        assertTrue(CommonUtils.length("123456", 6));
        assertFalse(CommonUtils.length("12345", 6));
        // Mobile numbers split 3-4-4 and Seoul numbers 2-3-4; an input that is too short comes
        // back unchanged.
        assertEquals("010-1234-5678", CommonUtils.getDashCpNum("01012345678"));
        assertEquals("02-123-4567", CommonUtils.getDashCpNum("021234567"));
        assertEquals("0", CommonUtils.getDashCpNum("0"));
        assertEquals("ABCD-1234-EF", CommonUtils.insertionDash("ABCD1234EF"));
        // Keeps the first 9 characters and appends "...".
        assertEquals("123456789...", CommonUtils.stringDot("1234567890", 9));
        // Two uppercase hex digits per byte; 0xff gives "FF", not a sign-extended value.
        assertEquals("0AFF", CommonUtils.binaryToHex(new byte[]{0x0a, (byte) 0xff}));
        // An empty result array counts as not granted.
        assertFalse(CommonUtils.isAllGranted(new int[0]));
        assertFalse(CommonUtils.isAllGranted(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        assertTrue(CommonUtils.isAllGranted(new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    @Test
    public void byteFilterCutsAtWholeCharacters() {
        ByteLengthFilter filter = new ByteLengthFilter(10, "UTF-8");
        SpannableStringBuilder empty = new SpannableStringBuilder("");
        // Three ASCII bytes fit in an empty field, so null keeps the input as typed.
        assertNull(filter.filter("abc", 0, 3, empty, 0, 0));
        // Hangul is 3 bytes in UTF-8: three fit in 10 bytes, the fourth is cut
        assertEquals("가나다", filter.filter("가나다라", 0, 4, empty, 0, 0).toString());
        // the selection being replaced frees its bytes
        SpannableStringBuilder full = new SpannableStringBuilder("abcdefghij");
        // The field already holds 10 bytes, so nothing more is taken.
        assertEquals("", filter.filter("k", 0, 1, full, 10, 10).toString());
        // Replacing "abc" frees 3 bytes: 10 − 3 + 3 = 10 still fits.
        assertNull(filter.filter("가", 0, 1, full, 0, 3));
        // a 4-byte emoji is not split into half a surrogate pair
        SpannableStringBuilder eight = new SpannableStringBuilder("abcdefgh");
        // 8 bytes are used and 2 are free; the emoji needs 4, so none of it is taken, not even its
        // first char.
        assertEquals("", filter.filter("\uD83D\uDE00", 0, 2, eight, 8, 8).toString());
        // With 6 bytes used, the 4-byte emoji fills the field exactly and the 'x' is cut.
        assertEquals("\uD83D\uDE00", filter.filter("\uD83D\uDE00x", 0, 3, new SpannableStringBuilder("abcdef"), 6, 6).toString());
    }
}
