/*
 * Shared steps for the tests in this package: starting the main activity past the licence dialog,
 * sending input, waiting on worker threads and writing WAV fixtures. Every input helper idles the
 * main looper afterwards so posted callbacks have run before the caller asserts. waitUntil bridges
 * to background work by alternately idling the looper and sleeping until a condition holds;
 * waitForState and loadRecording build on it.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quamemex.siphorsepowerdynofree.wav.WavFile;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Helpers for driving the app as a user would. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the main activity and accepts the licence agreement. */
    static SIPhorsepowerdynofree startApp() {
        // Set before the activity is built so it sees mounted storage from onCreate on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SIPhorsepowerdynofree activity = Robolectric.buildActivity(SIPhorsepowerdynofree.class).setup().visible().get();
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog may be absent or already closed, so only a showing one is accepted.
        if (licence != null && licence.isShowing()) {
            licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A finger down and up on the view. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A press of the back key. */
    static void back(SIPhorsepowerdynofree activity) {
        // Calls onKeyDown directly, so only the activity's own key handling runs.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
    }

    /** A click on a button, radio or checkbox. */
    static void clickView(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the worker threads have made the condition true. */
    static void waitUntil(java.util.function.BooleanSupplier condition) {
        // Gives worker threads 20 s; a condition that never holds fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                // The short sleep yields to worker threads between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more pass so callbacks posted just as the condition became true also run.
        ShadowLooper.idleMainLooper();
    }

    static void waitForState(SIPhorsepowerdynofree activity, Mode state) {
        waitUntil(() -> activity.state == state);
    }

    /** Writes a mono 16-bit 44100 Hz WAV whose tone rises linearly from f0 to f1 Hz. */
    static File writeTone(File f, double seconds, double f0, double f1) throws Exception {
        f.getParentFile().mkdirs();
        // Truncates, so 1.5 s gives 66150 frames.
        int frames = (int) (seconds * 44100);
        WavFile wav = WavFile.newWavFile(f, 1, frames, 16, 44100);
        double[] buffer = new double[frames];
        double phase = 0;
        for (int i = 0; i < frames; i++) {
            double t = i / 44100.0;
            // Summing the instantaneous frequency into the phase keeps the wave continuous; with
            // f0 = 100, f1 = 300 and 2 s, the tone is 200 Hz at t = 1 s.
            phase += 2 * Math.PI * (f0 + (f1 - f0) * t / seconds) / 44100.0;
            // 0.01 * sin(i * 0.37) adds a faint fixed tone near 2597 Hz (0.37 × 44100 / 2π); peaks
            // stay within ±0.61.
            buffer[i] = 0.6 * Math.sin(phase) + 0.01 * Math.sin(i * 0.37);
        }
        wav.writeFrames(buffer, frames);
        wav.close();
        return f;
    }

    /** Picks the WAV in the file explorer as the "load data" tile does, and waits for the trim screen. */
    static void loadRecording(SIPhorsepowerdynofree activity, File wav) {
        tap(activity.findViewById(com.pledlstefan.siphorsepowerdynofree.R.id.layoutFileBut));
        // Takes the picker Intent the tile launched and answers it as the file explorer would,
        // with the path in ComingFrom.
        android.content.Intent picker = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("ComingFrom", wav.getAbsolutePath()));
        waitForState(activity, Mode.TRIM);
    }

    static File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), "SIPHorsePowerDyno");
    }

    /** Types a name into the open name dialog and confirms it. */
    static void enterName(String name) {
        ((android.widget.EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(com.pledlstefan.siphorsepowerdynofree.R.id.autocom)).setText(name);
        // autocom is this dialog's name field, and ImageButton01 confirms it.
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(com.pledlstefan.siphorsepowerdynofree.R.id.ImageButton01));
    }
}
