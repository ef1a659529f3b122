/*
 * Composes a picture and hands it to ActivityEffectGallery. The cut-out bitmap from
 * Const.erase_bmp_view sits in iv_edit_img, and four gesture detectors move, scale and rotate it
 * by updating mFocusX/mFocusY, mScaleFactor and mRotationDegrees, from which ImageEditTouch
 * rebuilds mMatrix on each touch. Backgrounds and stickers come from two bottom sheets: an
 * AsyncTask posts the chosen category to an address returned by a native method, parses the JSON
 * into VideoDetails, stores it in the shared arrayList and builds a fresh adapter. Picked
 * backgrounds go into iv_background_img and Const.add_background; picked stickers and typed text
 * become StickerView1 children of canvasView, with mCurrentView1 marking the one in edit mode.
 * Saving draws rel_save into a bitmap, puts it in Const.bitsave and starts the gallery.
 */
package prirara.cutpastestudio.backgrounderaser;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prirara.cutpastestudio.backgrounderaser.adapter.BackgroundDownloadAdapter;
import prirara.cutpastestudio.backgrounderaser.adapter.FontsAdapter;
import prirara.cutpastestudio.backgrounderaser.adapter.StickersDownloadAdapter;
import prirara.cutpastestudio.backgrounderaser.model.VideoDetails;
import prirara.cutpastestudio.backgrounderaser.util.FontProvider;
import prirara.cutpastestudio.backgrounderaser.view.BubbleInputDialog;
import prirara.cutpastestudio.backgrounderaser.view.BubbleTextView;
import prirara.cutpastestudio.backgrounderaser.view.StickerView1;

@SuppressLint("NewApi")
public class Activity_ImageMainEditor extends Activity implements View.OnTouchListener, View.OnClickListener {
    /**
     * Held so anonymous listener classes below can pass the activity as a Context, where `this`
     * would mean the listener.
     */
    final Context context = this;
    public static Typeface mFont;
    /**
     * Static; written by onResume, by the background adapter's Glide target and by
     * NoneBackgroundClick, and set from the layout in onCreate.
     */
    public static ImageView iv_background_img;
    public static ArrayList<View> mViews;
    public StickersDownloadAdapter stickersDownloadAdapter;
    public BackgroundDownloadAdapter backgroundDownloadAdapter;
    Typeface fonttype;
    boolean galleryphoto = false;
    boolean imagesaved = false;
    /**
     * Screen size in pixels, read from the display metrics in onCreate; it sizes relmainDraw and
     * places mCenterMatrix.
     */
    static int mainwidth;
    static int mainheight;
    ImageView ivsave, iv_bg_None, stripclose, textfont, ivbgs;
    /**
     * Created in onCreate; ImageEditTouch feeds every touch on iv_edit_img to all four, and their
     * listener classes below change the transform fields.
     */
    ScaleGestureDetector mScaleDetector;
    RotateGestureDetector mRotateDetector;
    MoveGestureDetector mMoveDetector;
    ShoveGestureDetector mShoveDetector;
    /**
     * Opacity value that ShoveListener keeps within 0..255.
     */
    int mAlpha = 255;
    View mMainEditorView = null;
    RelativeLayout rel_save, rel_right_panel, canvasView;
    /**
     * Translated to the screen centre in onCreate.
     */
    Matrix mCenterMatrix = new Matrix();
    ImageView iv_edit_img, iv_sticker, iv_background;
    ViewGroup vg;
    LayoutInflater mInflater;
    ActionBar.LayoutParams mPControl;
    /**
     * Screen point where the centre of the scaled image is placed; it starts at the display centre
     * and MoveListener adds each drag to it.
     */
    float mFocusX = 0.f;
    float mFocusY = 0.f;
    LinearLayout layout_menu, lin_ocean, lin_animal, lin_nature, lin_oceantree, lin_garden,
            lin_oceanhome, lin_background, lin_bglayout, lin_stlove, lin_ststicker, lin_stbirthday,
            lin_stemoji, lin_mainstickers;
    /**
     * Rebuilt from scratch out of mScaleFactor, mRotationDegrees and the focus point on every
     * touch, then set as the image matrix of iv_edit_img.
     */
    Matrix mMatrix = new Matrix();
    /**
     * Intrinsic size of the edited bitmap, read once in onCreate; onClickFlip keeps the bitmap
     * size, so these stay valid after a flip.
     */
    int mImageWidth, mImageHeight;
    float mRotationDegrees = 0.f;
    /**
     * Kept between 0.1 and 10 by ScaleListener.
     */
    float mScaleFactor = 1.f;
    /**
     * The sticker now in edit mode; setCurrentEdit1 sets it whenever a sticker is added, and no
     * code here sets it back to null.
     */
    StickerView1 mCurrentView1;
    RelativeLayout relmainDraw;
    BubbleTextView mCurrentEditTextView;
    BubbleInputDialog mBubbleInputDialog;
    ProgressDialog mProgressDialog;
    /**
     * Capture of rel_save made in effect_save.onPreExecute.
     */
    Bitmap bmEffect;
    FontProvider fontProvider;
    /**
     * Made anew each time addTextDialog runs, and used by its font list.
     */
    FontProvider fontProvider1;
    /**
     * sts is 1 while bgs_onclick has the background panel open and 0 otherwise; success holds the
     * last "success" value read by either fetch, written on the worker thread.
     */
    int sts = 0, success = 0;
    public RecyclerView mRecyclerViewImage, mRecyclerViewSticker;
    /**
     * Last list delivered by either fetch task: both the background and the sticker task replace
     * it in onPostExecute before building their adapter.
     */
    ArrayList<VideoDetails> arrayList = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    private LinearLayoutManager linearLayoutManager_Stickers;
    private BottomSheetBehavior<View> behavior;
    private BottomSheetBehavior<View> behavior1;
    private TextView tvCancel1, tvCancel2;
    /**
     * The two categories are posted as "category" and change when a tile is clicked in onClick;
     * the two image types are posted as "imagetype" and never change here.
     */
    String StrMain_Category = "Nature", StrMain_ImageType = "background",
            StrMain_Category_stickers = "Sticker", StrMain_ImageType_stickers = "sticker";
    /**
     * Text colour for added text; it keeps the last colour chosen, so the next text dialog starts
     * from it.
     */
    int currentBackgroundColor = Color.YELLOW;

