/*
 * Turns a view's touch stream into horizontal swipe callbacks through a GestureDetector. onTouch
 * first fires onSwipeEnd on lift or cancel, then feeds every event to the detector, whose onScroll
 * picks the direction.
 */
package com.alsadex.photoeditor.sketchphotomaker.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports sideways moves with the signed horizontal distance of each step, as GestureDetector's
 * distanceX gives it: negative to the right. Lifting the finger ends the swipe.
 */
public abstract class SwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event makes onTouch claim the gesture, so the view
                // keeps receiving the moves that onScroll needs.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Steps that are mostly vertical, ties included, are not reported.
                if (Math.abs(distanceX) <= Math.abs(distanceY)) {
                    return false;
                }
                // distanceX is the previous x minus the current x: a move from 130 to 190 gives
                // -60 and calls onSwipeRight(-60).
                if (distanceX < 0) {
                    onSwipeRight(distanceX);
                } else {
                    onSwipeLeft(distanceX);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            onSwipeEnd();
        }
        return gestureDetector.onTouchEvent(event);
    }

    public abstract void onSwipeRight(float speed);

    public abstract void onSwipeLeft(float speed);

    public abstract void onSwipeEnd();
}
