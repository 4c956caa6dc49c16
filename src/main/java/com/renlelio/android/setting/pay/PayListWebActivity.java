package com.renlelio.android.setting.pay;

import android.net.Uri;

import com.renlelio.android.RenleLio;

/**
 * The server's payment history page for the logged-in user.
 */
public class PayListWebActivity extends PayWebActivity {

    @Override
    protected String getPageUrl() {
        return RenleLio.SERVER_URL + "/pay/list.do?email=" + Uri.encode(getSEApplication().getUserInfo().getOriginEmail());
    }
}
