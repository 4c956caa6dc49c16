// Stand-in for the 1.x chart library's XLabels: where and how a chart draws its x labels.
package com.github.mikephil.charting.utils;

public class XLabels extends LabelBase {
    public enum XLabelPosition {
        TOP, BOTTOM
    }

    private XLabelPosition mPosition = XLabelPosition.TOP;
    private boolean mAvoidFirstLastClipping;
    private boolean mCenterXLabelText;

    public XLabelPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XLabelPosition position) {
        mPosition = position;
    }

    /** Kept; labels are drawn at the middle of their slot. */
    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    /** Kept; labels are drawn at the middle of their slot. */
    public void setCenterXLabelText(boolean enabled) {
        mCenterXLabelText = enabled;
    }
}
