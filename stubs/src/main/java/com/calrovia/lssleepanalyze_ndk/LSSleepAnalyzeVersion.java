// Stand-in for the calrovia sleep analysis library's algorithm versions (V1 for band "20", V3 for the
// Ziva band); the stand-in LSSleepAnalyze reads both the same way.
package com.calrovia.lssleepanalyze_ndk;

public enum LSSleepAnalyzeVersion {
	LSSleepAnalyzeVersion_V1, LSSleepAnalyzeVersion_V3
}
