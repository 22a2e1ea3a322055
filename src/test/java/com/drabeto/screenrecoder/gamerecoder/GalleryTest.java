/*
 * Checks the main screen's two gallery lists against files seeded into the recordings and
 * screenshots folders. Each test resets shared state and seeds files with distinct ordering
 * values. It then builds the main activity through list() and reads the RecyclerView that call
 * returns. tap() clicks a row and captures the activity that click starts, and filesOf() decodes
 * the JSON file list carried in that intent's "list" extra. The assertions pin the row order, each
 * list's layout, which empty-state text shows, and the position and list handed to the viewer
 * screens.
 */
package com.drabeto.screenrecoder.gamerecoder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private FNCY_MainActivity main;

    @Before
    public void setUp() {
        // Clears what earlier tests left behind, so each test sees only the files it seeds itself.
        TestState.reset();
    }

    private RecyclerView list(int id) {
        // Builds a fresh activity on every call and overwrites main; tap() relies on main being
        // the activity that owns the list just returned.
        main = Robolectric.buildActivity(FNCY_MainActivity.class).setup().get();
        // Runs pending main-looper work so the lists are filled and laid out before their views
        // are looked up.
        shadowOf(getMainLooper()).idle();
        return main.findViewById(id);
    }

    private Intent tap(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must already be on screen after the idle in list().
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private List<File> filesOf(Intent intent) {
        // The anonymous TypeToken subclass keeps the generic ArrayList<File> type, so Gson
        // rebuilds each JSON element as a File.
        return new Gson().fromJson(intent.getStringExtra("list"), new TypeToken<ArrayList<File>>() {}.getType());
    }

    @Test
    public void theRecordingsTabListsTheRecordingsNewestFirstAndATapOpensThePlayer() throws Exception {
        // The third value orders the files: 2_000_000 beats 1_000_000, so newest first puts
        // SR-2000 at position 0 and SR-1000 at position 1.
        File older = TestState.saved("ScreenRecordings", "SR-1000.mp4", 1_000_000L);
        File newer = TestState.saved("ScreenRecordings", "SR-2000.mp4", 2_000_000L);
        RecyclerView videos = list(R.id.video_rv);
        assertEquals(View.VISIBLE, videos.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.no_videos_tv).getVisibility());
        assertEquals(2, videos.getAdapter().getItemCount());
        View row = videos.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("SR-1000.mp4", ((TextView) row.findViewById(R.id.video_name)).getText().toString());

        // Position 1 is the older file, so the player must receive position 1 together with the
        // whole list in the same newest-first order.
        Intent player = tap(videos, 1);
        assertEquals(FNCY_PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("position", -1));
        List<File> files = filesOf(player);
        assertEquals(newer.getAbsolutePath(), files.get(0).getAbsolutePath());
        assertEquals(older.getAbsolutePath(), files.get(1).getAbsolutePath());
    }

    @Test
    public void theScreenshotsTabIsAThreeColumnGridAndATapOpensTheViewer() throws Exception {
        // Seeds 1000.jpeg to 4000.jpeg with values rising by 1_000_000, so newest first puts 4000
        // at 0, 3000 at 1 and 2000 at 2.
        for (int i = 1; i <= 4; i++) TestState.saved("ScreenShots", i + "000.jpeg", i * 1_000_000L);
        RecyclerView images = list(R.id.image_rv);
        assertEquals(View.VISIBLE, images.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.no_images_tv).getVisibility());
        assertEquals(3, ((GridLayoutManager) images.getLayoutManager()).getSpanCount());
        assertEquals(4, images.getAdapter().getItemCount());

        Intent viewer = tap(images, 2);
        assertEquals(FNCY_SliderActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getIntExtra("position", -1));
        // Position 2 in that newest-first order is 2000.jpeg, so the viewer's list must hold it at
        // index 2.
        assertTrue(filesOf(viewer).get(2).getAbsolutePath().endsWith("ScreenRecoder/ScreenShots/2000.jpeg"));
    }

    @Test
    public void emptyFoldersShowTheirTexts() {
        // With no files seeded, both lists are hidden and their empty-state texts are shown
        // instead.
        RecyclerView videos = list(R.id.video_rv);
        assertEquals(View.GONE, videos.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_videos_tv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.image_rv).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_images_tv).getVisibility());
    }
}