    static {
        // Runs once when the class is initialised, so the library behind the two native methods
        // below is loaded before either can be called.
        System.loadLibrary("native-lib");
    }

    /**
     * Draws an ImageView into a new ARGB bitmap of the view's size. A view that was never measured
     * (height 0 or less) is measured and laid out at the origin first; Bitmap.createBitmap throws
     * if either measured size is zero.
     */
    private Bitmap loadBitmapFromView1(ImageView v) {
        Bitmap b;
        if (v.getMeasuredHeight() <= 0) {
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(c);
        } else {
            b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(c);
        }
        return b;
    }

    /**
     * Renders rel_save, the composed picture with background and stickers, into a bitmap. If a
     * full-size bitmap raises OutOfMemoryError, a quarter-size one is made and the canvas is
     * scaled so the whole view still fits: a 1080x1920 view gives a 270x480 bitmap drawn at scale
     * 0.25 on each axis.
     */
    public Bitmap loadBitmapFromView() {
        Bitmap capture;
        if (rel_save.getMeasuredHeight() <= 0) {
            rel_save.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            try {
                capture = Bitmap.createBitmap(rel_save.getMeasuredWidth(), rel_save.getMeasuredHeight(),
                        Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                capture = Bitmap.createBitmap(rel_save.getMeasuredWidth() / 4,
                        rel_save.getMeasuredHeight() / 4, Bitmap.Config.ARGB_8888);
            }
            Canvas c = new Canvas(capture);
            // Scale is 1 for the full-size bitmap and about 0.25 after the fallback; integer
            // division makes it inexact, e.g. 1081/4 = 270, so 270/1081 is about 0.2498.
            c.scale((float) capture.getWidth() / rel_save.getMeasuredWidth(),
                    (float) capture.getHeight() / rel_save.getMeasuredHeight());
            rel_save.layout(0, 0, rel_save.getMeasuredWidth(), rel_save.getMeasuredHeight());
            rel_save.draw(c);
        } else {
            try {
                capture = Bitmap.createBitmap(rel_save.getWidth(), rel_save.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                capture = Bitmap.createBitmap(rel_save.getWidth() / 4, rel_save.getHeight() / 4,
                        Bitmap.Config.ARGB_8888);
            }
            Canvas c = new Canvas(capture);
            c.scale((float) capture.getWidth() / rel_save.getWidth(),
                    (float) capture.getHeight() / rel_save.getHeight());
            rel_save.layout(rel_save.getLeft(), rel_save.getTop(), rel_save.getRight(), rel_save.getBottom());
            rel_save.draw(c);
        }
        return capture;
    }

    /**
     * 50 dp in pixels, set in onCreate; at a density of 3.0 that is 150 px.
     */
    int mBarHeight;

    /**
     * Shows the text dialog: the user types text and may pick a colour and a font, and "done"
     * renders the text with textAsBitmap at 30 px and adds it as a new sticker. The dialog cannot
     * be cancelled, so "done" is the only way out of it.
     */
    private void addTextDialog() {
        final View dialog = getLayoutInflater().inflate(R.layout.view_input_dialog, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Text");
        builder.setView(dialog);
        builder.setCancelable(false);
        final EditText et_bubble_input = dialog.findViewById(R.id.et_bubble_input);
        fontProvider1 = new FontProvider(getResources());
        LinearLayout linearLayout = dialog.findViewById(R.id.color_layer);
        LinearLayout linincsize = dialog.findViewById(R.id.sizeinc_layer);
        LinearLayout lindecsize = dialog.findViewById(R.id.sizedesc_layer);
        // The size buttons are hidden, so only the colour, font and done buttons act here.
        linincsize.setVisibility(View.GONE);
        lindecsize.setVisibility(View.GONE);
        LinearLayout linfontsize = dialog.findViewById(R.id.font_layer);
        LinearLayout lindonesize = dialog.findViewById(R.id.done_layer);
        lindonesize.setVisibility(View.VISIBLE);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the positive button applies a colour, to the EditText preview and to
                // currentBackgroundColor, which the rendered bitmap uses; picking on the wheel
                // alone changes nothing, and cancel keeps the old colour.
                ColorPickerDialogBuilder
                        .with(context)
                        .setTitle("Choose color")
                        .initialColor(currentBackgroundColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                currentBackgroundColor = selectedColor;
                                et_bubble_input.setTextColor(selectedColor);

                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .build()
                        .show();
            }
        });
        linfontsize.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The adapter shows this same list, so the clicked row index `which` picks the
                // matching name below.
                final List<String> fonts = fontProvider1.getFontNames();

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        Activity_ImageMainEditor.this, R.style.Theme_AppCompat_Light_Dialog_Alert
                );

                builder.setTitle("Select Font");
                builder.setAdapter(new FontsAdapter(Activity_ImageMainEditor.this, fonts, fontProvider1),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Loads assets/fonts/<name>.ttf into the field fonttype, which
                                // "done" uses and later dialogs keep; if no font was ever picked
                                // fonttype is null, and Paint then draws with the default
                                // typeface.
                                fonttype = Typeface.createFromAsset(getAssets(), "fonts/" + fonts.get(which) + ".ttf");
                                et_bubble_input.setTypeface(fonttype);

                            }
                        });
                builder.show();
            }
        });
        // Created before the done listener because that listener must capture this final dialog in
        // order to dismiss it.
        final AlertDialog dialog1 = builder.create();
        lindonesize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field renders "WELCOME", so textAsBitmap never gets an empty string
                // from here.
                String str = TextUtils.isEmpty(et_bubble_input.getText()) ? "WELCOME" : et_bubble_input.getText().toString();
                Const.styled_text_image = textAsBitmap(str, 30, currentBackgroundColor, fonttype);
                addStickerView(Const.styled_text_image);
                dialog1.dismiss();
            }
        });
        dialog1.show();

    }

    /**
     * Sizes a bitmap to the text and draws it with its top at row 0. Height is -ascent + descent
     * rounded, width is the measured advance rounded: with ascent -27.8 and descent 7.3 the
     * baseline is 27.8 and height is (int)(35.1 + 0.5) = 35. An empty string gives width 0, for
     * which createBitmap throws.
     */
    public Bitmap textAsBitmap(String text, float textSize, int textColor, Typeface font) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(font);

        float baseline = -paint.ascent(); // ascent() is negative
        int height = (int) (baseline + paint.descent() + 0.5f);

        int width = (int) (paint.measureText(text) + 0.5f);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Drawing at x 0 and y baseline puts the tallest glyph tops on the bitmap's top edge and
        // the lowest descenders on its bottom row.
        canvas.drawText(text, 0, baseline, paint);


        return bitmap;
    }

    /**
     * Runs after onCreate and after each return to this screen. With no stored background it loads
     * the default drawable via Glide, with the loading GIF as a thumbnail and the app icon on
     * error; otherwise it shows the bitmap last stored in Const.add_background.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onResume() {
        super.onResume();
        if (Const.add_background == null) {
            Glide.with(this)
                    .load(R.drawable.bgd)
                    .error(R.drawable.icon128)
                    .thumbnail(Glide.with(this)
                            .load(R.drawable.ic_loading_gif))
                    .into(iv_background_img);
        } else {
            iv_background_img.setImageBitmap(Const.add_background);
        }
    }

    /**
     * Order matters: the window feature is requested and the layout set before any view lookup,
     * and Const.erase_bmp_view must already be set, since its drawable size is read right after it
     * is shown.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_image_bottom_editor);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        mainwidth = dm.widthPixels;
        mainheight = dm.heightPixels;

        Display display = getWindowManager().getDefaultDisplay();

        mFocusX = display.getWidth() / 2.0f;
        mFocusY = display.getHeight() / 2.0f;


        // Both sheets start hidden here, and every category tile gets the activity as its click
        // listener.
        bindCategory_Background();
        bindCategory_Stickers();

        mBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
                .getDisplayMetrics());
        fontProvider = new FontProvider(getResources());
        iv_background_img = findViewById(R.id.iv_background_img);
        // Moves mCenterMatrix to the screen centre, e.g. 540, 960 on a 1080x1920 display.
        mCenterMatrix.postTranslate((mainwidth / 2), (mainheight / 2));

        mAlertBuilder = new AlertDialog.Builder(this);
        rel_save = findViewById(R.id.rel_save);
        canvasView = findViewById(R.id.canvasView);
        iv_edit_img = findViewById(R.id.iv_edit_img);
        vg = (ViewGroup) iv_edit_img.getParent();
        ivsave = findViewById(R.id.ivsave);
        iv_bg_None = findViewById(R.id.iv_bg_None);
        textfont = findViewById(R.id.textfont);
        rel_right_panel = findViewById(R.id.rel_right_panel);
        stripclose = findViewById(R.id.stripclose);
        stripclose.setVisibility(View.GONE);
        mViews = new ArrayList<>();
        relmainDraw = findViewById(R.id.relmainDraw);
        // If this is null, getDrawable below returns null and reading its size fails.
        mSourceBitmap = Const.erase_bmp_view;
        iv_edit_img.setImageBitmap(mSourceBitmap);

        // Makes the drawing area exactly the screen size in pixels.
        relmainDraw.getLayoutParams().width = mainwidth;
        relmainDraw.getLayoutParams().height = mainheight;

        Drawable drawable = iv_edit_img.getDrawable();
        mImageHeight = drawable.getIntrinsicHeight();
        mImageWidth = drawable.getIntrinsicWidth();

        // First transform: scale, then rotate about the scaled image centre, then move that centre
        // onto the focus point. A 600x800 image at scale 1 on a 1080x1920 screen is shifted by
        // 540-300 = 240 and 960-400 = 560, so it appears centred.
        float scaledImageCenterX = mScaleFactor * mImageWidth / 2;
        float scaledImageCenterY = mScaleFactor * mImageHeight / 2;

        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postRotate(mRotationDegrees, scaledImageCenterX, scaledImageCenterY);
        mMatrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY);
        iv_edit_img.setImageMatrix(mMatrix);

        // Create our ScaleGestureDetector
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        // Each listener only changes a field; ImageEditTouch applies the new values to the matrix.
        mRotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
        mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());
        mShoveDetector = new ShoveGestureDetector(getApplicationContext(), new ShoveListener());
        mBubbleInputDialog = new BubbleInputDialog(this);
        // Text from the bubble dialog comes back through ImageEditCallBack, which turns it into a
        // sticker.
        mBubbleInputDialog.setCompleteCallBack(new ImageEditCallBack());
        iv_edit_img.setOnTouchListener(new ImageEditTouch());

        iv_sticker = findViewById(R.id.iv_sticker);
        iv_background = findViewById(R.id.iv_background);
        mFont = Typeface.createFromAsset(getAssets(), "fonts/AdventPro-ExtraLight.ttf");
        lin_bglayout = findViewById(R.id.lin_bglayout);
        layout_menu = findViewById(R.id.layout_menu);
        layout_menu.setVisibility(View.VISIBLE);
        mInflater = LayoutInflater.from(getBaseContext());
        // Full-width parameters with a fixed height of 100 px.
        mPControl = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
        mMainEditorView = mInflater.inflate(R.layout.layout_image_main_editor, null);
        rel_right_panel.setVisibility(View.INVISIBLE);
        ivbgs = findViewById(R.id.ivbgs);
        lin_bglayout.setVisibility(View.INVISIBLE);
        // Shrinks to 90% about the view centre; with three repeats in reverse mode it runs four
        // passes of 150 ms, shrinking and growing back, 600 ms in all.
        mScaleAnimation = new ScaleAnimation(
                1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5F);
        // Animation duration
        mScaleAnimation.setDuration(150);

        // Animation interpolator
        mScaleAnimation.setInterpolator(new LinearInterpolator());

        // How many times to repeat the animation (3 times)
        mScaleAnimation.setRepeatCount(3);

        // Repeat animation in reverse mode ( default - restart )
        mScaleAnimation.setRepeatMode(Animation.REVERSE);

        // The right panel is hidden and no sticker is left in edit mode before the capture, so the
        // picture is drawn as the user will see it without edit state.
        ivsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rel_right_panel.getVisibility() == View.VISIBLE) {
                    rel_right_panel.setVisibility(View.INVISIBLE);
                }
                if (mCurrentView1 != null) {
                    mCurrentView1.setInEdit(false);
                }

                if (mCurrentEditTextView != null) {
                    mCurrentEditTextView.setInEdit(false);
                }

                new effect_save().execute();
            }
        });
        stripclose.setOnClickListener(new ImageStripEditClick());
        textfont.setOnClickListener(new ImageFontEditClick());
        iv_bg_None.setOnClickListener(new NoneBackgroundClick());

        // Cleared on every create.
        Const.cropimg = null;

    }

    /**
     * Toggles the background panel. It opens only when sts is 0 and the panel is invisible; any
     * other state closes it and sets sts to 0. layout_menu stays visible either way.
     */
    public void bgs_onclick(View vw) {
            if (sts == 0 && lin_bglayout.getVisibility() == View.INVISIBLE) {
                rel_right_panel.setVisibility(View.VISIBLE);
                lin_bglayout.setVisibility(View.VISIBLE);
                rel_right_panel.setVisibility(View.VISIBLE);
                layout_menu.setVisibility(View.VISIBLE);
                stripclose.setVisibility(View.INVISIBLE);
                sts = 1;
            } else {
                rel_right_panel.setVisibility(View.INVISIBLE);
                lin_bglayout.setVisibility(View.INVISIBLE);
                rel_right_panel.setVisibility(View.INVISIBLE);
                stripclose.setVisibility(View.INVISIBLE);
                layout_menu.setVisibility(View.VISIBLE);
                sts = 0;
            }
    }

    /**
     * Clearing the stored background makes the next onResume, on a new open of this screen, load
     * the default drawable.
     */
    public void BackPressed(View vw) {
        lin_bglayout.setVisibility(View.INVISIBLE);
        rel_right_panel.setVisibility(View.INVISIBLE);
        Const.add_background = null;
        finish();
    }

    /**
     * Adds a text bitmap as a full-size StickerView1 on canvasView and makes it the sticker in
     * edit mode. Delete removes it from canvasView; edit moves edit mode to the touched sticker
     * and puts this sticker's own bitmap back in Const.styled_text_image.
     */
    private void addStickerView(final Bitmap bitmap) {
        final StickerView1 stickerView = new StickerView1(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView1.OperationListener() {
            @Override
            public void onDeleteClick() {
                canvasView.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView1 stickerView) {
                Const.styled_text_image = bitmap;
                // mCurrentView1 is not null here: setCurrentEdit1 set it when this sticker was
                // added.
                mCurrentView1.setInEdit(false);
                mCurrentView1 = stickerView;
                mCurrentView1.setInEdit(true);
            }

            @Override
            public void onTop(StickerView1 stickerView) {
            }
        });
        canvasView.addView(stickerView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Called after addView so the new sticker is on screen when it enters edit mode.
        setCurrentEdit1(stickerView);
    }

    /**
     * Switches edit mode off on the previous sticker and on for the given one, so only one sticker
     * here is in edit mode at a time.
     */
    private void setCurrentEdit1(StickerView1 stickerView) {
        if (mCurrentView1 != null) {
            mCurrentView1.setInEdit(false);
        }
        mCurrentView1 = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Back first closes an expanded sheet, the background sheet before the sticker sheet; only
     * with neither expanded does it set the two Const stop flags, clear the stored background and
     * finish. Both imagesaved branches finish.
     */
    @Override
    public void onBackPressed() {
        behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet1));
        behavior1 = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet2));
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            BottomSheetBehavior.from(findViewById(R.id.bottom_sheet1)).setState(BottomSheetBehavior.STATE_HIDDEN);

        } else {
            if (behavior1.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                BottomSheetBehavior.from(findViewById(R.id.bottom_sheet2)).setState(BottomSheetBehavior.STATE_HIDDEN);

            } else {
                Const.viewstop = true;
                Const.stop = true;
                Const.add_background = null;
                if (imagesaved == true) {

                finish();
            } else {
                finish();
            }
            }
        }
    }

    /**
     * Takes the current sticker out of edit mode and returns false, so the touch is not consumed
     * and still reaches other handlers.
     */
    @Override
    public boolean onTouch(View i, MotionEvent ev) {
        if (mCurrentView1 != null) {
            mCurrentView1.setInEdit(false);
        }
        return false;
    }

    /**
     * Mirrors the edited bitmap left to right by scaling x by -1; the image matrix is left as is,
     * so the position stays, and a second flip restores the first orientation. The drawable must
     * be a BitmapDrawable, which setImageBitmap gives.
     */
    public void onClickFlip(View v1) {
        if (rel_right_panel.getVisibility() == View.VISIBLE) {
            rel_right_panel.setVisibility(View.INVISIBLE);
        }
        Matrix matrix = new Matrix();
        matrix.postScale(-1f, 1f);
        Bitmap bitmap = ((BitmapDrawable) iv_edit_img.getDrawable()).getBitmap();
        Bitmap mutableBitmap = Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.getWidth(),
                bitmap.getHeight(),
                matrix,
                true
        );
        iv_edit_img.setImageBitmap(mutableBitmap);
    }

    /**
     * Sets up the background sheet: a grid of two rows that scrolls sideways, the sheet hidden,
     * and the activity as click listener for each LinearLayout child of lin_background, so onClick
     * gets tile clicks by id.
     */
    public void bindCategory_Background() {

        mRecyclerViewImage = findViewById(R.id.mRecyclerViewImage);
        // GridLayoutManager extends LinearLayoutManager; in HORIZONTAL orientation its two spans
        // are rows.
        linearLayoutManager = new GridLayoutManager(this, 2);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewImage.setLayoutManager(linearLayoutManager);

        tvCancel1 = findViewById(R.id.tvCancel1);
        BottomSheetBehavior.from(findViewById(R.id.bottom_sheet1)).setState(BottomSheetBehavior.STATE_HIDDEN);
        tvCancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetBehavior.from(findViewById(R.id.bottom_sheet1)).setState(BottomSheetBehavior.STATE_HIDDEN);

            }
        });

        lin_background = findViewById(R.id.lin_background);
        lin_nature = findViewById(R.id.lin_nature);
        lin_garden = findViewById(R.id.lin_garden);
        lin_animal = findViewById(R.id.lin_animal);
        lin_ocean = findViewById(R.id.lin_ocean);
        lin_oceanhome = findViewById(R.id.lin_oceanhome);
        lin_oceantree = findViewById(R.id.lin_oceantree);
        for (int ss = 0; ss < lin_background.getChildCount(); ss++) {
            View child = lin_background.getChildAt(ss);
            if (child instanceof LinearLayout) {
                child.setOnClickListener(this);
            }
        }

    }

    /**
     * Opens the background sheet, hides the sticker sheet and fetches the current background
     * category; a click while the sheet is already expanded does nothing.
     */
    public void btnbg_onclick(View vw) {
        if (mCurrentView1 != null) {
            mCurrentView1.setInEdit(false);
        }
        behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet1));

        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
        } else {
            BottomSheetBehavior.from(findViewById(R.id.bottom_sheet1)).setState(BottomSheetBehavior.STATE_EXPANDED);
            BottomSheetBehavior.from(findViewById(R.id.bottom_sheet2)).setState(BottomSheetBehavior.STATE_HIDDEN);
            new AdDataStartFetch().execute();
        }
    }

    public void GetCategoryVideoData() {
        // Each adapter keeps the list it was made with; a later fetch puts a new one in arrayList.
        final ArrayList<VideoDetails> items = arrayList;
        // Shuffles the fetched list in place, so the grid order changes on each fetch.
        Collections.shuffle(items);
        backgroundDownloadAdapter = new BackgroundDownloadAdapter(this, items, new BackgroundDownloadAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Loads the full-size image, not the thumbnail, and stores it in
                // Const.add_background as well, so onResume shows it again.
                Glide.with(Activity_ImageMainEditor.this)
                        .asBitmap()
                        .load(items.get(position).getImgUrl()).into(new CustomTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                iv_background_img.setImageBitmap(resource);
                                Const.add_background = resource;
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });

            }
        });
        mRecyclerViewImage.setAdapter(backgroundDownloadAdapter);

    }

    @Override
    public void onClick(View view) {
        // Sets the background or sticker category that matches the clicked tile and starts the
        // matching fetch; any other id does nothing.
        switch (view.getId()) {
            case R.id.lin_ocean:

                StrMain_Category = "Ocean";
                new AdDataStartFetch().execute();
                break;
            case R.id.lin_animal:

                StrMain_Category = "Animal";
                new AdDataStartFetch().execute();
                break;
            case R.id.lin_nature:
                StrMain_Category = "Nature";
                new AdDataStartFetch().execute();
                break;
            case R.id.lin_oceantree:
                StrMain_Category = "Ocean Tree";
                new AdDataStartFetch().execute();
                break;
            case R.id.lin_garden:
                StrMain_Category = "Garden";
                new AdDataStartFetch().execute();
                break;
            case R.id.lin_oceanhome:
                StrMain_Category = "Ocean Home";
                new AdDataStartFetch().execute();
                break;
            case R.id.lin_ststicker:
                StrMain_Category_stickers = "Sticker";
                new AdDataStartFetch_Stickers().execute();
                break;
            case R.id.lin_stlove:
                StrMain_Category_stickers = "Love";
                new AdDataStartFetch_Stickers().execute();
                break;
            case R.id.lin_stbirthday:
                StrMain_Category_stickers = "Birthday";
                new AdDataStartFetch_Stickers().execute();
                break;
            case R.id.lin_stemoji:
                StrMain_Category_stickers = "Emoji";
                new AdDataStartFetch_Stickers().execute();
                break;
            default:
                break;
        }
    }


    /**
     * Sticker counterpart of bindCategory_Background: two-row sideways grid, hidden sheet, and the
     * activity as listener for each LinearLayout child of lin_mainstickers.
     */
    public void bindCategory_Stickers() {
        mRecyclerViewSticker = findViewById(R.id.mRecyclerViewSticker);
        linearLayoutManager_Stickers = new GridLayoutManager(this, 2);
        linearLayoutManager_Stickers.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewSticker.setLayoutManager(linearLayoutManager_Stickers);

        tvCancel2 = findViewById(R.id.tvCancel2);
        BottomSheetBehavior.from(findViewById(R.id.bottom_sheet2)).setState(BottomSheetBehavior.STATE_HIDDEN);
        tvCancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetBehavior.from(findViewById(R.id.bottom_sheet2)).setState(BottomSheetBehavior.STATE_HIDDEN);

            }
        });
        lin_mainstickers = findViewById(R.id.lin_mainstickers);
        lin_ststicker = findViewById(R.id.lin_ststicker);
        lin_stlove = findViewById(R.id.lin_stlove);
        lin_stbirthday = findViewById(R.id.lin_stbirthday);
        lin_stemoji = findViewById(R.id.lin_stemoji);
        for (int ss = 0; ss < lin_mainstickers.getChildCount(); ss++) {
            View child = lin_mainstickers.getChildAt(ss);
            if (child instanceof LinearLayout) {
                child.setOnClickListener(this);
            }
        }
    }

    /**
     * Opens the sticker sheet, hides the background sheet and fetches the current sticker
     * category; nothing happens if the sheet is already expanded.
     */
    public void btnsticker_onclick(View vw) {
        if (mCurrentView1 != null) {
            mCurrentView1.setInEdit(false);
        }
        behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet2));
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
        } else {
            BottomSheetBehavior.from(findViewById(R.id.bottom_sheet1)).setState(BottomSheetBehavior.STATE_HIDDEN);
            BottomSheetBehavior.from(findViewById(R.id.bottom_sheet2)).setState(BottomSheetBehavior.STATE_EXPANDED);
            new AdDataStartFetch_Stickers().execute();
        }

    }

    public void GetCategoryVideoData_Stickers() {
        // Each adapter keeps the list it was made with; a later fetch puts a new one in arrayList.
        final ArrayList<VideoDetails> items = arrayList;
        Collections.shuffle(items);
        stickersDownloadAdapter = new StickersDownloadAdapter(this, items, new StickersDownloadAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // Each click loads the full-size image and adds it as a new sticker, so clicking
                // an item twice gives two stickers.
                Glide.with(Activity_ImageMainEditor.this)
                        .asBitmap()
                        .load(items.get(position).getImgUrl())
                        .into(new CustomTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                addStickerView_Stickers(resource);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
            }
        });
        mRecyclerViewSticker.setAdapter(stickersDownloadAdapter);

    }

    /**
     * Same as addStickerView except that edit leaves Const.styled_text_image alone.
     */
    private void addStickerView_Stickers(final Bitmap bitmap) {
        final StickerView1 stickerView = new StickerView1(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView1.OperationListener() {
            @Override
            public void onDeleteClick() {
                canvasView.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView1 stickerView) {
                mCurrentView1.setInEdit(false);
                mCurrentView1 = stickerView;
                mCurrentView1.setInEdit(true);
            }

            @Override
            public void onTop(StickerView1 stickerView) {
            }
        });
        canvasView.addView(stickerView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setCurrentEdit1(stickerView);
    }

    /**
     * Runs on the AsyncTask worker thread, since it does blocking network I/O. It posts "category"
     * and "imagetype" as form fields. It expects JSON with an int "success" and a "data" array of
     * objects holding imgid, imgtitle, thumburl and fullurl. It returns the items read, or null
     * when the request or the JSON fails.
     */
    public ArrayList<VideoDetails> backgroundsloadService(String category) {
        // The request address comes from the native method; nothing here builds it.
        String URL_FEED = stringFromGetbackground();

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(URL_FEED);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>(3);
            nameValuePairs.add(new BasicNameValuePair("category",
                    category));

            nameValuePairs.add(new BasicNameValuePair("imagetype",
                    StrMain_ImageType));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpClient.execute(httppost);
            String responce = EntityUtils.toString(response.getEntity());

            JSONObject jsonObj = new JSONObject(responce);
            success = jsonObj.getInt("success");
            // A new list is made only after a response with a "success" field has been parsed, and
            // onPostExecute puts it in arrayList on the main thread. A network or JSON failure
            // gives null, and the list on screen stays.
            ArrayList<VideoDetails> items = new ArrayList<>();

            // check for success tag
            if (success == 1) {

                // A failure partway through the array is swallowed and the items read so far are
                // returned.
                try {
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        // optJSONObject gives null for an element that is not an object; the next
                        // line then throws, and the inner catch ends the loop with the items
                        // gathered so far.
                        JSONObject imageObject = jsonArray.optJSONObject(i);
                        // optString gives an empty string for a missing field, so items are built
                        // even when fields are absent.
                        String imgid = imageObject.optString("imgid");
                        String imgtitle = imageObject.optString("imgtitle");

                        String thumburl = imageObject.optString("thumburl");
                        String fullurl = imageObject.optString("fullurl");

                        VideoDetails objItem = new VideoDetails();
                        objItem.setId(imgid);
                        objItem.setImgTitle(imgtitle);
                        objItem.setThumbUrl(thumburl);
                        objItem.setImgUrl(fullurl);
                        items.add(objItem);

                    }
                } catch (Exception e) {
                }

            }
            return items;
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
        } finally {
            // Runs on every path, including the return of the list, so each call shuts down its
            // own connection manager.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * The network call runs in doInBackground. onPostExecute, on the main thread, puts the new list
     * in arrayList and rebuilds the adapter; after a failed fetch it keeps the list on screen.
     */
    private class AdDataStartFetch_Stickers extends AsyncTask<Void, Void, ArrayList<VideoDetails>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<VideoDetails> doInBackground(Void... params) {

            // The category is read on the worker thread when the task runs, so it is the value set
            // by the click that started it, unless another click changed it first.
            return stickersloadService_Stickers(StrMain_Category_stickers);
        }

        @Override
        protected void onPostExecute(ArrayList<VideoDetails> result) {
            super.onPostExecute(result);
            if (result == null) {
                Toast.makeText(Activity_ImageMainEditor.this, "Could not load the images.", Toast.LENGTH_SHORT).show();
                return;
            }
            arrayList = result;
            // Rebuilds the sticker adapter from the list just stored in arrayList.
            GetCategoryVideoData_Stickers();

        }
    }

    /**
     * Same protocol as backgroundsloadService, but it uses the sticker endpoint and image type.
     */
    public ArrayList<VideoDetails> stickersloadService_Stickers(String category) {
        String URL_FEED = stringFromGetstickers();

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(URL_FEED);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>(3);
            nameValuePairs.add(new BasicNameValuePair("category",
                    category));

            nameValuePairs.add(new BasicNameValuePair("imagetype",
                    StrMain_ImageType_stickers));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpClient.execute(httppost);
            String responce = EntityUtils.toString(response.getEntity());

            JSONObject jsonObj = new JSONObject(responce);
            // A missing "success" field throws JSONException and the method returns null.
            success = jsonObj.getInt("success");
            ArrayList<VideoDetails> items = new ArrayList<>();

            // check for success tag
            if (success == 1) {

                // As in the background parser, a failure inside the array keeps the items read so
                // far.
                try {
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject imageObject = jsonArray.optJSONObject(i);
                        String imgid = imageObject.optString("imgid");
                        String imgtitle = imageObject.optString("imgtitle");

                        String thumburl = imageObject.optString("thumburl");
                        String fullurl = imageObject.optString("fullurl");

                        VideoDetails objItem = new VideoDetails();
                        objItem.setId(imgid);
                        objItem.setImgTitle(imgtitle);
                        objItem.setThumbUrl(thumburl);
                        objItem.setImgUrl(fullurl);
                        items.add(objItem);

                    }
                } catch (Exception e) {
                }

            }
            return items;
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Return the addresses the two fetches post to, from the native library loaded in the static
     * block.
     */
    public native String stringFromGetbackground();
    public native String stringFromGetstickers();

    /**
     * Background counterpart of AdDataStartFetch_Stickers. execute() runs tasks one after another
     * on AsyncTask's serial executor, so with several tile clicks the results arrive in click
     * order and the last to finish, of either kind, is what remains in arrayList.
     */
    private class AdDataStartFetch extends AsyncTask<Void, Void, ArrayList<VideoDetails>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<VideoDetails> doInBackground(Void... params) {

            // Posts the background category read at run time.
            return backgroundsloadService(StrMain_Category);
        }

        @Override
        protected void onPostExecute(ArrayList<VideoDetails> result) {
            super.onPostExecute(result);
            if (result == null) {
                Toast.makeText(Activity_ImageMainEditor.this, "Could not load the images.", Toast.LENGTH_SHORT).show();
                return;
            }
            // A successful result replaces arrayList even when empty, then the background adapter
            // is rebuilt from it.
            arrayList = result;
            GetCategoryVideoData();

        }
    }

    /**
     * Built in onCreate.
     */
    Animation mScaleAnimation;
    AlertDialog.Builder mAlertBuilder;
    /**
     * The erased bitmap taken from Const.erase_bmp_view in onCreate.
     */
    Bitmap mSourceBitmap;
    /**
     * Decoded again from the drawable on each "none" click.
     */
    Bitmap mNoneBitmap;

    /**
     * Turns text from the bubble dialog into a sticker. Empty dialog text gives "Welcome" at 30
     * sp, while other text keeps the TextView's default size; the TextView is drawn into its
     * drawing cache, that bitmap goes into a new ImageView, and loadBitmapFromView1 draws the
     * ImageView into the bitmap that becomes the sticker.
     */
    class ImageEditCallBack implements BubbleInputDialog.CompleteCallBack {

        @Override
        public void onComplete(View v, String mBubbleText) {

            TextView textView = new TextView(Activity_ImageMainEditor.this);
            textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (BubbleInputDialog.getText().equals("")) {
                textView.setText("Welcome");
                textView.setTextSize(30.0f);
            } else {
                textView.setText(mBubbleText);
            }
            ImageView imageView = new ImageView(Activity_ImageMainEditor.this);
            // The TextView is in no layout, so it is measured and laid out here; otherwise its
            // drawing cache comes back empty.
            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
            textView.buildDrawingCache(); // pasang drawing cahce pada objek
            imageView.setImageBitmap(textView.getDrawingCache());
            // The ImageView is GONE and in no layout, so its measured height is 0 and
            // loadBitmapFromView1 takes its measure-first branch.
            imageView.setVisibility(View.GONE);
            Const.styled_text_image = loadBitmapFromView1(imageView);
            addStickerView(Const.styled_text_image);

        }
    }


    /**
     * Every touch on the edited image takes text and sticker out of edit mode, feeds the event to
     * all four detectors, then rebuilds the matrix from the updated fields. Returning true
     * consumes the touch, so the view keeps getting the moves and the lift of the same gesture.
     */
    class ImageEditTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mCurrentEditTextView != null) {
                mCurrentEditTextView.setInEdit(false);
            }
            if (mCurrentView1 != null) {
                mCurrentView1.setInEdit(false);
            }
            // All four detectors see the event before the matrix is rebuilt, so the matrix already
            // holds this event's changes.
            mScaleDetector.onTouchEvent(event);
            mRotateDetector.onTouchEvent(event);
            mMoveDetector.onTouchEvent(event);
            mShoveDetector.onTouchEvent(event);

            // At scale 2 a 600x800 image has centre 600, 800; with focus 540, 960 the translation
            // is -60, 160.
            float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
            float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;

            // Resetting first keeps the posts from stacking on the last event's transform; without
            // it each touch would scale and rotate again.
            mMatrix.reset();
            mMatrix.postScale(mScaleFactor, mScaleFactor);
            mMatrix.postRotate(mRotationDegrees, scaledImageCenterX, scaledImageCenterY);
            mMatrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY);
            iv_edit_img.setImageMatrix(mMatrix);

            return true;
        }
    }

    /**
     * Adds the shove's pixel delta to mAlpha and clamps to 0..255. The compound assignment
     * truncates the float sum to int: 250 + 12.7 gives 262, clamped to 255.
     */
    private class ShoveListener extends ShoveGestureDetector.SimpleOnShoveGestureListener {
        @Override
        public boolean onShove(ShoveGestureDetector detector) {
            mAlpha += detector.getShovePixelsDelta();
            if (mAlpha > 255) {
                mAlpha = 255;
            } else if (mAlpha < 0) {
                mAlpha = 0;
            }
            return true;
        }
    }

    /**
     * Adds the finger movement to the focus point, so the image centre follows the drag; the focus
     * has no bounds and can leave the screen.
     */
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;
            return true;
        }
    }

    /**
     * Multiplies in the pinch ratio: at 9 a pinch of 1.5 gives 13.5, clamped to 10.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));

            return true;
        }
    }

    /**
     * Subtracts each rotation delta; the angle is never wrapped, and Matrix.postRotate takes any
     * degree value.
     */
    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    /**
     * Shows the "none" drawable as both image and background and clears Const.add_background; with
     * that null, the next onResume loads the default drawable into the view.
     */
    class NoneBackgroundClick implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            mNoneBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.none);

            iv_background_img.setImageBitmap(mNoneBitmap);
            iv_background_img.setBackgroundResource(R.drawable.none);
            Const.add_background = null;
        }

    }

    /**
     * Hides the right panel first, then opens the text dialog.
     */
    class ImageFontEditClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (rel_right_panel.getVisibility() == View.VISIBLE) {
                rel_right_panel.setVisibility(View.INVISIBLE);
            }
            addTextDialog();
        }
    }

    /**
     * Toggles the right panel. Closing shows layout_menu, hides the background list and sets sts
     * to 0; opening hides layout_menu and shows the background list but leaves sts unchanged.
     * stripclose stays invisible either way.
     */
    class ImageStripEditClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (rel_right_panel.getVisibility() == View.VISIBLE) {
                layout_menu.setVisibility(View.VISIBLE);
                lin_bglayout.setVisibility(View.INVISIBLE);
                rel_right_panel.setVisibility(View.INVISIBLE);
                stripclose.setVisibility(View.INVISIBLE);
                sts = 0;
            } else {
                rel_right_panel.setVisibility(View.VISIBLE);
                layout_menu.setVisibility(View.INVISIBLE);
                lin_bglayout.setVisibility(View.VISIBLE);
                rel_right_panel.setVisibility(View.VISIBLE);
                stripclose.setVisibility(View.INVISIBLE);

            }

        }
    }

    /**
     * Saves in three steps: onPreExecute on the main thread shows a non-cancellable progress
     * dialog and captures the picture, doInBackground starts ActivityEffectGallery, and
     * onPostExecute dismisses the dialog.
     */
    public class effect_save extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressDialog.show(Activity_ImageMainEditor.this,
                    "Please wait ...", "", true);
            mProgressDialog.show();
            mProgressDialog.setCancelable(false);
            // The capture lays out and draws the views, so it runs here on the main thread. It is
            // passed on through the static Const.bitsave rather than the intent, so it must be set
            // before startActivity.
            bmEffect = loadBitmapFromView();
            Const.bitsave = bmEffect;

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Const.bitsave has been set in onPreExecute, so the new activity can read the
            // capture.
            Intent i1 = new Intent(Activity_ImageMainEditor.this, ActivityEffectGallery.class);
            startActivity(i1);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed on the main thread once the start request has been made.
            mProgressDialog.dismiss();

        }

    }

}
