package com.quamemex.siphorsepowerdynofree.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.SeekBar;

import com.pledlstefan.siphorsepowerdynofree.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CurveTest {

    static SIPhorsepowerdynofree result(double seconds, double f0, double f1) throws Exception {
        SIPhorsepowerdynofree activity = EditTest.editScreen(seconds, f0, f1);
        shadowOf(activity).clickMenuItem(R.id.menu_next);
        AppTestSupport.waitForState(activity, Mode.CURVE);
        AppTestSupport.waitUntil(() -> !activity.calculating);
        return activity;
    }

    /** The power the curve calculation must give at rpm for a tone rising by slope rpm per second. */
    static double expectedPs(SIPhorsepowerdynofree a, double rpm, double rpmPerSecond) {
        AppSettings s = a.settings;
        double ratio = s.marginSizes[s.mode];
        double v = rpm / (ratio * 60);
        double acceleration = rpmPerSecond / (ratio * 60);
        double rho = s.spanWidth * 100 / (287.05 * (s.sampleCount + 273.15));
        double force = s.offsets[s.mode] * acceleration + 0.5 * rho * s.lowThresholds[s.mode] * s.highThresholds[s.mode] * v * v;
        double correction = s.enabledB ? 1013 / s.spanWidth * Math.sqrt((s.sampleCount + 273) / 293.0)
                : 990 / s.spanWidth * Math.sqrt((s.sampleCount + 273) / 298.0);
        return force * v / 735.49 * correction;
    }

    @Test
    public void powerCurveFollowsTheFormulaForTheRun() throws Exception {
        // 15 * f rpm: 300 Hz to 600 Hz in 4 s is 4500 to 9000 rpm, 1125 rpm per second
        SIPhorsepowerdynofree activity = result(4, 300, 600);
        activity.calculateCurve();
        assertTrue(activity.curvePoints.size() > 20);
        int checked = 0;
        for (Object o : activity.curvePoints) {
            double[] p = (double[]) o;
            // away from the ends, where the peak track and its smoothing settle
            if (p[0] > 6400 && p[0] < 8200) {
                assertEquals(expectedPs(activity, p[0], 1125), p[1], expectedPs(activity, p[0], 1125) * 0.15);
                checked++;
            }
        }
        assertTrue(checked > 5);
        assertTrue(activity.maxPower > 0);
        assertEquals(Mode.CURVE, activity.state);
    }

    @Test
    public void saeGivesLessThanDinAndAFasterRiseGivesMorePower() throws Exception {
        SIPhorsepowerdynofree activity = result(4, 300, 600);
        double din = activity.maxPower;
        activity.settings.enabledB = false;
        activity.updateResults(activity.smoothed, activity.gridStep);
        activity.calculateCurve();
        double sae = activity.maxPower;
        double t = activity.settings.sampleCount;
        double p = activity.settings.spanWidth;
        double factor = (990 / p * Math.sqrt((t + 273) / 298.0)) / (1013 / p * Math.sqrt((t + 273) / 293.0));
        assertEquals(din * factor, sae, din * 0.001);

        SIPhorsepowerdynofree faster = result(2, 300, 600);
        assertTrue(faster.maxPower > din * 1.5);
    }

    @Test
    public void savedResultLoadsBackWithTheSamePeak() throws Exception {
        SIPhorsepowerdynofree activity = result(4, 300, 600);
        shadowOf(activity).clickMenuItem(R.id.menu_menu);
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.save));
        AppTestSupport.enterName("best");
        AppTestSupport.waitForState(activity, Mode.CURVE);
        File saved = new File(AppTestSupport.appFolder(), "RESULTS/best.ps");
        assertTrue(saved.isFile());
        List<String> lines = new ArrayList<String>();
        BufferedReader in = new BufferedReader(new FileReader(saved));
        for (String line; (line = in.readLine()) != null;) {
            lines.add(line);
        }
        in.close();
        assertTrue(lines.get(0).startsWith("gear:"));
        assertEquals(8 + activity.curvePoints.size(), lines.size());
        double peak = 0;
        for (String line : lines.subList(8, lines.size())) {
            peak = Math.max(peak, Double.parseDouble(line.split(";")[1]));
        }
        assertEquals(activity.maxPower, peak, 0.01);

        // the same name again: the overwrite question, then the file is written anew
        saved.delete();
        saved.createNewFile();
        shadowOf(activity).clickMenuItem(R.id.menu_menu);
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.save));
        AppTestSupport.enterName("best");
        assertEquals(0, saved.length());
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ImageButton01));
        AppTestSupport.waitForState(activity, Mode.CURVE);
        assertTrue(saved.length() > 0);
    }

    @Test
    public void filterLengthSliderChangesTheCurve() throws Exception {
        SIPhorsepowerdynofree activity = result(4, 300, 600);
        double before = activity.maxPower;
        shadowOf(activity).clickMenuItem(R.id.menu_menu);
        SeekBar slider = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.filterLength);
        slider.setProgress(100);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        AppTestSupport.waitForState(activity, Mode.CURVE);
        AppTestSupport.waitUntil(() -> !activity.calculating);
        assertEquals(30, activity.gridStep);
        assertNotEquals(before, activity.maxPower, 1e-9);
    }

    @Test
    public void shareWritesTheScreenshotAndBackReturnsToTheEditScreen() throws Exception {
        SIPhorsepowerdynofree activity = result(4, 300, 600);
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        shadowOf(activity).clickMenuItem(R.id.menu_menu);
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.share));
        android.content.Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        File shot = new File(((android.net.Uri) send.getParcelableExtra(android.content.Intent.EXTRA_STREAM)).getPath());
        assertTrue(shot.getParent().endsWith("SCREENSHOTS"));
        assertTrue(shot.length() > 0);
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(Mode.EDIT, activity.state);
    }

    @Test
    public void fullVersionDialogOpensTheStorePage() throws Exception {
        SIPhorsepowerdynofree activity = result(4, 300, 600);
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        android.widget.LinearLayout buttons = (android.widget.LinearLayout) ((android.view.ViewGroup) offer.findViewById(
                android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.getIt), shadowOf(offer).getTitle().toString());
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        buttons.getChildAt(1).performClick();
        android.content.Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().startsWith("market://"));
        assertFalse(offer.isShowing());
    }
}
