/*
 * Reply with op recent_notice_resp. Its Notice entries sit in a list that starts as an empty
 * ArrayList, and getNoticeList returns that list as is.
 */
package com.renlelio.android.service.json;

import java.util.ArrayList;
import java.util.List;

public class RecentNoticeResp extends Message {
	List<Notice> noticeList = new ArrayList<>();

	public RecentNoticeResp() {
		super("recent_notice_resp");
	}

	public List<Notice> getNoticeList() {
		return noticeList;
	}

	@Override
	public String toString() {
		return "RecentNoticeResp [noticeList=" + noticeList + ", op=" + op
				+ ", resultCode=" + resultCode + ", resultMsg=" + resultMsg + "]";
	}
}
