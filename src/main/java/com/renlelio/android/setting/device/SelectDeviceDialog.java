/*
 * Shows a translucent, title-less device-picker dialog over a dimmed screen and launches the scan
 * activity for the chosen kind of device. Each option builds its intent through MainActivity's
 * instance and starts it from MainActivity with its own request code (100 for ScanScaleActivity,
 * 101 for ScanBleActivity, 102 for ScanBandActivity), so the result goes to MainActivity, and the
 * dialog then closes. Tapping outside, tapping the linearLayout3 container or pressing the close
 * button only dismisses it.
 */
package com.renlelio.android.setting.device;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.RenleLio;

public class SelectDeviceDialog extends Dialog {

    private FrameLayout mFlBounds, mFlScale, mFlRope, mFlBand;

    public SelectDeviceDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A fresh LayoutParams replaces the window attributes; FLAG_DIM_BEHIND with dimAmount 0.60
        // darkens what lies behind by 60 percent.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.60f;
        getWindow().setAttributes(lp);
        setContentView(R.layout.dialog_select_device);

        mFlBounds = (FrameLayout)findViewById(R.id.flBounds);
        mFlScale = (FrameLayout)findViewById(R.id.flScale);
        mFlRope = (FrameLayout)findViewById(R.id.flRope);
        mFlBand = (FrameLayout)findViewById(R.id.flBand);

        setCanceledOnTouchOutside(true);
        findViewById(R.id.linearLayout3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.ibClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        mFlScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent intent = MainActivity.getInstance().getActivityIntent(ScanScaleActivity.class);
                // The four name constants go in the "filter" extra, the same key
                // SelectScaleDeviceActivity uses for scale scans.
                intent.putExtra("filter", new String[]{RenleLio.NAME_GBF_1317B, RenleLio.NAME_GBF_1317B_2BS, RenleLio.NAME_GBF_14062, RenleLio.NAME_GBF_14063});
                MainActivity.getInstance().startActivityForResult(intent, 100);
                // Dismissing right after starting the activity leaves MainActivity to handle the
                // result.
                dismiss();
            }
        });

        mFlRope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent intent = MainActivity.getInstance().getActivityIntent(ScanBleActivity.class);
                MainActivity.getInstance().startActivityForResult(intent, 101);
                dismiss();
            }
        });

        mFlBand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent intent = MainActivity.getInstance().getActivityIntent(ScanBandActivity.class);
                MainActivity.getInstance().startActivityForResult(intent, 102);
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {

        super.dismiss();
    }
}
