// Stand-in for the material design library's raised button (no registry serves that library):
// a plain Button that keeps the ripple speed the app sets.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonRectangle extends Button {
    float rippleSpeed;

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRippleSpeed(float rippleSpeed) {
        this.rippleSpeed = rippleSpeed;
    }
}
