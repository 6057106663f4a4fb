/*
 * A FrameLayout that stays square. It measures its children with its own width for both
 * dimensions, so the height follows the width.
 */
package com.android.libary.mediapicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareItemLayout extends FrameLayout {

    public SquareItemLayout(Context context) {
        this(context, null);
    }

    public SquareItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The minimum size is 0, so each side is taken from the spec, and an unspecified spec
        // gives 0.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSize = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // Passing the width spec twice makes the height equal to the width; for example, a 200 px
        // wide grid cell is measured as 200 × 200.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
