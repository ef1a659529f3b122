/*
 * Shows the capture that the editor left in Const.bitsave, then writes it as a PNG into the app's
 * "Saved" picture folder. A toast gives the user the path, or says the save failed. The save runs
 * in onCreate, so each time this screen is created it writes a new file.
 */
package prirara.cutpastestudio.backgrounderaser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

import prirara.cutpastestudio.backgrounderaser.adapter.Methods;

/**
 * Shows the editor's capture (Const.bitsave) and saves it as a PNG file in the "Saved" folder.
 */
public class ActivityEffectGallery extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_gallery);
        ((ImageView) findViewById(R.id.iv_effect)).setImageBitmap(Const.bitsave);
        // The millisecond timestamp gives each capture its own name, so captures made at different
        // moments do not overwrite each other.
        String path = Methods.getDirectory("Saved") + "image_" + System.currentTimeMillis() + ".png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            Const.bitsave.compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.makeText(this, "Saved to " + path, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_LONG).show();
        }
    }
}
