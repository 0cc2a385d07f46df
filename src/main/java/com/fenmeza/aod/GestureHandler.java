/*
 * Turns touch events on a view into four swipe callbacks, which do nothing unless a subclass
 * overrides them. A fling counts only along its larger axis, and only when it moves more than 100
 * pixels along that axis with a velocity above 100 on the same axis.
 */
package com.fenmeza.aod;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureHandler implements View.OnTouchListener {

    final GestureDetector gestureDetector;

    public GestureHandler(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event keeps the detector fed with the rest of the gesture; without
            // it, onFling would never be called.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float diffY;
            float diffX;
            try {
                diffY = e2.getY() - e1.getY();
                diffX = e2.getX() - e1.getX();

                // Example: dx=150, dy=-40 and velocityX=300 make the fling horizontal and past
                // both limits, so onSwipeRight runs. With dx=80 nothing fires, even if dy is
                // small.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    if (diffY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }
}
