/*
 * Lets the user draw over the first image in a list of files passed in as JSON, then saves the
 * framed result as a JPEG. onCreate stores the screen size in FNCY_Help and passes fixed sizes to
 * FNCY_Help.setSize for each control. It decodes the "list" extra with Gson and loads the first
 * file with Glide. It then resizes the saver frame to match the shown image. The seekbars and tool
 * handlers write fields on the drawing view, such as width, mColor, ISERASER and TYPE, and most
 * then call onCreatePaint. BRUSHFLAG and SHAPEFLAG track which sub-panel replaces the menu, so
 * back closes that panel before leaving the screen.
 */
package com.drabeto.screenrecoder.gamerecoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.divyanshu.colorseekbar.ColorSeekBar;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_Help;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_MainDrawingView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;

public class FNCY_EditorActivity extends AppCompatActivity {

    private ImageView mBackButton , mClearButton , mSaveButton , mMainImageView , mErase , mBrush, mShape,
            mLine,mCurve , mArrow , mCircle , mSquare , mOval , mRectangle,mUndo,mRedo,mBrushClose;
    private FNCY_MainDrawingView mFNCYMainDrawingView;
    private SeekBar mSeekbar ;
    private ColorSeekBar mColorSeekbar;
    /**
     * True while the brush or shapes panel is shown in place of the main menu; onBackPressed and
     * onBrushClose reset them when they restore the menu.
     */
    private boolean BRUSHFLAG = false , SHAPEFLAG = false;
    private LinearLayout mBottomLayout ,mMenuLayout,mBrushLayout,mShapeLayout;
    private LinearLayout mTopLayout;
    /**
     * Replaced wholesale in onCreate by the Gson result, and only index 0 is ever read.
     */
    private ArrayList<File> mImages = new ArrayList<>();
    private String TAG = "EditorActivity";
    private FrameLayout mSaver;
    /**
     * Fixed once in onCreate as "SRE-" plus the current milliseconds and ".jpg", so every save
     * from this screen targets the same file name.
     */
    private String mFileName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestWindowFeature must run before setContentView adds content, which is why it comes
        // ahead of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The display's pixel width and height go into static fields of FNCY_Help before any of
        // the setSize calls below run.
        FNCY_Help.width = getResources().getDisplayMetrics().widthPixels;

        FNCY_Help.height = getResources().getDisplayMetrics().heightPixels;

        setContentView(R.layout.fncy_activity_editor);


        mTopLayout = findViewById(R.id.title_layout);
        FNCY_Help.setSize(mTopLayout, 1080, 150, false);

        mBottomLayout = findViewById(R.id.editor_bottom_layout);
        FNCY_Help.setSize(mBottomLayout, 1080, 228, false);

        mBackButton = findViewById(R.id.back_button);
        FNCY_Help.setSize(mBackButton, 90, 90, false);

        mSaveButton = findViewById(R.id.editor_save);
        FNCY_Help.setSize(mSaveButton, 44, 48, false);

        mClearButton = findViewById(R.id.editor_clear);
        FNCY_Help.setSize(mClearButton, 41, 41, false);

        mMenuLayout = findViewById(R.id.menu_layout);
        // Start with only the main menu visible and both sub-panels gone, matching BRUSHFLAG and
        // SHAPEFLAG both being false.
        mMenuLayout.setVisibility(View.VISIBLE);
        mShapeLayout = findViewById(R.id.shapes_layout);
        mShapeLayout.setVisibility(View.GONE);
        mBrushLayout = findViewById(R.id.brush_layout);
        mBrushLayout.setVisibility(View.GONE);

        mErase = findViewById(R.id.editor_erase_button);
        FNCY_Help.setSize(mErase , 131 , 179 , false);

        mShape = findViewById(R.id.editor_shapes_button);
        FNCY_Help.setSize(mShape , 131 , 179 , false);

        mBrush = findViewById(R.id.editor_brush_button);
        FNCY_Help.setSize(mBrush , 131 , 179 , false);

        mUndo = findViewById(R.id.editor_undo_button);
        FNCY_Help.setSize(mUndo , 131 , 179 , false);

