// Stand-in for the 1.x chart library's MarkerView: a layout that shows the content of one selected entry.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public abstract class MarkerView extends RelativeLayout {
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called with the selected entry before the marker is shown. */
    public abstract void refreshContent(Entry e, int dataSetIndex);
}
