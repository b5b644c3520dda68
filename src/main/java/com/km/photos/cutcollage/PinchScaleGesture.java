/*
 * Turns touch events into a clamped zoom factor. The owner forwards each MotionEvent to
 * onTouchEvent, which records a baseline when the second finger lands. On each later move it
 * recomputes scale and calls the listener, which reads getScale.
 */
package com.km.photos.cutcollage;

import android.view.MotionEvent;

/**
 * Two-finger pinch scale for the erase view: the scale at the start of the pinch times the ratio
 * of the fingers' distance now to their distance then.
 */
public class PinchScaleGesture {
    public interface ScaleListener {
        void onScaleChanged(PinchScaleGesture detector);
    }

    private static final float MIN_SCALE = 0.1f;
    private static final float MAX_SCALE = 10f;
    private final ScaleListener listener;
    private float scale = 1f;
    private float startScale;
    private float startDistance;

    public PinchScaleGesture(ScaleListener listener) {
        this.listener = listener;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    startScale = scale;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A startDistance of 0 means no pinch is running, and checking for it also keeps
                // the division below from being by zero.
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    // Example: a pinch that started at scale 2 with the fingers 100 px apart, now
                    // 150 px apart, gives 2 × 150 / 100 = 3; the result is then clamped to 0.1–10.
                    scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScale * distance(event) / startDistance));
                    listener.onScaleChanged(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any finger ends the pinch, and it resumes only when a second finger goes
                // down again.
                startDistance = 0;
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }
}
