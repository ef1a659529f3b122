package prirara.cutpastestudio.backgrounderaser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import prirara.cutpastestudio.backgrounderaser.R;

/**
 * A sticker on the editor's canvas. The view fills the canvas and draws its bitmap through a
 * matrix, centred at first. In edit mode it draws a frame round the bitmap, the delete control on
 * its top-left corner and the scale/rotate control on its bottom-right corner. A touch that misses
 * the bitmap and the controls is left to the views beneath.
 */
public class StickerView1 extends View {
    private static final int NONE = 0, DRAG = 1, SCALE_ROTATE = 2;
    private final Matrix matrix = new Matrix();
    private final Bitmap deleteIcon, scaleIcon;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private OperationListener operationListener;
    private boolean inEdit;
    private int mode = NONE;
    private float lastX, lastY;

    public StickerView1(Context context) {
        super(context);
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
        scaleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_scale);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == 0 && oldh == 0) {
            matrix.setTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
        }
    }

    /**
     * The bitmap's corners on the view, clockwise from top-left, then its centre: x, y pairs.
     */
    private float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            canvas.drawBitmap(deleteIcon, c[0] - deleteIcon.getWidth() / 2f, c[1] - deleteIcon.getHeight() / 2f, null);
            canvas.drawBitmap(scaleIcon, c[4] - scaleIcon.getWidth() / 2f, c[5] - scaleIcon.getHeight() / 2f, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        float[] c = corners();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inEdit && Math.hypot(x - c[0], y - c[1]) <= deleteIcon.getWidth() / 2f) {
                    operationListener.onDeleteClick();
                    return true;
                }
                if (inEdit && Math.hypot(x - c[4], y - c[5]) <= scaleIcon.getWidth() / 2f) {
                    mode = SCALE_ROTATE;
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                    operationListener.onEdit(this);
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    // Scales by how much farther the finger is from the centre, and turns by the
                    // angle it went round the centre.
                    float scale = (float) (Math.hypot(x - c[8], y - c[9]) / Math.hypot(lastX - c[8], lastY - c[9]));
                    float degrees = (float) Math.toDegrees(Math.atan2(y - c[9], x - c[8])
                            - Math.atan2(lastY - c[9], lastX - c[8]));
                    matrix.postScale(scale, scale, c[8], c[9]);
                    matrix.postRotate(degrees, c[8], c[9]);
                }
                invalidate();
                break;
            default:
                mode = NONE;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView1 stickerView);

        void onTop(StickerView1 stickerView);
    }
}
