/*
 * Tests comparing saved power curves on the main screen. Fixture result files hold straight lines,
 * so peaks and the mean are known exactly. twoLoaded starts the app, opens the results picker from
 * its tile and loads a second curve through the compare menu, answering each picker Intent by hand
 * as the file explorer would. The tests then read the activity's fields, such as state, bookmarks
 * and averageCurve, directly.
 */
package com.quamemex.siphorsepowerdynofree.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import com.pledlstefan.siphorsepowerdynofree.R;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CompareTest {

    /** A result file whose power rises linearly: ps = a + b * rpm / 1000 from 4000 to 9000 rpm. */
    static File result(String name, double a, double b) throws Exception {
        File f = new File(AppTestSupport.appFolder(), "RESULTS/" + name);
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write("gear:true\ngearratio:5.5\ntemperature:20\nweight:220.0\nspeed:21.3\narea:0.75\ncwvalue:0.5\npressure:1010.0\n");
        // This writes 21 rows from 4000 to 9000 rpm; with a = 2 and b = 1 the power ends at 2 + 9
        // = 11 at 9000 rpm, the peak the tests expect.
        for (int rpm = 4000; rpm <= 9000; rpm += 250) {
            w.write(rpm + ".0;" + (a + b * rpm / 1000.0) + "\n");
        }
        w.close();
        return f;
    }

    static void pick(SIPhorsepowerdynofree activity, File f) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Fails if the last started activity was not the results picker.
        assertTrue(picker.getBooleanExtra("loadCurve", false));
        // The file explorer returns a picked result under loadCurve.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("loadCurve", f.getAbsolutePath()));
        ShadowLooper.idleMainLooper();
    }

    static void compareMenu(SIPhorsepowerdynofree activity, int entry) {
        shadowOf(activity).clickMenuItem(R.id.menu_menu);
        // menu_menu opens a dialog, and the entry view in it is tapped rather than clicked.
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(entry));
    }

    static SIPhorsepowerdynofree twoLoaded(File first, File second) {
        SIPhorsepowerdynofree activity = AppTestSupport.startApp();
        AppTestSupport.tap(activity.findViewById(R.id.layoutResultsBut));
        pick(activity, first);
        compareMenu(activity, R.id.loadAnother);
        pick(activity, second);
        return activity;
    }

    @Test
    public void twoResultsAreDrawnAndTheSameOneIsNotLoadedTwice() throws Exception {
        File first = result("a.ps", 2, 1);
        SIPhorsepowerdynofree activity = twoLoaded(first, result("b.ps", 4, 1));
        assertEquals(Mode.OLDCURVES, activity.state);
        assertEquals(2, activity.bookmarks.size());
        // Peaks sit at 9000 rpm: 2 + 9 = 11 and 4 + 9 = 13.
        assertEquals(11.0, activity.bookmarks.elementAt(0).peakPower, 1e-9);
        assertEquals(13.0, activity.bookmarks.elementAt(1).peakPower, 1e-9);
        compareMenu(activity, R.id.loadAnother);
        // Loading the same file again keeps two bookmarks and shows the alreadyLoaded toast.
        pick(activity, first);
        assertEquals(2, activity.bookmarks.size());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(activity.getString(R.string.alreadyLoaded)));
    }

    @Test
    public void meanOfTwoStraightCurvesIsTheirAverageAndSavesAsMean() throws Exception {
        SIPhorsepowerdynofree activity = twoLoaded(result("a.ps", 2, 1), result("b.ps", 4, 1));
        shadowOf(activity).clickMenuItem(R.id.menu_menu);
        ((Switch) ShadowDialog.getLatestDialog().findViewById(R.id.showMean)).setChecked(true);
        assertTrue(activity.hasResults);
        for (int k = 100; k < 900; k += 200) {
            // Index k of averageCurve lies at maxRpm + k * frequencyStep; the mean of 2 + x and 4
            // + x is 3 + x, with x = rpm / 1000.
            double rpm = activity.maxRpm + k * activity.frequencyStep;
            assertEquals(3 + rpm / 1000.0, activity.averageCurve[k], 0.02);
        }
        compareMenu(activity, R.id.saveMean);
        AppTestSupport.enterName("mean");
        AppTestSupport.waitForState(activity, Mode.OLDCURVES);
        File saved = new File(AppTestSupport.appFolder(), "RESULTS/mean.ps");
        assertTrue(saved.isFile());

        // Cleared so the saved mean loads as the only bookmark.
        activity.bookmarks.clear();
        activity.hasResults = false;
        compareMenu(activity, R.id.loadAnother);
        pick(activity, saved);
        // The saved file records that it is a mean, and this survives reloading.
        assertTrue(activity.bookmarks.elementAt(0).mode.contains("mean"));
    }

    @Test
    public void deletingTheFirstOfTwoLeavesTheSecond() throws Exception {
        File second = result("b.ps", 4, 1);
        SIPhorsepowerdynofree activity = twoLoaded(result("a.ps", 2, 1), second);
        compareMenu(activity, R.id.displayDetails);
        // Opening the details panel marks the activity busy.
        assertTrue(activity.busy);
        // deleteBox1 belongs to the first curve, so the second must remain.
        activity.deleteBox1.setChecked(true);
        AppTestSupport.tap(activity.actionButton);
        assertEquals(1, activity.bookmarks.size());
        assertEquals(second.getAbsolutePath(), activity.bookmarks.elementAt(0).filePath);
    }

    @Test
    public void backClosesTheDetailsThenDropsTheLoadedResultsAlsoAfterShare() throws Exception {
        SIPhorsepowerdynofree activity = twoLoaded(result("a.ps", 2, 1), result("b.ps", 4, 1));
        compareMenu(activity, R.id.displayDetails);
        assertTrue(activity.popupWindow.isShowing());
        // The first back only closes the details popup and keeps both curves.
        AppTestSupport.back(activity);
        assertFalse(activity.popupWindow.isShowing());
        assertEquals(Mode.OLDCURVES, activity.state);
        assertEquals(2, activity.bookmarks.size());

        compareMenu(activity, R.id.share);
        // After share, back clears every curve and returns to the start screen.
        AppTestSupport.back(activity);
        assertEquals(0, activity.bookmarks.size());
        assertEquals(Mode.STARTSCREEN, activity.state);
    }
}
