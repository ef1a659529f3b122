package prirara.cutpastestudio.backgrounderaser;

import android.graphics.Bitmap;

/**
 * State handed between the screens: the picture to edit, the chosen background, the last text
 * picture and the capture to save.
 */
public class Const {
    public static Bitmap erase_bmp_view;
    public static Bitmap add_background;
    public static Bitmap styled_text_image;
    public static Bitmap bitsave;
    public static Bitmap cropimg;
    public static boolean stop;
    public static boolean viewstop;
}
