/*
 * Shows the privacy and data-collection notice and passes the user's choice back to the calling
 * activity. Both buttons close the screen with RESULT_OK and an extra under the key
 * "PRIVACY_AGREE": 2 means agree and 1 means disagree. The caller must therefore read that extra,
 * since the result code is the same either way.
 */
package com.renlelio.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.renlelio.android.component.BasicActivity;

public class PrivacyAgreeActivity extends BasicActivity {

    private TextView mBtnPrivacyAgree;
    private TextView mBtnPrivacyDisagree;
    private TextView mTvDataCollectDescription;

    public static final int PRIVACY_AGREE = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        needLoginCheck = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_agree);

        mBtnPrivacyAgree = (TextView) findViewById(R.id.btnPrivacyAgree);
        mBtnPrivacyDisagree = (TextView) findViewById(R.id.btnPrivacyDisagree);
        mTvDataCollectDescription = (TextView) findViewById(R.id.tvDataCollectDescription);

        // Makes links inside the description text respond to taps.
        mTvDataCollectDescription.setMovementMethod(LinkMovementMethod.getInstance());

        mBtnPrivacyAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // The value 2 means agree; the disagree button sends 1 under the same key, so only
                // this extra tells the two apart.
                data.putInt("PRIVACY_AGREE", 2);
                Intent intent = new Intent();
                intent.putExtras(data);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mBtnPrivacyDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putInt("PRIVACY_AGREE", 1);
                Intent intent = new Intent();
                intent.putExtras(data);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

}
