/*
 * Robolectric tests of FNCY_EditorActivity opened on one screenshot file. Strokes go in as down,
 * move and up events through the window's decor view, offset from the image's position in the
 * window, and results are read from the drawing view's mFNCYDrawModel list. The tests check each
 * tool's stored type, width and colour, the saved file, undo, redo and clear, and that back closes
 * a panel before it cancels.
 */
package com.drabeto.screenrecoder.gamerecoder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.drabeto.screenrecoder.gamerecoder.Models.FNCY_DrawModel;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_Help;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_MainDrawingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private FNCY_EditorActivity editor;
    private FNCY_MainDrawingView drawing;

    @Before
    public void setUp() throws Exception {
        File image = TestState.saved("ScreenShots", "1.jpeg", 1_000_000L);
        // setup() takes the activity through create, start and resume, using the intent
        // TestState.listed returns for entry 0 and this file.
        editor = Robolectric.buildActivity(FNCY_EditorActivity.class, TestState.listed(FNCY_EditorActivity.class, 0, image)).setup().get();
        drawing = editor.findViewById(R.id.single_touch_view);
        ImageView imageView = editor.findViewById(R.id.main_image_view);
        // The test waits until the image view has a drawable before it does anything that depends
        // on the image.
        assertNotNull(TestState.await(imageView::getDrawable));
        // Running the pending main-looper tasks lets layout finish, so view locations and widths
        // are real.
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
    }

    // a finger's stroke comes through the window, at points over the shown image
    private void touch(float x1, float y1, float x2, float y2) {
        int[] image = new int[2];
        editor.findViewById(R.id.main_image_view).getLocationInWindow(image);
        View window = editor.getWindow().getDecorView();
        // Event coordinates are in window space; adding the image view's window location keeps the
        // stroke over the image whatever the layout around it.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, image[0] + x1, image[1] + y1, 0));
        // A single move is enough to give a start and an end point; the stroke ends at (x2, y2).
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, image[0] + x2, image[1] + y2, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, image[0] + x2, image[1] + y2, 0));
    }

    private FNCY_DrawModel last() {
        // The last entry is the newest stroke; this throws if nothing has been drawn.
        ArrayList<FNCY_DrawModel> models = drawing.mFNCYDrawModel;
        return models.get(models.size() - 1);
    }

    @Test
    public void eachToolDrawsWithTheChosenWidthAndColourAndSaveWritesTheImage() {
        int[][] tools = {{R.id.editor_line_button, R.drawable.editor_line_press}, {R.id.editor_arrow_button, R.drawable.editor_arrow_press},
                {R.id.editor_circle_button, R.drawable.editor_circle_press}, {R.id.editor_square_button, R.drawable.editor_square_press},
                {R.id.editor_oval_button, R.drawable.editor_oval_press}, {R.id.editor_rect_button, R.drawable.editor_rectangle_press},
                {R.id.editor_curve_button, R.drawable.editor_curve_press}};
        String[] types = {"line", "arrow", "circle", "square", "oval", "rect", "curve"};

        // The brush panel is opened and the looper idled before its seek bars are used.
        click(R.id.editor_brush_button);
        shadowOf(getMainLooper()).idle();
        ((SeekBar) editor.findViewById(R.id.height_seekbar)).setProgress(25);
        View colours = editor.findViewById(R.id.color_seek_bar);
        // A press one third of the way along the colour bar is expected to choose green, which the
        // colour checks below depend on.
        colours.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, colours.getWidth() / 3f, 1, 0));
        click(R.id.editor_brush_close);
        click(R.id.editor_shapes_button);
        for (int i = 0; i < tools.length; i++) {
            click(tools[i][0]);
            assertEquals(tools[i][1], TestState.imageOf(editor.findViewById(tools[i][0])));
            // Every stroke runs from (5, 5) to (25, 15): 20 across and 10 down.
            touch(5, 5, 25, 15);
            assertEquals(types[i], last().getType());
            assertEquals(25f, last().getPaint().getStrokeWidth(), 0f);
            assertEquals(Color.GREEN, last().getPaint().getColor());
        }
        // The circle at index 2 spans the 20-pixel horizontal drag, and the square at index 3 is
        // 20 high although the finger moved only 10 down, so the square takes its side from the
        // horizontal distance.
        assertEquals(20f, drawing.mFNCYDrawModel.get(2).getEndX() - drawing.mFNCYDrawModel.get(2).getStartX(), 0f);
        assertEquals(20f, drawing.mFNCYDrawModel.get(3).getEndY() - drawing.mFNCYDrawModel.get(3).getStartY(), 0f);

        click(R.id.editor_erase_button);
        assertEquals(R.drawable.editor_erase_press, TestState.imageOf(editor.findViewById(R.id.editor_erase_button)));
        touch(5, 5, 25, 25);
        assertEquals("eraser", last().getType());
        // Xfermode objects aren't compared by value, so the eraser's CLEAR mode is checked by its
        // class.
        assertEquals(new PorterDuffXfermode(PorterDuff.Mode.CLEAR).getClass(), last().getPaint().getXfermode().getClass());

        // a LinearLayout with no background skips onDraw, and nothing drawn would show or be saved
        assertNotNull(drawing.getBackground());

        click(R.id.editor_save);
        // Only names of the form SRE-<digits>.jpg count, so the 1.jpeg from setUp is not mistaken
        // for the saved image.
        File[] saved = new File(FNCY_Help.createDirs(editor, "ScreenRecoder", "ScreenShots")).listFiles((dir, name) -> name.matches("SRE-\\d+\\.jpg"));
        assertEquals(1, saved.length);
        View frame = editor.findViewById(R.id.frame_saver_layout);
        // The saved bitmap must be as wide as the frame layout, which ties the saved image to that
        // view's capture.
        assertEquals(frame.getWidth(), BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void undoRedoAndClearChangeWhatIsDrawn() {
        // The editor starts on the curve tool, so this first stroke becomes entry 0, as the check
        // after the first undo confirms.
        touch(5, 5, 25, 25);
        click(R.id.editor_shapes_button);
        click(R.id.editor_line_button);
        touch(5, 5, 30, 5);
        FNCY_DrawModel line = last();
        // Undo removes the line. Two more undos on a one-entry list empty it without error, and
        // two redos bring both entries back in order, with the line last.
        click(R.id.editor_undo_button);
        assertEquals(1, drawing.mFNCYDrawModel.size());
        assertEquals("curve", last().getType());
        click(R.id.editor_undo_button);
        click(R.id.editor_undo_button);
        assertEquals(0, drawing.mFNCYDrawModel.size());
        click(R.id.editor_redo_button);
        click(R.id.editor_redo_button);
        // FNCY_DrawModel defines no equals, so this compares identity and shows that redo returns
        // the very same object.
        assertEquals(line, last());
        click(R.id.editor_clear);
        assertEquals(0, drawing.mFNCYDrawModel.size());
    }

    @Test
    public void backClosesAnOpenPanelFirstThenCancels() {
        click(R.id.editor_shapes_button);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.shapes_layout).getVisibility());
        // The first back press only hides the shapes panel and shows the menu again; the second
        // cancels and finishes.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.shapes_layout).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.menu_layout).getVisibility());
        editor.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
    }
}
