package com.renlelio.android.history;

import java.util.ArrayList;

/**
 * A date group of the history lists: the measurements (or band summaries) of one day.
 */
public class DateInfo {

	private String date;
	private ArrayList<MeasureInfo> measureInfoList = new ArrayList<MeasureInfo>();
	private ArrayList<BandInfo> bandList = new ArrayList<BandInfo>();

	public DateInfo(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void addInfo(MeasureInfo info) {
		measureInfoList.add(info);
	}

	public ArrayList<MeasureInfo> getMeasureInfoList() {
		return measureInfoList;
	}

	public ArrayList<BandInfo> getBandList() {
		return bandList;
	}
}
