/*
 * Loads generated WAV tones into the main activity and works its trim screen through the options
 * menu and the dialog that menu opens. It covers marks, trim and undo, saving a trimmed copy,
 * deleting, GPS speed data, the length limit and playback. A loaded file becomes activity.samples,
 * one PlotState per block of 4096 frames, and markStart and markEnd pick blocks. After a trim,
 * rangeStart and endIndex bound the visible blocks, and the marks then count from rangeStart.
 * Tests wait for activity.state after saving or refusing a file before they check the result.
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
import com.quamemex.siphorsepowerdynofree.wav.WavFile;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A fixed screen size and density keep screenWidth, and so the touch position of a block in
 * draggingAMarkMovesIt, the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrimTest {

    static File tone(String name, double seconds) throws Exception {
        // Files go into the WAV folder under the app folder, the same folder the save dialog
        // writes cut.wav and cut2.wav into.
        return AppTestSupport.writeTone(new File(AppTestSupport.appFolder(), "WAV/" + name), seconds, 250, 600);
    }

    static void menu(SIPhorsepowerdynofree activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        // Idling the main looper lets the menu's dialog or state change appear before the caller
        // continues.
        ShadowLooper.idleMainLooper();
    }

    static void trimMenu(SIPhorsepowerdynofree activity, int entry) {
        menu(activity, R.id.menu_menu);
        // Trim actions sit in the dialog opened by the menu_menu item, so each one is reached by
        // opening that dialog and tapping its entry view.
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(entry));
    }

    @Test
    public void loadedRecordingShowsBlocksAndMarksAndASecondFileIsReadAfresh() throws Exception {
        SIPhorsepowerdynofree activity = AppTestSupport.startApp();
        AppTestSupport.loadRecording(activity, tone("long.wav", 4));
        // one block per 4096 frames read, and the reader's closing empty read repeats the last block
        assertEquals(44 + 1, activity.samples.size());
        // After a load the marks start at blocks 4 and 36.
        assertEquals(4, activity.markStart);
        assertEquals(36, activity.markEnd);
        // Going back and loading a second, shorter file must give 22 + 1 blocks, so nothing of the
        // first file's block list is kept.
        AppTestSupport.back(activity);
        assertEquals(Mode.STARTSCREEN, activity.state);
        AppTestSupport.loadRecording(activity, tone("short.wav", 2));
        assertEquals(22 + 1, activity.samples.size());
    }

    @Test
    public void stereoAndUnreadableRecordingsAreRefused() throws Exception {
        SIPhorsepowerdynofree activity = AppTestSupport.startApp();
        File stereo = new File(AppTestSupport.appFolder(), "WAV/stereo.wav");
        // A two-channel recording is refused with the wavFileEx toast and a return to the start
        // screen.
        WavFile wav = WavFile.newWavFile(stereo, 2, 44100, 16, 44100);
        wav.writeFrames(new double[2 * 44100], 44100);
        wav.close();
        AppTestSupport.tap(activity.findViewById(R.id.layoutFileBut));
        android.content.Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The file path travels in the ComingFrom extra of the picker result.
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("ComingFrom", stereo.getAbsolutePath()));
        AppTestSupport.waitForState(activity, Mode.STARTSCREEN);
        assertEquals(activity.getString(R.string.wavFileEx), ShadowToast.getTextOfLatestToast());

        // a file too short for a WAV header fails to read and is refused the same way
        File cut = new File(AppTestSupport.appFolder(), "WAV/cut.wav");
        java.nio.file.Files.write(cut.toPath(), "RIFF".getBytes());
        // Clearing the toasts makes sure the next check sees a new wavFileEx toast and not the one
        // left from the stereo file.
        ShadowToast.reset();
        AppTestSupport.tap(activity.findViewById(R.id.layoutFileBut));
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("ComingFrom", cut.getAbsolutePath()));
        AppTestSupport.waitForState(activity, Mode.STARTSCREEN);
        assertEquals(activity.getString(R.string.wavFileEx), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void draggingAMarkMovesIt() throws Exception {
        SIPhorsepowerdynofree activity = AppTestSupport.startApp();
        AppTestSupport.loadRecording(activity, tone("run.wav", 4));
        View waveform = activity.findViewById(R.id.imageView1);
        // The touch x is block 8.2 of the block count scaled to the screen width. It falls in
        // block 8 whether the position is rounded or truncated, and a move there sets markStart to
        // 8.
        float x = activity.screenWidth * 8.2f / activity.samples.size();
        long now = SystemClock.uptimeMillis();
        waveform.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 10, 0));
        assertEquals(8, activity.markStart);
    }

    @Test
    public void trimNarrowsAndUndoRestores() throws Exception {
        SIPhorsepowerdynofree activity = AppTestSupport.startApp();
        AppTestSupport.loadRecording(activity, tone("run.wav", 4));
        trimMenu(activity, R.id.trim);
        // Trim narrows the visible range to the marked blocks 4 to 36. Undo restores the full
        // range 0 to 45, the block count, and leaves the marks as they were.
        assertEquals(4, activity.rangeStart);
        assertEquals(36, activity.endIndex);
        menu(activity, R.id.menu_undo);
        assertEquals(0, activity.rangeStart);
        assertEquals(45, activity.endIndex);
        assertEquals(4, activity.markStart);
        assertEquals(36, activity.markEnd);
    }

    static double[] frames(File f) throws Exception {
        WavFile wav = WavFile.openWavFile(f);
        double[] all = new double[(int) wav.getNumFrames()];
        wav.readFrames(all);
        wav.close();
        return all;
    }

    @Test
    public void savedTrimHoldsTheSelectedBlocksAndIsLoaded() throws Exception {
        SIPhorsepowerdynofree activity = AppTestSupport.startApp();
        AppTestSupport.loadRecording(activity, tone("run.wav", 4));
        trimMenu(activity, R.id.save);
        AppTestSupport.enterName("cut");
        File cut = new File(AppTestSupport.appFolder(), "WAV/cut.wav");
        AppTestSupport.waitForState(activity, Mode.TRIM);
        // The saved copy replaces the loaded file: wavFilePath now points to cut.wav.
        assertEquals(cut.getAbsolutePath(), activity.wavFilePath);
        WavFile saved = WavFile.openWavFile(cut);
        // Worked count: blocks 4 to 36 inclusive are 33 blocks of 4096 frames each, and reloading
        // them gives 33 blocks plus the repeated closing one.
        assertEquals((36 - 4 + 1) * 4096, saved.getNumFrames());
        saved.close();
        assertEquals(33 + 1, activity.samples.size());

        // after a trim the marks count from the visible range
        trimMenu(activity, R.id.trim);
        // The marks are relative to rangeStart after this second trim, so the absolute blocks
        // saved to cut2 are rangeStart plus each mark.
        int from = activity.rangeStart + activity.markStart;
        int to = activity.rangeStart + activity.markEnd;
        assertTrue(activity.rangeStart > 0);
        trimMenu(activity, R.id.save);
        AppTestSupport.enterName("cut2");
        AppTestSupport.waitForState(activity, Mode.TRIM);
        double[] part = frames(new File(AppTestSupport.appFolder(), "WAV/cut2.wav"));
        // cut2 must match cut.wav from the start of block from to the end of block to, with a
        // tolerance of 1e-4.
        org.junit.Assert.assertArrayEquals(java.util.Arrays.copyOfRange(frames(cut), from * 4096, (to + 1) * 4096), part, 1e-4);

        // declining to overwrite leaves a working trim screen
        trimMenu(activity, R.id.save);
        AppTestSupport.enterName("cut2");
        // ImageButton02 is the decline button of the dialog that appears for the existing name
        // cut2.
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ImageButton02));
        assertEquals(Mode.TRIM, activity.state);
        trimMenu(activity, R.id.trim);
        assertTrue(activity.rangeStart > 0);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void deleteRemovesTheRecordingAndItsGpsFile() throws Exception {
        SIPhorsepowerdynofree activity = AppTestSupport.startApp();
        File wav = tone("run.wav", 4);
        // A recording's GPS data lives at GPS/ plus the WAV name plus .gps, and deleting the
        // recording must remove that file too.
        File gps = new File(AppTestSupport.appFolder(), "GPS/run.wav.gps");
        gps.getParentFile().mkdirs();
        new FileWriter(gps).append("start;1;\nstop;2;\n").close();
        AppTestSupport.loadRecording(activity, wav);
        trimMenu(activity, R.id.delete);
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.ImageButton01);
        View cancel = ShadowDialog.getLatestDialog().findViewById(R.id.ImageButton02);
        assertTrue(ok.getWidth() > 0 && ok.getHeight() > 0 && cancel.getWidth() > 0 && cancel.getHeight() > 0);
        AppTestSupport.tap(ok);
        assertFalse(wav.exists());
        assertFalse(gps.exists());
        assertEquals(Mode.STARTSCREEN, activity.state);
    }

    @Test
    public void gpsSpeedsAreInterpolatedOverTheRun() throws Exception {
        SIPhorsepowerdynofree activity = AppTestSupport.startApp();
        File wav = tone("run.wav", 4);
        File gps = new File(AppTestSupport.appFolder(), "GPS/run.wav.gps");
        gps.getParentFile().mkdirs();
        FileWriter w = new FileWriter(gps);
        w.write("start;1000;\n");
        // Writes time;speed lines from 1000 to 5000 with speed 10 + 2·i, so speed grows by 2 for
        // each 1000 after the start.
        for (int i = 0; i <= 4; i++) {
            w.write((1000 + i * 1000) + ";" + (10 + 2 * i) + "\n");
        }
        w.write("stop;5000;\n");
        w.close();
        AppTestSupport.loadRecording(activity, wav);
        assertTrue(activity.gpsEnabled);
        PlotState middle = activity.samples.elementAt(activity.samples.size() / 2);
        // The assert reads startY as the interpolated speed and endY as the seconds since start. A
        // sample at 1.5 s should show about 13, within 0.3.
        assertEquals(10 + 2 * middle.endY, middle.startY, 0.3);
    }

    @Test
    public void nextRefusesSelectionsOfThirtySecondsOrMore() throws Exception {
        SIPhorsepowerdynofree activity = AppTestSupport.startApp();
        // With the whole 40-second tone loaded, next shows wavTooLong and keeps the trim screen.
        AppTestSupport.loadRecording(activity, tone("long.wav", 40));
        menu(activity, R.id.menu_next);
        assertEquals(activity.getString(R.string.wavTooLong), ShadowToast.getTextOfLatestToast());
        assertEquals(Mode.TRIM, activity.state);
    }

    @Test
    public void playStreamsTheSelectedRangeAndStopEndsIt() throws Exception {
        SIPhorsepowerdynofree activity = AppTestSupport.startApp();
        AppTestSupport.loadRecording(activity, tone("run.wav", 4));
        final long[] played = new long[1];
        final boolean[] slow = new boolean[1];
        // Counts the bytes written to every AudioTrack. When slow is set, it sleeps 20 ms per
        // write so playback lasts long enough for stop to arrive before it ends.
        org.robolectric.shadows.ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            played[0] += data.length;
            try {
                Thread.sleep(slow[0] ? 20 : 0);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        };
        // Audio listeners are static in ShadowAudioTrack, so the finally block removes this one to
        // keep it from counting in other tests.
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener(listener);
        try {
            trimMenu(activity, R.id.trim);
            trimMenu(activity, R.id.play);
            AppTestSupport.waitUntil(() -> !activity.playClosed);
            // the trimmed window is blocks 4..36 of 45
            long length = new File(activity.wavFilePath).length();
            // Expected bytes are the file length scaled by 32 of the 45 blocks, within 5% of the
            // length.
            assertEquals(length * 32 / 45.0, played[0], length * 0.05);

            // played in real time, stop ends it early
            slow[0] = true;
            played[0] = 0;
            trimMenu(activity, R.id.play);
            AppTestSupport.waitUntil(() -> played[0] > 0);
            trimMenu(activity, R.id.stop);
            AppTestSupport.waitUntil(() -> !activity.playing);
            // Stopping must cut playback to under half the bytes of the trimmed window.
            assertTrue(played[0] < length * 32 / 45.0 / 2);
        } finally {
            org.robolectric.shadows.ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }
}
