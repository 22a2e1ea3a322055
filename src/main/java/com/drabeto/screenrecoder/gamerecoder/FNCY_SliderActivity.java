/*
 * Shows a swipeable full-screen viewer over a list of image files that arrives as Gson JSON in the
 * "list" extra, opening at the "position" extra. The back, delete, share and edit buttons all act
 * on the page the ViewPager currently shows, so mImages and the adapter must stay index-aligned
 * after every change. A fresh interstitial is loaded on each resume. Back and edit show that ad
 * first when it is ready and continue only once it closes. Delete goes through a confirmation
 * popup, and a successful edit reloads the list from the screenshots folder.
 */
package com.drabeto.screenrecoder.gamerecoder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.drabeto.screenrecoder.gamerecoder.Adapters.FNCY_ImageSliderAdapter;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_Help;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_HelperResizer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class FNCY_SliderActivity extends AppCompatActivity {

    private ImageView mBackButton;
    private ImageView mDelete;
    private ImageView mShare;
    private ImageView mEdit;
    private ViewPager viewPager;
    FNCY_ImageSliderAdapter adapter;
    private ArrayList<File> mImages;
    private LinearLayout mTitleLayout;
    private boolean flag = true;
    private PopupWindow deletePopup;
    public static TextView mTitle;

    /**
     * Replaced on every onResume, so onBackPressed and onEditCLick see the ad requested since the
     * last resume; onCreate does not set it, which leaves onResume to run first.
     */
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and the no-title feature are applied before setContentView, because
        // requestWindowFeature has no effect once content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Screen size goes into FNCY_Help's static fields before any FNCY_Help.setSize call below
        // runs.
        FNCY_Help.width = getResources().getDisplayMetrics().widthPixels;
        FNCY_Help.height = getResources().getDisplayMetrics().heightPixels;
        FNCY_HelperResizer.getheightandwidth(getApplicationContext());

        setContentView(R.layout.fncy_activity_slider);

        mBackButton = findViewById(R.id.back_button);
        mDelete = findViewById(R.id.slider_delete);
        mShare = findViewById(R.id.slider_share);
        mEdit = findViewById(R.id.slider_edit);


        FNCY_Help.setSize(mBackButton, 90, 90, false);
        FNCY_Help.setSize(mShare, 60, 60, false);
        FNCY_Help.setSize(mDelete, 60, 60, false);
        FNCY_Help.setSize(mEdit, 60, 60, false);


        viewPager = findViewById(R.id.slider_view_pager);


        // The JSON is decoded as ArrayList<File>. The anonymous TypeToken subclass keeps that
        // generic type, which a plain class literal cannot express.
        String jsonList = getIntent().getStringExtra("list");
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<File>>() {
        }.getType();
        mImages = gson.fromJson(jsonList, listType);


        adapter = new FNCY_ImageSliderAdapter(FNCY_SliderActivity.this, mImages);
        viewPager.setAdapter(adapter);
        // Falls back to -1 when the caller passed no "position" extra.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", -1));


    }

    @Override
    protected void onResume() {
        super.onResume();
        loadInterstitial();
    }

    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(FNCY_SliderActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_imageactivity));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // When an ad is ready, finish is delayed until the user closes it; otherwise the activity
        // closes at once.
        if (interstitialAd.isLoaded()){
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
            interstitialAd.show();
        }else {
            finish();
        }
    }

    public void onDeleteClick(View view) {
        onDeletePopupshow();
    }

    /**
     * Removes the current file from the list before deleting it on disk. If File.delete fails, the
     * file is put back at the same index so the list and pager still match, and a toast reports
     * it.
     */
    private void onDelete() {
        int position = viewPager.getCurrentItem();
        File deletedImage = mImages.remove(position);
        if (deletedImage.delete()) {
            // Deleting the only image leaves nothing to page through, so the viewer closes.
            if (mImages.isEmpty()) {
                finish();
            } else {
                // Keeps the same index unless it now falls past the end. With 3 images, deleting
                // index 1 leaves size 2, and index 1 now shows what was the third image. Deleting
                // index 2 leaves size 2, so 2 >= 2 resets to 0, the first image.
                if (position >= mImages.size()) {
                    position = 0;
                }
                // A new adapter is built over the shortened list and set on the pager before the
                // kept index is selected.
                adapter = new FNCY_ImageSliderAdapter(FNCY_SliderActivity.this, mImages);
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(position);
            }
        } else {
            mImages.add(position, deletedImage);
            Toast.makeText(this, "can't delete", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void onDeletePopupshow() {
        View view1 = getLayoutInflater().inflate(R.layout.fncy_delete_popup_layout, null);

        // The popup covers the whole screen and is not focusable. A new one is inflated and
        // assigned to deletePopup on each delete click.
        deletePopup = new PopupWindow(view1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        deletePopup.setOutsideTouchable(true);
        LinearLayout mMainLayout;

        mMainLayout = view1.findViewById(R.id.delete_popup_main);
        ImageView mCancel, mDel;

        mCancel = view1.findViewById(R.id.cancel_btn);
        mDel = view1.findViewById(R.id.delete_btn_pop);

        FNCY_HelperResizer.setSize(mCancel, 298, 85);
        FNCY_HelperResizer.setSize(mDel, 298, 85);


        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePopup.dismiss();
            }
        });
        mDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onDelete runs before the dismiss, so the popup is dismissed even when onDelete
                // has just called finish.
                onDelete();
                deletePopup.dismiss();
            }
        });
        // Consume touches on the popup body so they don't fall through
        mMainLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Showing is posted to the main thread's queue through mBackButton, so it runs after the
        // current click has been handled. The popup body is resized only after the popup is on
        // screen.
        mBackButton.post(new Runnable() {
            @Override
            public void run() {
                deletePopup.showAtLocation(view1, Gravity.CENTER, 0, 0);
                FNCY_Help.setSize(mMainLayout, 850, 400, false);

            }
        });
    }

    public void onShareCLick(View view) {
        // Glide decodes the current file off the main thread, so the share intent is built only
        // inside onResourceReady. onLoadCleared holds no bitmap reference, so it has nothing to
        // release.
        Glide.with(getApplicationContext()).asBitmap().load(mImages.get(viewPager.getCurrentItem()).getAbsolutePath()).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Uses a ".temp" folder in the external storage root. mkdir's result is not
                // checked, so an existing folder is fine, and every share uses the same
                // "Shared.jpg" name.
                File storageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + ".temp");
                storageDirectory.mkdir();
                Uri mURI = FNCY_Help.getUriFromBitmapProvider(resource, new File(storageDirectory.getAbsolutePath() + File.separator + "Shared.jpg"), getApplicationContext());
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, mURI);
                startActivity(Intent.createChooser(share, "Share"));
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    public void onEditCLick(View view) {
        // The editor gets a one-element list in the same JSON format this activity reads, with
        // position 0 pointing at that single file.
        Uri mUri = Uri.fromFile(mImages.get(viewPager.getCurrentItem()));//converting into uri
        File mFile = new File(mUri.getPath());
        ArrayList<File> mFiles = new ArrayList<>();
        mFiles.add(mFile);
        Gson editGson = new Gson();
        String editList = editGson.toJson(mFiles);
        if (interstitialAd.isLoaded()){
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    // Request code 555 is the value onActivityResult matches on.
                    startActivityForResult(new Intent(
                            getApplicationContext(), FNCY_EditorActivity.class
                    )
                            .putExtra("list", editList)
                            .putExtra("position", 0), 555);                }
            });
            interstitialAd.show();
        }else {
            startActivityForResult(new Intent(
                    getApplicationContext(), FNCY_EditorActivity.class
            )
                    .putExtra("list", editList)
                    .putExtra("position", 0), 555);


        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful edit, the list is rebuilt from the ScreenRecoder/ScreenShots folder
        // rather than from the list received at start. The pager then jumps to the first item.
        if (requestCode == 555 && resultCode == RESULT_OK) {
            mImages.clear();
            mImages = FNCY_Help.getFiles(FNCY_Help.createDirs(getApplicationContext(), "ScreenRecoder", "ScreenShots"));
            adapter = new FNCY_ImageSliderAdapter(FNCY_SliderActivity.this, mImages);
            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0);
        }
    }
}
