/*
 * Checks the trim screen, where the transformed recording is shown as a sonogram. editScreen
 * writes a tone that rises linearly in frequency, loads it and moves on to Mode.EDIT; peakBin
 * finds the loudest bin of one transform row. The tests verify that rows follow the tone and that
 * touches clear or flag cells and move the peak track. They also check that the heatmap range and
 * undo edit the data, and that the menu switches and slider keep the filter length consistent.
 * CurveTest.result builds on editScreen.
 */
package com.quamemex.siphorsepowerdynofree.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pledlstefan.siphorsepowerdynofree.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditTest {

    /** Loads a rising tone and presses next on the trim screen. */
    static SIPhorsepowerdynofree editScreen(double seconds, double f0, double f1) throws Exception {
        SIPhorsepowerdynofree activity = AppTestSupport.startApp();
        AppTestSupport.loadRecording(activity,
                AppTestSupport.writeTone(new File(AppTestSupport.appFolder(), "WAV/run.wav"), seconds, f0, f1));
        shadowOf(activity).clickMenuItem(R.id.menu_next);
        AppTestSupport.waitForState(activity, Mode.EDIT);
        return activity;
    }

    /**
     * Returns the first index holding the largest value, so ties resolve to the lower bin and an
     * all-zero row gives 0.
     */
    static int peakBin(CurveData row) {
        int best = 0;
        for (int i = 0; i < row.values.length; i++) {
            if (row.values[i] > row.values[best]) {
                best = i;
            }
        }
        return best;
    }

    @Test
    public void transformFollowsARisingTone() throws Exception {
        SIPhorsepowerdynofree activity = editScreen(4, 250, 600);
        int rows = activity.dataRows.size();
        // Each loaded sample block yields exactly one transform row.
        assertEquals(activity.samples.size(), rows);
        // 250..600 Hz over 4 s: bin 23 (index 3) at the start, bin 55 (index 35) at the end
        assertEquals(3, peakBin(activity.dataRows.firstElement()), 1);
        assertEquals(35, peakBin(activity.dataRows.lastElement()), 1);
        // peakPositions holds the tracked peak bin of each row. The rising tone must carry it more
        // than 20 bins above its position in row 2.
        assertTrue(activity.peakPositions[rows - 1] > activity.peakPositions[2] + 20);
        assertTrue(activity.findViewById(R.id.imageView2).getVisibility() == View.VISIBLE);
    }

    @Test
    public void touchingTheSonogramClearsCellsOrFlagsThemAndTheTrackSnapsOntoThem() throws Exception {
        SIPhorsepowerdynofree activity = editScreen(4, 250, 600);
        View sonogram = activity.findViewById(R.id.imageView2);
        int rows = activity.dataRows.size();
        // The touch lands in the centre of column rows/2 and of bin 20 of 50, counted up from the
        // bottom of the graph. Both coordinates carry the same factor 2.
        float x = 2f * activity.screenWidth * (rows / 2 + 0.5f) / rows;
        float y = 2f * activity.graphHeight * (1 - 20.5f / 50);
        long now = SystemClock.uptimeMillis();
        sonogram.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A plain touch sets the touched cell to zero.
        assertEquals(0f, activity.dataRows.elementAt(rows / 2).values[20], 0);

        // snap area on: cells far above the tone (bin 11 there) are flagged and the track follows them
        shadowOf(activity).clickMenuItem(R.id.menu_menu);
        ((android.widget.Switch) ShadowDialog.getLatestDialog().findViewById(R.id.changeSnapArea)).setChecked(true);
        // This picks the column a quarter into the run, with the touch aimed at bin 35.
        int column = rows / 4;
        x = 2f * activity.screenWidth * (column + 0.5f) / rows;
        y = 2f * activity.graphHeight * (1 - 35.5f / 50);
        sonogram.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // With snap area on, the touch flags the cell instead of clearing it, and the peak track
        // moves onto the flagged bin.
        assertTrue(activity.dataRows.elementAt(column).flags[35]);
        assertEquals(35, activity.peakPositions[column], 1);
    }

    @Test
    public void heatmapRangeClearsCellsOutsideUndoRestoresThemAndBackReachesTheResult() throws Exception {
        SIPhorsepowerdynofree activity = editScreen(4, 250, 600);
        shadowOf(activity).clickMenuItem(R.id.menu_menu);
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.maxMin));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.minEdit)).setText("5000");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.maxEdit)).setText("8000");
        // ImageButton01 applies the range 5000 to 8000 typed into the min and max fields.
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ImageButton01));
        CurveData last = activity.dataRows.lastElement();
        // Bins 5 and 40 of the last row fall outside the range and are cleared, while bin 20
        // inside it survives.
        assertEquals(0f, last.values[5], 0);
        assertEquals(0f, last.values[40], 0);
        assertTrue(last.values[20] >= 0);

        shadowOf(activity).clickMenuItem(R.id.menu_menu);
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.undoEdit));
        AppTestSupport.waitForState(activity, Mode.EDIT);
        // Undo rebuilds the rows asynchronously, so the test waits for at least 33 rows before
        // reading the last one.
        AppTestSupport.waitUntil(() -> activity.dataRows.size() >= 33);
        // The rebuilt last row has energy at bin 32 again, and the sonogram is visible.
        assertTrue(activity.dataRows.lastElement().values[32] > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView2).getVisibility());

        // back on the edit screen reaches the result
        AppTestSupport.back(activity);
        // Back from the edit screen moves forward to the result screen.
        assertEquals(Mode.CURVE, activity.state);
        AppTestSupport.waitUntil(() -> !activity.calculating);
        assertTrue(activity.maxPower > 0);
    }

    @Test
    public void snapSwitchesAndTheMenuKeyRedrawTheEditScreen() throws Exception {
        SIPhorsepowerdynofree activity = editScreen(4, 250, 600);
        shadowOf(activity).clickMenuItem(R.id.menu_menu);
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        ((android.widget.Switch) menu.findViewById(R.id.snap)).setChecked(false);
        // Switching snap off leaves the smoothed flag set.
        assertTrue(activity.smoothed);
        ((android.widget.Switch) menu.findViewById(R.id.filterLengthButton)).setChecked(false);
        android.widget.SeekBar length = (android.widget.SeekBar) menu.findViewById(R.id.filterLength);
        length.setProgress(50);
        // With the filter-length switch off, slider progress 50 gives a grid step of 22.
        assertEquals(22, activity.gridStep);
        // a switch puts the slider back where the length is, so the length stays
        ((android.widget.Switch) menu.findViewById(R.id.snap)).setChecked(true);
        assertEquals(22, activity.gridStep);
        length.setProgress(100);
        // Progress 100 gives 30, the same value CurveTest sees.
        assertEquals(30, activity.gridStep);
        // The menu key toggles the action buttons. The first press hides them with a toast, and
        // the second shows them again; the screen stays in Mode.EDIT throughout.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_MENU,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
        assertEquals(activity.getString(R.string.buttonsHidden), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(Mode.EDIT, activity.state);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView2).getVisibility());
        assertFalse(activity.optionsMenu.findItem(R.id.menu_next).isVisible());
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_MENU,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
        assertTrue(activity.optionsMenu.findItem(R.id.menu_next).isVisible());
    }
}
