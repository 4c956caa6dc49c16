// Stand-in for the 1.x chart library's LineChart: plain straight lines with circles (and fill and
// limit lines when set) over the grid of BarLineChartBase.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.LimitLine;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        for (LimitLine l : mData.getLimitLines()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(l.getLineColor());
            mPaint.setStrokeWidth(l.getLineWidth() * density);
            mPaint.setPathEffect(l.getDashPathEffect());
            float y = yPx(l.getLimit());
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            mPaint.setPathEffect(null);
            if (l.isDrawValueEnabled()) {
                setTextStyle(mYLabels);
                boolean left = l.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT;
                mPaint.setTextAlign(left ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(formatValue(l.getLimit()), left ? mContent.left + 4 : mContent.right - 4, y - 4, mPaint);
            }
        }
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) continue;
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                if (i == 0) line.moveTo(xPx(e.getXIndex()), yPx(e.getVal()));
                else line.lineTo(xPx(e.getXIndex()), yPx(e.getVal()));
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xPx(entries.get(entries.size() - 1).getXIndex()), mContent.bottom);
                fill.lineTo(xPx(entries.get(0).getXIndex()), mContent.bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(line, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getCircleColor());
            for (Entry e : entries) canvas.drawCircle(xPx(e.getXIndex()), yPx(e.getVal()), set.getCircleSize() * density / 2, mPaint);
        }
        drawValues(canvas);
    }
}
