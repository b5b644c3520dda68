package com.km.photos.cutcollage.framescollages;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.km.photos.cutcollage.k.ImageItem.Placement;

/**
 * Multi-touch controller of a canvas view: one finger moves the object under it, two fingers
 * pinch-scale and rotate it about their midpoint. The view answers through TouchCallback: it finds
 * the object at a point, fills a Placement with the object's placement and applies a new one.
 * A short press that does not move is a tap, a press held still for the long-press time is a drag
 * (reported once, on the first event after that time), and a press on an item's icon handle is
 * handed to the handle tests instead.
 */
public class TouchTracker {
    private static final float SLOP = 10f;
    private final TouchCallback callback;
    private final TouchState state = new TouchState();
    private final Placement start = new Placement();
    private final Placement renderer = new Placement();
    private Object item;
    private boolean handled, moved, dragged, multi;
    private long downTime;
    private float downX, downY, startX, startY, startDist, startAngle;

    public TouchTracker(TouchCallback callback) {
        this.callback = callback;
    }

    public boolean onTouchEvent(MotionEvent event) {
        state.read(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handled = callback.tapObjectAt(state) || callback.startDragAt(state) || callback.selectObjectAt(state);
            moved = dragged = multi = false;
            downTime = event.getEventTime();
            downX = state.getX();
            downY = state.getY();
            item = handled ? null : callback.findObjectAt(state);
            callback.bringToFront(item, state);
            anchor();
            return true;
        }
        boolean up = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (handled) {
            if (up) {
                callback.bringToFront(null, state);
            }
            return true;
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            multi = true;
            if (action == MotionEvent.ACTION_POINTER_UP) {
                state.drop(event.getActionIndex());
            }
            anchor();
        } else if (action == MotionEvent.ACTION_MOVE && item != null) {
            moved |= multi || Math.hypot(state.getX() - downX, state.getY() - downY) > SLOP;
            if (moved) {
                transform();
            }
        }
        if (item != null && !moved && !multi && !dragged && action != MotionEvent.ACTION_CANCEL
                && event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
            dragged = true;
            callback.dragObject(item, state);
        } else if (action == MotionEvent.ACTION_UP && !moved && !multi && !dragged) {
            callback.forwardTap(item, state);
        }
        if (up) {
            item = null;
            callback.bringToFront(null, state);
        }
        return true;
    }

    /** Takes the object's placement and the fingers' midpoint, span and angle as the new start. */
    private void anchor() {
        if (item == null) {
            return;
        }
        callback.drawObject(item, start);
        startX = midX();
        startY = midY();
        startDist = span();
        startAngle = angle();
    }

    private void transform() {
        float scale = start.getScaleX(), rotation = start.getRotation();
        if (state.numPoints > 1 && startDist > 0) {
            scale *= span() / startDist;
            rotation += angle() - startAngle;
        }
        renderer.setTransformWithFlags(start.x + midX() - startX, start.y + midY() - startY, start.hasScaleX,
                scale, start.hasScaleY, start.scaleY, start.scaleZ, start.hasRotation, rotation);
        callback.transformObject(item, renderer, state);
    }

    private float midX() {
        return state.numPoints > 1 ? (state.xs[0] + state.xs[1]) / 2 : state.getX();
    }

    private float midY() {
        return state.numPoints > 1 ? (state.ys[0] + state.ys[1]) / 2 : state.getY();
    }

    private float span() {
        return state.numPoints > 1 ? (float) Math.hypot(state.xs[1] - state.xs[0], state.ys[1] - state.ys[0]) : 0;
    }

    private float angle() {
        return state.numPoints > 1 ? (float) Math.atan2(state.ys[1] - state.ys[0], state.xs[1] - state.xs[0]) : 0;
    }

    /**
     * What the canvas view does for the tracker. Positions are view pixels, angles radians.
     */
    public interface TouchCallback {
        /** The object under the state's first finger, or null. */
        Object findObjectAt(TouchState state);

        /** Fills the renderer with the object's centre, scale and angle. */
        void drawObject(Object item, Placement renderer);

        /** Applies the renderer's placement; false when the object refuses it. */
        boolean transformObject(Object item, Placement renderer, TouchState state);

        /** A gesture took hold of the object (null when it touched nothing or ended). */
        void bringToFront(Object item, TouchState state);

        /** A short press without moving, on the object or on nothing (null). */
        void forwardTap(Object item, TouchState state);

        /** The object was pressed and held still for the long-press time. */
        void dragObject(Object item, TouchState state);

        /** Handle tests on a first finger down; true takes the whole gesture. */
        boolean selectObjectAt(TouchState state);

        boolean startDragAt(TouchState state);

        boolean tapObjectAt(TouchState state);
    }

    /**
     * The fingers of one touch event: their positions and pressures, and whether any is down.
     */
    public static class TouchState {
        private static final int MAX = 10;
        private final float[] xs = new float[MAX], ys = new float[MAX], pressures = new float[MAX];
        private int numPoints;
        private boolean down;

        private void read(MotionEvent event) {
            numPoints = Math.min(event.getPointerCount(), MAX);
            for (int i = 0; i < numPoints; i++) {
                xs[i] = event.getX(i);
                ys[i] = event.getY(i);
                pressures[i] = event.getPressure(i);
            }
            int action = event.getActionMasked();
            down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        }

        /** Leaves out the finger that is lifting. */
        private void drop(int index) {
            for (int i = index; i < numPoints - 1; i++) {
                xs[i] = xs[i + 1];
                ys[i] = ys[i + 1];
                pressures[i] = pressures[i + 1];
            }
            numPoints--;
        }

        public void set(TouchState other) {
            System.arraycopy(other.xs, 0, xs, 0, MAX);
            System.arraycopy(other.ys, 0, ys, 0, MAX);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX);
            numPoints = other.numPoints;
            down = other.down;
        }

        public boolean isDown() {
            return down;
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getNumPoints() {
            return numPoints;
        }

        public float getX() {
            return xs[0];
        }

        public float getY() {
            return ys[0];
        }
    }
}
