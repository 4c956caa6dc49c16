/*
 * Shows the privacy description layout with the window title bar removed and does nothing else.
 */
package com.renlelio.android.setting.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.renlelio.android.R;

public class PrivacyDescriptionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privacy_detail);
    }
}
