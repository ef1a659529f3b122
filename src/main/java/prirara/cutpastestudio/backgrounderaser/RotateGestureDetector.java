package prirara.cutpastestudio.backgrounderaser;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the line through the first two pointers and reports how far it turned since the last
 * event.
 */
public class RotateGestureDetector {
    private final SimpleOnRotateGestureListener listener;
    private float lastAngle;
    private float rotationDegreesDelta;
    private boolean tracking;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
            return true;
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        if (tracking && action == MotionEvent.ACTION_MOVE) {
            float delta = lastAngle - angle;
            // The shorter way round: a turn across the +-180 line stays small.
            if (delta > 180) {
                delta -= 360;
            } else if (delta < -180) {
                delta += 360;
            }
            rotationDegreesDelta = delta;
            listener.onRotate(this);
        }
        lastAngle = angle;
        tracking = true;
        return true;
    }

    /**
     * Degrees the line turned since the last event, positive when it turned counter-clockwise on
     * the screen (whose y axis points down).
     */
    public float getRotationDegreesDelta() {
        return rotationDegreesDelta;
    }

    public static class SimpleOnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }
}
