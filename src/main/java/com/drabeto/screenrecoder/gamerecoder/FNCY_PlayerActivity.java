/*
 * Plays a list of video files passed in by intent as JSON, starting at a given index, with custom
 * play, pause, previous and next controls, a seekbar refreshed once a second, share and delete
 * actions, and an interstitial ad on leaving. onCreate reads the extras, then onPlayVideo loads
 * the file at mCurrentPosition and installs the prepared, error and completion listeners.
 * Completion, previous, next and delete change mCurrentPosition and call onPlayVideo again,
 * wrapping around the list. Pause paths store the playback position in mCurrentProgress and play
 * or resume paths seek back to it. Seekbar progress, seekbar max and both positions are
 * milliseconds of the current video.
 */
package com.drabeto.screenrecoder.gamerecoder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_Help;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_HelperResizer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class FNCY_PlayerActivity extends AppCompatActivity {

    private static final String TAG = "MyTag";
    MediaController mMediaController;

    /**
     * Index into mVideos of the video being played; static, so one value is shared by every
     * instance, but onCreate overwrites it from the "position" extra, defaulting to 0.
     */
    private static int mCurrentPosition;

    private Handler mSeekbarHandler;
    private VideoView mVideoView;

    private LinearLayout mProgressLayout;
    private ImageView mPauseButton;
    private ImageView mPreviousButton;
    private ImageView mNextButton;
    private ImageView mPLayButton;
    private ImageView mRotationButton;
    private ImageView mBackButton;
    private ImageView mDelete;
    private ImageView mShare;


    private TextView mTitle;
    private TextView mDurationTime;
    private TextView mCurrentTime;

    private LinearLayout mMainLayout;
    private LinearLayout mBottomLayout;
    private LinearLayout mTitleLayout;
    private LinearLayout mPlayPausePreNextLayout;
    private LinearLayout mLockLayout;
    private LinearLayout mTouchLayout;
    private PopupWindow deletePopup;

    private SeekBar mProgressShower;

    /**
     * Playback position in milliseconds saved when playback is paused or a seek drag starts, and
     * used by onPlayClick, onResume and a failed delete to restart at the same spot.
     */
    private int mCurrentProgress = 0;
    Runnable seekbarRunnable;

    private boolean flag = true;
    private boolean screenflag = true;
    int height;
    int width;

    private String type = "";
    private String path = "";
    private String list = "";
    /**
     * Replaced in onCreate by the list parsed from the "list" extra.
     */
    private ArrayList<File> mVideos = new ArrayList<>();
    /**
     * True while the bottom and title bars are shown; each tap on the touch layout flips it
     * together with their visibility.
     */
    private boolean VISIBLE_FLAG = true;
    /**
     * Loaded in onCreate and shown, if ready, in onBackPressed.
     */
    InterstitialAd interstitialAd;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags and requestWindowFeature are set before setContentView, which must come
        // after requestWindowFeature.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Screen pixel size goes into FNCY_Help's static fields before init() makes its
        // FNCY_Help.setSize calls.
        FNCY_Help.width = getResources().getDisplayMetrics().widthPixels;
        FNCY_Help.height = getResources().getDisplayMetrics().heightPixels;
        setContentView(R.layout.fncy_activity_player);

        // Loading starts at creation so the ad may be ready by the time the user presses back.
        loadInterstitial();
        // init must run before onPlayVideo, which uses mVideoView, mProgressShower and the buttons
        // found there.
        init();
        type = getIntent().getStringExtra("type");
        path = getIntent().getStringExtra("path");
        list = getIntent().getStringExtra("list");
        mCurrentPosition = getIntent().getIntExtra("position", 0);

        Gson gson = new Gson();
        // The TypeToken keeps the generic ArrayList<File> type for Gson. A plain class literal
        // would lose the element type.
        Type listType = new TypeToken<ArrayList<File>>() {
        }.getType();
        // Precondition: "list" must be a JSON array Gson can map to File objects, and "position"
        // must be a valid index into it.
        mVideos = gson.fromJson(list, listType);

        // Nothing has written mCurrentProgress yet, so it still holds 0 and playback starts here.
        if (mCurrentProgress == 0)
            onPlayVideo();


        // Sets the seekbar and current-time text from the playback position, then reschedules
        // itself after 1000 ms only while the video plays, so the loop stops on its own after
        // pause or completion. Example: 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and 3,725 −
        // 3,720 = 5 seconds, shown as "01:02:05". It and the handler are created after the
        // onPlayVideo call above, but that call only registers the prepared callback that first
        // posts this runnable, and the callback fires later.
        seekbarRunnable = new Runnable() {
            @Override
            public void run() {
                mProgressShower.setProgress(mVideoView.getCurrentPosition());
                String timeString = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(mVideoView.getCurrentPosition()),
                        TimeUnit.MILLISECONDS.toMinutes(mVideoView.getCurrentPosition()) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mVideoView.getCurrentPosition())),
                        TimeUnit.MILLISECONDS.toSeconds(mVideoView.getCurrentPosition()) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mVideoView.getCurrentPosition())));
                mCurrentTime.setText(timeString);
                if (mVideoView.isPlaying())
                    mSeekbarHandler.postDelayed(this, 1000);
            }
        };
        mSeekbarHandler = new Handler();

        // Dragging pauses playback; releasing seeks to the dragged progress, which is in
        // milliseconds because the max is the duration, then restarts playback and the update
        // loop.
        mProgressShower.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mCurrentProgress = mVideoView.getCurrentPosition();
                mVideoView.pause();
                mPauseButton.setVisibility(View.GONE);
                mPLayButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mVideoView.seekTo(seekBar.getProgress());
                mVideoView.start();
                mPauseButton.setVisibility(View.VISIBLE);
                mPLayButton.setVisibility(View.GONE);
                // Posting only when start took effect keeps the loop from running on a stopped
                // video.
                if (mVideoView.isPlaying())
                    mSeekbarHandler.post(seekbarRunnable);


            }
        });

    }

    /**
     * Builds the interstitial with the activity's ad unit id and requests it with a request from
     * ConsentSDK.getAdRequest.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.interstitial_videoactivity));

        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));

    }

    /**
     * Finds the player views and sets their sizes through FNCY_Help.setSize and its fixed numbers.
     */
    private void init() {
        mVideoView = findViewById(R.id.VideoView_view);

        mMainLayout = findViewById(R.id.touch_layout);

        // The listener reads mBottomLayout and mTitleLayout, which are assigned further down; this
        // works because a click can only arrive after init has returned.
        mMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VISIBLE_FLAG) {
                    mBottomLayout.setVisibility(View.INVISIBLE);
                    mTitleLayout.setVisibility(View.INVISIBLE);
                    VISIBLE_FLAG = false;
                } else {
                    mBottomLayout.setVisibility(View.VISIBLE);
                    mTitleLayout.setVisibility(View.VISIBLE);
                    VISIBLE_FLAG = true;
                }
            }
        });

        mBottomLayout = findViewById(R.id.player_bottom_layout);
        FNCY_Help.setSize(mBottomLayout, 1080, 257, false);

        mPlayPausePreNextLayout = findViewById(R.id.play_pause_pre_next_layout);


        mProgressLayout = findViewById(R.id.progress_linearlayout);

        mTitleLayout = findViewById(R.id.title_layout);
        FNCY_Help.setSize(mTitleLayout, 1080, 150, false);

        mBackButton = findViewById(R.id.back_button);
        FNCY_Help.setSize(mBackButton, 90, 90, false);

        mTitle = findViewById(R.id.title_video);

        mCurrentTime = findViewById(R.id.current_time);
        mDurationTime = findViewById(R.id.duration_time);

        mProgressShower = findViewById(R.id.Seekbar_progress);

        mPLayButton = findViewById(R.id.play_button);
        mPauseButton = findViewById(R.id.pause_button);
        mPreviousButton = findViewById(R.id.previous_button);
        mNextButton = findViewById(R.id.next_button);
        mDelete = findViewById(R.id.player_delete);
        mShare = findViewById(R.id.player_share);


        FNCY_Help.setSize(mPLayButton, 90, 90, false);
        FNCY_Help.setSize(mPauseButton, 90, 90, false);
        FNCY_Help.setSize(mPreviousButton, 63, 39, false);
        FNCY_Help.setSize(mNextButton, 63, 39, false);
        FNCY_Help.setSize(mShare, 60, 60, false);
        FNCY_Help.setSize(mDelete, 60, 60, false);

    }

    /**
     * Loads the file at mCurrentPosition and replaces all three listeners on each call;
     * mCurrentPosition must be within mVideos.
     */
    private void onPlayVideo() {

        mVideoView.setVideoPath(mVideos.get(mCurrentPosition).getAbsolutePath());
        mVideoView.requestFocus();
        mVideoView.canPause();
        mVideoView.canSeekBackward();
        mVideoView.canSeekForward();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                mVideoView.start();
                // Using the duration in milliseconds as the seekbar max makes progress values
                // directly usable with seekTo.
                mProgressShower.setMax(mVideoView.getDuration());
                String timeString = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(mVideoView.getDuration()),
                        TimeUnit.MILLISECONDS.toMinutes(mVideoView.getDuration()) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mVideoView.getDuration())),
                        TimeUnit.MILLISECONDS.toSeconds(mVideoView.getDuration()) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mVideoView.getDuration())));
                mDurationTime.setText(timeString);
                mProgressShower.setProgress(0);
                // Start the once-a-second refresh only when playback really began.
                if (mVideoView.isPlaying())
                    mSeekbarHandler.post(seekbarRunnable);
                mPauseButton.setVisibility(View.VISIBLE);
                mPLayButton.setVisibility(View.GONE);

            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(FNCY_PlayerActivity.this, "Can't Play this Video", Toast.LENGTH_SHORT).show();
                finish();
                // Handled here, so the completion listener does not go on to the next video.
                return true;
            }
        });
        // Stops playback and advances, wrapping after the last entry: with 3 videos, finishing
        // index 2 plays index 0, while finishing index 1 plays index 2.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoView.stopPlayback();
                // Advance to the next video, wrapping around to the first one
                if (mCurrentPosition == mVideos.size() - 1) {
                    mCurrentPosition = 0;
                    onPlayVideo();
                } else {
                    mCurrentPosition++;
                    onPlayVideo();
                }
            }
        });

    }

    /**
     * Steps back one video; at index 0 (or less) it wraps to the last, so with 4 videos index 0
     * goes to 3.
     */
    public void onPreviousClick(View view) {
        if (mCurrentPosition <= 0) {
            mCurrentPosition = mVideos.size() - 1;
            onPlayVideo();
        } else {
            mCurrentPosition--;

            onPlayVideo();
        }
    }

    /**
     * Resumes from the saved mCurrentProgress; does nothing if the video is already playing.
     */
    public void onPlayClick(View view) {
        if (!mVideoView.isPlaying()) {
            mVideoView.seekTo(mCurrentProgress);
            Log.d(TAG, "onPauseClick: current progress: " + mCurrentProgress);
            mVideoView.start();
            Log.d(TAG, "onPauseClick: current progress: " + mCurrentProgress);
            mPauseButton.setVisibility(View.VISIBLE);
            mPLayButton.setVisibility(View.GONE);
            if (mVideoView.isPlaying())
                mSeekbarHandler.post(seekbarRunnable);
        }
    }

    /**
     * Steps forward one video; at or past the last index it wraps to 0.
     */
    public void onNextClick(View view) {

        if (mCurrentPosition >= mVideos.size() - 1) {
            mCurrentPosition = 0;

            onPlayVideo();

        } else {
            mCurrentPosition++;
            onPlayVideo();

        }

    }

    /**
     * Saves the position before pausing so onPlayClick or onResume can seek back to it.
     */
    public void onPauseClick(View view) {

        if (mVideoView.isPlaying()) {
            mCurrentProgress = mVideoView.getCurrentPosition();
            Log.d(TAG, "onPauseClick: current progress: " + mCurrentProgress);

            mVideoView.pause();
            mPauseButton.setVisibility(View.GONE);
            mPLayButton.setVisibility(View.VISIBLE);
        }
    }

    public void onBackClick(View view) {
        onBackPressed();

    }

    /**
     * The authority must equal the package name plus ".fileprovider", matching a FileProvider
     * declared by the app, and the file must be in a path that provider exposes, or getUriForFile
     * throws IllegalArgumentException.
     */
    public void onShareCLick(View view) {
        Uri videoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mVideos.get(mCurrentPosition));
        Intent videoShare = new Intent(Intent.ACTION_SEND);
        videoShare.setType("video/*");
        videoShare.putExtra(Intent.EXTRA_STREAM, videoUri);
        startActivity(Intent.createChooser(videoShare, "Share"));
    }

    /**
     * Stops playback first; with a loaded ad the activity finishes only once the ad is closed,
     * otherwise it finishes at once.
     */
    @Override
    public void onBackPressed() {
        mVideoView.stopPlayback();
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    finish();
                }
            });

            interstitialAd.show();

        } else {
            finish();

        }

    }

    /**
     * Saves the position so onResume can continue from the same spot.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: called");
        mCurrentProgress = mVideoView.getCurrentPosition();
        mVideoView.pause();
        mPauseButton.setVisibility(View.GONE);
        mPLayButton.setVisibility(View.VISIBLE);
    }

    /**
     * Resumes from mCurrentProgress only while WRITE_EXTERNAL_STORAGE is granted, otherwise asks
     * for it with request code 1111. onResume also runs right after onCreate, when
     * mCurrentProgress is still 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: called");
        if (ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {


            mVideoView.seekTo(mCurrentProgress);
            mVideoView.start();
            mPauseButton.setVisibility(View.VISIBLE);
            mPLayButton.setVisibility(View.GONE);
            if (mVideoView.isPlaying())
                mSeekbarHandler.post(seekbarRunnable);
        } else {
            Log.d(TAG, "onResume: permission");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1111);
        }

    }

    public void onDeleteClick(View view) {
        onDeletePopupshow();

    }

    /**
     * Pauses, removes the current entry and deletes its file. On success the same index now holds
     * the next video, or wraps to 0 if the last was removed: deleting index 2 of 3 leaves size 2,
     * so index becomes 0. With no videos left the activity finishes.
     */
    private void onDelete() {


        if (mVideoView.isPlaying()) {
            mCurrentProgress = mVideoView.getCurrentPosition();
            Log.d(TAG, "onPauseClick: current progress: " + mCurrentProgress);
            mVideoView.pause();
            mPauseButton.setVisibility(View.GONE);
            mPLayButton.setVisibility(View.VISIBLE);

        }
        // Removing before deleting lets the failure branch put the same File back at the same
        // index, keeping the list order.
        File deletedVideo = mVideos.remove(mCurrentPosition);
        if (deletedVideo.delete()) {
            if (mVideos.isEmpty()) {
                finish();
            } else {
                if (mCurrentPosition >= mVideos.size())
                    mCurrentPosition = 0;
                onPlayVideo();
            }
        } else {
            Toast.makeText(getApplicationContext(), "can't delete", Toast.LENGTH_SHORT).show();
            // Put the file back and resume where playback stopped
            mVideos.add(mCurrentPosition, deletedVideo);
            if (!mVideoView.isPlaying()) {
                mVideoView.seekTo(mCurrentProgress);
                Log.d(TAG, "onPauseClick: current progress: " + mCurrentProgress);
                mVideoView.start();
                Log.d(TAG, "onPauseClick: current progress: " + mCurrentProgress);
                mPauseButton.setVisibility(View.VISIBLE);
                mPLayButton.setVisibility(View.GONE);
                if (mVideoView.isPlaying())
                    mSeekbarHandler.post(seekbarRunnable);
            }
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void onDeletePopupshow() {
        View popup = getLayoutInflater().inflate(R.layout.fncy_delete_popup_layout, null);
        deletePopup = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        deletePopup.setOutsideTouchable(true);

        final LinearLayout mPopupMain = popup.findViewById(R.id.delete_popup_main);
        ImageView cancelButton = popup.findViewById(R.id.cancel_btn);
        FNCY_HelperResizer.setSize(cancelButton, 298, 85);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePopup.dismiss();
            }
        });
        ImageView deleteButton = popup.findViewById(R.id.delete_btn_pop);
        FNCY_HelperResizer.setSize(deleteButton, 298, 85);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelete();
                deletePopup.dismiss();
            }
        });

        // Consume touches on the dialog body so they don't fall through
        mPopupMain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The popup is shown from a runnable posted to mBackButton, and the dialog body is sized
        // only after showAtLocation.
        mBackButton.post(new Runnable() {
            public void run() {
                deletePopup.showAtLocation(popup, Gravity.CENTER, 0, 0);
                FNCY_Help.setSize(mPopupMain, 850, 400, false);
            }
        });

    }
}
