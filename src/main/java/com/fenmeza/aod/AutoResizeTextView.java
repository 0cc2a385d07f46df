/*
 * Refits the text after every text or size change by measuring it with a StaticLayout at falling
 * sizes until its height fits inside the padding.
 */
package com.fenmeza.aod;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, from the size the layout gives, until it fits the view.
 */
public class AutoResizeTextView extends TextView {
    /**
     * The layout's size in pixels, read once at construction; each fit starts again from it, so
     * text can grow back after it shrank.
     */
    private float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    private void fitText() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before the first layout the view has no size, so there is nothing to fit against.
        if (width <= 0 || height <= 0) {
            return;
        }
        // A copy, so trial sizes never change the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Steps down one pixel at a time: from 40 px with a fit at 31 px it builds ten layouts. It
        // stops at the first size of 8 or less even if that does not fit, and keeps a start size
        // of 8 or less as it is.
        while (size > 8) {
            paint.setTextSize(size);
            if (new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, true).getHeight() <= height) {
                break;
            }
            size--;
        }
        // Pixels, the unit getTextSize gave maxTextSize in.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
