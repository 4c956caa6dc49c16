/*
 * Three hooks a sleep parser reports to: analysis results plus error log, a log-only follow-up,
 * and a result code with its data source.
 */
package com.renlelio.android.band;

import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeResult;

import java.util.List;

interface SleepParserCallback {
    void getResult(StringBuilder errorLog, List<LSSleepAnalyzeResult> results);

    void afterGetResults(StringBuilder errorLog);

    void afterParse(int parseResult, SleepDataSource sleepDataSource);

}
