/*
 * Opens the editor with a picture chosen on the command line, lets it run for about two seconds,
 * then saves a screenshot of the whole window and prints the photo view's size and matrix, the
 * background drawable and whether the right panel is visible.
 */
package prirara.cutpastestudio.backgrounderaser;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric with the picture named by -Dpicture as the user's pick, then
 * leaves the editor screen in target/editor.png and prints its state. Not part of the test run:
 * mvn -B test -Dtest=RunApp -Dpicture=my.png
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // Without -Dpicture the property is null, and new File(null) throws a
        // NullPointerException.
        Activity_ImageMainEditor editor = EditorTest.startEditor(new File(System.getProperty("picture")));
        // Twenty rounds of a 100 ms real sleep followed by running the main looper's queued tasks,
        // so work from other threads can post back before the screenshot.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = editor.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/editor.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView photo = editor.findViewById(R.id.iv_edit_img);
        float[] matrix = new float[9];
        // The nine values are the 3x3 matrix in row order: index 0 and 4 are the x and y scale, 2
        // and 5 the x and y translation.
        photo.getImageMatrix().getValues(matrix);
        System.out.println("Editor screen " + screen.getWidth() + "x" + screen.getHeight() + " saved to target/editor.png");
        System.out.println("Photo " + photo.getDrawable().getIntrinsicWidth() + "x" + photo.getDrawable().getIntrinsicHeight()
                + ", image matrix " + Arrays.toString(matrix));
        System.out.println("Background " + ((ImageView) editor.findViewById(R.id.iv_background_img)).getDrawable());
        System.out.println("Right panel visible: " + (editor.findViewById(R.id.rel_right_panel).getVisibility() == View.VISIBLE));
    }
}
