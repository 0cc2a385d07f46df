/*
 * A RelativeLayout whose children are drawn scaled by scale around pivotX and pivotY. With the
 * defaults (scale 1) they draw at normal size.
 */
package com.fenmeza.aod;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ZoomableRelativeLayout extends RelativeLayout {
    float scale = 1.0f;
    float minScale = 1.0f;
    float maxScale = 20.0f;
    float pivotX,pivotY;
    public ZoomableRelativeLayout(Context context) {
        super(context);
    }
    public ZoomableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The canvas is saved before scaling and restored after the children draw, so the scale
        // never leaks into later drawing.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale,pivotX,pivotY);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

}
