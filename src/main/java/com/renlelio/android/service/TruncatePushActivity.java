package com.renlelio.android.service;

import com.renlelio.android.dashboard.NoticeListActivity;

/**
 * Opened from a push that carries a page: shows the "url" extra and confirms "pushNo".
 */
public class TruncatePushActivity extends NoticeListActivity {

    @Override
    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }
}
