package com.quamemex.siphorsepowerdynofree.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pledlstefan.siphorsepowerdynofree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsLicenceThenStartScreen() {
        SIPhorsepowerdynofree activity = Robolectric.buildActivity(SIPhorsepowerdynofree.class).setup().get();
        AlertDialog licence = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(licence);
        licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Mode.STARTSCREEN, activity.state);
        assertNotNull(activity.findViewById(R.id.layoutRecordBut));
        ScrollView news = (ScrollView) activity.findViewById(R.id.scrollStart);
        assertTrue(((LinearLayout) news.getChildAt(0)).getChildCount() > 0);
    }
}
