// Stand-in for the calrovia band SDK's RunningState: one stretch of a run, UTC seconds.
package com.calrovia.ble.bean;

public class RunningState {
	private final long mStartUTC;
	private final long mEndUTC;

	public RunningState(long startUTC, long endUTC) {
		mStartUTC = startUTC;
		mEndUTC = endUTC;
	}

	public long getStartUTC() { return mStartUTC; }
	public long getEndUTC() { return mEndUTC; }

	@Override
	public String toString() {
		return "RunningState{" + mStartUTC + "-" + mEndUTC + "}";
	}
}
