package com.renlelio.android.dashboard;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlelio.android.R;
import com.renlelio.android.component.BasicActivity;
import com.renlelio.android.component.ServerHost;
import com.renlelio.android.service.HttpClient;

/**
 * The server's notice pages in a WebView: one notice when a push hands over "requestURL",
 * otherwise the list of the "category" extra. A "pushNo" extra is confirmed to the server.
 * The other screens that only show a server page extend this one and name their page.
 */
public class NoticeListActivity extends BasicActivity {

    public static final String NOTICE_LIST_URL = "http://notice.example/mnotice/list.do?category=";

    protected WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        mWebView = (WebView) findViewById(R.id.webPage);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(ServerHost.url(getPageUrl()));

        String pushNo = getIntent().getStringExtra("pushNo");
        if (pushNo != null && pushNo.length() > 0) {
            new HttpClient(this).sendPushConfirm(pushNo, new HttpClient.HttpCallback() {
                @Override
                public void onResult(int result) {
                    log("NoticeListActivity", "push confirm " + result);
                }
            });
        }
    }

    protected String getPageUrl() {
        String url = getIntent().getStringExtra("requestURL");
        if (url != null && url.length() > 0) {
            return url;
        }
        String category = getIntent().getStringExtra("category");
        return NOTICE_LIST_URL + (category == null ? "0" : category);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
