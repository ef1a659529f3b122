/*
 * Edits the text of a BubbleTextView in a full-screen dialog whose EditText also takes a color, a
 * font and a size from its buttons. A caller hands over the view through setBubbleTextView, which
 * loads its text and style into the input, and registers a CompleteCallBack. The done button then
 * passes that view and the typed string to the callback and dismisses. The input field, color and
 * size are static, so instances share them and the static getters read whichever dialog built its
 * view last. Showing the dialog raises the soft keyboard after a delay, and dismissing hides it.
 */
package prirara.cutpastestudio.backgrounderaser.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

import prirara.cutpastestudio.backgrounderaser.R;
import prirara.cutpastestudio.backgrounderaser.adapter.FontsAdapter;
import prirara.cutpastestudio.backgrounderaser.util.FontProvider;

public class BubbleInputDialog extends Dialog {

    private BubbleTextView bubbleTextView;
    /**
     * Static and overwritten by each new dialog's initView, so the static getters and every
     * handler here work on the field of the dialog built most recently.
     */
    public static EditText et_bubble_input;
    private LinearLayout color_layer, font_layer, sizeinc_layer, sizedesc_layer;
    private CompleteCallBack mCompleteCallBack;
    private LinearLayout done_layer;
    private final String defaultStr = "Welcome";

    private Context mContext;
    private FontProvider fontProvider;
    /**
     * Initial color of the color picker; onOk sets only the input's color and leaves this value as
     * it was.
     */
    public static int tcolor = Color.BLACK;
    /**
     * Last font picked from the font list; only the font handler writes it.
     */
    private static Typeface fonttype;
    /**
     * Shared by every dialog instance. setBubbleTextView sets it with the field's size, so the size
     * buttons step from the size shown.
     */
    private static float textsize = 24;

    public BubbleInputDialog(Context context) {
        super(context, R.style.Theme_AppCompat_Dialog);
        mContext = context;
        initView();
    }

    public static int getTextColor() {
        return et_bubble_input.getCurrentTextColor();
    }

    public static Typeface getTextfont() {
        return et_bubble_input.getTypeface();
    }

    public static float getTextSize() {
        return et_bubble_input.getTextSize();
    }

    public static String getText() {
        return et_bubble_input.getText().toString();
    }

    public void setBubbleTextView(BubbleTextView bubbleTextView) {
        this.bubbleTextView = bubbleTextView;
        if (defaultStr.equals(bubbleTextView.getmStr())) {   // still the placeholder text: start from a blank input
            et_bubble_input.setText("");
            // Resets the shared size so the size buttons step from 24 sp.
            textsize = 24;
            et_bubble_input.setTextSize(24);
            et_bubble_input.setTextColor(Color.BLACK);
            et_bubble_input.setTypeface(null);
        } else {
            et_bubble_input.setText(bubbleTextView.getmStr());
            // Puts the cursor after the last character, e.g. at index 5 for a five-letter string.
            et_bubble_input.setSelection(bubbleTextView.getmStr().length());
            textsize = bubbleTextView.getTextSize();
            et_bubble_input.setTextSize(bubbleTextView.getTextSize());
            et_bubble_input.setTextColor(bubbleTextView.getTextColor());
            et_bubble_input.setTypeface(bubbleTextView.getTypeface());
        }
    }

    /**
     * Runs once from the constructor: sets up the window, inflates the layout and wires the five
     * buttons.
     */
    private void initView() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // A window feature must be requested before setContentView, and views can be found only
        // after it, so these steps keep this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.view_input_dialog);
        fontProvider = new FontProvider(mContext.getResources());
        color_layer = findViewById(R.id.color_layer);
        sizeinc_layer = findViewById(R.id.sizeinc_layer);
        sizedesc_layer = findViewById(R.id.sizedesc_layer);
        font_layer = findViewById(R.id.font_layer);
        done_layer = findViewById(R.id.done_layer);
        et_bubble_input = findViewById(R.id.et_bubble_input);
        done_layer.setOnClickListener(new DoneClick());
        color_layer.setOnClickListener(new ColorClick());
        font_layer.setOnClickListener(new FontClick());
        sizeinc_layer.setOnClickListener(new SizeIncreaseClick());
        sizedesc_layer.setOnClickListener(new SizeDecreaseClick());
    }

    @Override
    public void show() {
        super.show();
        Handler handler = new Handler();
        // The 500 ms delay lets the dialog window come up before the keyboard toggle runs; the
        // Handler posts to the calling thread's looper.
        handler.postDelayed(new KeyboardToggle(), 500);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The input's window token tells the input method which keyboard to close.
        InputMethodManager imm = (InputMethodManager) et_bubble_input.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_bubble_input.getWindowToken(), 0);
    }

    public void setCompleteCallBack(CompleteCallBack callBack) {
        mCompleteCallBack = callBack;
    }

    class DoneClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            done();
        }
    }

    class ColorClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            changeTextEntityColor();
        }
    }

    class FontClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            changeTextEntityFont();
        }
    }

    class SizeIncreaseClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            increaseTextEntitySize();
        }
    }

    class SizeDecreaseClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            decreaseTextEntitySize();
        }
    }

    public interface CompleteCallBack {
        void onComplete(View view, String str);
    }

    /**
     * With no callback set, nothing happens and the dialog stays open. Otherwise it passes the
     * view from setBubbleTextView, which is null if that was never called, and the text, then
     * closes.
     */
    private void done() {
        if (mCompleteCallBack != null) {
            String str;
            if (TextUtils.isEmpty(et_bubble_input.getText())) {
                str = "";
            } else {
                str = et_bubble_input.getText().toString();
            }
            mCompleteCallBack.onComplete(bubbleTextView, str);
            dismiss();
        }
    }

    class KeyboardToggle implements Runnable {
        @Override
        public void run() {
             InputMethodManager imm = (InputMethodManager) et_bubble_input.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Toggles rather than shows: a hidden keyboard opens, and one already shown is hidden
            // unless it was shown forced.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    class ColorChangeListener implements AmbilWarnaDialog.OnAmbilWarnaListener {
        @Override
        public void onCancel(AmbilWarnaDialog ambilWarnaDialog) {
            // Cancelling keeps the current color and only shows a short notice.
            Toast.makeText(mContext, "Color picker closed", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onOk(AmbilWarnaDialog ambilWarnaDialog, int color) {
            et_bubble_input.setTextColor(color);
        }
    }

    private void changeTextEntityColor() {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(mContext, tcolor, new ColorChangeListener());
        dialog.show();
    }

    private void changeTextEntityFont() {
        final List<String> fonts = fontProvider.getFontNames();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        ListAdapter adapter = new FontsAdapter(mContext, fonts, fontProvider);
        builder.setTitle("Select Font")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The asset path comes from the chosen list entry, so for a name N the
                        // file loaded is fonts/N.ttf; which indexes the same list given to the
                        // adapter.
                        fonttype = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fonts.get(which) + ".ttf");
                        et_bubble_input.setTypeface(fonttype);
                    }
                }).show();
    }

    private void increaseTextEntitySize() {
        // Adds 1 to the shared size, e.g. 24 becomes 25; setTextSize with a plain float uses sp
        // units.
        textsize = textsize + 1;
        et_bubble_input.setTextSize(textsize);
    }

    private void decreaseTextEntitySize() {
        // Subtracts 1, e.g. 24 becomes 23; because textsize is static, the next dialog starts from
        // this value unless setBubbleTextView resets it.
        textsize = textsize - 1;
        et_bubble_input.setTextSize(textsize);
    }
}
