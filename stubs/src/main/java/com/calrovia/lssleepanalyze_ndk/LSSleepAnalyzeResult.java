// Stand-in for the calrovia sleep analysis library's LSSleepAnalyzeResult: one night, fall asleep to
// get up in UTC seconds, its deep, light and awake minutes, how often the sleeper woke, and its stretches.
package com.calrovia.lssleepanalyze_ndk;

import java.util.ArrayList;
import java.util.List;

public class LSSleepAnalyzeResult {
	public long sleepTimeUTC;
	public long getupTimeUTC;
	public long deepSleepTime;
	public long lightSleepTime;
	public long awakeSleepTime;
	public long awakeCount;
	public List<LSSleepStatusData> sleepStatus = new ArrayList<>();

	@Override
	public String toString() {
		return "LSSleepAnalyzeResult{" + sleepTimeUTC + "-" + getupTimeUTC + ", deep=" + deepSleepTime + ", light="
				+ lightSleepTime + ", awake=" + awakeSleepTime + " x" + awakeCount + ", " + sleepStatus + "}";
	}
}
