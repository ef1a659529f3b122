/*
 * Drives the editor screen against a local image feed and checks what its downloads change. Before
 * each test, a fresh temp folder is filled with solid-colour images laid out as
 * imagetype/category/file, and an ImageFeedServer serves it on port 80. After each test the server
 * is stopped so the next test can bind that port again. Each test starts the editor through
 * EditorTest.startEditor and uses fetch to tap a category button until the list gets a new
 * adapter. It then taps a row and uses waitFor to poll for the results: a stored file,
 * Const.add_background, or a sticker on the canvas.
 */
package prirara.cutpastestudio.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static prirara.cutpastestudio.backgrounderaser.EditorTest.idle;

import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import imagefeed.ImageFeedServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prirara.cutpastestudio.backgrounderaser.adapter.BackgroundDownloadAdapter;
import prirara.cutpastestudio.backgrounderaser.adapter.Methods;
import prirara.cutpastestudio.backgrounderaser.adapter.StickersDownloadAdapter;
import prirara.cutpastestudio.backgrounderaser.view.StickerView1;

/** The sheets against the image-feed stand-in on 127.0.0.1:80, serving a folder made here. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * The served folder; tests delete and rewrite files in it mid-test, and the server lists and
     * reads it afresh on every request, so such changes show up in the next fetch or download.
     */
    File images;
    ImageFeedServer feed;

    @Before
    public void startFeed() throws Exception {
        images = Files.createTempDirectory("feed").toFile();
        // The counts the tests assert rest on this layout: Nature has two images, Ocean one, and
        // the sticker categories Sticker and Love one each. No Animal or Garden folder exists
        // unless a test adds one.
        image("background/Nature/Forest.jpg", Color.GREEN);
        image("background/Nature/Meadow.jpg", Color.GREEN);
        image("background/Ocean/Waves.jpg", Color.BLUE);
        image("sticker/Sticker/Sun.png", Color.YELLOW);
        image("sticker/Love/Heart.png", Color.MAGENTA);
        feed = new ImageFeedServer(images.toPath(), 80);
    }

    @After
    public void stopFeed() {
        // Stopping with no delay frees port 80 at once; otherwise the next test's @Before could
        // fail to bind it.
        feed.stop();
    }

    /**
     * Writes a 64x48 bitmap of one colour, as PNG for a .png path and JPEG at quality 100
     * otherwise. JPEG is lossy, so tests on .jpg images compare colours with a tolerance rather
     * than exactly.
     */
    File image(String path, int color) throws Exception {
        File file = new File(images, path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * Checks up to 200 times with EditorTest.idle(1) between checks, then asserts once more, so a
     * condition still false after the last try fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(1);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Taps the view and waits for the list the fetch brings. */
    static RecyclerView.Adapter<?> fetch(View button, RecyclerView list) throws InterruptedException {
        // The fetch is detected by a new adapter object, not by its item count, so a fetch that
        // yields zero rows still returns. The two extra idle calls come before callers look up
        // rows by position.
        RecyclerView.Adapter<?> before = list.getAdapter();
        button.performClick();
        waitFor(() -> list.getAdapter() != before);
        idle(2);
        return list.getAdapter();
    }

    @Test
    public void backgroundRowDownloadsAndBecomesTheBackground() throws Exception {
        Activity_ImageMainEditor editor = EditorTest.startEditor();
        RecyclerView list = editor.findViewById(R.id.mRecyclerViewImage);
        // Two rows match the Nature folder, the list shown before any category is tapped.
        assertEquals(2, fetch(editor.findViewById(R.id.iv_background), list).getItemCount());
        assertEquals(1, fetch(editor.findViewById(R.id.lin_ocean), list).getItemCount());
        assertEquals("Waves", editor.arrayList.get(0).getImgTitle());

        BackgroundDownloadAdapter.ItemHolder row =
                (BackgroundDownloadAdapter.ItemHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, row.rlDownload.getVisibility());
        row.llMain.performClick();
        assertEquals(View.VISIBLE, row.progressBar.getVisibility());
        waitFor(() -> row.rlDownload.getVisibility() == View.GONE);
        // The served file is only a few kilobytes, so its size shown in megabytes rounds to 0.00.
        assertEquals("0.00Mb", row.tvPercentage.getText().toString());
        assertTrue(new File(Methods.getDirectory("Backgrounds") + "Waves.jpg").exists());

        waitFor(() -> Const.add_background != null);
        int pixel = Const.add_background.getPixel(10, 10);
        // The thresholds absorb JPEG loss on the pure blue Waves image.
        assertTrue(Color.blue(pixel) > 240 && Color.red(pixel) < 16 && Color.green(pixel) < 16);
        // A pause and resume cycle, after which the background view must show exactly the
        // downloaded bitmap object, not a copy.
        new Instrumentation().callActivityOnPause(editor);
        new Instrumentation().callActivityOnResume(editor);
        idle(5);
        ImageView background = editor.findViewById(R.id.iv_background_img);
        assertSame(Const.add_background, ((BitmapDrawable) background.getDrawable()).getBitmap());
    }

    @Test
    public void stickerRowDownloadsAndLandsOnTheCanvas() throws Exception {
        Activity_ImageMainEditor editor = EditorTest.startEditor();
        RecyclerView list = editor.findViewById(R.id.mRecyclerViewSticker);
        // Sticker/Sun is the one sticker shown before any category is tapped; lin_stlove then
        // switches to Love/Heart.
        assertEquals(1, fetch(editor.findViewById(R.id.iv_sticker), list).getItemCount());
        assertEquals("Sun", editor.arrayList.get(0).getImgTitle());
        assertEquals(1, fetch(editor.findViewById(R.id.lin_stlove), list).getItemCount());

        StickersDownloadAdapter.ItemHolder row =
                (StickersDownloadAdapter.ItemHolder) list.findViewHolderForAdapterPosition(0);
        row.llMain.performClick();
        ViewGroup canvas = editor.findViewById(R.id.canvasView);
        waitFor(() -> canvas.getChildCount() == 1);
        String stored = Methods.getDirectory("Stickers") + "Heart.png";
        assertEquals(stored, Methods.Stickers_download_path);
        assertTrue(new File(stored).exists());
        idle(2);
        // PNG is lossless, so the sampled sticker pixel can equal MAGENTA exactly.
        assertEquals(Color.MAGENTA, EditorTest.pixel((StickerView1) canvas.getChildAt(0), 240, 400));
    }

    @Test
    public void emptyCategoryAndMissingFile() throws Exception {
        Activity_ImageMainEditor editor = EditorTest.startEditor();
        RecyclerView list = editor.findViewById(R.id.mRecyclerViewImage);
        assertEquals(2, fetch(editor.findViewById(R.id.iv_background), list).getItemCount());
        // No Animal folder exists, so the server answers success 0 and the new adapter holds no
        // rows.
        assertEquals(0, fetch(editor.findViewById(R.id.lin_animal), list).getItemCount());
        assertEquals(2, fetch(editor.findViewById(R.id.lin_nature), list).getItemCount());

        // The server lacks the file: the row gets its download icon back.
        BackgroundDownloadAdapter adapter = (BackgroundDownloadAdapter) list.getAdapter();
        String title = editor.arrayList.get(0).getImgTitle();
        File served = new File(images, "background/Nature/" + title + ".jpg");
        // Deleting the file makes the server answer 404 for it, so the download fails.
        assertTrue(served.delete());
        BackgroundDownloadAdapter.ItemHolder row =
                (BackgroundDownloadAdapter.ItemHolder) list.findViewHolderForAdapterPosition(0);
        row.llMain.performClick();
        // The flag is set during the click itself, before any network work finishes.
        assertTrue(adapter.isDownloading);
        waitFor(() -> !adapter.isDownloading);
        assertEquals(View.VISIBLE, row.rlDownload.getVisibility());
        assertEquals(View.VISIBLE, row.imgDownload.getVisibility());
        assertEquals(View.GONE, row.progressBar.getVisibility());
        File stored = new File(Methods.getDirectory("Backgrounds") + title + ".jpg");
        assertFalse(stored.exists());

        // A later tap retries.
        image("background/Nature/" + title + ".jpg", Color.GREEN);
        row.llMain.performClick();
        waitFor(() -> row.rlDownload.getVisibility() == View.GONE);
        assertTrue(stored.exists());
        assertNotEquals(0, stored.length());
    }

    @Test
    public void aStickerFetchLeavesTheBackgroundListAlone() throws Exception {
        Activity_ImageMainEditor editor = EditorTest.startEditor();
        RecyclerView backgrounds = editor.findViewById(R.id.mRecyclerViewImage);
        // Background and sticker fetches both go through editor.arrayList, so the background
        // adapter's count is checked again after the sticker fetch.
        RecyclerView.Adapter<?> backgroundList = fetch(editor.findViewById(R.id.iv_background), backgrounds);
        fetch(editor.findViewById(R.id.iv_sticker), editor.findViewById(R.id.mRecyclerViewSticker));
        assertEquals(2, backgroundList.getItemCount());
    }

    @Test
    public void aRowScrolledAwayDuringItsDownloadStillGetsItsImage() throws Exception {
        for (int i = 0; i < 20; i++) {
            // Row i is blue 50 + 10 * i, so Row7 is 120 and Row19 is 240. Each row gets a distinct
            // shade that can be traced back to it.
            image("background/Garden/Row" + i + ".jpg", Color.rgb(0, 0, 50 + 10 * i));
        }
        Activity_ImageMainEditor editor = EditorTest.startEditor();
        RecyclerView list = editor.findViewById(R.id.mRecyclerViewImage);
        fetch(editor.findViewById(R.id.iv_background), list);
        assertEquals(20, fetch(editor.findViewById(R.id.lin_garden), list).getItemCount());
        // Files are listed in sorted name order (Row0, Row1, Row10, Row11...), so the tapped row's
        // index is read from its title minus "Row" rather than assumed.
        int tapped = Integer.parseInt(editor.arrayList.get(0).getImgTitle().substring(3));

        BackgroundDownloadAdapter.ItemHolder row =
                (BackgroundDownloadAdapter.ItemHolder) list.findViewHolderForAdapterPosition(0);
        row.llMain.performClick();
        // Scrolling far enough rebinds the tapped holder to another position, as the next line
        // checks.
        list.scrollBy(2000, 0);
        assertNotEquals(0, row.getLayoutPosition());
        waitFor(() -> Const.add_background != null);
        // With a tolerance of 4 for JPEG loss, the background must come from the tapped image: a
        // first title of Row0 expects blue 50.
        assertEquals(50 + 10 * tapped, Color.blue(Const.add_background.getPixel(10, 10)), 4);
        // The holder now shows a different, undownloaded row, so the finished download must not
        // hide its download box.
        assertEquals(View.VISIBLE, row.rlDownload.getVisibility());
    }
}
