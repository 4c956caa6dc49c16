// Stand-in for the calrovia sleep analysis library's sleep state of a stretch of a night (the app
// only names the constants; the type's name is this stand-in's choice).
package com.calrovia.lssleepanalyze_ndk;

public enum LSSleepStatus {
	LSSleepStatusUnknown, LSSleepStatusAwake, LSSleepStatusLight, LSSleepStatusDeep
}
