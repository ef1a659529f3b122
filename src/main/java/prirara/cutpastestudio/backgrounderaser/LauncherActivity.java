/*
 * Opens the system picker for any image as soon as it starts, decodes the chosen file into
 * Const.erase_bmp_view and starts the editor on it. A cancelled pick or an unreadable file opens
 * nothing. The screen finishes itself in every case, so Back from the editor does not return here.
 */
package prirara.cutpastestudio.backgrounderaser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

/**
 * The start: asks the user for a picture, hands it to the editor in Const.erase_bmp_view and
 * opens the editor.
 */
public class LauncherActivity extends Activity {
    /**
     * Request code that ties the picker's answer back to this screen in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(pick, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an answer to another request skips straight to finish, leaving
        // Const.erase_bmp_view as it was.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // decodeStream gives null rather than throwing when the data is not an image, so
                // the null check below covers both that case and the IOException.
                Const.erase_bmp_view = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Const.erase_bmp_view = null;
            }
            if (Const.erase_bmp_view != null) {
                startActivity(new Intent(this, Activity_ImageMainEditor.class));
            } else {
                Toast.makeText(this, "Could not open the picture", Toast.LENGTH_LONG).show();
            }
        }
        finish();
    }
}
