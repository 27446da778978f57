package com.quamemex.siphorsepowerdynofree.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.quamemex.siphorsepowerdynofree.showEula.Eula;
import com.quamemex.siphorsepowerdynofree.views.ScreenOverlay;
import com.pledlstefan.siphorsepowerdynofree.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import thirdparty.dsp.fft.data.core.ResultStore;

/**
 * Main activity. It loads or seeds the stored settings, applies the chosen theme, copies bundled
 * sample files on request and routes hardware keys according to the current screen state.
 */
public class SIPhorsepowerdynofree extends SherlockActivity implements
		TextWatcher, View.OnClickListener, View.OnTouchListener {

	static int sampleRate = 44100;
	int currentGear;
	ImageButton playButton;
	ResultStore fft;
	LocationManager locationManager;
	ImageView headerImage;
	PopupWindow popupWindow;
	Handler timerHandler;
	Context appContext;
	Menu optionsMenu;
	Drawable iconOn;
	Drawable iconOff;
	ImageView indicatorView;
	SharedPreferences prefs;
	ScreenOverlay overlay;
	AppSettings settings;
	Drawable drawable;
	Intent launchIntent;
	private CommentStore curveManager;
	int rangeStart;
	int endIndex;
	int markStart;
	int markEnd;
	Vector gearTags;
	Vector newItems;
	ImageButton actionButton;
	Handler handler;
	float actionBarHeight;
	int backgroundColor;
	ImageView banner;
	int[] colors;
	Drawable iconDrawable;
	Canvas screenCanvas;
	CheckBox checkBox1;
	CheckBox checkBox2;
	CheckBox checkBox3;
	protected float gearRatio = 0;
	boolean dirty = false;
	boolean dialogShowing = false;
	boolean gpsAvailable = false;
	boolean busy = false;
	String gpsStatus2 = "";
	boolean gpsEnabled2 = false;
	boolean playing = false;
	boolean keyPressed = false;
	boolean controlsLocked = false;
	Vector samples = new Vector();
	boolean copyAssets = false;
	PhoneStateListener phoneListener = new CallStateListener(this);
	boolean needsRedraw2 = true;
	Screen state = Screen.START;
	Vector bookmarks = new Vector();
	long startNanos = 0;
	boolean stopped = false;
	String lightThemeKey = "LIGHT";
	String prefKeySamsungFix = "SAMSUNGFIX";
	String prefKeyScooter = "SCOOTER";
	String backButtonKey = "SHOWBACKBUTTON";
	boolean buttonsVisible = true;
	boolean recording = false;
	Vector times = new Vector();
	boolean needsRescale = true;

	@Override
	@SuppressLint({ "HandlerLeak", "NewApi" })
	public void onCreate(Bundle savedInstanceState) {

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		launchIntent = new Intent();
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		settings = new AppSettings();

		prefs = getSharedPreferences("setup", 0);

		// The write branch and the read branch must use identical key strings. A key renamed in
		// only one branch makes the read fall back to its default.
		if (!prefs.getBoolean("setup.set", false)) {
			// first start: store the default settings
			prefs.edit().putFloat("setup.temperature", settings.sampleCount).commit();
			prefs.edit().putFloat("setup.pressure", settings.spanWidth).commit();

			prefs.edit().putString("setup.lastweatherupdate", "").commit();
			prefs.edit().putBoolean("setup.usegearratio", true).commit();
			prefs.edit().putBoolean("setup.din", true).commit();
			prefs.edit().putBoolean("setup.set", true).commit();
			prefs.edit().putBoolean("setup.ftlbs", false).commit();
			prefs.edit().putBoolean(lightThemeKey, false).commit();
			prefs.edit().putBoolean(prefKeySamsungFix, false).commit();
			prefs.edit().putBoolean(backButtonKey, false).commit();
			prefs.edit().putInt(prefKeyScooter, 0).commit();

			prefs.edit().putFloat("setup.weight", settings.offsets[0]).commit();
			prefs.edit().putFloat("setup.weight1", settings.offsets[1]).commit();
			prefs.edit().putFloat("setup.weight2", settings.offsets[2]).commit();
			prefs.edit().putFloat("setup.weight3", settings.offsets[3]).commit();
			prefs.edit().putFloat("setup.weight4", settings.offsets[4]).commit();

			prefs.edit().putFloat("setup.speed", settings.scaleFactors[0]).commit();
			prefs.edit().putFloat("setup.speed1", settings.scaleFactors[1]).commit();
			prefs.edit().putFloat("setup.speed2", settings.scaleFactors[2]).commit();
			prefs.edit().putFloat("setup.speed3", settings.scaleFactors[3]).commit();
			prefs.edit().putFloat("setup.speed4", settings.scaleFactors[4]).commit();

			prefs.edit().putFloat("setup.cwvalue", settings.lowThresholds[0]).commit();
			prefs.edit().putFloat("setup.cwvalue1", settings.lowThresholds[1]).commit();
			prefs.edit().putFloat("setup.cwvalue2", settings.lowThresholds[2]).commit();
			prefs.edit().putFloat("setup.cwvalue3", settings.lowThresholds[3]).commit();
			prefs.edit().putFloat("setup.cwvalue4", settings.lowThresholds[4]).commit();

			prefs.edit().putFloat("set.up.area", settings.highThresholds[0]).commit();
			prefs.edit().putFloat("set.up.area1", settings.highThresholds[1]).commit();
			prefs.edit().putFloat("set.up.area2", settings.highThresholds[2]).commit();
			prefs.edit().putFloat("set.up.area3", settings.highThresholds[3]).commit();
			prefs.edit().putFloat("set.up.area4", settings.highThresholds[4]).commit();

			prefs.edit().putFloat("setup.gearratio", settings.marginSizes[0]).commit();
			prefs.edit().putFloat("setup.gearratio1", settings.marginSizes[1]).commit();
			prefs.edit().putFloat("setup.gearratio2", settings.marginSizes[2]).commit();
			prefs.edit().putFloat("setup.gearratio3", settings.marginSizes[3]).commit();
			prefs.edit().putFloat("setup.gearratio4", settings.marginSizes[4]).commit();

			prefs.edit().putString("setup.title", settings.titles[0]).commit();
			prefs.edit().putString("setup.title1", settings.titles[1]).commit();
			prefs.edit().putString("setup.title2", settings.titles[2]).commit();
			prefs.edit().putString("setup.title3", settings.titles[3]).commit();
			prefs.edit().putString("setup.title4", settings.titles[4]).commit();

		} else {

			// On the first start this branch is skipped, so mode and the other fields keep the
			// values AppSettings was built with.
			settings.mode = prefs.getInt(prefKeyScooter, 0);

			settings.sampleCount = (int) prefs.getFloat("setup.temperature", 1);
			settings.spanWidth = prefs.getFloat("setup.pressure", 1);
			settings.enabledA = prefs.getBoolean("setup.usegearratio", true);
			settings.enabledB = prefs.getBoolean("setup.din", true);
			settings.optionD = prefs.getBoolean(lightThemeKey, false);
			settings.optionC = prefs.getBoolean("setup.ftlbs", false);
			settings.optionE = prefs.getBoolean(prefKeySamsungFix, false);
			// The default passed here applies only when the key is absent. The first-start branch
			// always writes false for it.
			settings.visible = prefs.getBoolean(backButtonKey, true);

			settings.label = prefs.getString("setup.lastweatherupdate", "");

			settings.offsets[0] = prefs.getFloat("setup.weight", 1);
			settings.offsets[1] = prefs.getFloat("setup.weight1", 1);
			settings.offsets[2] = prefs.getFloat("setup.weight2", 1);
			settings.offsets[3] = prefs.getFloat("setup.weight3", 1);
			settings.offsets[4] = prefs.getFloat("setup.weight4", 1);

			settings.scaleFactors[0] = prefs.getFloat("setup.speed", 1);
			settings.scaleFactors[1] = prefs.getFloat("setup.speed1", 1);
			settings.scaleFactors[2] = prefs.getFloat("setup.speed2", 1);
			settings.scaleFactors[3] = prefs.getFloat("setup.speed3", 1);
			settings.scaleFactors[4] = prefs.getFloat("setup.speed4", 1);

			settings.lowThresholds[0] = prefs.getFloat("setup.cwvalue", 1);
			settings.lowThresholds[1] = prefs.getFloat("setup.cwvalue1", 1);
			settings.lowThresholds[2] = prefs.getFloat("setup.cwvalue2", 1);
			settings.lowThresholds[3] = prefs.getFloat("setup.cwvalue3", 1);
			settings.lowThresholds[4] = prefs.getFloat("setup.cwvalue4", 1);

			settings.highThresholds[0] = prefs.getFloat("set.up.area", 1);
			settings.highThresholds[1] = prefs.getFloat("set.up.area1", 1);
			settings.highThresholds[2] = prefs.getFloat("set.up.area2", 1);
			settings.highThresholds[3] = prefs.getFloat("set.up.area3", 1);
			settings.highThresholds[4] = prefs.getFloat("set.up.area4", 1);

			settings.marginSizes[0] = prefs.getFloat("setup.gearratio", 1);
			settings.marginSizes[1] = prefs.getFloat("setup.gearratio1", 1);
			settings.marginSizes[2] = prefs.getFloat("setup.gearratio2", 1);
			settings.marginSizes[3] = prefs.getFloat("setup.gearratio3", 1);
			settings.marginSizes[4] = prefs.getFloat("setup.gearratio4", 1);

			settings.titles[0] = prefs.getString("setup.title", "");
			settings.titles[1] = prefs.getString("setup.title1", "");
			settings.titles[2] = prefs.getString("setup.title2", "");
			settings.titles[3] = prefs.getString("setup.title3", "");
			settings.titles[4] = prefs.getString("setup.title4", "");

		}

		// The theme must be set before super.onCreate builds the window, or it does not take
		// effect.
		if (!settings.optionD) {
			setTheme(R.style.Theme_Dark);
		} else {
			setTheme(R.style.Theme_Light);
		}

		if (settings.optionD) {
			// getResourceId returns 0 for an attribute that the style does not define, and
			// getDrawable(0) then fails to resolve.
			TypedArray attrs = getTheme().obtainStyledAttributes(
					R.style.Theme_Light,
					new int[] { R.attr.acceptIcon, R.attr.cancelIcon,
							R.attr.micOnIcon, R.attr.micOffIcon });
			int acceptIcon = attrs.getResourceId(0, 0);
			int cancelIcon = attrs.getResourceId(1, 0);
			int micOnIcon = attrs.getResourceId(2, 0);
			int micOffIcon = attrs.getResourceId(3, 0);
			drawable = getResources().getDrawable(acceptIcon);
			iconDrawable = getResources().getDrawable(cancelIcon);
			iconOff = getResources().getDrawable(micOnIcon);
			iconOn = getResources().getDrawable(micOffIcon);
		} else {
			TypedArray attrs = getTheme().obtainStyledAttributes(
					R.style.Theme_Dark,
					new int[] { R.attr.acceptIcon, R.attr.cancelIcon,
							R.attr.micOnIcon, R.attr.micOffIcon });
			int acceptIcon = attrs.getResourceId(0, 0);
			int cancelIcon = attrs.getResourceId(1, 0);
			int micOnIcon = attrs.getResourceId(2, 0);
			int micOffIcon = attrs.getResourceId(3, 0);
			drawable = getResources().getDrawable(acceptIcon);
			iconDrawable = getResources().getDrawable(cancelIcon);
			iconOff = getResources().getDrawable(micOnIcon);
			iconOn = getResources().getDrawable(micOffIcon);
		}

		// Everything above this call only prepares state and the theme. Window and action bar
		// calls come after it.
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// update themes
		if (settings.optionD) {
			// currentGear is filled with a colour int here, not a gear number.
			currentGear = getResources().getColor(R.color.white);
		} else {
			currentGear = getResources().getColor(R.color.darkergray);
		}

		// This reads from the theme applied above, so it has to stay after setTheme.
		TypedArray attrs = getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.colorBackground, android.R.attr.textColorPrimary });

		backgroundColor = attrs.getColor(0, 16711935);
		actionBarHeight = getResources().getDimension(
				R.dimen.actionbar_compat_height);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getSupportActionBar().setHomeButtonEnabled(true);

		appContext = this;

		// StrictMode exists only from API 9, so older devices skip the policy.
		if (Build.VERSION.SDK_INT >= 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectNetwork().build();
			StrictMode.setThreadPolicy(policy);
		}

		newItems = new Vector();

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// gpsAvailable stays false unless the device lists a GPS provider at all. Whether GPS is
		// switched on is not checked.
		if (locationManager.getAllProviders().contains(
				LocationManager.GPS_PROVIDER)) {
			gpsAvailable = true;
		}

		ActionDialog dial = new ActionDialog(this, this);
		dial.showOneButtonMessage(getResources().getString(R.string.whatsNew),
				getResources().getString(R.string.whatsNewText));
		dial.show();

		// The keyguard is dismissed so the activity can show over the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		handler = new FirstHandler(this);

		timerHandler = new SecondHandler(this);

		// startNanos holds wall-clock milliseconds, not nanoseconds.
		startNanos = System.currentTimeMillis();

		initState();

		// copy the bundled sample files to the external storage folders
		try {
			// Each folder is filled only when it does not exist yet. An existing folder is left
			// untouched even if its sample file is missing. An exception stops the remaining
			// copies.
			if (copyAssets) {
				String path = Environment.getExternalStorageDirectory()
						+ "/SIPHorsePowerDyno/licenses/";
				File f = new File(path);
				if (!f.isDirectory()) {
					f.mkdirs();
					File k = new File(path + "apachelicense.txt");
					BufferedOutputStream os = new BufferedOutputStream(
							new FileOutputStream(k));
					BufferedInputStream is = new BufferedInputStream(
							getResources().openRawResource(R.raw.apachelicense));

					// The 32 KB buffer is copied chunk by chunk. The loop ends when read returns
					// -1 at end of stream, or returns 0.
					byte[] buffer = new byte[32 * 1024];
					int len = 0;
					while ((len = is.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
					os.flush();
					os.close();
				}

				path = Environment.getExternalStorageDirectory()
						+ "/SIPHorsePowerDyno/GPS/";
				f = new File(path);
				if (!f.isDirectory()) {
					f.mkdirs();
					File k = new File(path + "sample.wav.gps");
					BufferedOutputStream os = new BufferedOutputStream(
							new FileOutputStream(k));
					BufferedInputStream is = new BufferedInputStream(
							getResources().openRawResource(R.raw.samplegps));
					byte[] buffer = new byte[32 * 1024];
					int len = 0;
					while ((len = is.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
					os.flush();
					os.close();
				}

				path = Environment.getExternalStorageDirectory()
						+ "/SIPHorsePowerDyno/WAV/";
				f = new File(path);
				if (!f.isDirectory()) {
					f.mkdirs();
					File k = new File(path + "sample.wav");
					BufferedOutputStream os = new BufferedOutputStream(
							new FileOutputStream(k));
					BufferedInputStream is = new BufferedInputStream(
							getResources().openRawResource(R.raw.samplewav));
					byte[] buffer = new byte[32 * 1024];
					int len = 0;
					while ((len = is.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
					os.flush();
					os.close();
				}

				path = Environment.getExternalStorageDirectory()
						+ "/SIPHorsePowerDyno/RESULTS/";
				f = new File(path);
				if (!f.isDirectory()) {
					f.mkdirs();
					File k = new File(path + "sample.ps");
					BufferedOutputStream os = new BufferedOutputStream(
							new FileOutputStream(k));
					BufferedInputStream is = new BufferedInputStream(
							getResources().openRawResource(R.raw.sampleps));
					byte[] buffer = new byte[32 * 1024];
					int len = 0;
					while ((len = is.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
					os.flush();
					os.close();
				}

				path = Environment.getExternalStorageDirectory()
						+ "/SIPHorsePowerDyno/SCREENSHOTS/";
				f = new File(path);
				if (!f.isDirectory()) {
					f.mkdirs();
					File k = new File(path + "sample.jpg");
					BufferedOutputStream os = new BufferedOutputStream(
							new FileOutputStream(k));
					BufferedInputStream is = new BufferedInputStream(
							getResources().openRawResource(R.raw.samplescreen));
					byte[] buffer = new byte[32 * 1024];
					int len = 0;
					while ((len = is.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
					os.flush();
					os.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		recording = false;

		TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state changes go to phoneListener for as long as this registration stays in place.
		tmgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		// The state is set after initState, so initState does not see RECORDING.
		state = Screen.RECORDING; // starts recording

		curveManager = new CommentStore(this);
		curveManager.open();

		playButton = new ImageButton(this);

		gearTags = new Vector();

		fft = new ResultStore();

		// Ten curve colours, indexed 0 to 9.
		colors = new int[10];

		colors[0] = getResources().getColor(R.color.blue);
		colors[1] = getResources().getColor(R.color.gray);
		colors[2] = getResources().getColor(R.color.green);
		colors[3] = getResources().getColor(R.color.navy);
		colors[4] = getResources().getColor(R.color.purple);
		colors[5] = getResources().getColor(R.color.red);
		colors[6] = getResources().getColor(R.color.fuchsia);
		colors[7] = getResources().getColor(R.color.yellow);
		colors[8] = getResources().getColor(R.color.lime);
		colors[9] = getResources().getColor(R.color.maroon);

		setupStartScreen();

		Eula.show(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu reference is stored before refreshOptionsMenu runs, so that call sees the new
		// menu.
		this.optionsMenu = menu;
		getSupportMenuInflater().inflate(R.menu.main, menu);
		refreshOptionsMenu();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// This closes the store that onCreate opened. It relies on onCreate having reached that
		// point.
		curveManager.close();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// keyPressed is set for every key, including ones that are not handled below.
		keyPressed = true;
		// the menu key toggles the buttons of the edit screen
		if (keyCode == KeyEvent.KEYCODE_MENU && state == Screen.EDIT) {
			// The toast appears only when the buttons are hidden, not when they are shown again.
			if (buttonsVisible) {
				buttonsVisible = false;
				Toast.makeText(this,
						getResources().getString(R.string.buttonsHidden),
						Toast.LENGTH_SHORT).show();
				showEdit();
			} else {
				buttonsVisible = true;
				showEdit();
			}
		}
		// the back key leaves the current screen
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The state's ordinal is translated through getStateOrdinalMap, so the case numbers
			// are table values, not ordinals.
			switch (getStateOrdinalMap()[state.ordinal()]) {
			case 1:
				showEdit();
				break;
			case 2:
				needsRedraw2 = true;
				times.removeAllElements();
				needsRescale = true;
				showCurve();
				refreshOptionsMenu();
				break;
			case 3:
				showEdit();
				break;
			case 4:
				popupWindow.dismiss();
				break;
			case 8:
				if (!busy) {
					// With a dialog open, back only closes it and keeps the current screen.
					if (dialogShowing) {
						popupWindow.dismiss();
						dialogShowing = false;
						break;
					}
					bookmarks.removeAllElements();
					resetToStart();
					refreshOptionsMenu();
				}
				break;
			case 9:
				resetToStart();
				refreshOptionsMenu();
				break;
			case 10:
				if (!controlsLocked) {
					resetToStart();
					overlay.hide();
					refreshOptionsMenu();
				}
				break;
			case 11:
				Toast.makeText(this,
						getResources().getString(R.string.notSaving),
						Toast.LENGTH_LONG).show();
				cancelSaving();
				break;
			case 15:
				Toast.makeText(this, R.string.longPressExit, Toast.LENGTH_SHORT).show();
				resetToStart();
				refreshOptionsMenu();
				break;
			case 16: {
				gpsEnabled2 = false;
				gpsStatus2 = "noGps";
				stopped = false;
				// wait until playback has finished
				int waitCount = 0;
				// This spins on the calling thread until another thread clears playing. It logs
				// once every 101 passes.
				while (playing) {
					if (++waitCount > 100) {
						Log.i("SIP HP Dyno", "waiting for play to close...");
						waitCount = 0;
					}
				}
				recording = false;
				needsRedraw2 = true;
				needsRescale = true;
				// The range and marks are computed from the sample count before the samples are
				// cleared. With 1000 samples, endIndex is 1000, markStart is 495 and markEnd is
				// 505. With no samples, markStart is -5.
				rangeStart = 0;
				endIndex = samples.size();
				markStart = samples.size() / 2 - 5;
				markEnd = samples.size() / 2 + 5;
				samples.removeAllElements();
				times.clear();
				resetToStart();
				refreshOptionsMenu();
				break;
			}
			default:
				break;
			}
		}
		// a long press on back in the start screen quits
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() > 0
				&& state == Screen.STARTSCREEN) {
			recording = false;
			needsRedraw2 = false;
			samples.removeAllElements();
			times.removeAllElements();
			finish();
		}
		// The search key is always consumed, whatever its repeat count. Every other key, back
		// included, is still passed to super.
		return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0 ? true
				: keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() > 0 ? true
						: super.onKeyDown(keyCode, event);
	}

	/**
	 * Because of CLEAR_TOP and SINGLE_TOP on launchIntent, a relaunch reaches the running instance
	 * here. getIntent() keeps the original intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

}
