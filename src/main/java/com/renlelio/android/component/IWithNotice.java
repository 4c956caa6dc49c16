/*
 * Lets a screen receive a notice list with its count and be told to refresh its advice number.
 */
package com.renlelio.android.component;

import com.renlelio.android.service.json.Notice;

import java.util.List;

public interface IWithNotice {
    void updateNoticeView(List<Notice> noticeList, int noticeCnt);
    void updateAdviceNum();
}
