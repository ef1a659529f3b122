// Stand-in for the QuadFlask colour picker's listener (the library is not on Maven Central).
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