        mRedo = findViewById(R.id.editor_redo_button);
        FNCY_Help.setSize(mRedo , 131 , 179 , false);

        mLine = findViewById(R.id.editor_line_button);
        FNCY_Help.setSize(mLine , 159 , 179 , false);

        mCurve = findViewById(R.id.editor_curve_button);
        FNCY_Help.setSize(mCurve , 159 , 179 , false);

        mArrow = findViewById(R.id.editor_arrow_button);
        FNCY_Help.setSize(mArrow , 159 , 179 , false);

        mCircle = findViewById(R.id.editor_circle_button);
        FNCY_Help.setSize(mCircle , 159 , 179 , false);

        mSquare = findViewById(R.id.editor_square_button);
        FNCY_Help.setSize(mSquare , 159 , 179 , false);

        mOval = findViewById(R.id.editor_oval_button);
        FNCY_Help.setSize(mOval , 159 , 179 , false);

        mRectangle = findViewById(R.id.editor_rect_button);
        FNCY_Help.setSize(mRectangle , 159 , 179 , false);

        mBrushClose = findViewById(R.id.editor_brush_close);
        FNCY_Help.setSize(mBrushClose, 76, 74, false);

        mMainImageView = findViewById(R.id.main_image_view);

        mFNCYMainDrawingView = findViewById(R.id.single_touch_view);

        mSaver = findViewById(R.id.frame_saver_layout);

        // Eraser starts off, so the first onEraseClick switches it on and shows the pressed icon.
        mFNCYMainDrawingView.ISERASER = false;

        mImages.clear();

        // The caller must supply a non-empty JSON array of File under "list"; only the first file
        // is displayed and edited.
        String stringExtra = getIntent().getStringExtra("list");

        mImages =  new Gson().fromJson(stringExtra, new TypeToken<ArrayList<File>>(){}.getType());

        mFileName = "SRE-"+ System.currentTimeMillis() + ".jpg";

