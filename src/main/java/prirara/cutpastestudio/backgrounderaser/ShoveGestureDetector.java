/*
 * Tracks the heights of the first two pointers from event to event. On each move where both
 * pointers went the same vertical way, it hands the listener their mean shift through
 * getShovePixelsDelta. Tracking restarts whenever fewer than two pointers are down, one is lifted
 * or the gesture is cancelled. The next event after a restart only records positions.
 */
package prirara.cutpastestudio.backgrounderaser;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports the vertical move of the first two pointers when both move up or both move down.
 */
public class ShoveGestureDetector {
    private final SimpleOnShoveGestureListener listener;
    private float lastY0, lastY1;
    private float shovePixelsDelta;
    private boolean tracking;

    public ShoveGestureDetector(Context context, SimpleOnShoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
            return true;
        }
        float y0 = event.getY(0);
        float y1 = event.getY(1);
        // Only a move between two tracked events counts; a POINTER_DOWN merely refreshes the
        // stored heights.
        if (tracking && action == MotionEvent.ACTION_MOVE) {
            float delta0 = y0 - lastY0;
            float delta1 = y1 - lastY1;
            // The product is positive only when both deltas share a sign, so a pinch or a finger
            // holding still reports nothing. For example, deltas 4 and 6 give a shove of 5, while
            // 4 and -6 give none.
            if (delta0 * delta1 > 0) {
                shovePixelsDelta = (delta0 + delta1) / 2;
                listener.onShove(this);
            }
        }
        lastY0 = y0;
        lastY1 = y1;
        tracking = true;
        return true;
    }

    public float getShovePixelsDelta() {
        return shovePixelsDelta;
    }

    public static class SimpleOnShoveGestureListener {
        public boolean onShove(ShoveGestureDetector detector) {
            return false;
        }
    }
}
