/*
 * Starts the main activity under Robolectric and checks the first-run licence dialog, the start
 * screen tiles and what they launch, and the back-key handling. It also checks that settings
 * returned by the settings screen are applied and kept across a restart. Screens launched by a
 * tile are only recorded, so a test builds them itself from the recorded intent and passes their
 * result back with receiveResult.
 */
package com.quamemex.siphorsepowerdynofree.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pledlstefan.siphorsepowerdynofree.R;
import com.quamemex.siphorsepowerdynofree.fileexplorer.FileExplorer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsLicenceThenStartScreenWithNews() {
        // Comments are written to the store before the activity is created so the start screen has
        // news to list; they are added oldest first.
        CommentStore store = new CommentStore(RuntimeEnvironment.getApplication());
        store.open();
        store.addComment("older entry");
        store.addComment("newest entry");
        store.close();
        SIPhorsepowerdynofree activity = Robolectric.buildActivity(SIPhorsepowerdynofree.class).setup().get();
        // On a first start the licence dialog is the latest dialog. The start screen appears only
        // after its positive button is pressed and the looper has run.
        AlertDialog licence = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.eulaText), shadowOf(licence).getMessage().toString());
        licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Mode.STARTSCREEN, activity.state);
        assertNotNull(activity.findViewById(R.id.layoutRecordBut));
        LinearLayout news = (LinearLayout) ((ScrollView) activity.findViewById(R.id.scrollStart)).getChildAt(0);
        // The newest comment is the last row of the news list. The first child of the scroll view
        // holds one LinearLayout per entry, with the text in that row's first child.
        TextView last = (TextView) ((LinearLayout) news.getChildAt(news.getChildCount() - 1)).getChildAt(0);
        assertTrue(last.getText().toString().contains("newest entry"));
    }

    @Test
    public void refusingTheLicenceClosesTheApp() {
        SIPhorsepowerdynofree activity = Robolectric.buildActivity(SIPhorsepowerdynofree.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsFromTheStartScreenAreAppliedAndSurviveARestart() {
        SIPhorsepowerdynofree activity = AppTestSupport.startApp();
        AppTestSupport.tap(activity.findViewById(R.id.layoutSettingsBut));
        Intent toSettings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NewSettingsActivity.class.getName(), toSettings.getComponent().getClassName());

        // Building the settings screen from the recorded intent gives it the settings the main
        // activity sent.
        NewSettingsActivity settingsScreen = Robolectric.buildActivity(NewSettingsActivity.class, toSettings).setup().get();
        EditText weight = (EditText) settingsScreen.findViewById(R.id.edit2);
        weight.setText("180");
        settingsScreen.onBackPressed();
        Intent result = shadowOf(settingsScreen).getResultIntent();
        // Pressing back is what sets RESULT_OK together with the edited settings.
        assertEquals(Activity.RESULT_OK, shadowOf(settingsScreen).getResultCode());

        shadowOf(activity).receiveResult(toSettings, Activity.RESULT_OK, result);
        assertEquals(180f, activity.settings.weights[activity.settings.profile], 0.001);

        // A new activity also reads 180, so the applied settings were saved and not kept only in
        // the first activity's memory.
        SIPhorsepowerdynofree restarted = AppTestSupport.startApp();
        assertEquals(180f, restarted.settings.weights[restarted.settings.profile], 0.001);
    }

    @Test
    public void tilesOpenTheRecordScreenAndTheFileExplorer() {
        SIPhorsepowerdynofree activity = AppTestSupport.startApp();
        AppTestSupport.tap(activity.findViewById(R.id.layoutFileBut));
        Intent wavPicker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FileExplorer.class.getName(), wavPicker.getComponent().getClassName());
        // The loadCurve extra tells the two pickers apart: false for the WAV file tile, true for
        // the results tile.
        assertEquals(false, wavPicker.getBooleanExtra("loadCurve", false));

        AppTestSupport.tap(activity.findViewById(R.id.layoutResultsBut));
        Intent resultPicker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(true, resultPicker.getBooleanExtra("loadCurve", false));

        activity.resetToStart();
        AppTestSupport.tap(activity.findViewById(R.id.layoutRecordBut));
        // The record tile changes the activity's own state to RECORDING and puts a layout with the
        // gpsCheck view on screen.
        assertEquals(Mode.RECORDING, activity.state);
        assertNotNull(activity.findViewById(R.id.gpsCheck));
    }

    @Test
    public void backShowsItsToastAndALongBackCloses() {
        SIPhorsepowerdynofree activity = AppTestSupport.startApp();
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        // A first press with no repeat only shows the longPressExit toast.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.longPressExit), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        // changeTimeRepeat makes the same key event with a repeat count of 1, which is handled as
        // a long press and finishes the activity.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, android.view.KeyEvent.changeTimeRepeat(back, 500, 1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void creditsDialogOpensItsPageOnConfirm() {
        SIPhorsepowerdynofree activity = AppTestSupport.startApp();
        AppTestSupport.tap(activity.findViewById(R.id.layoutCreditsBut));
        // ImageButton01 in the credits dialog is the confirm button; it starts a view intent for
        // the page.
        AppTestSupport.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ImageButton01));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
    }
}
