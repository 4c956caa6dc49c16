package com.renlelio.android.setting.pay;

import android.net.Uri;

import com.renlelio.android.RenleLio;
import com.renlelio.android.dashboard.NoticeListActivity;

/**
 * The server's payment page for the logged-in user. Payment itself is the page's business; the app
 * records nothing about it.
 */
public class PayWebActivity extends NoticeListActivity {

    @Override
    protected String getPageUrl() {
        return RenleLio.SERVER_URL + "/pay/pay.do?email=" + Uri.encode(getSEApplication().getUserInfo().getOriginEmail());
    }
}
