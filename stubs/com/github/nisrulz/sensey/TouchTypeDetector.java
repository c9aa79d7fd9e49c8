/*
 * Replacement for Sensey's TouchTypeDetector (not served here): turns the MotionEvents it is fed
 * into taps, long presses, scrolls and swipes for a TouchTypListener, through Android's
 * GestureDetector. Directions: 1 up, 2 right, 3 down, 4 left.
 */
package com.github.nisrulz.sensey;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class TouchTypeDetector {
    public static final int SCROLL_DIR_UP = 1;
    public static final int SCROLL_DIR_RIGHT = 2;
    public static final int SCROLL_DIR_DOWN = 3;
    public static final int SCROLL_DIR_LEFT = 4;

    private final GestureDetector gestureDetector;

    public TouchTypeDetector(Context context, final TouchTypListener listener) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                listener.onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                listener.onDoubleTap();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                listener.onLongPress();
            }

            // Distances run from the new point back to the last one, so a finger moving right gives
            // a negative distanceX.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                listener.onScroll(direction(-distanceX, -distanceY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                listener.onSwipe(direction(velocityX, velocityY));
                return true;
            }
        });
    }

    private static int direction(float dx, float dy) {
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? SCROLL_DIR_RIGHT : SCROLL_DIR_LEFT;
        }
        return dy < 0 ? SCROLL_DIR_UP : SCROLL_DIR_DOWN;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public interface TouchTypListener {
        void onTwoFingerSingleTap();

        void onThreeFingerSingleTap();

        void onDoubleTap();

        void onScroll(int scrollDirection);

        void onSingleTap();

        void onSwipe(int swipeDirection);

        void onLongPress();
    }
}
