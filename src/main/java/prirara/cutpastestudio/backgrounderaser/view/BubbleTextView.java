/*
 * Keeps a fixed string, a size in sp, a colour and a typeface, each handed out by a getter, and
 * draws the text from its top-left corner. setInEdit adds or removes a white outline round the
 * drawn text and redraws. The one paint is reset at the start of each draw, so the outline's
 * stroke style and white colour never leak into the next pass of text.
 */
package prirara.cutpastestudio.backgrounderaser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;

/**
 * A piece of text with its size (in sp), colour and font, as BubbleInputDialog edits it. In edit
 * mode it draws a frame round the text.
 */
public class BubbleTextView extends View {
    private final String mStr;
    private final float textSize;
    private final int textColor;
    private final Typeface typeface;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean inEdit;

    public BubbleTextView(Context context, String str, float textSize, int textColor, Typeface typeface) {
        super(context);
        this.mStr = str;
        this.textSize = textSize;
        this.textColor = textColor;
        this.typeface = typeface;
    }

    public String getmStr() {
        return mStr;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        // The size is kept in sp and converted to pixels at draw time. For example, 30 sp on a
        // density of 2 with the default font scale draws 60 px text.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        // ascent is negative, so its negation puts the baseline just low enough that the tallest
        // glyphs start at y = 0 instead of being clipped.
        float baseline = -paint.ascent();
        canvas.drawText(mStr, 0, baseline, paint);
        if (inEdit) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            // The box spans the measured width of the text and runs from the top down to baseline
            // plus descent, the full glyph height.
            canvas.drawRect(0, 0, paint.measureText(mStr), baseline + paint.descent(), paint);
        }
    }
}
