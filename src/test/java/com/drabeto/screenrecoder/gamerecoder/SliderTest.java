/*
 * Tests the screenshot viewer, opened the way the app opens it: an intent holding a JSON list of
 * files and a start position. Each test gets three real JPEG files in ScreenRecoder/ScreenShots,
 * ordered newest first. The tests check the pager, the files on disk and the activities that the
 * delete, share and edit buttons start. The share test waits through TestState.await, because the
 * image work finishes off the main thread.
 */
package com.drabeto.screenrecoder.gamerecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SliderTest {

    private FNCY_SliderActivity viewer;
    private ViewPager pager;
    private File[] files;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        // Last-modified times of 3, 2 and 1 million ms put the array in newest-first order; the
        // edit test adds a fourth, newer file.
        files = new File[]{TestState.saved("ScreenShots", "3.jpeg", 3_000_000L),
                TestState.saved("ScreenShots", "2.jpeg", 2_000_000L),
                TestState.saved("ScreenShots", "1.jpeg", 1_000_000L)};
    }

    private void view(int position, File... list) {
        // setup() runs the viewer to resumed, so the pager already holds the list and sits at the
        // given position.
        viewer = Robolectric.buildActivity(FNCY_SliderActivity.class, TestState.listed(FNCY_SliderActivity.class, position, list)).setup().get();
        pager = viewer.findViewById(R.id.slider_view_pager);
    }

    @Test
    public void deleteRemovesTheImageShowsTheNextWrapsAndClosesWhenNoneIsLeft() {
        view(1, files);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        TestState.confirmDelete(viewer.findViewById(R.id.slider_delete));
        assertFalse(files[1].exists());
        assertEquals(2, pager.getAdapter().getCount());
        // Deleting page 1 of 3 leaves 2 pages and keeps position 1, which now shows what was
        // files[2].
        assertEquals(1, pager.getCurrentItem());
        TestState.confirmDelete(viewer.findViewById(R.id.slider_delete));
        assertFalse(files[2].exists());
        // Deleting the last page, 1 of 2, wraps to page 0, the only file left.
        assertEquals(0, pager.getCurrentItem());
        TestState.confirmDelete(viewer.findViewById(R.id.slider_delete));
        assertFalse(files[0].exists());
        // With no file left, the viewer finishes itself.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void shareWritesASharedCopyAndOpensTheChooser() throws Exception {
        view(2, files);
        viewer.findViewById(R.id.slider_share).performClick();
        // await idles the main looper every 50 ms, up to 100 times (about 5 s), and returns null
        // if nothing was started by then.
        Intent chooser = TestState.await(() -> shadowOf(viewer).getNextStartedActivity());
        assertNotNull(chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.drabeto.screenrecoder.gamerecoder.fileprovider", stream.getAuthority());
        // The shared copy is written under .temp in external storage and must not be empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".temp/Shared.jpg").length() > 0);
    }

    @Test
    public void editOpensTheEditorAndASaveReloadsTheScreenshotsFromTheFirstPage() throws Exception {
        view(0, files[1], files[2]);
        // Moves to the second of the two pages without animation, so the edit tap applies to
        // files[2].
        pager.setCurrentItem(1, false);
        viewer.findViewById(R.id.slider_edit).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(FNCY_EditorActivity.class.getName(), edit.getComponent().getClassName());
        // Only the current file goes to the editor, as a one-item JSON list.
        assertEquals(TestState.json(files[2]), edit.getStringExtra("list"));

        TestState.saved("ScreenShots", "SRE-4.jpg", 4_000_000L);
        // After a saved edit the screenshots are loaded again from the folder, not from the
        // intent: the 3 files from setUp plus SRE-4 give 4 pages, though only 2 were passed in,
        // and the pager restarts at page 0.
        shadowOf(viewer).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }
}
