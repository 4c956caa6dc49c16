/*
 * Shows a heart-rate popup as an activity with no title and a transparent window background.
 * Either button closes it with a fade.
 */
package com.renlelio.android.band;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.renlelio.android.R;

public class HeartPhotoDialog extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_heart_photo);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        findViewById(R.id.btnBpmPopupClose).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        // Both close buttons share this handler and finish the popup.
        finish();
    }
}
