// Stand-in for the 1.x chart library's BarChart: plain bars over the grid of BarLineChartBase.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean mDrawBarShadow, mDrawValueAboveBar = true, mDrawValuesForWholeStack = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The data sets stand side by side in each x slot; the set's space percent stays empty. */
    @Override
    protected void drawData(Canvas canvas) {
        int sets = mData.getDataSets().size();
        mPaint.setStyle(Paint.Style.FILL);
        for (int d = 0; d < sets; d++) {
            BarDataSet set = mData.getDataSets().get(d);
            float slot = slotWidth(), barWidth = slot * (1 - set.getBarSpace()) / sets;
            mPaint.setColor(set.getColor());
            for (BarEntry e : set.getYVals()) {
                float left = xPx(e.getXIndex()) - slot / 2 + slot * set.getBarSpace() / 2 + d * barWidth;
                float zero = yPx(Math.max(yMin(), 0f)), top = yPx(e.getVal());
                canvas.drawRect(left, Math.min(zero, top), left + barWidth, Math.max(zero, top), mPaint);
            }
        }
        drawValues(canvas);
    }

    /** Kept; bars are drawn without shadow. */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    /** Kept; values are drawn above the bar. */
    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /** Kept; bars are not stacked here. */
    public void setDrawValuesForWholeStack(boolean enabled) {
        mDrawValuesForWholeStack = enabled;
    }
}
