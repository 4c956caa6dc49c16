// Stand-in for the calrovia sleep analysis library's LSSleepStatusData: one stretch of a night in one
// state, UTC seconds from startTime to endTime, duration in minutes.
package com.calrovia.lssleepanalyze_ndk;

public class LSSleepStatusData {
	public long startTime;
	public long endTime;
	public int duration;
	public LSSleepStatus status;

	@Override
	public String toString() {
		return status + "[" + startTime + "-" + endTime + ", " + duration + " min]";
	}
}
