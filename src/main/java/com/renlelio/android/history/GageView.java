/*
 * Draws a gauge needle that turns about a point near the bottom of the view. Each constructor
 * decodes the needle image, onMeasure sizes the view to the gauge background image, and onDraw
 * rotates the canvas by the angle that setRotate derives from a percentage.
 */
package com.renlelio.android.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.renlelio.android.R;
import com.renlelio.android.component.CommonUtils;

//Gage View
public class GageView extends View {

    private Context mContext;
    private Bitmap mBitmap;
    private Point mCenterPoint;
    private Rect mRect;
    private float mDegrees = -90.0f;

    public GageView(Context context) {
        super(context);
        mContext = context;
        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.gage_pin);
    }

    public GageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.gage_pin);
    }

    public GageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.gage_pin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Bitmap img = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.gage_weight);
        setMeasuredDimension(img.getWidth(), img.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The pivot sits at the horizontal centre and five sixths of the way down: a height of 300
        // gives 150 + 100 = 250.
        mCenterPoint = new Point(getWidth() / 2, getHeight() / 2 + getHeight() / 3);
        // The needle box is centred on the pivot, then lifted 19 dp, so the needle swings around a
        // point below its middle.
        mRect = new Rect(mCenterPoint.x - mBitmap.getWidth() / 2,
                (int) (mCenterPoint.y - mBitmap.getHeight() / 2 - CommonUtils.getDpToPixel(mContext, 19)),
                mCenterPoint.x + mBitmap.getWidth() / 2,
                (int) (mCenterPoint.y + mBitmap.getHeight() / 2 - CommonUtils.getDpToPixel(mContext, 19)));
        canvas.rotate(mDegrees, mCenterPoint.x, mCenterPoint.y);
        canvas.drawBitmap(mBitmap, null, mRect, null);
    }

    /**
     * 각도 설정
     * 0 ~ 100 % 값에 따라 회전각도 변경하여 보여줌
     *
     * @param percent
     */
    public void setRotate(float percent) {

        // Maps 0..100 percent to -90..90 degrees at 1.8 degrees per percent: 25 gives -(90 - 45) =
        // -45, and 50 gives 0. No redraw is requested here; the new angle shows on the next
        // onDraw.
        mDegrees = percent < 50 ? (90.0f - percent * 1.8f) * -1 : (percent - 50) * 1.8f;

    }
}
