/*
 * Drives the file picker activity under Robolectric against a shadow external storage tree,
 * checking its listings, detail panel, file actions and the result Intents it returns. storage()
 * rebuilds the app folder with WAV, GPS and RESULTS before each test. The static helpers write
 * fixtures, read the adapter's rows and send clicks or touches, each idling the main looper so
 * posted UI work has run before the asserts. open(false) browses recordings and open(true) browses
 * saved results.
 */
package com.quamemex.siphorsepowerdynofree.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pledlstefan.siphorsepowerdynofree.R;
import com.quamemex.siphorsepowerdynofree.wav.WavFile;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest {

    /**
     * App folder on the shadow storage; tests place fixtures under it by relative paths such as
     * "WAV/run.wav".
     */
    File app;

    @Before
    public void storage() {
        // Marked mounted first so the activity treats external storage as available; mkdirs also
        // creates the app folder itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = new File(Environment.getExternalStorageDirectory(), "SIPHorsePowerDyno");
        new File(app, "WAV").mkdirs();
        new File(app, "GPS").mkdirs();
        new File(app, "RESULTS").mkdirs();
    }

    static void writeWav(File f, int channels, long rate) throws Exception {
        // Argument order matches writeTone's call: channels, frames, bits, sample rate; the size
        // text the tests assert depends on these counts and the 10 × 4096 frames written below.
        WavFile wav = WavFile.newWavFile(f, channels, 44100, 16, rate);
        // Interleaved, one sample per channel per frame, so a stereo buffer of 8192 doubles holds
        // 4096 frames.
        double[] buffer = new double[4096 * channels];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = Math.sin(i / 10.0) * 0.5;
        }
        for (int i = 0; i < 10; i++) {
            wav.writeFrames(buffer, 4096);
        }
        wav.close();
    }

    static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    static List<String> rows(FileExplorer explorer) {
        List<String> rows = new ArrayList<String>();
        // Rows come straight from the adapter in display order, so the positions passed to click
        // match these indices.
        for (int i = 0; i < explorer.adapter.getCount(); i++) {
            rows.add((String) explorer.adapter.getItem(i));
        }
        return rows;
    }

    static void click(FileExplorer explorer, int position) {
        ListView list = explorer.getListView();
        // The position doubles as the id; idling afterwards lets the click's posted work, such as
        // entering a folder, finish.
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A real down/up pair at (1, 1), 50 ms apart, reaches touch listeners, which performClick
        // would bypass.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    FileExplorer open(boolean results) {
        // loadCurve true lists saved results and false lists recordings, as the tests below rely
        // on.
        Intent intent = new Intent().putExtra("loadCurve", results).putExtra("theme", R.style.Theme_Dark);
        FileExplorer explorer = Robolectric.buildActivity(FileExplorer.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return explorer;
    }

    @Test
    public void recordingsFolderListsWavsWithGpsStatusAndFolders() throws Exception {
        writeWav(new File(app, "WAV/run.wav"), 1, 44100);
        write(new File(app, "GPS/run.wav.gps"), "start;1000;\n1100;5.0\n1200;6.0\n1300;7.0\n1400;8.0\nstop;1500;\n");
        new File(app, "WAV/old").mkdir();
        writeWav(new File(app, "WAV/old/inner.wav"), 1, 44100);
        FileExplorer explorer = open(false);
        List<String> rows = rows(explorer);
        // A WAV counts as having GPS data when GPS/<name>.gps exists; folders are listed with a
        // trailing slash.
        assertTrue(rows.toString(), rows.contains("old/"));
        assertTrue(rows.toString(), rows.contains("run.wav (0.081 MB GPS INFO OK)"));
        click(explorer, rows.indexOf("old/"));
        // Inside a subfolder the first row leads back up.
        assertEquals("../", rows(explorer).get(0));
        assertTrue(rows(explorer).get(1).startsWith("inner.wav"));
    }

    @Test
    public void pickingAWavReturnsItsPathAfterConfirming() throws Exception {
        File wav = new File(app, "WAV/run.wav");
        writeWav(wav, 1, 44100);
        FileExplorer explorer = open(false);
        // Row 0 is the only WAV; clicking it opens a confirm dialog whose ImageButton01 accepts.
        click(explorer, 0);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ImageButton01));
        assertTrue(explorer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        // The chosen file's absolute path travels back in the ComingFrom extra.
        assertEquals(wav.getAbsolutePath(), shadowOf(explorer).getResultIntent().getStringExtra("ComingFrom"));
    }

    @Test
    public void backAndLeavingTheAppCancel() {
        FileExplorer explorer = open(false);
        explorer.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(explorer).getResultCode());
        FileExplorer second = open(false);
        second.onUserLeaveHint();
        // Leaving the app is reported as ComingFrom "homepressed" instead of a path.
        assertEquals("homepressed", shadowOf(second).getResultIntent().getStringExtra("ComingFrom"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedResultShowsItsPeakAndGraph() throws Exception {
        // Header lines are key:value settings; the rest are rpm;power pairs, peaking at 9.5 at
        // 6000 rpm.
        write(new File(app, "RESULTS/best.ps"), "gear:true\ngearratio:5.5\ntemperature:20\nweight:220.0\nspeed:21.3\n"
                + "area:0.75\ncwvalue:0.5\npressure:1010.0\n5000.0;6.0\n6000.0;9.5\n7000.0;8.0\n");
        FileExplorer explorer = open(true);
        click(explorer, 0);
        String detail = ((TextView) explorer.findViewById(R.id.detail)).getText().toString();
        assertTrue(detail, detail.contains("9.5"));
        assertTrue(detail, detail.contains("6000"));
        assertEquals(View.VISIBLE, explorer.findViewById(R.id.imageView1).getVisibility());
        // 5000..7000 rpm: the 6000 rpm grid line runs down the middle of the graph
        Bitmap graph = ((BitmapDrawable) ((ImageView) explorer.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
        // Counts non-black pixels in the middle column; over 90% lit means a vertical line runs
        // through it.
        int lit = 0;
        for (int y = 0; y < graph.getHeight(); y++) {
            lit += graph.getPixel(graph.getWidth() / 2, y) != Color.BLACK ? 1 : 0;
        }
        assertTrue(lit > graph.getHeight() * 0.9);
        explorer.findViewById(R.id.button1).performClick();
        // The load button returns the result's path in the loadCurve extra, the same extra
        // CompareTest's pick feeds back.
        assertEquals(new File(app, "RESULTS/best.ps").getAbsolutePath(),
                shadowOf(explorer).getResultIntent().getStringExtra("loadCurve"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void wavCheckNamesWhyAFileIsRefused() throws Exception {
        // The names sort a_, b_, c_, so rows 0, 1 and 2 are the stereo, the 22050 Hz and the good
        // file.
        writeWav(new File(app, "WAV/a_stereo.wav"), 2, 44100);
        writeWav(new File(app, "WAV/b_slow.wav"), 1, 22050);
        writeWav(new File(app, "WAV/c_good.wav"), 1, 44100);
        FileExplorer explorer = open(false);
        TextView detail = (TextView) explorer.findViewById(R.id.detail);
        click(explorer, 0);
        assertTrue(detail.getText().toString().contains("MONO"));
        click(explorer, 1);
        assertTrue(detail.getText().toString().contains("44100Hz"));
        click(explorer, 2);
        assertTrue(detail.getText().toString().contains("Everything seems to be ok"));
    }

    @Test
    public void longPressRenamesCopiesAndDeletes() throws Exception {
        writeWav(new File(app, "WAV/run.wav"), 1, 44100);
        new File(app, "WAV/old").mkdir();
        FileExplorer explorer = open(false);
        ListView list = explorer.getListView();
        // Without a GPS file the row ends in (NO GPS).
        int run = rows(explorer).indexOf("run.wav (0.081 MB)(NO GPS)");

        list.getOnItemLongClickListener().onItemLongClick(list, null, run, run);
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        // Long-press menu items used here: 0 copy, 2 rename, 3 delete.
        shadowOf(actions).clickOnItem(2);
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.nameEdit);
        // The rename box starts with the full name, yet typing "fast" yields fast.wav, so the
        // extension is kept.
        assertEquals("run.wav", name.getText().toString());
        name.setText("fast");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ImageButton01));
        assertTrue(new File(app, "WAV/fast.wav").isFile());
        assertFalse(new File(app, "WAV/run.wav").exists());

        int fast = rows(explorer).indexOf("fast.wav");
        list.getOnItemLongClickListener().onItemLongClick(list, null, fast, fast);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Copy only marks the file; pasting in the folder just entered makes the copy and leaves
        // the source.
        click(explorer, rows(explorer).indexOf("old/"));
        shadowOf(explorer).clickMenuItem(R.id.fileexplorer_paste);
        assertTrue(new File(app, "WAV/old/fast.wav").isFile());
        assertTrue(new File(app, "WAV/fast.wav").isFile());

        // Still inside old, so this row is the pasted copy.
        int copy = rows(explorer).indexOf("fast.wav");
        list.getOnItemLongClickListener().onItemLongClick(list, null, copy, copy);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertFalse(new File(app, "WAV/old/fast.wav").exists());
        assertFalse(rows(explorer).contains("fast.wav"));

        // a renamed folder stays a folder
        click(explorer, 0);
        // Row 0 was ../, so the list now shows WAV again.
        int old = rows(explorer).indexOf("old/");
        list.getOnItemLongClickListener().onItemLongClick(list, null, old, old);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.nameEdit)).setText("older");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ImageButton01));
        click(explorer, rows(explorer).indexOf("older/"));
        // currentPath proves the click entered the renamed folder instead of treating it as a
        // file.
        assertTrue(explorer.currentPath.endsWith("WAV/older"));
    }

    @Test
    public void aFolderThatCannotBeListedShowsEmptyWithAMessage() throws Exception {
        File wav = new File(app, "WAV");
        // Replaces the WAV folder with a plain file so that listing it fails.
        wav.delete();
        write(wav, "a file where the folder should be");
        FileExplorer explorer = open(false);
        assertTrue(rows(explorer).isEmpty());
        // The toast is the folder name directly followed by the folderCantBeRead text.
        assertEquals("WAV" + explorer.getString(R.string.folderCantBeRead), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newFolderIsMadeAndListed() {
        FileExplorer explorer = open(false);
        // The new-folder dialog uses nameEdit and ImageButton01, like rename.
        shadowOf(explorer).clickMenuItem(R.id.fileexplorer_newfolder);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.nameEdit)).setText("track");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ImageButton01));
        assertTrue(new File(app, "WAV/track").isDirectory());
        assertTrue(rows(explorer).contains("track/"));
    }
}
