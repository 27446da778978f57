/*
 * Checks the record screen against a simulated microphone and simulated storage. A @Before hook
 * makes every AudioRecord read deliver a real-time 300 Hz tone and reports plenty of free space;
 * @After removes the source. recordScreen opens the screen from the start screen and answers the
 * weather reminder. record turns the microphone on, waits for written audio, unlocks the controls,
 * stops, and returns the WAV once Mode.TRIM is reached. A helper feeds single GPS locations
 * through the location manager. The tests cover the WAV header, the swipe lock, recorder failure,
 * free space, GPS logs, run series, calls, naming and the weather reminder.
 */
package com.quamemex.siphorsepowerdynofree.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pledlstefan.siphorsepowerdynofree.R;
import com.quamemex.siphorsepowerdynofree.wav.WavFile;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecordTest {

    /** The microphone: a 300 Hz tone, delivered at the rate it was asked for. */
    @Before
    public void microphone() {
        // The frame counter lives in the source object, so the sine's phase continues across reads
        // instead of restarting with each buffer.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            long frame;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int rate = record.getSampleRate();
                // Writes 16-bit little-endian PCM, low byte first. An odd final byte of size is
                // left unwritten.
                for (int i = 0; i + 1 < size; i += 2, frame++) {
                    // An amplitude of 12000 stays inside the short range, so the cast never wraps.
                    short s = (short) (12000 * Math.sin(2 * Math.PI * 300 * frame / rate));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                try {
                    // Sleeping for the buffer's play time keeps delivery at real-time speed. For
                    // example, 4096 bytes at 44100 Hz are 2048 samples, which sleeps 46 ms; the
                    // minimum is 1 ms.
                    Thread.sleep(Math.max(1, size * 1000L / (2 * rate)));
                } catch (InterruptedException e) {
                    // An interrupted read returns 0 bytes.
                    return 0;
                }
                return size;
            }
        });
        // Registers 100000 blocks with 50000 free and available for external storage, so the
        // free-space check passes. tooLittleFreeSpaceShowsItsToast replaces these figures with
        // smaller ones.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    @After
    public void quiet() {
        // Removes the tone source so that it does not outlive this test.
        ShadowAudioRecord.clearSource();
    }

    static SIPhorsepowerdynofree recordScreen() {
        return recordScreen(AppTestSupport.startApp());
    }

    /** From the start screen: the "new recording" tile. */
    static SIPhorsepowerdynofree recordScreen(SIPhorsepowerdynofree activity) {
        AppTestSupport.tap(activity.findViewById(R.id.layoutRecordBut));
        // the weather reminder: not now
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ImageButton02));
        assertEquals(Mode.RECORDING, activity.state);
        return activity;
    }

    /**
     * Drags one finger across the swipe strip from 5 px inside one edge to 5 px inside the other.
     * Dragging right locks the controls and dragging left unlocks them.
     */
    static void swipe(SIPhorsepowerdynofree activity, boolean toTheRight) {
        View strip = activity.findViewById(R.id.swipe_layout);
        float left = 5;
        float right = strip.getWidth() - 5;
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, toTheRight ? left : right, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toTheRight ? right : left, 10, 0));
        // Idling runs any work the gesture queued before the caller reads the lock state.
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the recording has written audio; stopping before that races its header. */
    static void waitForAudio(SIPhorsepowerdynofree activity) {
        AppTestSupport.waitUntil(() -> activity.busyCount != 0);
    }

    static File record(SIPhorsepowerdynofree activity, long millis) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_mic_on);
        assertTrue(activity.recording);
        Thread.sleep(millis);
        waitForAudio(activity);
        // Locked controls refuse the microphone items, so the strip is unlocked before mic-off.
        swipe(activity, false);
        shadowOf(activity).clickMenuItem(R.id.menu_mic_off);
        // wavFilePath is read only after the trim screen is reached.
        AppTestSupport.waitForState(activity, Mode.TRIM);
        return new File(activity.wavFilePath);
    }

    @Test
    public void recordingWritesAWavWithMatchingHeaderAndLoadsIt() throws Exception {
        SIPhorsepowerdynofree activity = recordScreen();
        File wav = record(activity, 1500);
        assertTrue(wav.getParent().endsWith("SIPHorsePowerDyno/WAV"));
        RandomAccessFile raw = new RandomAccessFile(wav, "r");
        byte[] header = new byte[44];
        raw.readFully(header);
        long length = raw.length();
        raw.close();
        // In the 44-byte WAV header, offset 4 holds the RIFF size (file length minus 8) and offset
        // 40 the data size (length minus 44). Both must match the final length.
        assertEquals(length - 8, le(header, 4));
        assertEquals(length - 44, le(header, 40));
        WavFile read = WavFile.openWavFile(wav);
        assertEquals(1, read.getNumChannels());
        assertEquals(44100, read.getSampleRate());
        assertEquals(16, read.getValidBits());
        // 1500 ms at 44100 Hz is about 66150 frames, so more than one second's worth must be
        // present.
        assertTrue(read.getNumFrames() > 44100);
        read.close();
        // The recording is loaded at once, yielding more than ten sample blocks.
        assertTrue(activity.samples.size() > 10);
    }

    @Test
    public void onlyAFingerThatReallyMovesDragsTheSlider() {
        View strip = recordScreen().findViewById(R.id.swipe_layout);
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 100, 0));
        // A 2-pixel move is not consumed as a drag, while a move to x = 300 is.
        assertFalse(strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 7, 100, 0)));
        assertTrue(strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_MOVE, 300, 100, 0)));
    }

    /** A recorder that did not initialize, as when the microphone is taken or refused. */
    @Implements(AudioRecord.class)
    public static class UninitializedRecorder {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            // A positive minimum buffer size lets the AudioRecord be constructed, while getState
            // reports it as uninitialized.
            return 4096;
        }

        @Implementation
        protected int getState() {
            return AudioRecord.STATE_UNINITIALIZED;
        }
    }

    @Test
    @Config(shadows = UninitializedRecorder.class)
    public void aRecorderThatDidNotInitializeEndsItsTask() {
        SIPhorsepowerdynofree activity = recordScreen();
        shadowOf(activity).clickMenuItem(R.id.menu_mic_on);
        // The recording task must reach FINISHED on its own when the recorder never initialised.
        AppTestSupport.waitUntil(() -> activity.currentTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void lockedControlsRefuseTheMicrophone() {
        SIPhorsepowerdynofree activity = recordScreen();
        swipe(activity, true);
        // A rightward swipe locks the controls, after which mic-on is refused with the locked
        // toast.
        assertTrue(activity.controlsLocked);
        shadowOf(activity).clickMenuItem(R.id.menu_mic_on);
        assertFalse(activity.recording);
        assertEquals(activity.getString(R.string.locked), ShadowToast.getTextOfLatestToast());
        swipe(activity, false);
        assertFalse(activity.controlsLocked);
    }

    @Test
    public void the48kHzFixResamplesTo44100AndRemovesTheTemporaryFile() throws Exception {
        SIPhorsepowerdynofree activity = recordScreen();
        // With this setting on, the take must still come out at 44100 Hz, and the file named by
        // fileName must be gone afterwards.
        activity.settings.samsungFix = true;
        File wav = record(activity, 1500);
        WavFile read = WavFile.openWavFile(wav);
        assertEquals(44100, read.getSampleRate());
        read.close();
        assertFalse(new File(activity.fileName).exists());
    }

    @Test
    public void tooLittleFreeSpaceShowsItsToast() {
        // Only 100 of 1000 blocks are available, so mic-on is refused with a toast and recording
        // never starts.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 100, 100);
        SIPhorsepowerdynofree activity = recordScreen();
        shadowOf(activity).clickMenuItem(R.id.menu_mic_on);
        assertFalse(activity.recording);
        assertEquals(activity.getString(R.string.sdNotWritable50mb), ShadowToast.getTextOfLatestToast());
    }

    static long le(byte[] b, int off) {
        // Reads four bytes at off as an unsigned little-endian 32-bit value. Masking with 0xFFL
        // stops bytes above 127 from sign-extending.
        return (b[off] & 0xFFL) | (b[off + 1] & 0xFFL) << 8 | (b[off + 2] & 0xFFL) << 16 | (b[off + 3] & 0xFFL) << 24;
    }

    /**
     * Simulates one GPS location with the given speed and the current time. Idling the looper
     * delivers it to the activity before the caller continues.
     */
    static void fix(SIPhorsepowerdynofree activity, float speed) {
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(43.66);
        location.setLongitude(10.63);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        shadowOf(activity.locationManager).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void gpsLocksAfterTheFifthFixAndLogsFixesDuringTheRecording() throws Exception {
        SIPhorsepowerdynofree activity = recordScreen();
        android.location.LocationManager locations = (android.location.LocationManager) activity.getSystemService(
                android.content.Context.LOCATION_SERVICE);
        // GPS must be reported enabled, otherwise ticking gpsCheck raises the disabled alert
        // instead of waiting for a lock.
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        AppTestSupport.clickView(activity.findViewById(R.id.gpsCheck));
        android.widget.TextView status = (android.widget.TextView) activity.findViewById(R.id.gpsStatus);
        assertEquals(activity.getString(R.string.waitingForGpsLock), status.getText().toString());
        // the controls locked while GPS waits stay locked through the lock
        swipe(activity, true);
        // Five stationary locations bring the status to locked.
        for (int i = 0; i < 5; i++) {
            fix(activity, 0);
        }
        assertEquals(activity.getString(R.string.gpsLocked), status.getText().toString());
        assertTrue(activity.controlsLocked);
        // Once GPS has locked, its checkbox can no longer be toggled.
        assertFalse(activity.findViewById(R.id.gpsCheck).isClickable());
        swipe(activity, false);

        shadowOf(activity).clickMenuItem(R.id.menu_mic_on);
        // Locations are logged only once gpsActive turns on with the recording, so the test waits
        // for it before sending any.
        AppTestSupport.waitUntil(() -> activity.gpsActive);
        fix(activity, 12.5f);
        fix(activity, 13.5f);
        waitForAudio(activity);
        swipe(activity, false);
        shadowOf(activity).clickMenuItem(R.id.menu_mic_off);
        AppTestSupport.waitForState(activity, Mode.TRIM);
        // replaceAll swaps every WAV in the path for GPS and .gps is appended. For example,
        // .../WAV/x.wav becomes .../GPS/x.wav.gps; the lowercase extension is untouched.
        File gps = new File(activity.wavFilePath.replaceAll("WAV", "GPS") + ".gps");
        java.util.List<String> lines = java.nio.file.Files.readAllLines(gps.toPath());
        // The log holds one start line, one line per location during the take and one stop line.
        // The five locking locations sent before recording do not appear.
        assertEquals(lines.toString(), 4, lines.size());
        assertTrue(lines.get(0).startsWith("start;"));
        assertTrue(lines.get(1).endsWith(";12.5"));
        assertTrue(lines.get(2).endsWith(";13.5"));
        assertTrue(lines.get(3).startsWith("stop;"));

        // the start screen switches GPS off: the next take gets none of these fixes
        AppTestSupport.back(activity);
        recordScreen(activity);
        // Returning to the start screen unchecked GPS, so this take's log stays empty.
        assertFalse(((android.widget.CheckBox) activity.findViewById(R.id.gpsCheck)).isChecked());
        record(activity, 300);
        gps = new File(activity.wavFilePath.replaceAll("WAV", "GPS") + ".gps");
        assertEquals(0, java.nio.file.Files.readAllLines(gps.toPath()).size());
        assertFalse(activity.gpsEnabled);
    }

    @Test
    public void aRunSeriesGivesEveryTakeItsOwnWavAndGpsLog() throws Exception {
        SIPhorsepowerdynofree activity = recordScreen();
        shadowOf(activity.locationManager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        AppTestSupport.clickView(activity.findViewById(R.id.gpsCheck));
        // In a run series, stopping a take keeps the record screen rather than moving to trim.
        AppTestSupport.clickView(activity.findViewById(R.id.runSeriesCheck));
        for (int i = 0; i < 5; i++) {
            fix(activity, 0);
        }
        java.util.List<File> takes = new java.util.ArrayList<>();
        for (float speed : new float[] {10.5f, 20.5f}) {
            shadowOf(activity).clickMenuItem(R.id.menu_mic_on);
            AppTestSupport.waitUntil(() -> activity.gpsActive);
            fix(activity, speed);
            // a take of a run series lasts longer than a second
            Thread.sleep(1100);
            waitForAudio(activity);
            swipe(activity, false);
            shadowOf(activity).clickMenuItem(R.id.menu_mic_off);
            // A stopped take of the series leaves Mode.RECORDING with the record button reset, and
            // the weather reminder shows again.
            assertEquals(Mode.RECORDING, activity.state);
            assertEquals(activity.getString(R.string.startRecording),
                    ((android.widget.TextView) activity.findViewById(R.id.record)).getText().toString());
            // the weather reminder of the record screen: not now
            AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ImageButton02));
            takes.add(new File(activity.wavFilePath));
        }
        // Each take must get its own file.
        assertFalse(takes.get(0).equals(takes.get(1)));
        float speed = 10.5f;
        for (File take : takes) {
            assertTrue(take.isFile());
            java.util.List<String> log = java.nio.file.Files.readAllLines(
                    new File(take.getPath().replaceAll("WAV", "GPS") + ".gps").toPath());
            // Each log holds start, that take's single location and stop: 10.5 for the first take
            // and 20.5 for the second.
            assertEquals(log.toString(), 3, log.size());
            assertTrue(log.get(0).startsWith("start;"));
            assertTrue(log.get(1).endsWith(";" + speed));
            assertTrue(log.get(2).startsWith("stop;"));
            speed += 10;
        }
    }

    @Test
    public void leavingWhileRecordingNotifiesAndACallEndsTheRun() throws Exception {
        SIPhorsepowerdynofree activity = recordScreen();
        shadowOf(activity).clickMenuItem(R.id.menu_mic_on);
        // Leaving the screen mid-recording must post notification id 2.
        activity.onUserLeaveHint();
        android.app.NotificationManager notifications = (android.app.NotificationManager) activity.getSystemService(
                android.content.Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getNotification(2) != null);
        android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager) activity.getSystemService(
                android.content.Context.TELEPHONY_SERVICE);
        // A ringing call must stop the recording and finish the activity.
        shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, "123");
        ShadowLooper.idleMainLooper();
        assertFalse(activity.recording);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aClosedScreenNoLongerHearsCalls() {
        ActivityController<SIPhorsepowerdynofree> app = Robolectric.buildActivity(SIPhorsepowerdynofree.class).setup();
        app.pause().stop().destroy();
        // A sample added after destroy acts as a marker. The count stays at 1 only if the ringing
        // call no longer reaches the destroyed activity.
        app.get().samples.add(new PlotState(app.get(), (byte) 0));
        android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager) app.get().getSystemService(
                android.content.Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, "123");
        assertEquals(1, app.get().samples.size());
    }

    @Test
    public void weatherReminderOpensTheSettingsAndTheirResultIsApplied() {
        SIPhorsepowerdynofree activity = AppTestSupport.startApp();
        AppTestSupport.tap(activity.findViewById(R.id.layoutRecordBut));
        // ImageButton01 on the weather reminder starts settings for a result, with request code
        // 20.
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ImageButton01));
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(20, settings.requestCode);
        AppSettings changed = new AppSettings();
        changed.temperature = 31;
        // The result carries a whole AppSettings under settingsResult. Its temperature must
        // replace the activity's, and the screen stays in recording.
        shadowOf(activity).receiveResult(settings.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("settingsResult", changed));
        assertEquals(31, activity.settings.temperature);
        assertEquals(Mode.RECORDING, activity.state);
    }

    @Test
    public void eachTakeGoesToTheNameChosenForItOrToADateName() throws Exception {
        // Matches six two-digit groups joined by dashes and one underscore, ending in .wav.
        String dated = "\\d\\d-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.wav";
        SIPhorsepowerdynofree activity = recordScreen();
        AppTestSupport.tap(activity.findViewById(R.id.renameRecordLay));
        // ImageButton02 declines the rename, so the take gets a date name.
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ImageButton02));
        File first = record(activity, 300);
        assertTrue(first.getName(), first.getName().matches(dated));

        AppTestSupport.back(activity);
        recordScreen(activity);
        AppTestSupport.tap(activity.findViewById(R.id.renameRecordLay));
        AppTestSupport.enterName("track1");
        File wav = record(activity, 800);
        assertEquals("track1.wav", wav.getName());
        assertTrue(wav.isFile());
        AppTestSupport.back(activity);
        // The start screen's news entry ends with a line break and the take's file name.
        assertTrue(activity.newItems.lastElement().toString().endsWith("\ntrack1.wav"));

        // the name is suggested again; declining to overwrite it leaves the date name
        recordScreen(activity);
        AppTestSupport.tap(activity.findViewById(R.id.renameRecordLay));
        android.widget.AutoCompleteTextView field = (android.widget.AutoCompleteTextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.autocom);
        // The name chosen last is offered first.
        assertEquals("track1", field.getAdapter().getItem(0));
        AppTestSupport.enterName("track1");
        // An existing name brings the overwrite question; ImageButton02 declines it, and the take
        // falls back to a date name.
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ImageButton02));
        File next = record(activity, 300);
        assertTrue(next.getName(), next.getName().matches(dated));
    }

    @Test
    public void weatherReminderShowsForDataOlderThanSixHours() {
        SIPhorsepowerdynofree activity = AppTestSupport.startApp();
        java.util.Calendar monthAgo = java.util.Calendar.getInstance();
        monthAgo.add(java.util.Calendar.MONTH, -1);
        java.text.SimpleDateFormat stamp = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The last weather update is stored as a yyyy-MM-dd HH:mm:ss string a month back, far past
        // six hours.
        activity.getSharedPreferences("setup", 0).edit()
                .putString("setup.lastweatherupdate", stamp.format(monthAgo.getTime())).commit();
        recordScreen(activity);
        assertEquals(activity.getString(R.string.weatherTitle), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());

        AppTestSupport.back(activity);
        activity.getSharedPreferences("setup", 0).edit()
                .putString("setup.lastweatherupdate", stamp.format(new java.util.Date())).commit();
        AppTestSupport.tap(activity.findViewById(R.id.layoutRecordBut));
        // With a current stamp no new dialog opens, so the latest dialog is still the reminder
        // answered earlier.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void abortOnTheGpsDisabledAlertSwitchesGpsOff() {
        SIPhorsepowerdynofree activity = recordScreen();
        // With GPS reported off, ticking gpsCheck raises an alert instead of waiting for a lock.
        shadowOf(activity.locationManager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        AppTestSupport.clickView(activity.findViewById(R.id.gpsCheck));
        android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The negative button aborts, after which gpsEnabled2 must be false and the status text
        // must read GPS off.
        alert.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.gpsEnabled2);
        android.widget.TextView status = (android.widget.TextView) activity.findViewById(R.id.gpsStatus);
        assertEquals(activity.getString(R.string.gpsOff), status.getText().toString());
    }

    @Test
    public void helpOnTheRecordScreenShowsTheTutorial() {
        SIPhorsepowerdynofree activity = recordScreen();
        shadowOf(activity).clickMenuItem(R.id.settings_help);
        assertTrue(activity.helpPopup.isShowing());
        // The showcase button closes the tutorial popup.
        activity.helpPopup.getContentView().findViewById(R.id.showcase_button).performClick();
        assertFalse(activity.helpPopup.isShowing());
    }
}
