// Stand-in for the calrovia sleep analysis library (a native library in the SDK), with plain thresholds.
// The input is the band's sleep data as hex, one byte (an activity value, 0-255) per interval seconds
// from utc. Each value is deep sleep below DEEP_BELOW (8), light sleep below AWAKE_FROM (40), else awake.
// A night starts with a sleeping value whose local time (utc + tzOffset) is from 18:00 to before 06:00,
// runs on through awake stretches shorter than GETUP_AWAKE (30 minutes), and ends - the sleeper got
// up - with the last sleeping value before 30 minutes awake; a night whose get-up is not in the data
// yet, or that is shorter than MIN_NIGHT (2 hours), is no result. Deep, light and awake minutes and
// the count of awake stretches are counted inside each night. Both versions are read the same way.
package com.calrovia.lssleepanalyze_ndk;

import java.util.ArrayList;

public class LSSleepAnalyze {
	static final int DEEP_BELOW = 8;
	static final int AWAKE_FROM = 40;
	static final int GETUP_AWAKE = 30 * 60;
	static final int MIN_NIGHT = 2 * 3600;

	public static ArrayList<LSSleepAnalyzeResult> dataAnalysis(String hex, int utc, int interval, int tzOffset,
			LSSleepAnalyzeVersion version) {
		ArrayList<LSSleepAnalyzeResult> results = new ArrayList<>();
		if (hex == null || interval <= 0)
			return results;
		int n = hex.length() / 2;
		LSSleepStatus[] states = new LSSleepStatus[n];
		for (int i = 0; i < n; i++) {
			int value = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			states[i] = value < DEEP_BELOW ? LSSleepStatus.LSSleepStatusDeep
					: value < AWAKE_FROM ? LSSleepStatus.LSSleepStatusLight : LSSleepStatus.LSSleepStatusAwake;
		}
		int getupRun = Math.max(1, (GETUP_AWAKE + interval - 1) / interval);
		int i = 0;
		while (i < n) {
			long time = (long) utc + (long) i * interval;
			long localSecond = Math.floorMod(time + tzOffset, 86400L);
			if (states[i] == LSSleepStatus.LSSleepStatusAwake || (localSecond >= 6 * 3600 && localSecond < 18 * 3600)) {
				i++;
				continue;
			}
			// the night runs to the last sleeping value before getupRun awake values
			int last = i, awake = 0, j = i + 1;
			for (; j < n && awake < getupRun; j++) {
				if (states[j] == LSSleepStatus.LSSleepStatusAwake) {
					awake++;
				} else {
					awake = 0;
					last = j;
				}
			}
			if (awake < getupRun)
				break; // not up yet: the rest of the data waits for more
			if ((last + 1 - i) * (long) interval >= MIN_NIGHT)
				results.add(night(states, i, last, utc, interval));
			i = last + 1;
		}
		return results;
	}

	private static LSSleepAnalyzeResult night(LSSleepStatus[] states, int first, int last, int utc, int interval) {
		LSSleepAnalyzeResult result = new LSSleepAnalyzeResult();
		result.sleepTimeUTC = (long) utc + (long) first * interval;
		result.getupTimeUTC = (long) utc + (long) (last + 1) * interval;
		int start = first;
		for (int i = first; i <= last; i++) {
			if (i < last && states[i + 1] == states[i])
				continue;
			LSSleepStatusData stretch = new LSSleepStatusData();
			stretch.status = states[i];
			stretch.startTime = (long) utc + (long) start * interval;
			stretch.endTime = (long) utc + (long) (i + 1) * interval;
			stretch.duration = (i + 1 - start) * interval / 60;
			result.sleepStatus.add(stretch);
			switch (states[i]) {
				case LSSleepStatusDeep: result.deepSleepTime += stretch.duration; break;
				case LSSleepStatusLight: result.lightSleepTime += stretch.duration; break;
				default: result.awakeSleepTime += stretch.duration; result.awakeCount++; break;
			}
			start = i + 1;
		}
		return result;
	}
}
