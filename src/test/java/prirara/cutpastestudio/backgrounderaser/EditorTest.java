/*
 * Robolectric checks that drive the editor as a user would. Each one starts from the launcher with
 * a generated picture file and follows the started intents into Activity_ImageMainEditor. It then
 * taps views, sends synthetic touch events to the window and reads back image matrices, drawn
 * pixels, Const fields and saved files. The helpers at the top build the picture, touch streams,
 * pinches and dialog clicks. Const and the event clock are static and shared, so startEditor
 * clears the background and touch keeps event times rising.
 */
package prirara.cutpastestudio.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.function.IntFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import prirara.cutpastestudio.backgrounderaser.adapter.Methods;
import prirara.cutpastestudio.backgrounderaser.util.FontProvider;
import prirara.cutpastestudio.backgrounderaser.view.BubbleTextView;
import prirara.cutpastestudio.backgrounderaser.view.StickerView1;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Colour sampled 16 px left of a sticker's top-left corner, inside the delete control drawn
     * there only in edit mode; finding it shows the sticker is selected.
     */
    static final int DELETE_RED = 0xFFD32F2F;

    /** A 400x300 red picture whose left quarter is yellow. */
    static Activity_ImageMainEditor startEditor() throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Paint yellow = new Paint();
        yellow.setColor(Color.YELLOW);
        // The left quarter, x 0..99, is yellow, so a mirrored copy has yellow at x 399 and red at
        // x 0.
        new Canvas(picture).drawRect(0, 0, 100, 300, yellow);
        // Written to a real file so the launcher reads it through its content resolver, like a
        // picked picture.
        File file = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return startEditor(file);
    }

    /** Starts the app as a user would: the launcher, the picked picture file, then the editor. */
    static Activity_ImageMainEditor startEditor(File picture) {
        // Const fields live on between checks in one run, so a background left by an earlier check
        // would otherwise show through.
        Const.add_background = null; // as in a new process
        // setup() runs onCreate, which fires the picker intent at once.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Feeding back a file Uri as the picked data runs onActivityResult, which decodes the file
        // and starts the editor.
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent editor = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(Activity_ImageMainEditor.class, editor).setup().get();
    }

    /** Lets background threads run, then runs what they posted to the main thread. */
    static void idle(int times) throws InterruptedException {
        // Sleeping gives worker threads time to finish; idle then runs whatever they posted.
        // Callers repeat this when work hops between threads more than once.
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Shared clock for synthetic events: each touch moves it on by 20 ms, so detectors see
     * strictly rising times across calls and across checks.
     */
    static long time = SystemClock.uptimeMillis();

    /** Sends one event with a pointer at each x, y pair to the editor's window. */
    static boolean touch(Activity activity, int action, float... xy) {
        return touch(activity.getWindow().getDecorView(), action, xy);
    }

    static boolean touch(View view, int action, float... xy) {
        // Coordinates come in x, y pairs, so 2 values give one pointer and 4 give two.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids follow the index, so the second finger keeps id 1 from its POINTER_DOWN through
            // every move.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The down time is set 1000 ms before the event; the trailing arguments mean no meta or
        // button state, precision 1, device 0, and no edge flags, source or flags. The returned
        // flag says whether some view handled the event.
        time += 20;
        return view.dispatchTouchEvent(MotionEvent.obtain(time - 1000, time, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** One or two fingers down at at(0), moved through at(1..steps), then lifted. */
    static void gesture(Activity activity, int steps, IntFunction<float[]> at) {
        float[] xy = at.apply(0);
        touch(activity, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        // A second finger goes down in its own POINTER_DOWN at pointer index 1, as a device
        // reports it.
        if (xy.length == 4) {
            touch(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), xy);
        }
        // at(0) is only the start; steps 1..steps become moves.
        for (int i = 1; i <= steps; i++) {
            xy = at.apply(i);
            touch(activity, MotionEvent.ACTION_MOVE, xy);
        }
        // The second finger lifts before the first, the reverse of the order in which they went
        // down.
        if (xy.length == 4) {
            touch(activity, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), xy);
        }
        touch(activity, MotionEvent.ACTION_UP, xy[0], xy[1]);
    }

    /**
     * Two fingers on a level line 30 px per side off begin; the first step, to begin, passes the
     * slop and starts the pinch; from there each finger goes to end px from the centre.
     */
    static void pinch(Activity activity, float begin, float end) {
        gesture(activity, 11, i -> {
            // Step 0 sits 30 px on the far side of begin, step 1 jumps to begin to pass the slop,
            // and steps 2..11 go evenly to end. For begin 130 and end 260, the half-spread runs
            // 100, 130, 143, …, 260, so from where the pinch starts the spread doubles.
            float half = i == 0 ? begin - Math.signum(end - begin) * 30 : begin + (end - begin) * (i - 1) / 10;
            // The fingers sit on a level line centred at (240, 400), the middle of the 480x800
            // window these checks assume.
            return new float[]{240 - half, 400, 240 + half, 400};
        });
    }

    static float[] matrix(ImageView view) {
        float[] values = new float[9];
        // The values are row-major: [2] and [5] are the translation, and with rotation a and
        // uniform scale s, [0] = s cos a and [3] = s sin a.
        view.getImageMatrix().getValues(values);
        return values;
    }

    static int pixel(View view, float x, float y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the whole view into a fresh bitmap, so the pixel read includes whatever onDraw
        // paints, edit-mode controls included.
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) x, (int) y);
    }

    static AlertDialog latestAlert() {
        // Gives the most recently shown alert; the helpers rely on each tap that opens one making
        // it the latest.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Add Text: types the text and taps done; gives the sticker's bitmap. */
    static Bitmap addText(Activity_ImageMainEditor editor, String text) {
        editor.findViewById(R.id.textfont).performClick();
        AlertDialog dialog = latestAlert();
        ((EditText) dialog.findViewById(R.id.et_bubble_input)).setText(text);
        dialog.findViewById(R.id.done_layer).performClick();
        // Lets anything posted by the done tap run before the sticker bitmap is read.
        shadowOf(Looper.getMainLooper()).idle();
        return Const.styled_text_image;
    }

    /** Taps a dialog button; its listener runs on the main looper. */
    static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that includes the root itself; returns the first view of the type, or
     * null when there is none.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void startShowsThePickedPictureCentredOverTheDefaultBackground() throws Exception {
        Activity_ImageMainEditor editor = startEditor();
        // Idle rounds let work the editor starts at launch finish before the layout is checked.
        idle(10);
        ImageView photo = editor.findViewById(R.id.iv_edit_img);
        assertEquals(400, photo.getDrawable().getIntrinsicWidth());
        float[] m = matrix(photo);
        // The photo is centred in 480x800: (480 - 400) / 2 = 40 across and (800 - 300) / 2 = 250
        // down.
        assertEquals((480 - 400) / 2f, m[2], 0.01);
        assertEquals((800 - 300) / 2f, m[5], 0.01);
        ImageView background = editor.findViewById(R.id.iv_background_img);
        // With no background chosen, the background view shows a solid default colour.
        assertEquals(0xFF90CAF9, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void flipMirrorsThePhoto() throws Exception {
        Activity_ImageMainEditor editor = startEditor();
        editor.onClickFlip(null);
        ImageView photo = editor.findViewById(R.id.iv_edit_img);
        Bitmap flipped = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // A horizontal mirror moves the yellow strip to x 300..399, so the two top corners swap
        // colours.
        assertEquals(Color.RED, flipped.getPixel(0, 0));
        assertEquals(Color.YELLOW, flipped.getPixel(399, 0));
    }

    @Test
    public void panelOpensClosesAndNoneSetsThePlainBackground() throws Exception {
        Activity_ImageMainEditor editor = startEditor();
        View panel = editor.findViewById(R.id.rel_right_panel);
        // The same button opens and closes the right panel.
        editor.findViewById(R.id.ivbgs).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.lin_bglayout).getVisibility());
        editor.findViewById(R.id.ivbgs).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // A non-null background is planted so that None can be seen to clear it as well as show
        // white.
        Const.add_background = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        editor.findViewById(R.id.iv_bg_None).performClick();
        ImageView background = editor.findViewById(R.id.iv_background_img);
        assertEquals(Color.WHITE, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(1, 1));
        assertNull(Const.add_background);
    }

    @Test
    public void backButtonAndBackKeyFinishButAnOpenSheetClosesFirst() throws Exception {
        Activity_ImageMainEditor editor = startEditor();
        Const.add_background = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The on-screen back clears the chosen background as it finishes the editor.
        editor.BackPressed(null);
        assertTrue(editor.isFinishing());
        assertNull(Const.add_background);

        editor = startEditor();
        // btnbg_onclick expands the bottom sheet; the first Back then only hides it, and the
        // second finishes the editor.
        editor.btnbg_onclick(null);
        idle(10);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(editor.findViewById(R.id.bottom_sheet1));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        // Back goes as a down/up key pair through dispatchKeyEvent, as the hardware key would.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(10);
        assertFalse(editor.isFinishing());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void gesturesMoveRotateAndScaleThePhoto() throws Exception {
        Activity_ImageMainEditor editor = startEditor();
        ImageView photo = editor.findViewById(R.id.iv_edit_img);
        float[] before = matrix(photo);
        // One finger moves (20, 10) per step for five steps, a total drag of (100, 50) that the
        // translation must follow exactly.
        gesture(editor, 5, i -> new float[]{240 + 20 * i, 400 + 10 * i});
        float[] moved = matrix(photo);
        assertEquals(before[2] + 100, moved[2], 0.01);
        assertEquals(before[5] + 50, moved[5], 0.01);

        // The line between the fingers turns 90 degrees clockwise on the screen.
        gesture(editor, 9, i -> {
            // The fingers stay 200 px apart and turn 10 degrees per step for nine steps, 90
            // degrees in all, so the scale stays 1.
            double a = Math.toRadians(10 * i);
            float dx = (float) (100 * Math.cos(a)), dy = (float) (100 * Math.sin(a));
            return new float[]{240 - dx, 400 - dy, 240 + dx, 400 + dy};
        });
        float[] turned = matrix(photo);
        // atan2 of m[3] over m[0] gives the rotation angle, and their hypot gives the scale.
        assertEquals(90, Math.toDegrees(Math.atan2(turned[3], turned[0])), 0.5);
        assertEquals(1, Math.hypot(turned[0], turned[3]), 0.01);

        // The spread goes from 260 to 520 px after the slop, so the scale doubles to 2.
        pinch(editor, 130, 260);
        assertEquals(2, Math.hypot(matrix(photo)[0], matrix(photo)[3]), 0.01);
        for (int i = 0; i < 3; i++) {
            pinch(editor, 130, 260);
        }
        // Three more doublings would reach 16, so the scale is expected to stop at 10.
        assertEquals(10, Math.hypot(matrix(photo)[0], matrix(photo)[3]), 0.01);
        for (int i = 0; i < 8; i++) {
            pinch(editor, 200, 100);
        }
        // Eight halvings from 10 would reach about 0.04, so the scale is expected to stop at 0.1.
        assertEquals(0.1, Math.hypot(matrix(photo)[0], matrix(photo)[3]), 0.001);
    }

    @Test
    public void addTextMakesAStickerInThePickedColourAndFont() throws Exception {
        Activity_ImageMainEditor editor = startEditor();
        editor.findViewById(R.id.textfont).performClick();
        AlertDialog dialog = latestAlert();
        assertEquals("Add Text", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.et_bubble_input)).setText("Hello");
        dialog.findViewById(R.id.color_layer).performClick();
        AlertDialog picker = latestAlert();
        // A tap on the picker's first child is expected to choose red, the colour the expected
        // bitmap uses.
        find(picker.getWindow().getDecorView(), ColorPickerView.class).getChildAt(0).performClick();
        press(picker, DialogInterface.BUTTON_POSITIVE);
        dialog.findViewById(R.id.font_layer).performClick();
        // Font item 1 is chosen; the expected bitmap takes the same index from FontProvider's name
        // list.
        shadowOf(latestAlert()).clickOnItem(1);
        dialog.findViewById(R.id.done_layer).performClick();

        String font = new FontProvider(editor.getResources()).getFontNames().get(1);
        Bitmap expected = editor.textAsBitmap("Hello", 30, Color.RED,
                Typeface.createFromAsset(editor.getAssets(), "fonts/" + font + ".ttf"));
        // sameAs compares size, config and every pixel, so colour, font and the 30 size must all
        // match.
        assertTrue(expected.sameAs(Const.styled_text_image));
        ViewGroup canvas = editor.findViewById(R.id.canvasView);
        assertEquals(1, canvas.getChildCount());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelledColourAndEmptyTextGiveAYellowWelcome() throws Exception {
        Activity_ImageMainEditor editor = startEditor();
        editor.findViewById(R.id.textfont).performClick();
        AlertDialog dialog = latestAlert();
        dialog.findViewById(R.id.color_layer).performClick();
        AlertDialog picker = latestAlert();
        find(picker.getWindow().getDecorView(), ColorPickerView.class).getChildAt(0).performClick();
        press(picker, DialogInterface.BUTTON_NEGATIVE);
        dialog.findViewById(R.id.done_layer).performClick();
        // A cancelled colour keeps yellow, and empty text falls back to WELCOME in the default
        // (null) typeface.
        assertTrue(editor.textAsBitmap("WELCOME", 30, Color.YELLOW, null).sameAs(Const.styled_text_image));
    }

    @Test
    public void bubbleDialogEditsTheTextAndHandsItOnAsASticker() throws Exception {
        Activity_ImageMainEditor editor = startEditor();
        // Setting a BubbleTextView before show makes the dialog start from that view's text and
        // colour.
        editor.mBubbleInputDialog.setBubbleTextView(new BubbleTextView(editor, "Hi", 24, Color.BLUE, null));
        editor.mBubbleInputDialog.show();
        EditText field = editor.mBubbleInputDialog.findViewById(R.id.et_bubble_input);
        assertEquals("Hi", field.getText().toString());
        assertEquals(Color.BLUE, field.getCurrentTextColor());
        float size = field.getTextSize();
        editor.mBubbleInputDialog.findViewById(R.id.sizeinc_layer).performClick();
        // Each size control changes the field's text size by exactly 1 px.
        assertEquals(size + 1, field.getTextSize(), 0.01);
        editor.mBubbleInputDialog.findViewById(R.id.sizedesc_layer).performClick();
        assertEquals(size, field.getTextSize(), 0.01);
        editor.mBubbleInputDialog.findViewById(R.id.color_layer).performClick();
        // Confirming the picker without touching it is expected to give black.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.BLACK, field.getCurrentTextColor());
        editor.mBubbleInputDialog.findViewById(R.id.done_layer).performClick();
        ViewGroup canvas = editor.findViewById(R.id.canvasView);
        assertEquals(1, canvas.getChildCount());
        Bitmap sticker = Const.styled_text_image;
        assertTrue(sticker.getWidth() > 10 && sticker.getHeight() > 10);
        boolean drawn = false;
        for (int x = 0; x < sticker.getWidth(); x++) {
            // The middle row must hold at least one non-transparent pixel, proving the text was
            // drawn and not only sized.
            drawn |= Color.alpha(sticker.getPixel(x, sticker.getHeight() / 2)) > 0;
        }
        assertTrue(drawn);
        assertFalse(editor.mBubbleInputDialog.isShowing());
    }

    @Test
    public void stickersSelectMoveScaleAndDelete() throws Exception {
        Activity_ImageMainEditor editor = startEditor();
        // Empty text gives the wider WELCOME sticker, and its bitmap size tells where the first
        // sticker sits when centred.
        Bitmap wide = addText(editor, "");
        addText(editor, "Hi");
        ViewGroup canvas = editor.findViewById(R.id.canvasView);
        StickerView1 first = (StickerView1) canvas.getChildAt(0), second = (StickerView1) canvas.getChildAt(1);
        // Stickers start centred in the 480x800 canvas, so each top-left corner lies half the
        // spare width and height in.
        float left = (480 - wide.getWidth()) / 2f, top = (800 - wide.getHeight()) / 2f;
        // Adding the second sticker leaves the first out of edit mode, so it shows no delete
        // control.
        assertNotEquals(DELETE_RED, pixel(first, left - 16, top));

        // A tap on the first sticker's end, beside the second one, makes it the one in edit.
        touch(editor, MotionEvent.ACTION_DOWN, left + 30, 400);
        touch(editor, MotionEvent.ACTION_UP, left + 30, 400);
        assertSame(first, editor.mCurrentView1);
        assertEquals(DELETE_RED, pixel(first, left - 16, top));
        float secondLeft = (480 - Const.styled_text_image.getWidth()) / 2f;
        float secondTop = (800 - Const.styled_text_image.getHeight()) / 2f;
        // The tap selects only the first sticker, so the second still shows no delete control.
        assertNotEquals(DELETE_RED, pixel(second, secondLeft - 16, secondTop));

        float start = left + 30;
        // Four steps of (30, 20) drag the sticker by (120, 80), and its delete control follows the
        // corner.
        gesture(editor, 4, i -> new float[]{start + 30 * i, 400 + 20 * i});
        left += 120;
        top += 80;
        assertEquals(DELETE_RED, pixel(first, left - 16, top));

        // The scale control goes twice as far from the centre: the sticker doubles round it.
        float cx = left + wide.getWidth() / 2f, cy = top + wide.getHeight() / 2f;
        float right = left + wide.getWidth(), bottom = top + wide.getHeight();
        // The finger starts on the scale control at the bottom-right corner and ends twice as far
        // from the centre along the same diagonal, so the sticker scales by 2 with no turn.
        gesture(editor, 5, i -> new float[]{right + (right - cx) * i / 5, bottom + (bottom - cy) * i / 5});
        // Doubled round its centre, the sticker's top-left corner lands one full width and height
        // from the centre.
        left = cx - wide.getWidth();
        top = cy - wide.getHeight();
        assertEquals(DELETE_RED, pixel(first, left - 16, top));

        // Touching the photo ends edit mode.
        touch(editor, MotionEvent.ACTION_DOWN, 60, 300);
        touch(editor, MotionEvent.ACTION_UP, 60, 300);
        assertNotEquals(DELETE_RED, pixel(first, left - 16, top));

        // A tap at the centre selects the sticker again; a tap on the delete control at its
        // top-left corner then removes it, leaving only the second sticker.
        touch(editor, MotionEvent.ACTION_DOWN, cx, cy);
        touch(editor, MotionEvent.ACTION_UP, cx, cy);
        touch(editor, MotionEvent.ACTION_DOWN, left, top);
        touch(editor, MotionEvent.ACTION_UP, left, top);
        assertEquals(1, canvas.getChildCount());
        assertSame(second, canvas.getChildAt(0));
    }

    @Test
    public void aTouchBesideTheStickerReachesThePhoto() throws Exception {
        Activity_ImageMainEditor editor = startEditor();
        addText(editor, "Hi");
        ViewGroup canvas = editor.findViewById(R.id.canvasView);
        // The sticker view fills the canvas but returns false for a down off its bitmap, so the
        // touch can go on to the views beneath.
        assertFalse(touch(canvas.getChildAt(0), MotionEvent.ACTION_DOWN, 60, 300));
        ImageView photo = editor.findViewById(R.id.iv_edit_img);
        float x = matrix(photo)[2];
        // Two 10 px steps must move the photo by 20 px, proving the touch reached it.
        gesture(editor, 2, i -> new float[]{60 + 10 * i, 300});
        assertEquals(x + 20, matrix(photo)[2], 0.01);
    }

    @Test
    public void saveCapturesTheScreenAndStoresItAsPng() throws Exception {
        Activity_ImageMainEditor editor = startEditor();
        // None makes the background white, which the corner pixel check relies on.
        editor.findViewById(R.id.iv_bg_None).performClick();
        addText(editor, "");
        boolean[] drawnOffMain = new boolean[1];
        ((ViewGroup) editor.findViewById(R.id.rel_save)).addView(new View(editor) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawnOffMain[0] |= Thread.currentThread() != Looper.getMainLooper().getThread();
            }
        }, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        idle(1);
        // Saving shows a progress dialog and starts the gallery screen only later, so the loop
        // polls up to 100 idle rounds for its intent.
        editor.findViewById(R.id.ivsave).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Intent gallery = null;
        for (int i = 0; i < 100 && gallery == null; i++) {
            idle(1);
            gallery = shadowOf(editor).getNextStartedActivity();
        }
        assertNotNull(gallery);
        idle(2);
        assertFalse(drawnOffMain[0]);
        assertFalse(progress.isShowing());
        // The gallery screen shows Const.bitsave, so its bitmap is the capture itself.
        ActivityEffectGallery screen = Robolectric.buildActivity(ActivityEffectGallery.class, gallery).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_effect)).getDrawable()).getBitmap();
        View relSave = editor.findViewById(R.id.rel_save);
        assertEquals(relSave.getWidth(), shown.getWidth());
        assertEquals(relSave.getHeight(), shown.getHeight());
        // The photo covers (40, 250) to (440, 550): (45, 260) falls in its yellow strip, (430,
        // 540) in red, and (5, 795) outside it on white.
        assertEquals(Color.YELLOW, shown.getPixel(45, 260));
        assertEquals(Color.RED, shown.getPixel(430, 540));
        assertEquals(Color.WHITE, shown.getPixel(5, 795));
        boolean sticker = false;
        // The yellow WELCOME sticker is centred near y 400, so some pixel in x 200..279 on that
        // row must be yellow.
        for (int x = 200; x < 280; x++) {
            sticker |= shown.getPixel(x, 400) == Color.YELLOW;
        }
        assertTrue(sticker);
        // Exactly one file is expected, since the gallery screen writes one per creation and was
        // built once here.
        File[] saved = new File(Methods.getDirectory("Saved")).listFiles();
        assertEquals(1, saved.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Decoding bounds only reads the PNG's stored size without loading its pixels.
        BitmapFactory.decodeStream(new FileInputStream(saved[0]), null, bounds);
        assertEquals(shown.getWidth(), bounds.outWidth);
        assertEquals(shown.getHeight(), bounds.outHeight);
    }
}
