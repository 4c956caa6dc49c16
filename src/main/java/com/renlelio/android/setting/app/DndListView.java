/*
 * A drag starts once a pressed row has moved vertically beyond the touch slop. That check runs in
 * onInterceptTouchEvent while a child holds the gesture, and in onTouchEvent when none does. From
 * then on, onTouchEvent takes every event, tracks the row under the finger, and ends the drag on
 * release or cancel. mFrom, mTo and mDragging are shared by both handlers and are reset on each
 * ACTION_DOWN in onInterceptTouchEvent.
 */
package com.renlelio.android.setting.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows are moved by drag and drop: press a row and slide it up or down. While the
 * finger moves, the DragListener hears each new position under it; on release the DropListener
 * gets the row's old and new position.
 */
public class DndListView extends ListView {

    /**
     * from stays the pressed row for the whole drag, while to is the row now under the finger, so
     * one drag can call this several times.
     */
    public interface DragListener {
        void drag(int from, int to);
    }

    /**
     * Called once on release, and only when the final row differs from the pressed one.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    private DragListener mDragListener;
    private DropListener mDropListener;

    /**
     * Scaled platform distance, in pixels, that the finger must travel before a drag starts, so
     * small jitter during a tap does not count.
     */
    private int mTouchSlop;
    private float mDownY;
    /**
     * Holds INVALID_POSITION when the press hit no row, for example below the last item; both drag
     * checks then refuse to start.
     */
    private int mFrom = INVALID_POSITION;
    private int mTo = INVALID_POSITION;
    private boolean mDragging;

    public DndListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragListener(DragListener listener) {
        mDragListener = listener;
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // pointToPosition gives the adapter position of the row under the point, not a
                // child index.
                mFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
                mTo = mFrom;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A vertical slide past the touch slop on a row starts the drag; taps still reach
                // the row's own buttons.
                if (mFrom != INVALID_POSITION && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    startDrag();
                    // Returning true takes the rest of the gesture away from the child, which
                    // receives ACTION_CANCEL. Later events reach onTouchEvent with mDragging
                    // already true.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE && mFrom != INVALID_POSITION
                    && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                startDrag();
            } else {
                // Before a drag starts, events go to ListView's own handling, so clicks and
                // scrolling work as usual.
                return super.onTouchEvent(ev);
            }
        }

        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Callbacks fire only when the row changes. Sliding from row 2 over row 3 to row 4
                // calls drag(2,3) and then drag(2,4); staying on row 4 adds nothing.
                if (position != INVALID_POSITION && position != mTo) {
                    mTo = position;
                    if (mDragListener != null) {
                        mDragListener.drag(mFrom, mTo);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing between or outside rows keeps the last valid row as the target.
                if (position != INVALID_POSITION) {
                    mTo = position;
                }
                endDrag();
                // A drop back on the starting row, for example from 2 to 2, is not reported.
                if (mDropListener != null && mTo != mFrom) {
                    mDropListener.drop(mFrom, mTo);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag without any drop call.
                endDrag();
                break;
        }
        // While dragging, every event is consumed, so the list does not scroll under the finger.
        return true;
    }

    private void startDrag() {
        mDragging = true;
        // Child indexes count from the first visible row, so position 7 with first visible
        // position 5 is child 2. A row that has scrolled out gives null.
        View row = getChildAt(mFrom - getFirstVisiblePosition());
        if (row != null) {
            row.setAlpha(0.5f);
        }
    }

    private void endDrag() {
        mDragging = false;
        // Resets every attached child, which covers the dragged row wherever it now sits.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(1f);
        }
    }
}
