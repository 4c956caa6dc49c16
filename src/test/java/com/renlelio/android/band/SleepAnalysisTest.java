/*
 * Each case turns runs of 5-minute activity values into a hex string with values and passes it to
 * LSSleepAnalyze through analyse, with a start time in UTC seconds. It then counts or reads the
 * nights that come back. All three cases share NIGHT and differ only in how long the sleeper stays
 * up afterwards and in the start time.
 */
package com.renlelio.android.band;

import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyze;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeResult;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeVersion;
import com.calrovia.lssleepanalyze_ndk.LSSleepStatus;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The sleep analysis finds a made-up night in the band's 5-minute activity values, as BandDashboardFragment calls it. */
public class SleepAnalysisTest {
    /**
     * Seconds between two values: 300 s is 5 minutes, so a count of 12 spans one hour.
     */
    private static final int INTERVAL = 300;
    /**
     * Local offset in seconds: 9 × 3600 = 32400.
     */
    private static final int KST = 9 * 3600;
    // 2023-11-14 21:00 in UTC+9
    private static final int START = 1699963200;

    /**
     * Takes value, count pairs and writes each value as two uppercase hex digits, count times:
     * values(0x50, 2, 0x02, 1) gives "505002". Pairs must be complete, or reading the count runs
     * past the array.
     */
    private static String values(Object... valueAndCount) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < valueAndCount.length; i += 2)
            for (int n = 0; n < (Integer) valueAndCount[i + 1]; n++)
                hex.append(String.format("%02X", (Integer) valueAndCount[i]));
        return hex.toString();
    }

    private static List<LSSleepAnalyzeResult> analyse(String hex, int start) {
        return LSSleepAnalyze.dataAnalysis(hex, start, INTERVAL, KST, LSSleepAnalyzeVersion.LSSleepAnalyzeVersion_V3);
    }

    // 21:00 awake 1 h; 22:00 deep 2 h; awake 20 min; light 3 h; deep 1 h; 04:20 up
    private static final String NIGHT = values(0x50, 12, 0x02, 24, 0x60, 4, 0x14, 36, 0x03, 12);

    @Test
    public void nightWithItsMinutes() {
        List<LSSleepAnalyzeResult> results = analyse(NIGHT + values(0x50, 12), START);
        assertEquals(1, results.size());
        LSSleepAnalyzeResult night = results.get(0);
        // Twelve awake values are 12 × 300 = 3600 s, so sleep starts at 22:00 local time.
        assertEquals(START + 3600, night.sleepTimeUTC);
        // The get-up time follows the 24 + 4 + 36 + 12 = 76 sleeping values, 76 × 300 = 22800 s
        // later, at 04:20.
        assertEquals(START + 3600 + (24 + 4 + 36 + 12) * INTERVAL, night.getupTimeUTC);
        // Deep is 24 + 12 = 36 values, 36 × 5 = 180 min; light is 36 × 5 = 180 min; awake is 4 × 5
        // = 20 min.
        assertEquals(180, night.deepSleepTime);
        assertEquals(180, night.lightSleepTime);
        assertEquals(20, night.awakeSleepTime);
        assertEquals(1, night.awakeCount);
        // Four stretches: deep, awake, light, deep. The awake one starts after 24 deep values, 120
        // minutes into the night.
        assertEquals(4, night.sleepStatus.size());
        assertEquals(LSSleepStatus.LSSleepStatusAwake, night.sleepStatus.get(1).status);
        assertEquals(20, night.sleepStatus.get(1).duration);
        assertEquals(night.sleepTimeUTC + 120 * 60, night.sleepStatus.get(1).startTime);
    }

    @Test
    public void noNightUntilTheSleeperIsUp() {
        // Only 5 awake values (25 minutes) follow the night here, against 12 in the first case,
        // and no night is returned.
        assertEquals(0, analyse(NIGHT + values(0x50, 5), START).size());
    }

    @Test
    public void noNightInTheDaytime() {
        // the same values from 09:00 local time: a day nap is not a night
        assertEquals(0, analyse(NIGHT + values(0x50, 12), START - 12 * 3600).size());
    }
}
