/*
 * Tests the video player opened with a list of files and a start position, covering its playback
 * controls, wrapping navigation, deletion and sharing. setUp() grants storage and saves three
 * recordings with descending values, so the array order SR-1, SR-2, SR-3 is newest first. play()
 * builds the player from an intent carrying the position and files, and keeps the VideoView's
 * shadow so the playing path and listeners can be read. Calling the shadow's prepared and
 * completion listeners plays the part of the media player's callbacks.
 */
package com.drabeto.screenrecoder.gamerecoder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private FNCY_PlayerActivity player;
    private ShadowVideoView video;
    private File[] files;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        files = new File[]{TestState.saved("ScreenRecordings", "SR-1.mp4", 3_000_000L),
                TestState.saved("ScreenRecordings", "SR-2.mp4", 2_000_000L),
                TestState.saved("ScreenRecordings", "SR-3.mp4", 1_000_000L)};
    }

    private void play(int position, File... list) {
        // Replaces player and video on each call, so a second play() in one test works on a new
        // activity.
        player = Robolectric.buildActivity(FNCY_PlayerActivity.class, TestState.listed(FNCY_PlayerActivity.class, position, list)).setup().get();
        video = shadowOf((VideoView) player.findViewById(R.id.VideoView_view));
    }

    private String playing() {
        // Only the file name is compared, so the check does not depend on which folder the files
        // were saved in.
        return new File(video.getVideoPath()).getName();
    }

    private boolean shown(int id) {
        return player.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void playsFromThePositionWithControlsThatFollowTheVideo() {
        play(1, files);
        assertEquals("SR-2.mp4", playing());
        // 125000 ms is 2 min 5 s, shown as 00:02:05 once the prepared callback runs.
        video.setDuration(125_000);
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals("00:02:05", ((TextView) player.findViewById(R.id.duration_time)).getText().toString());
        assertTrue(shown(R.id.pause_button));

        player.findViewById(R.id.pause_button).performClick();
        assertFalse(shown(R.id.pause_button));
        assertTrue(shown(R.id.play_button));
        player.findViewById(R.id.play_button).performClick();
        assertTrue(shown(R.id.pause_button));

        SeekBar seekBar = player.findViewById(R.id.Seekbar_progress);
        // The listener is driven as a drag would drive it: start tracking, move to 65000 ms, stop
        // tracking; the idle then lets the seek and the time label update to 00:01:05.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(seekBar);
        seekBar.setProgress(65_000);
        seek.onStopTrackingTouch(seekBar);
        shadowOf(getMainLooper()).idle();
        assertEquals(65_000, ((VideoView) player.findViewById(R.id.VideoView_view)).getCurrentPosition());
        assertEquals("00:01:05", ((TextView) player.findViewById(R.id.current_time)).getText().toString());

        // Tapping the touch layout hides both bars, and a second tap shows them again.
        player.findViewById(R.id.touch_layout).performClick();
        assertFalse(shown(R.id.player_bottom_layout) || shown(R.id.title_layout));
        player.findViewById(R.id.touch_layout).performClick();
        assertTrue(shown(R.id.player_bottom_layout) && shown(R.id.title_layout));

        player.findViewById(R.id.back_button).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void previousNextAndTheEndOfAVideoWrapAround() {
        // From index 2 (SR-3), next wraps to 0 (SR-1), previous wraps back to 2, previous again
        // gives 1 (SR-2), and completion moves on like next to 2 (SR-3).
        play(2, files);
        player.findViewById(R.id.next_button).performClick();
        assertEquals("SR-1.mp4", playing());
        player.findViewById(R.id.previous_button).performClick();
        assertEquals("SR-3.mp4", playing());
        player.findViewById(R.id.previous_button).performClick();
        assertEquals("SR-2.mp4", playing());
        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals("SR-3.mp4", playing());
    }

    @Test
    public void deleteRemovesTheFilePlaysTheNextAndClosesWhenNoneIsLeft() {
        play(2, files);
        // Deleting index 2, the last entry, removes SR-3 and wraps to SR-1 at index 0.
        TestState.confirmDelete(player.findViewById(R.id.player_delete));
        assertFalse(files[2].exists());
        assertEquals("SR-1.mp4", playing());

        // With a one-file list, deleting its only video leaves nothing to play, so the player
        // finishes.
        play(0, files[1]);
        TestState.confirmDelete(player.findViewById(R.id.player_delete));
        assertFalse(files[1].exists());
        assertTrue(player.isFinishing());
    }

    @Test
    public void aFailedDeleteKeepsTheVideo() {
        // File.delete cannot remove a non-empty directory, so the delete fails with a toast and
        // the entry stays in the list; next then moves to files[0], SR-1.
        File folder = new File(files[0].getParentFile(), "folder");
        new File(folder, "inside").mkdirs();
        play(0, folder, files[0]);
        TestState.confirmDelete(player.findViewById(R.id.player_delete));
        assertEquals("can't delete", ShadowToast.getTextOfLatestToast());
        assertTrue(folder.exists());
        player.findViewById(R.id.next_button).performClick();
        assertEquals("SR-1.mp4", playing());
    }

    @Test
    public void shareOffersTheCurrentVideoToOtherApps() {
        play(1, files);
        player.findViewById(R.id.player_share).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.drabeto.screenrecoder.gamerecoder.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("ScreenRecoder/ScreenRecordings/SR-2.mp4"));
    }
}
