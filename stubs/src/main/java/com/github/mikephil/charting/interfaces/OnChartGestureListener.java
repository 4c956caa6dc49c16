// Stand-in for the 1.x chart library's gesture callback: the gestures a chart saw.
package com.github.mikephil.charting.interfaces;

import android.view.MotionEvent;

public interface OnChartGestureListener {
    void onChartLongPressed(MotionEvent me);

    void onChartDoubleTapped(MotionEvent me);

    void onChartSingleTapped(MotionEvent me);

    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);
}
