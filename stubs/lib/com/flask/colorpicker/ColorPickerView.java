// Stand-in for the QuadFlask colour picker's view (the library is not on Maven Central): a row
// of swatches instead of a wheel.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Offers density colours spread round the hue circle, one swatch each. The selected swatch is
 * drawn solid, the others faded; a tap selects one and tells the listener.
 */
public class ColorPickerView extends LinearLayout {
    public enum WHEEL_TYPE {
        FLOWER
    }

    private int selectedColor;

    public ColorPickerView(Context context, int initialColor, int density, final OnColorSelectedListener listener) {
        super(context);
        selectedColor = initialColor;
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < density; i++) {
            final int color = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedColor = color;
                    showSelection();
                    if (listener != null) {
                        listener.onColorSelected(color);
                    }
                }
            });
            addView(swatch, new LayoutParams(0, size, 1));
        }
        showSelection();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            View swatch = getChildAt(i);
            int color = ((ColorDrawable) swatch.getBackground()).getColor();
            swatch.setAlpha(color == selectedColor ? 1f : 0.3f);
        }
    }
}
