/*
 * Checks the curve screen that follows the trim screen against a model of the power formula. Each
 * test builds a synthetic rising tone through result(), which chains EditTest.editScreen, the next
 * menu item and a wait for the background calculation. It then compares the activity's curve
 * points and maxima with expectedPs, a test-side model of that formula. Later tests reuse a
 * finished result to exercise the correction switch, the filter-length slider, saving and
 * reloading, sharing and the upgrade dialog. All tests run under Robolectric on one fixed screen
 * size, so touch coordinates and layouts repeat.
 */
package com.quamemex.siphorsepowerdynofree.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.SeekBar;

import com.pledlstefan.siphorsepowerdynofree.R;

import com.quamemex.siphorsepowerdynofree.fileexplorer.FileExplorer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CurveTest {

    /**
     * Reaching Mode.CURVE is not enough, because the curve is computed after the switch. Waiting
     * for calculating to drop makes curvePoints and maxPower final before any assertion reads
     * them.
     */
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
        double ratio = s.gearRatios[s.profile];
        // Speed and acceleration both come from rpm divided by the profile's gear ratio times 60.
        // The inertia term therefore scales with the rpm slope and the drag term with rpm squared.
        double v = rpm / (ratio * 60);
        double acceleration = rpmPerSecond / (ratio * 60);
        // Air density comes from the ideal gas law with the specific gas constant of dry air,
        // taking pressure times 100 and temperature plus 273.15 as kelvin.
        double rho = s.pressure * 100 / (287.05 * (s.temperature + 273.15));
        // Tractive force is the profile's weights entry times acceleration, plus aerodynamic drag:
        // half of density times cw value times area times speed squared.
        double force = s.weights[s.profile] * acceleration + 0.5 * rho * s.cwValues[s.profile] * s.areas[s.profile] * v * v;
        // The DIN branch normalises to 1013 and 293 K and the other branch to 990 and 298 K. Both
        // scale inversely with pressure and with the square root of absolute temperature.
        double correction = s.correctionDin ? 1013 / s.pressure * Math.sqrt((s.temperature + 273) / 293.0)
                : 990 / s.pressure * Math.sqrt((s.temperature + 273) / 298.0);
        // Force times speed gives watts, and dividing by 735.49 watts gives metric horsepower
        // (PS).
        return force * v / 735.49 * correction;
    }

    @Test
    public void powerCurveAndItsMaximaFollowTheFormulaForTheRun() throws Exception {
        // 15 * f rpm: 300 Hz to 550 Hz in 6 s is 4500 to 8250 rpm, 625 rpm per second
        SIPhorsepowerdynofree activity = result(6, 300, 550);
        // More than twenty points shows that the run produced a real curve rather than a few stray
        // values.
        assertTrue(activity.curvePoints.size() > 20);
        int checked = 0;
        for (Object o : activity.curvePoints) {
            double[] p = (double[]) o;
            // mid-range, where the peak track and its smoothing have settled
            if (p[0] > 5800 && p[0] < 7300) {
                // Each settled point must lie within 3 percent of the model at the run's constant
                // slope.
                assertEquals(expectedPs(activity, p[0], 625), p[1], expectedPs(activity, p[0], 625) * 0.03);
                checked++;
            }
        }
        // This guard fails if the rpm window matched too few points, which would otherwise let the
        // loop pass with nothing checked.
        assertTrue(checked > 5);
        // power and torque rise with the rpm: both maxima lie at the top of the run
        assertTrue(activity.peakPowerRpm > 7500 && activity.offsetValue > 7500);
        double power = expectedPs(activity, activity.peakPowerRpm, 625);
        // The peaks sit at the top of the run, outside the settled window, so they get a wider 7
        // percent band.
        assertEquals(power, activity.maxPower, power * 0.07);
        // PS times 0.73549 gives kilowatts, and kilowatts divided by rpm times 9549.2966 (60000
        // over 2π) gives newton-metres. The rpm paired with peakTorque here is offsetValue.
        double torque = expectedPs(activity, activity.offsetValue, 625) * 0.73549 / activity.offsetValue * 9549.2966;
        assertEquals(torque, activity.peakTorque, torque * 0.07);
        assertEquals(Mode.CURVE, activity.state);
    }

    @Test
    public void saeGivesLessThanDinAndAFasterRiseGivesMorePower() throws Exception {
        SIPhorsepowerdynofree activity = result(4, 300, 600);
        double din = activity.maxPower;
        activity.settings.correctionDin = false;
        // The correction only rescales power, so updateResults and calculateCurve rerun on the
        // same smoothed flag and grid step without a new transform.
        activity.updateResults(activity.smoothed, activity.gridStep);
        activity.calculateCurve();
        double sae = activity.maxPower;
        double t = activity.settings.temperature;
        double p = activity.settings.pressure;
        // Pressure and temperature cancel in this ratio, leaving 990/1013 times the square root of
        // 293/298, about 0.977 × 0.992 ≈ 0.969. SAE must therefore read roughly 3 percent below
        // DIN whatever the weather.
        double factor = (990 / p * Math.sqrt((t + 273) / 298.0)) / (1013 / p * Math.sqrt((t + 273) / 293.0));
        assertEquals(din * factor, sae, din * 0.001);

        // The same 4500 to 9000 rpm span in 3 s instead of 4 s raises the slope from 1125 to 1500
        // rpm per second. The inertia term grows by a third, so peak power must exceed DIN by more
        // than 15 percent.
        SIPhorsepowerdynofree faster = result(3, 300, 600);
        assertTrue(faster.maxPower > din * 1.15);
    }

    @Test
    public void byTopSpeedWithoutGpsTheTypedTopSpeedGivesPower() throws Exception {
        SIPhorsepowerdynofree activity = AppTestSupport.startApp();
        // With gear-ratio calculation off, the run is computed from the profile's typed top speed.
        // No GPS location is ever supplied in this test.
        activity.settings.calcByGearRatio = false;
        activity.settings.speeds[activity.settings.profile] = 20;
        AppTestSupport.loadRecording(activity,
                AppTestSupport.writeTone(new File(AppTestSupport.appFolder(), "WAV/run.wav"), 4, 300, 600));
        shadowOf(activity).clickMenuItem(R.id.menu_next);
        AppTestSupport.waitForState(activity, Mode.EDIT);
        // Two next presses are needed: recording to trim, then trim to curve.
        shadowOf(activity).clickMenuItem(R.id.menu_next);
        AppTestSupport.waitForState(activity, Mode.CURVE);
        AppTestSupport.waitUntil(() -> !activity.calculating);
        // The calculation leaves the typed speed of 20 untouched.
        assertEquals(20f, activity.settings.speeds[activity.settings.profile], 0);
        assertTrue(activity.maxPower > 1);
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

        // the same name again: the overwrite question, then the file is written anew
        saved.delete();
        saved.createNewFile();
        shadowOf(activity).clickMenuItem(R.id.menu_menu);
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.save));
        // The name saved before is offered first among the name field's suggestions.
        assertEquals("best", ((android.widget.AutoCompleteTextView) ShadowDialog.getLatestDialog().findViewById(R.id.autocom))
                .getAdapter().getItem(0));
        AppTestSupport.enterName("best");
        // Entering an existing name writes nothing yet. Only confirming the question with
        // ImageButton01 writes, so the length stays zero until then.
        assertEquals(0, saved.length());
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ImageButton01));
        AppTestSupport.waitForState(activity, Mode.CURVE);
        assertTrue(saved.length() > 0);

        // back on the start screen, the results tile and the file explorer load it
        double peak = activity.maxPower;
        int points = activity.curvePoints.size();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // its news entry names the file
        assertTrue(activity.newItems.lastElement().toString().endsWith("best.ps"));
        AppTestSupport.tap(activity.findViewById(R.id.layoutResultsBut));
        // The results tile starts the file explorer for a result. The test builds the explorer
        // itself from that intent and later hands its result back by hand.
        android.content.Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        FileExplorer explorer = Robolectric.buildActivity(FileExplorer.class, picker).setup().visible().get();
        android.widget.ListView list = explorer.getListView();
        int row = 0;
        // Scans the list until a row's text begins with the saved file name.
        while (!((String) list.getAdapter().getItem(row)).startsWith("best.ps")) {
            row++;
        }
        list.performItemClick(list.getChildAt(row), row, row);
        // Confirms the explorer's load question on the dialog the row click opened.
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ImageButton01));
        shadowOf(activity).receiveResult(picker, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
        // Idling the main looper lets the activity handle the delivered result before its mode is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(Mode.OLDCURVES, activity.state);
        // The loaded result becomes bookmark 0, with as many power values as the saved curve had
        // points and the same peak.
        assertEquals(points, activity.bookmarks.elementAt(0).powerValues.size());
        assertEquals(peak, activity.bookmarks.elementAt(0).peakPower, 0.01);
    }

    @Test
    public void filterLengthSliderChangesTheCurve() throws Exception {
        SIPhorsepowerdynofree activity = result(8, 300, 600);
        double before = activity.maxPower;
        shadowOf(activity).clickMenuItem(R.id.menu_menu);
        SeekBar slider = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.filterLength);
        slider.setProgress(100);
        // setProgress fires only onProgressChanged. The test then sends onStopTrackingTouch
        // itself, the callback a finished drag would send, and the recalculation follows.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        AppTestSupport.waitForState(activity, Mode.CURVE);
        AppTestSupport.waitUntil(() -> !activity.calculating);
        // Progress 100 gives a grid step of 30; EditTest sees 22 at progress 50.
        assertEquals(30, activity.gridStep);
        assertTrue(activity.maxPower > 0);
        // A new filter length must change the peak, not merely redraw the old curve.
        assertNotEquals(before, activity.maxPower, 1e-9);
        // the menu opens again with the slider where the length is, and keeps the length
        shadowOf(activity).clickMenuItem(R.id.menu_menu);
        assertEquals(100, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.filterLength)).getProgress());
        assertEquals(30, activity.gridStep);
    }

    @Test
    public void shareWritesTheScreenshotAndBackReturnsToTheEditScreen() throws Exception {
        SIPhorsepowerdynofree activity = result(4, 300, 600);
        // Drains the intents started so far, so the next one read is the share chooser.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        shadowOf(activity).clickMenuItem(R.id.menu_menu);
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.share));
        android.content.Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream URI points at the screenshot file.
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        File shot = new File(((android.net.Uri) send.getParcelableExtra(android.content.Intent.EXTRA_STREAM)).getPath());
        assertTrue(shot.getParent().endsWith("SCREENSHOTS"));
        assertTrue(shot.length() > 0);
        AppTestSupport.back(activity);
        // Back from the curve screen returns to the edit screen.
        assertEquals(Mode.EDIT, activity.state);
    }

    @Test
    public void fullVersionDialogOpensTheStorePage() throws Exception {
        SIPhorsepowerdynofree activity = result(4, 300, 600);
        // The upgrade offer is the dialog showing right after the result appears.
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        // Its buttons are the first child of the content view, and child 1 is the one that opens
        // the store.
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
