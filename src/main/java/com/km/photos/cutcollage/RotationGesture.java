/*
 * Measures how far two fingers have turned. onTouchEvent stores the angle of the line between them
 * when the second finger lands. On each move it sets angle to the change from that start and calls
 * the listener, which reads getAngle.
 */
package com.km.photos.cutcollage;

import android.view.MotionEvent;

/**
 * Two-finger rotation: the angle in degrees between the line through the first two fingers when
 * the second one went down and that line now.
 */
public class RotationGesture {
    public interface RotationListener {
        void onRotationChanged(RotationGesture gesture);
    }

    private final RotationListener listener;
    private float startAngle;
    private float angle;
    private boolean active;

    public RotationGesture(RotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startAngle = lineAngle(event);
                    angle = 0;
                    active = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (active && event.getPointerCount() >= 2) {
                    // Both angles lie in −180..180 and the difference is not wrapped, so it can
                    // reach ±360; for example, going from 170 to −170 reads −340 rather than 20.
                    angle = lineAngle(event) - startAngle;
                    listener.onRotationChanged(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                active = false;
                break;
        }
        return true;
    }

    private static float lineAngle(MotionEvent event) {
        // Uses pointer indexes 0 and 1 in screen coordinates, where y grows downward, so a
        // positive change is a clockwise turn on screen.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
