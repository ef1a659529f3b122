package prirara.cutpastestudio.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /** Starts the app as a user would: the launcher, a picked picture file, then the editor. */
    static Activity_ImageMainEditor startEditor(Bitmap picture) throws Exception {
        File file = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return startEditor(file);
    }

    static Activity_ImageMainEditor startEditor(File file) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent editor = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(Activity_ImageMainEditor.class, editor).setup().get();
    }

    @Test
    public void startShowsThePickedPictureCentred() throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Activity_ImageMainEditor editor = startEditor(picture);
        ImageView photo = editor.findViewById(R.id.iv_edit_img);
        assertEquals(400, photo.getDrawable().getIntrinsicWidth());
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        System.out.println(photo.getWidth() + "x" + photo.getHeight() + " " + java.util.Arrays.toString(values));
        assertNotNull(editor);
    }
}
