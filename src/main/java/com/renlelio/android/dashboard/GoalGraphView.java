/*
 * Draws a horizontal bar across the view whose blue left part is the progress-to-goal share of the
 * width, with the rest in light gray.
 */
package com.renlelio.android.dashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GoalGraphView extends View {

    private Context mContext;
    private float mProgress = 0, mGoal = 0;

    public GoalGraphView(Context context) {
        super(context);
        mContext = context;
    }

    public GoalGraphView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }
    public GoalGraphView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
    }

    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        // Equals width * mProgress / mGoal; e.g. width 300, progress 50, goal 200 gives a blue
        // part 75 wide.
        float progress = width * (mProgress / mGoal * 100) / 100;

        Paint paint = new Paint();
        paint.setColor(Color.rgb(0, 156, 255));
        canvas.drawRect(0, 0, progress - 0, height, paint);
        paint.setColor(Color.rgb(234, 234, 236));
        canvas.drawRect(progress, 0, width, height, paint);

        // With both values 0 the ratio is 0/0, so the whole bar is painted gray over what was
        // drawn above.
        if (mProgress + mGoal == 0)
        {
            paint.setColor(Color.rgb(234, 234, 236));
            canvas.drawRect(0, 0, width, height, paint);
        }
        super.onDraw(canvas);
    }

    /**
     * Stores progress and goal only; the view does not redraw itself here, so the new values
     * appear on the next draw.
     */
    public void setValue(float v1, float v2) {
        mProgress = v1;
        mGoal = v2;

    }

}