        // A CustomTarget built without a size asks Glide for the bitmap at its original size, and
        // the callback delivers it on the main thread.
        Glide.with(getApplicationContext()).asBitmap().load(Uri.fromFile(mImages.get(0))).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                mMainImageView.setImageBitmap(resource);
                // Match the saved frame to the displayed image size once it has been laid out
                mMainImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Inside the posted runnable the image view has been laid out, so its
                        // height and width reflect the displayed image rather than zero.
                        Log.d("TAG", "onResourceReady: height width " + mMainImageView.getHeight()
                        + "," + mMainImageView.getWidth());
                        // mSaver is the view captured on save, so copying the image view's size
                        // here makes the saved bitmap match the on-screen image area.
                        mSaver.getLayoutParams().height = mMainImageView.getHeight();
                        mSaver.getLayoutParams().width = mMainImageView.getWidth();
                        mSaver.requestLayout();
                    }
                });
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });

        mSeekbar = findViewById(R.id.height_seekbar);
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw progress value becomes the stroke width, for example progress 25 gives
                // width 25. The paint is rebuilt on every change, whether or not the user moved
                // the bar.
                mFNCYMainDrawingView.width = seekBar.getProgress();
                mFNCYMainDrawingView.onCreatePaint();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mColorSeekbar = findViewById(R.id.color_seek_bar);
        mColorSeekbar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int color) {
                // The picked color is stored on the drawing view and takes effect only once
                // onCreatePaint rebuilds the paint.
                mFNCYMainDrawingView.mColor = color ;
                mFNCYMainDrawingView.onCreatePaint();
            }
        });
    }//Oncreate End..........................................

    /**
     * Toggles eraser mode and rebuilds the paint so the next stroke uses the new mode; the icon
     * swaps between pressed and unpressed to show the current state.
     */
    public void onEraseClick(View view) {
        if(mFNCYMainDrawingView.ISERASER){
            mFNCYMainDrawingView.ISERASER = false;
            mFNCYMainDrawingView.onCreatePaint();
            mErase.setImageResource(R.drawable.editor_erase_unpress);
        }else{
            mFNCYMainDrawingView.ISERASER = true;
            mFNCYMainDrawingView.onCreatePaint();
            mErase.setImageResource(R.drawable.editor_erase_press);
        }
    }

    public void onBrushClick(View view) {


        // If the eraser is on, clicking the erase button turns it off through the same path a user
        // tap takes, so brush work starts in drawing mode.
        if(mFNCYMainDrawingView.ISERASER){
            mErase.performClick();
        }

        mMenuLayout.setVisibility(View.GONE);
        mBrushLayout.setVisibility(View.VISIBLE);

        BRUSHFLAG = true;
    }

    public void onShapeClick(View view)
    {
        // The eraser is switched off the same way before shapes are chosen.
        if(mFNCYMainDrawingView.ISERASER){
            mErase.performClick();
        }
        mMenuLayout.setVisibility(View.GONE);
        mShapeLayout.setVisibility(View.VISIBLE);
        SHAPEFLAG = true;
    }

    public void onUndoClick(View view) {
        mFNCYMainDrawingView.onClickUndo();
    }

    public void onRedoClick(View view) {
        mFNCYMainDrawingView.onClickRedo();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Captures mSaver and writes it into the ScreenShots folder made by FNCY_Help.createDirs. On
     * success it returns RESULT_OK and closes; if FNCY_Help returns a null Uri it shows a toast
     * and stays open so the user can retry.
     */
    public void onSaveCLick(View view) {
        Bitmap bitmap = viewToBitmap(mSaver);
        File screenShotFile = new File(FNCY_Help.createDirs(getApplicationContext(), "ScreenRecoder", "ScreenShots")
                + File.separator + mFileName);

        if (bitmap != null) {
            Uri uri = FNCY_Help.getUriFromBitmap(bitmap, screenShotFile, getApplicationContext());
            if (uri != null) {
                this.setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(this, "can't save it", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.d(TAG, "onSaveCLick: Bitmap is null");
        }
    }

    /**
     * Makes an ARGB_8888 bitmap the size of the view and has the view draw itself and its children
     * into it. At 4 bytes per pixel, a 1080 by 1920 view takes about 8.3 MB. A view with zero
     * width or height makes createBitmap throw IllegalArgumentException.
     */
    public Bitmap viewToBitmap(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }


    public void onClearClick(View view) {
        // Clearing the model alone does not repaint; invalidate schedules a redraw so the strokes
        // disappear.
        mFNCYMainDrawingView.mFNCYDrawModel.clear();
        mFNCYMainDrawingView.invalidate();
    }

    public void onLineClick(View view) {
        // Each shape handler sets TYPE to a string that the drawing view reads, then sets its own
        // icon to pressed and the other six to unpressed, so exactly one shape shows as selected.
        mFNCYMainDrawingView.TYPE = "line";
        mCurve.setImageResource(R.drawable.editor_curve_unpress);
        mLine.setImageResource(R.drawable.editor_line_press);
        mArrow.setImageResource(R.drawable.editor_arrow_unpress);
        mCircle.setImageResource(R.drawable.editor_circle_unpress);
        mSquare.setImageResource(R.drawable.editor_square_unpress);
        mOval.setImageResource(R.drawable.editor_oval_unpress);
        mRectangle.setImageResource(R.drawable.editor_rectangle_unpress);
    }

    public void onCurveClick(View view) {
        // Same pattern as line: "curve" is selected and its icon alone is pressed.
        mFNCYMainDrawingView.TYPE = "curve";
        mCurve.setImageResource(R.drawable.editor_curve_press);
        mLine.setImageResource(R.drawable.editor_line_unpress);
        mArrow.setImageResource(R.drawable.editor_arrow_unpress);
        mCircle.setImageResource(R.drawable.editor_circle_unpress);
        mSquare.setImageResource(R.drawable.editor_square_unpress);
        mOval.setImageResource(R.drawable.editor_oval_unpress);
        mRectangle.setImageResource(R.drawable.editor_rectangle_unpress);
    }

    public void onArrowClick(View view) {
        // Same pattern: "arrow" is selected and its icon alone is pressed.
        mFNCYMainDrawingView.TYPE = "arrow";
        mCurve.setImageResource(R.drawable.editor_curve_unpress);
        mLine.setImageResource(R.drawable.editor_line_unpress);
        mArrow.setImageResource(R.drawable.editor_arrow_press);
        mCircle.setImageResource(R.drawable.editor_circle_unpress);
        mSquare.setImageResource(R.drawable.editor_square_unpress);
        mOval.setImageResource(R.drawable.editor_oval_unpress);
        mRectangle.setImageResource(R.drawable.editor_rectangle_unpress);
    }

    public void onCircleClick(View view) {
        // Same pattern: "circle" is selected and its icon alone is pressed.
        mFNCYMainDrawingView.TYPE = "circle";
        mCurve.setImageResource(R.drawable.editor_curve_unpress);
        mLine.setImageResource(R.drawable.editor_line_unpress);
        mArrow.setImageResource(R.drawable.editor_arrow_unpress);
        mCircle.setImageResource(R.drawable.editor_circle_press);
        mSquare.setImageResource(R.drawable.editor_square_unpress);
        mOval.setImageResource(R.drawable.editor_oval_unpress);
        mRectangle.setImageResource(R.drawable.editor_rectangle_unpress);
    }

    public void onSquareCLick(View view) {
        // Same pattern: "square" is selected and its icon alone is pressed.
        mFNCYMainDrawingView.TYPE = "square";
        mCurve.setImageResource(R.drawable.editor_curve_unpress);
        mLine.setImageResource(R.drawable.editor_line_unpress);
        mArrow.setImageResource(R.drawable.editor_arrow_unpress);
        mCircle.setImageResource(R.drawable.editor_circle_unpress);
        mSquare.setImageResource(R.drawable.editor_square_press);
        mOval.setImageResource(R.drawable.editor_oval_unpress);
        mRectangle.setImageResource(R.drawable.editor_rectangle_unpress);
    }

    public void onOvalClick(View view) {
        // Same pattern: "oval" is selected and its icon alone is pressed.
        mFNCYMainDrawingView.TYPE = "oval";
        mCurve.setImageResource(R.drawable.editor_curve_unpress);
        mLine.setImageResource(R.drawable.editor_line_unpress);
        mArrow.setImageResource(R.drawable.editor_arrow_unpress);
        mCircle.setImageResource(R.drawable.editor_circle_unpress);
        mSquare.setImageResource(R.drawable.editor_square_unpress);
        mOval.setImageResource(R.drawable.editor_oval_press);
        mRectangle.setImageResource(R.drawable.editor_rectangle_unpress);
    }

    public void onRectClick(View view) {
        // Same pattern: the string here is "rect", not "rectangle", and only the rectangle icon is
        // pressed.
        mFNCYMainDrawingView.TYPE = "rect";
        mCurve.setImageResource(R.drawable.editor_curve_unpress);
        mLine.setImageResource(R.drawable.editor_line_unpress);
        mArrow.setImageResource(R.drawable.editor_arrow_unpress);
        mCircle.setImageResource(R.drawable.editor_circle_unpress);
        mSquare.setImageResource(R.drawable.editor_square_unpress);
        mOval.setImageResource(R.drawable.editor_oval_unpress);
        mRectangle.setImageResource(R.drawable.editor_rectangle_press);
    }

    /**
     * Back first closes an open brush panel, then an open shapes panel, and only when neither is
     * open does it finish with RESULT_CANCELED. BRUSHFLAG is checked first, so if both were set
     * the brush panel would close first.
     */
    @Override
    public void onBackPressed() {
        if(BRUSHFLAG){
            BRUSHFLAG = false;
            mBrushLayout.setVisibility(View.GONE);
            mMenuLayout.setVisibility(View.VISIBLE);
        }else if (SHAPEFLAG){
            SHAPEFLAG = false;
            mShapeLayout.setVisibility(View.GONE);
            mMenuLayout.setVisibility(View.VISIBLE);
        }else{
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Closes only the brush panel; when the shapes panel is open or no panel is open it does
     * nothing.
     */
    public void onBrushClose(View view) {
        if(BRUSHFLAG){
            BRUSHFLAG = false;
            mBrushLayout.setVisibility(View.GONE);
            mMenuLayout.setVisibility(View.VISIBLE);
        }
    }
}
