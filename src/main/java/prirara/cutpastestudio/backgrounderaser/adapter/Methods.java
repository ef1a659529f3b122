package prirara.cutpastestudio.backgrounderaser.adapter;

import android.os.Environment;

import java.io.File;

public class Methods {
    /**
     * Path of the sticker file fetched last, set by StickersDownloadAdapter.
     */
    public static String Stickers_download_path;

    /**
     * The app's folder of that name under the shared Pictures folder, created if missing. The
     * path ends in a separator, so a file name can be appended to it.
     */
    public static String getDirectory(String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "backgrounderaser" + File.separator + name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
