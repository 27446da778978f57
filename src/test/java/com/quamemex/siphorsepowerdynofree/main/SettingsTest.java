/*
 * Drives the settings screen under Robolectric: each test opens it with an AppSettings parcel,
 * edits views or taps rows, then presses back and reads the AppSettings returned in the result
 * intent. Dialogs opened by a tap are reached through ShadowDialog. Activities the screen launches
 * are only recorded, so a test builds them itself from the recorded intent and hands their result
 * back with receiveResult. The weather tests point the screen at a local server through the
 * "setup" preferences before opening it.
 */
package com.quamemex.siphorsepowerdynofree.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pledlstefan.siphorsepowerdynofree.R;
import com.quamemex.siphorsepowerdynofree.weatherxml.XmlList;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import weatherstub.WeatherStubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Weather server started by one test; it is stopped after each test so its socket does not
     * outlive the test that needed it.
     */
    WeatherStubServer stub;

    @After
    public void stopStub() {
        if (stub != null) {
            stub.stop();
        }
    }

    NewSettingsActivity open(AppSettings settings) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSettingsActivity.class)
                .putExtra("settings", settings).putExtra("theme", R.style.Theme_Dark);
        NewSettingsActivity screen = Robolectric.buildActivity(NewSettingsActivity.class, intent).setup().visible().get();
        // Runs work posted to the main looper during setup so the views hold their loaded values
        // before the test reads them.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    static AppSettings result(NewSettingsActivity screen) {
        // The returned AppSettings exists only once the screen has set a result, which these tests
        // trigger with onBackPressed.
        return shadowOf(screen).getResultIntent().getParcelableExtra("settingsResult");
    }

    @Test
    public void profilesKeepTheirOwnValues() {
        AppSettings start = new AppSettings();
        start.profile = 0;
        NewSettingsActivity screen = open(start);
        ((EditText) screen.findViewById(R.id.edit2)).setText("150");
        ((EditText) screen.findViewById(R.id.edit1)).setText("72");
        // Switching to profile 2 stores the edits into profile 0 first. The 72 typed as a speed
        // comes back as 20, a division by 3.6, and profile 2 shows its own weight 220.0 rather
        // than the 150 just typed.
        screen.getSupportActionBar().setSelectedNavigationItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals("220.0", ((EditText) screen.findViewById(R.id.edit2)).getText().toString());
        ((EditText) screen.findViewById(R.id.edit2)).setText("300");
        screen.onBackPressed();
        AppSettings settings = result(screen);
        assertEquals(150f, settings.weights[0], 0.001);
        assertEquals(20f, settings.speeds[0], 0.001);
        assertEquals(300f, settings.weights[2], 0.001);
        assertEquals(2, settings.profile);

        // a second screen with other settings keeps and returns its own values
        NewSettingsActivity second = open(new AppSettings());
        // A fresh AppSettings shows 220.0 again, so the 150 and 300 typed on the first screen were
        // not kept in any state the two screens share.
        assertEquals("220.0", ((EditText) second.findViewById(R.id.edit2)).getText().toString());
        second.onBackPressed();
        AppSettings own = result(second);
        assertEquals(220f, own.weights[own.profile], 0.001);
        assertEquals("", own.titles[own.profile]);
    }

    @Test
    public void optionsChangeTheSettingsAndHideTheGearSetup() {
        NewSettingsActivity screen = open(new AppSettings());
        // The asserts below read the returned AppSettings rather than the views, so each click
        // must reach the settings object and not only change the screen.
        AppTestSupport.clickView(screen.findViewById(R.id.radioCalcByMaxSpeed));
        AppTestSupport.clickView(screen.findViewById(R.id.radioLight));
        AppTestSupport.clickView(screen.findViewById(R.id.correctionFactorSAE));
        AppTestSupport.clickView(screen.findViewById(R.id.ftlbsRadio));
        AppTestSupport.clickView(screen.findViewById(R.id.samsungFixBox));
        AppTestSupport.clickView(screen.findViewById(R.id.showBackButton));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.setlay5).getVisibility());
        // Tapping the delete-history row is checked only through the historyDeleted flag in the
        // returned settings.
        AppTestSupport.tap(screen.findViewById(R.id.setlayDeleteHistory));
        screen.onBackPressed();
        AppSettings settings = result(screen);
        assertFalse(settings.calcByGearRatio);
        assertTrue(settings.lightTheme);
        assertFalse(settings.correctionDin);
        assertTrue(settings.ftLbs);
        assertTrue(settings.samsungFix);
        assertFalse(settings.showBackButton);
        assertTrue(settings.historyDeleted);
    }

    @Test
    public void gearingCalculatorSetsTheOverallRatio() {
        NewSettingsActivity screen = open(new AppSettings());
        // The tap opens the gearing dialog, which fills the screen's ratioEdit, gearingEdit and
        // tireEdit fields, so the test can type into them directly.
        AppTestSupport.tap(screen.findViewById(R.id.layoutGearingBut));
        screen.ratioEdit.setText("68:20");
        screen.gearingEdit.setText("3.00");
        screen.tireEdit.setText("3.00-10;1.32");
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.acceptGearing));
        // Worked value: 68:20 gives 3.4, times the 3.00 gearing, divided by the 1.32 after the
        // semicolon of the tire entry, so about 7.727. The same double, turned to text by string
        // concatenation, must appear in gearRatioEdit.
        assertEquals(3.4 * 3.0 / 1.32, screen.settings.gearRatios[screen.settings.profile], 0.001);
        assertEquals("" + screen.settings.gearRatios[screen.settings.profile],
                ((EditText) screen.findViewById(R.id.gearRatioEdit)).getText().toString());

        AppTestSupport.tap(screen.findViewById(R.id.layoutGearingBut));
        // A zero after the colon is refused with the primaryFormat toast.
        screen.ratioEdit.setText("68:0");
        screen.gearingEdit.setText("3.00");
        screen.tireEdit.setText("1.32");
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.acceptGearing));
        assertEquals(screen.getString(R.string.primaryFormat), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weatherSearchSetsTemperatureAndPressure() throws Exception {
        // Port 0 lets the system pick a free port, read back through stub.port() for the server
        // address below.
        stub = new WeatherStubServer(new File("stubs/weatherstub/places.csv"), 0);
        // The address is stored before the screen opens so the search goes to the stub.
        RuntimeEnvironment.getApplication().getSharedPreferences("setup", 0).edit()
                .putString("setup.weatherserver", "http://127.0.0.1:" + stub.port()).commit();
        NewSettingsActivity screen = open(new AppSettings());
        AppTestSupport.tap(screen.findViewById(R.id.layoutWeatherBut));
        screen.locationEdit.setText("Pontedera");
        AppTestSupport.tap(screen.acceptButton);
        // Robolectric only records the started search activity, so its intent is taken here and
        // XmlList is built from it by hand.
        Intent search = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("Pontedera", search.getStringExtra("xmlcitysearch"));

        XmlList list = Robolectric.buildActivity(XmlList.class, search).setup().get();
        assertEquals(1, list.getListView().getCount());
        shadowOf(list.getListView()).performItemClick(0);
        // The XmlList result is handed to the settings screen as if the system had delivered it.
        // The weather for the chosen place arrives later, hence the wait on the temperature.
        shadowOf(screen).receiveResult(search, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        AppTestSupport.waitUntil(() -> screen.settings.temperature == 24);
        assertEquals(1014f, screen.settings.pressure, 0.001);
        assertEquals("24", ((EditText) screen.findViewById(R.id.edit6)).getText().toString());

        AppTestSupport.tap(screen.findViewById(R.id.layoutWeatherBut));
        Button recent = screen.recentButton1;
        // The first recent button repeats the last place. XmlList then finishes at once with that
        // place as its result instead of showing a list.
        AppTestSupport.clickView(recent);
        Intent again = shadowOf(screen).getNextStartedActivityForResult().intent;
        XmlList direct = Robolectric.buildActivity(XmlList.class, again).setup().get();
        assertTrue(direct.isFinishing());
        assertEquals("Tuscany", shadowOf(direct).getResultIntent().getStringExtra("region"));
    }

    @Test
    public void emptySearchAndASilentServerShowTheirToastsWithoutHoldingTheScreen() throws Exception {
        // takes the request and never answers until it is closed
        ServerSocket silent = new ServerSocket(0);
        // Closes the socket after three seconds so no connection can hang past the test, even if
        // the close below is not reached.
        new Thread(() -> {
            try {
                Thread.sleep(3000);
                silent.close();
            } catch (Exception e) {
            }
        }).start();
        RuntimeEnvironment.getApplication().getSharedPreferences("setup", 0).edit()
                .putString("setup.weatherserver", "http://127.0.0.1:" + silent.getLocalPort()).commit();
        NewSettingsActivity screen = open(new AppSettings());
        AppTestSupport.tap(screen.findViewById(R.id.layoutWeatherBut));
        // Accepting with an empty location gives the enterLocation toast.
        AppTestSupport.tap(screen.acceptButton);
        assertEquals(screen.getString(R.string.enterLocation), ShadowToast.getTextOfLatestToast());
        Intent pick = new Intent().putExtra("latitude", "43.66").putExtra("longitude", "10.63").putExtra("area", "x")
                .putExtra("country", "y").putExtra("region", "z");
        long start = System.currentTimeMillis();
        // Feeds a picked place straight in. The call must return within a second while the server
        // never answers, so the weather request cannot run on the main thread.
        screen.onActivityResult(3, android.app.Activity.RESULT_OK, pick);
        assertTrue(System.currentTimeMillis() - start < 1000);
        // Closing the socket makes the pending request fail, which must end in the
        // connection-error toast.
        silent.close();
        AppTestSupport.waitUntil(() -> "Can't connect to server".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void whatsNewHelpMailAndWebRows() {
        NewSettingsActivity screen = open(new AppSettings());
        // Each row is checked only for the dialog it shows or the kind of intent it starts, not
        // for the text or address it carries.
        AppTestSupport.tap(screen.findViewById(R.id.setlayShowUpdates));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppTestSupport.tap(screen.findViewById(R.id.emailDeveloper));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        AppTestSupport.tap(screen.findViewById(R.id.googlePlus));
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        shadowOf(screen).clickMenuItem(R.id.settings_help);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
