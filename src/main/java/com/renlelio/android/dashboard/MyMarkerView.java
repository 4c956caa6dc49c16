package com.renlelio.android.dashboard;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.Utils;
import com.renlelio.android.R;

public class MyMarkerView extends MarkerView {

    private TextView mTvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        // this markerview only displays a textview
        mTvContent = (TextView) findViewById(R.id.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, int dataSetIndex) {
        // Candle entries show their high value and other entries their value, with no decimals and
        // thousands separators, so 1234 shows as "1,234".
        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            mTvContent.setText(""+Utils.formatNumber(ce.getHigh(), 0, true));
        } else {

            mTvContent.setText(""+Utils.formatNumber(e.getVal(), 0, true));
        }
    }
}
