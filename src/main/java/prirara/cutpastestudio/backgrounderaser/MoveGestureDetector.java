package prirara.cutpastestudio.backgrounderaser;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reports how far the centre of the pointers moved since the last event, with one finger or more.
 * A finger going down or up starts a new centre, so the picture does not jump.
 */
public class MoveGestureDetector {
    private final SimpleOnMoveGestureListener listener;
    private final PointF focusDelta = new PointF();
    private PointF lastFocus;

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                lastFocus = focus(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifted finger still belongs to this event; the centre leaves it out.
                lastFocus = focus(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                PointF focus = focus(event, -1);
                if (lastFocus != null) {
                    focusDelta.set(focus.x - lastFocus.x, focus.y - lastFocus.y);
                    listener.onMove(this);
                }
                lastFocus = focus;
                break;
            default:
                lastFocus = null;
        }
        return true;
    }

    public PointF getFocusDelta() {
        return focusDelta;
    }

    private static PointF focus(MotionEvent event, int skippedIndex) {
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skippedIndex) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        return new PointF(x / count, y / count);
    }

    public static class SimpleOnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }
}
