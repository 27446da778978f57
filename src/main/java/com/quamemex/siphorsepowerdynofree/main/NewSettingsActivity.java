/*
 * Runs the settings screen. It takes an AppSettings object from the launching intent, edits that
 * same object, and hands it back as the "settingsResult" extra with RESULT_OK. onCreate fills the
 * static settings and listener fields and sets up a ViewPager. The static appSettings and
 * scooterSettings methods take a page's view, find its widgets, attach those shared listeners and
 * show the stored values, so they depend on onCreate having run. saveSettings copies the edit
 * fields back into the current profile's slots of settings, and it runs on back, on any key press,
 * on home and after a weather update. A location search popup opens XmlList with request code 3;
 * onActivityResult then fetches the weather feed on a worker thread, writes temperature and
 * pressure into settings and the fields, and records the location as a recent search.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quamemex.siphorsepowerdynofree.weatherxml.XmlList;
import com.pledlstefan.siphorsepowerdynofree.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Also serves as the click and touch listener for the widgets of its own search popup; its
 * onCheckedChanged does nothing.
 */
public class NewSettingsActivity extends SherlockFragmentActivity implements View.OnClickListener, View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener {

	/************************************************************************* members */
	static CompoundButton.OnCheckedChangeListener checkListener;
	static View.OnClickListener clickListener;
	static View.OnTouchListener touchListener;

	/**
	 * These layouts act as buttons: each gets touchListener rather than a click listener.
	 */
	static LinearLayout deleteHistoryLayout, updatesLayout, gearingLayout, weatherLayout, emailLayout, googlePlusLayout,
			gearSetupLayout, gpsLayout;

	static CheckBox samsungFixBox, showBackButtonBox;

	/**
	 * onCreate sets these to null. A page that has not run scooterSettings leaves them null, and
	 * saveSettings then skips the fields through its catch blocks.
	 */
	static EditText speedEdit, firstEdit, secondEdit, thirdEdit, fourthEdit, temperatureEdit;
	static RadioButton darkRadio, lightRadio, calcByGearRatioRadio, calcByMaxSpeedRadio, correctionDinRadio, correctionSaeRadio,
			ftlbsRadio, nmRadio;
	static EditText titleEdit;
	static EditText gearRatioEdit;

	/**
	 * Shared by the static page methods and the instance methods; onCreate replaces it with the
	 * object received in the intent.
	 */
	static AppSettings settings;
	ArrayAdapter gearAdapter;
	ArrayAdapter scooterAdapter;
	ActionBar.OnNavigationListener navigationListener;
	Display display;
	Intent resultIntent;
	int backgroundColor;
	PopupWindow searchPopup;
	int popupWidth, popupHeight;
	ImageButton cancelButton, acceptButton;

	EditText locationEdit;
	Spinner unitSpinner, typeSpinner, gearSpinner;
	RadioGroup correctionGroup, unitGroup, calcGroup;
	RadioButton primaryRadio, secondaryRadio, tertiaryRadio, quaternaryRadio, ratioRadio, altRadio, speedRadio;
	EditText tireEdit;
	Drawable acceptIcon, cancelIcon;

	LinearLayout titleRow, spinnerRow, locationRow, headerRow, footerRow, bottomRow, optionRow, popupLayout;
	ScrollView contentScroll;
	TextView statusText, hintText;
	Button recentButton1, recentButton2;

	Context context;

	/**
	 * Holds the current profile's speed converted to km/h; only scooterSettings writes it.
	 */
	static double speedKmh;

	boolean autoSave = true;

	/**
	 * Each entry starts with a ratio and gives two tooth counts in parentheses; 68 divided by 20
	 * is the 3.40 that leads the first entry. calculateGearing, given text containing "(", parses
	 * only the part before the first space, so "3.40 (68:20)" yields 3.40.
	 */
	static final String[] gearingPresetsSmall = {"3.40 (68:20)", "3.23 (68:21)", "3.09 (68:22)", "2.96 (68:23)",
			"3.19 (67:21)", "3.05 (67:22)", "3.10 (65:21)", "2.95 (65:22)", "2.83 (65:23)", "2.78 (64:23)", "2.63 (63:24)",
			"2.67 (64:24)", "2.74 (63:23)",};

	static final String[] gearingPresetsStandard = {"3.07 (46:15) Standard", "2.88 (46:16)", "2.71 (46:17)", "2.56 (46:18)",
			"2.42 (46:19)", "2.30 (46:20)", "3.36 (47:14)", "3.13 (47:15) Standard", "2.94 (47:16)", "2.76 (47:17)",
			"2.61 (47:18) Standard", "2.35 (47:20)", "3.20 (48:15)", "3.00 (48:16)", "2.82 (48:17)", "2.67 (48:18)",
			"2.53 (48:19)", "3.27 (49:15)", "2.45 (49:20)",};

	TextView gearingLabel;
	EditText gearingEdit, ratioEdit;
	TextView ratioLabel;
	TextView gearLabel;

	BandedSpinnerAdapter primaryAdapter, tireAdapter;
	int primaryIndex, gearingIndex, tireIndex, presetIndex;

	LinearLayout calcRow, tireRow, gearingRow;
	TextView tireLabel;

	/*********************************************************************** /members */


	/************************************************************************* onCreate   */
	protected void onCreate(Bundle savedInstanceState) {

		// Kept so code holding only this field can reach the activity as a Context.
		context = this;
		// The fields are static: a new screen forgets the previous screen's, so that saveSettings
		// saves only this screen's own fields.
		titleEdit = gearRatioEdit = speedEdit = firstEdit = secondEdit = thirdEdit = fourthEdit = temperatureEdit = null;
		// Read every time the screen is created, so a changed "setup.weatherserver" value applies
		// the next time it opens; fetchWeather builds its request from this field.
		weatherServer = getSharedPreferences("setup", 0).getString("setup.weatherserver", "http://free.worldweatheronline.com");
		settings = new AppSettings();
		
		Intent intent2 = getIntent();

		// The settings object comes from the launching intent and replaces the empty one made just
		// above. All per-profile arrays are then indexed by settings.profile. historyDeleted is cleared every
		// time this screen opens.
		settings = intent2.getParcelableExtra("settings");
		settings.historyDeleted = false;

		// A single result intent is reused for the life of the screen; saveSettings puts the
		// updated settings into it again each time it runs.
		resultIntent = new Intent();

		// When lightTheme is set, the icons come from the light theme, otherwise from the dark one.
		// Only indices 0 and 1 are read, and they follow the order of attrs, so accept comes first
		// and cancel second.
		if (settings.lightTheme) {
			int[] attrs = {R.attr.acceptIcon, R.attr.cancelIcon, R.attr.micOnIcon, R.attr.micOffIcon};
			TypedArray ta = getTheme().obtainStyledAttributes(R.style.Theme_Light, attrs);
			// getResourceId returns 0 when the theme does not define the attribute.
			int accept_id = ta.getResourceId(0, 0);
			int cancel_id = ta.getResourceId(1, 0);
			acceptIcon = getResources().getDrawable(accept_id);
			cancelIcon = getResources().getDrawable(cancel_id);
		} else {
			int[] attrs = {R.attr.acceptIcon, R.attr.cancelIcon, R.attr.micOnIcon, R.attr.micOffIcon};
			TypedArray ta = getTheme().obtainStyledAttributes(R.style.Theme_Dark, attrs);
			int accept_id = ta.getResourceId(0, 0);
			int cancel_id = ta.getResourceId(1, 0);
			acceptIcon = getResources().getDrawable(accept_id);
			cancelIcon = getResources().getDrawable(cancel_id);
		}
		
		// The result is set at once, so the caller receives RESULT_OK and the settings even if the
		// screen closes without saveSettings running.
		resultIntent.putExtra("settingsResult", settings);
		setResult(Activity.RESULT_OK, resultIntent);

		// The theme comes from the intent and falls back to the light Sherlock theme; it is
		// applied before super.onCreate and setContentView so the views are inflated with it.
		setTheme(intent2.getIntExtra("theme", R.style.Sherlock___Theme_Light));

		// The navigation list shows the profile names from R.array.scoots, and position n in it
		// stands for profile n.
		scooterAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,

		getResources().getStringArray(R.array.scoots));

		scooterAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

		navigationListener = new NavigationSelectListener(this);

		super.onCreate(savedInstanceState);

		display = getWindowManager().getDefaultDisplay();

		// The background colour is read from the theme and later painted behind the search popup
		// and its buttons; 0xFF00FF is used only if the theme does not supply one.
		TypedArray ta = getTheme().obtainStyledAttributes(
				new int[]{android.R.attr.colorBackground, android.R.attr.textColorPrimary});
		backgroundColor = ta.getColor(0, 0xFF00FF);

		// Keeps the soft keyboard hidden when the screen opens, even though the pages hold edit
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(scooterAdapter, navigationListener);
		// Preselects the entry at index settings.profile, which requires profile to be a valid
		// index into the scoots array.
		getSupportActionBar().setSelectedNavigationItem(settings.profile);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.newsettings);

		// The pager adapter supplies the pages; the static setup methods fill each page's widgets
		// from settings.
		pagerAdapter = new SettingsPagerAdapter(this, getSupportFragmentManager());

		pager = (ViewPager) findViewById(R.id.pager);

		pager.setAdapter(pagerAdapter);

		// These three listeners are built after setContentView and are passed to page widgets by
		// appSettings and scooterSettings.
		touchListener = new SettingsTouchListener(this);
		checkListener = new CheckedChangeListener(this);
		clickListener = new SettingsClickListener(this);

		// The screen follows the sensor. An orientation change recreates the activity, so onCreate
		// runs again and resets the static edit fields.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/***********************************************************************  /onCreate */

	static final String[] gearingPresetsV50 = {"4.93 (69:14) V50S,it. HP50,PK50 LA Austria",
			"4.60 (69:15) V50 1976/77-,PK50S/XL/XL2", "4.25 (68:16) V50N 3Gang/Speed 1975",
			"4.19 (67:16) V50 Special 3Gang/Speed", "3.72 (67:18) V50SS/SR,V50S(unificata),V50N/R/L", "3.62 (76:21) Surflex",
			"3.25 (65:20) Motovespa PK75XL", "3.00 (72:24)", "2.95 (62:21) Alu Polini", "2.86 (63:22) V90,PK80S", "2.56 (69:27)",
			"2.54 (61:24) V90SS,Primavera,PK125S/XL/XL2,P125ETS", "2.42 (58:24) Alu Polini ", "2.34 (68:29)",};


	/***********************************************************************************************************  app */
	public static void appSettings(View view) {
		// Fills the app settings page from the given view. Four pairs of radio buttons mirror the
		// booleans lightTheme, calcByGearRatio, correctionDin and ftLbs, and two check boxes
		// mirror samsungFix and showBackButton.
		calcByGearRatioRadio = (RadioButton) view.findViewById(R.id.radioCalcByGearRatio);
		calcByMaxSpeedRadio = (RadioButton) view.findViewById(R.id.radioCalcByMaxSpeed);
		darkRadio = (RadioButton) view.findViewById(R.id.radioDark);
		lightRadio = (RadioButton) view.findViewById(R.id.radioLight);
		deleteHistoryLayout = (LinearLayout) view.findViewById(R.id.setlayDeleteHistory);
		updatesLayout = (LinearLayout) view.findViewById(R.id.setlayShowUpdates);
		emailLayout = (LinearLayout) view.findViewById(R.id.emailDeveloper);
		googlePlusLayout = (LinearLayout) view.findViewById(R.id.googlePlus);
		correctionDinRadio = (RadioButton) view.findViewById(R.id.correctionFactorDIN);
		correctionSaeRadio = (RadioButton) view.findViewById(R.id.correctionFactorSAE);
		ftlbsRadio = (RadioButton) view.findViewById(R.id.ftlbsRadio);
		nmRadio = (RadioButton) view.findViewById(R.id.nmRadio);
		samsungFixBox = (CheckBox) view.findViewById(R.id.samsungFixBox);
		// The listener is attached before setChecked, so if the stored value differs from the
		// box's current state, checkListener is called with that stored value.
		samsungFixBox.setOnCheckedChangeListener(checkListener);
		samsungFixBox.setChecked(settings.samsungFix);

		showBackButtonBox = (CheckBox) view.findViewById(R.id.showBackButton);
		showBackButtonBox.setOnCheckedChangeListener(checkListener);
		showBackButtonBox.setChecked(settings.showBackButton);

		// Click listeners do not fire on setChecked, so attaching them before the checked state is
		// set below triggers nothing.
		calcByGearRatioRadio.setOnClickListener(clickListener);
		calcByMaxSpeedRadio.setOnClickListener(clickListener);
		darkRadio.setOnClickListener(clickListener);
		lightRadio.setOnClickListener(clickListener);
		// These rows respond through touchListener.
		deleteHistoryLayout.setOnTouchListener(touchListener);
		updatesLayout.setOnTouchListener(touchListener);
		emailLayout.setOnTouchListener(touchListener);
		googlePlusLayout.setOnTouchListener(touchListener);

		if (settings.lightTheme) {
			lightRadio.setChecked(true);
		} else {
			darkRadio.setChecked(true);
		}

		if (settings.calcByGearRatio) {
			calcByGearRatioRadio.setChecked(true);
		} else {
			calcByMaxSpeedRadio.setChecked(true);
		}

		// Both radios of each pair are set explicitly; with correctionDin false, for example, SAE
		// ends up checked and DIN cleared.
		if (settings.correctionDin) {
			correctionDinRadio.setChecked(true);
			correctionSaeRadio.setChecked(false);
		} else {
			correctionDinRadio.setChecked(false);
			correctionSaeRadio.setChecked(true);
		}

		if (settings.ftLbs) {
			ftlbsRadio.setChecked(true);
			nmRadio.setChecked(false);
		} else {
			ftlbsRadio.setChecked(false);
			nmRadio.setChecked(true);
		}

		correctionDinRadio.setOnClickListener(clickListener);
		correctionSaeRadio.setOnClickListener(clickListener);
		nmRadio.setOnClickListener(clickListener);
		ftlbsRadio.setOnClickListener(clickListener);
	}

	/**********************************************************************************************************  /app */
	/***************************************************************************************************************  scooter     */
	public static void scooterSettings(View view) {
		// Fills the scooter page. It sets the static edit fields that saveSettings reads back and
		// shows the current profile's title, gear ratio, speed, weight, cw value and area, along
		// with the pressure and temperature shared by all profiles.
		gearingLayout = (LinearLayout) view.findViewById(R.id.layoutGearingBut);
		gearingLayout.setOnTouchListener(touchListener);
		weatherLayout = (LinearLayout) view.findViewById(R.id.layoutWeatherBut);
		weatherLayout.setOnTouchListener(touchListener);

		ScrollView settingsScroll = (ScrollView) view.findViewById(R.id.settingsScrollview);
		titleEdit = (EditText) view.findViewById(R.id.scooterTitleEdit);
		speedEdit = (EditText) view.findViewById(R.id.edit1);
		firstEdit = (EditText) view.findViewById(R.id.edit2);
		secondEdit = (EditText) view.findViewById(R.id.edit3);
		thirdEdit = (EditText) view.findViewById(R.id.edit4);
		fourthEdit = (EditText) view.findViewById(R.id.edit5);
		temperatureEdit = (EditText) view.findViewById(R.id.edit6);
		speedEdit.setSingleLine(true);
		firstEdit.setSingleLine(true);
		secondEdit.setSingleLine(true);
		thirdEdit.setSingleLine(true);
		fourthEdit.setSingleLine(true);
		temperatureEdit.setSingleLine(true);

		// An empty title leaves the field empty and shows a hint; any other title is placed in the
		// field as text.
		if (settings.titles[settings.profile].equals("")) {
			titleEdit.setHint("works?");
		} else {
			titleEdit.setText(settings.titles[settings.profile]);
		}

		// One EditorActionListener instance serves all six numeric fields.
		EditorActionListener editActionListener = new EditorActionListener();

		speedEdit.setOnEditorActionListener(editActionListener);
		firstEdit.setOnEditorActionListener(editActionListener);
		secondEdit.setOnEditorActionListener(editActionListener);
		thirdEdit.setOnEditorActionListener(editActionListener);
		fourthEdit.setOnEditorActionListener(editActionListener);
		temperatureEdit.setOnEditorActionListener(editActionListener);

		gearRatioEdit = (EditText) view.findViewById(R.id.gearRatioEdit);
		// The ratio is shown with Java's default float formatting; 2.5f, for example, appears as
		// "2.5".
		gearRatioEdit.setText("" + settings.gearRatios[settings.profile]);
		gearRatioEdit.setSingleLine(true);
		// speeds holds the speed in m/s, and the field shows km/h. For example, 12.5 m/s is
		// shown as 45.0 km/h. saveSettings divides by 3.6 again.
		speedKmh = (settings.speeds[settings.profile] * 3.6);
		// A stored speed of 0 leaves "1" in the field. If that is saved unchanged, saveSettings
		// stores 1 / 3.6, about 0.278 m/s.
		String speedKmhStr = "1";
		int cut;

		// show the speed in km/h with at most two decimals
		if (speedKmh != 0) {
			speedKmhStr = "" + speedKmh;
			// Keeps the text up to two places past the last dot. 45.123456 becomes "45.123456";
			// the dot is at index 2, so cut is 5 and the result is "45.12". "45.0" is shorter than
			// cut, so it is kept whole.
			cut = speedKmhStr.lastIndexOf(".") + 3;
			speedKmhStr = speedKmhStr.substring(0, (cut > speedKmhStr.length()) ? speedKmhStr.length() : cut);
		}
		gearSetupLayout = (LinearLayout) view.findViewById(R.id.setlay5);
		gpsLayout = (LinearLayout) view.findViewById(R.id.gpsdiv);

		speedEdit.setText(speedKmhStr);
		// Fields map to values in order: first to weight, second to cw value, third to area,
		// fourth to pressure. saveSettings reads them back in the same mapping.
		firstEdit.setText("" + settings.weights[settings.profile]);
		secondEdit.setText("" + settings.cwValues[settings.profile]);
		thirdEdit.setText("" + settings.areas[settings.profile]);
		fourthEdit.setText("" + settings.pressure);
		temperatureEdit.setText("" + settings.temperature);

		// With calcByGearRatio set, the gear setup and GPS sections are hidden.
		if (settings.calcByGearRatio) {
			// Hiding uses GONE, so the sections take no space at all.
			gearSetupLayout.setVisibility(View.GONE);
			gpsLayout.setVisibility(View.GONE);
		} else {
			gearSetupLayout.setVisibility(View.VISIBLE);
			gpsLayout.setVisibility(View.VISIBLE);
		}
		// Scrolls the page back to the top after it is filled.
		settingsScroll.smoothScrollTo(0, 0);
	}

	/***************************************************************************************************************  /scooter    */
	public final void saveSettings() {
		// Each field is parsed in its own try block, so bad text in one field, or a null field
		// whose page was never set up, leaves only that value unchanged. Typing "abc" as the
		// weight, for example, keeps the previous weight while the other fields still save.
		try {
			settings.titles[settings.profile] = titleEdit.getText().toString();
		} catch (Throwable t) {
		}
		try {
			settings.gearRatios[settings.profile] = Float.parseFloat(gearRatioEdit.getText().toString());
		} catch (Throwable t) {
		}

		try {
			// Converts km/h back to m/s: 45 becomes 12.5. Commas are not replaced here, so "12,5"
			// fails to parse and the old speed stays.
			settings.speeds[settings.profile] = (float) (Float.parseFloat(speedEdit.getText().toString()) / 3.6);
		} catch (Throwable t) {
		}
		try {
			settings.weights[settings.profile] = Float.parseFloat(firstEdit.getText().toString());
		} catch (Throwable t) {
		}
		try {
			settings.cwValues[settings.profile] = Float.parseFloat(secondEdit.getText().toString());
		} catch (Throwable t) {
		}
		try {
			settings.areas[settings.profile] = Float.parseFloat(thirdEdit.getText().toString());
		} catch (Throwable t) {
		}
		try {
			settings.pressure = Float.parseFloat(fourthEdit.getText().toString());
		} catch (Throwable t) {
		}
		try {
			// The text is parsed as a float and then truncated, so "21.7" is stored as 21.
			settings.temperature = (int) (Float.parseFloat(temperatureEdit.getText().toString()));
		} catch (Throwable t) {
		}
		// The settings are put into the result again and the result is re-set, so the caller
		// receives the values just saved.
		resultIntent.putExtra("settingsResult", settings);
		NewSettingsActivity.this.setResult(Activity.RESULT_OK, resultIntent);
	}

	/**
	 * Works out the overall gear ratio as primary × gearing / tire from ratioEdit, gearingEdit and
	 * tireEdit, stores it for the current profile and shows it in gearRatioEdit. Each of the three
	 * values is parsed separately and shows its own format toast on failure; any single failure
	 * stops the ratio from being stored.
	 */
	public final void calculateGearing() {
		String primaryString, gear1String, gear2String, sprocketString;
		String manufacturerString, gear3String, manufacturerString1, manufacturerString2, manufacturerString3;
		boolean success = true;
		double primary1, gearing1, sprocketSize;
		// These defaults of 1 are only placeholders, because success must stay true for any of the
		// values to be used.
		primary1 = 1;
		gearing1 = 1;
		sprocketSize = 1;

		// All three fields must be non-empty; otherwise the only result is an "enter all three"
		// toast, shown when the primary or secondary radio is checked.
		if (!gearingEdit.getText().toString().equals("") && !ratioEdit.getText().toString().equals("")
				&& !tireEdit.getText().toString().equals("")) {
			primaryString = ratioEdit.getText().toString();
			gear1String = gearingEdit.getText().toString();
			sprocketString = tireEdit.getText().toString();
			// Commas are turned into dots so decimal commas parse.
			primaryString = primaryString.replaceAll(",", ".");
			gear1String = gear1String.replaceAll(",", ".");
			manufacturerString = getResources().getString(R.string.gear1).toString();
			gear2String = getResources().getString(R.string.gear2).toString();
			gear3String = getResources().getString(R.string.gear3).toString();
			manufacturerString1 = getResources().getString(R.string.gear4).toString();
			manufacturerString2 = getResources().getString(R.string.gear4l).toString();
			manufacturerString3 = getResources().getString(R.string.gear4s).toString();

			// strip the gear label prefixes so only the ratio remains
			if (gear1String.indexOf(manufacturerString) >= 0) {
				if (gear1String.indexOf(";") >= 0) {
					gear1String = gear1String.substring(manufacturerString.length(), gear1String.indexOf(";"));
				} else {
					gear1String = gear1String.substring(manufacturerString.length(), gear1String.length());
				}
			}
			if (gear1String.indexOf(gear2String) >= 0) {
				gear1String = gear1String.substring(gear2String.length(), gear1String.length());
			}
			if (gear1String.indexOf(gear3String) >= 0) {
				gear1String = gear1String.substring(gear3String.length(), gear1String.length());
			}
			if (gear1String.indexOf(manufacturerString3) >= 0) {
				gear1String = gear1String.substring(manufacturerString3.length(), gear1String.length());
			}
			if (gear1String.indexOf(manufacturerString2) >= 0) {
				gear1String = gear1String.substring(manufacturerString2.length(), gear1String.length());
			}
			if (gear1String.indexOf(manufacturerString1) >= 0) {
				gear1String = gear1String.substring(manufacturerString1.length(), gear1String.length());
			}
			// For the tire value, commas become dots, spaces are dropped and only the text after
			// the last ";" is kept. "a;b;2.5" gives "2.5"; text with no ";" is kept whole, because
			// lastIndexOf returns -1 and -1 + 1 is 0.
			sprocketString = sprocketString.replaceAll(",", ".");
			sprocketString = sprocketString.replaceAll(" ", "");
			sprocketString = sprocketString.substring(sprocketString.lastIndexOf(";") + 1);

			// The primary can take three forms. Text with "(" uses the number before the first
			// space, so "3.07 (46:15) Standard" gives 3.07. "a:b" is divided, so "69:14" gives
			// about 4.93, and a zero right-hand side is rejected. Anything else is parsed as a
			// plain number.
			if (primaryString.contains("(")) {
				try {
					primary1 = Double.parseDouble(primaryString.split(" ")[0]);
				} catch (java.lang.NumberFormatException nf) {
					success = false;
					Toast.makeText(this, getResources().getString(R.string.primaryFormat), Toast.LENGTH_LONG).show();
				}
			} else if (primaryString.contains(":")) {
				String[] left = primaryString.split(":");
				try {
					double left1 = Double.parseDouble(left[0]);
					double right1 = Double.parseDouble(left[1]);
					if (right1 != 0)
						primary1 = left1 / right1;
					else {
						success = false;
						Toast.makeText(this, getResources().getString(R.string.primaryFormat), Toast.LENGTH_LONG).show();
					}
				} catch (java.lang.NumberFormatException nf) {
					success = false;
					Toast.makeText(this, getResources().getString(R.string.primaryFormat), Toast.LENGTH_LONG).show();
				}
			} else {
				try {
					primary1 = Double.parseDouble(primaryString);
				} catch (java.lang.NumberFormatException nf) {
					success = false;
					Toast.makeText(this, getResources().getString(R.string.primaryFormat), Toast.LENGTH_LONG).show();
				}
			}
			// Colon text for the gearing must split into exactly two parts: "12:40" gives 0.3,
			// while "12:40:1" is rejected.
			if (gear1String.contains(":")) {
				String[] gearParts = gear1String.split(":");
				if (gearParts.length != 2) {
					Toast.makeText(this, getResources().getString(R.string.gearingFormat), Toast.LENGTH_LONG).show();
					success = false;
				} else {
					try {
						double right1 = Double.parseDouble(gearParts[1]);
						double left1 = Double.parseDouble(gearParts[0]);

						if (right1 != 0)
							gearing1 = left1 / right1;
						else {
							Toast.makeText(this, getResources().getString(R.string.gearingFormat), Toast.LENGTH_LONG).show();
							success = false;
						}
					} catch (java.lang.NumberFormatException nf) {
						Toast.makeText(this, getResources().getString(R.string.gearingFormat), Toast.LENGTH_LONG).show();
						success = false;
					}
				}
			} else {
				try {
					gearing1 = Double.parseDouble(gear1String);
				} catch (java.lang.NumberFormatException nf) {
					Toast.makeText(this, getResources().getString(R.string.gearingFormat), Toast.LENGTH_LONG).show();
					success = false;
				}
			}

			try {
				sprocketSize = Double.parseDouble(sprocketString);
			} catch (java.lang.NumberFormatException nf) {
				success = false;
				Toast.makeText(this, getResources().getString(R.string.tireFormat), Toast.LENGTH_LONG).show();
			}

			if (success) {
				// For example, a primary of 3.0, gearing of 0.5 and tire of 1.5 give 3.0 × 0.5 /
				// 1.5 = 1.0. A tire value of 0 is not rejected and produces Infinity.
				settings.gearRatios[settings.profile] = (float) ((primary1 * gearing1) / (sprocketSize));
				gearRatioEdit.setText("" + settings.gearRatios[settings.profile]);
			}
		}
		else {
			if (primaryRadio.isChecked()) {
				Toast.makeText(this, getResources().getString(R.string.enterAll3), Toast.LENGTH_LONG).show();
			}
			if (secondaryRadio.isChecked()) {
				Toast.makeText(this, getResources().getString(R.string.enterAll3), Toast.LENGTH_LONG).show();
			}
		}
	}

	/******************************************************************************************************************************** misc */
	protected void onPause() {
		Log.e("t", "onPause");
		super.onPause();
	}// onPause

	protected void onResume() {
		Log.e("t", "onResume");
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Handles the popup's accept and cancel buttons. It highlights the touched view in cyan on
	 * down and clears the colour on up, cancel or outside. It returns false in every case, so
	 * other handlers still receive the event.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			view.setBackgroundColor(Color.TRANSPARENT);
			if (view == cancelButton) {
				// searchActive is cleared here on cancel; the accept path leaves it set.
				searchActive = false;
				searchPopup.dismiss();
			}
			if (view == acceptButton) {
				// An empty location keeps the popup open and shows a toast. Otherwise spaces
				// become "+", so "Santa Cruz" is sent as "Santa+Cruz", and XmlList's result comes
				// back to onActivityResult under request code 3.
				if (locationEdit.getText().toString().equals("")) {
					Toast.makeText(this, getResources().getString(R.string.enterLocation), Toast.LENGTH_SHORT).show();
				} else {
					searchPopup.dismiss();
					Intent intent = new Intent(this, XmlList.class);
					intent.putExtra("xmlcitysearch", locationEdit.getText().toString().replace(" ", "+"));
					startActivityForResult(intent, 3);

				}
			}
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			view.setBackgroundColor(Color.CYAN);
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		return false;
	}

	/********************************************************************************************************************************  /misc  */


	/** Base address of the weather feed and location search; setting "setup.weatherserver". */
	public static String weatherServer;

	boolean pending = false;
	boolean searchActive = false;
	ViewPager pager;
	SettingsPagerAdapter pagerAdapter;

	/**
	 * Requests the weather feed for a latitude and longitude pair and returns the whole response
	 * body as text. If the request fails with an I/O error, it returns an XML string holding an
	 * <error> with a <msg>, the same shape onActivityResult checks for and reads.
	 */
	private static String fetchWeather(String latitude, String longitude) {

		String weather = "<data><error><msg>Can't connect to server</msg></error></data>";
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// The query sends the latitude and longitude joined by a comma, after the base address
		// taken from weatherServer.
		HttpPost posty = new HttpPost(
				weatherServer + "/feed/weather.ashx?&key=YOUR_API_KEY&format=xml&q=" + latitude + ","
						+ longitude);

		HttpEntity response;
		try {
			response = httpclient.execute(posty).getEntity();

			// EntityUtils.toString reads the whole response body into one string.
			String responseData = EntityUtils.toString(response);
			weather = responseData;
			return weather;
		} catch (UnsupportedEncodingException e1) {
		} catch (MalformedURLException e1) {
		} catch (IOException e1) {
		}
		return weather;
	}

	// Fills the search popup with the location field and up to two recent searches, then shows it.
	void showSearchPopup() {
		// Every key of the "weather" preferences is one recent location. The keys are copied into
		// an array in the map's iteration order, and the last one or two of that order are offered
		// as recent buttons.
		Map<String, ?> recent = getSharedPreferences("weather", 0).getAll();
		String[] keys = new String[recent.size()];
		Iterator<String> iterator = recent.keySet().iterator();
		int count = 0;
		while (iterator.hasNext()) {
			keys[count] = iterator.next();
			count++;
		}
		searchActive = true;
		// locationEdit, searchPopup, popupLayout, headerRow and locationRow must already exist
		// when this runs; this method only fills and arranges them.
		locationEdit.setHint(R.string.weatherEditText);
		locationEdit.setSingleLine(true);
		// The popup is sized to the full display, less nothing, and placed at offset 10, 10.
		popupWidth = display.getWidth();
		popupHeight = display.getHeight();
		searchPopup.update(10, 10, popupWidth, popupHeight);
		searchPopup.setFocusable(true);
		// popupLayout and headerRow are emptied first, so opening the popup again does not
		// duplicate their contents.
		popupLayout.removeAllViews();
		popupLayout.setOrientation(LinearLayout.VERTICAL);
		popupLayout.setBackgroundColor(backgroundColor);
		new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		acceptButton = new ImageButton(this);
		acceptButton.setLayoutParams(buttonParams);
		acceptButton.setBackgroundColor(backgroundColor);
		acceptButton.setImageDrawable(acceptIcon);
		acceptButton.setOnTouchListener(this);
		cancelButton = new ImageButton(this);
		cancelButton.setLayoutParams(buttonParams);
		cancelButton.setBackgroundColor(backgroundColor);
		cancelButton.setImageDrawable(cancelIcon);
		cancelButton.setOnTouchListener(this);
		locationRow.setLayoutParams(rowParams);
		locationRow.setOrientation(LinearLayout.HORIZONTAL);
		locationRow.setGravity(Gravity.CENTER);
		locationRow.addView(locationEdit);
		TextView titleText = new TextView(this);
		titleText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.setPadding(10, 0, 0, 0);
		titleText.setText(getResources().getString(R.string.getWeatherText));
		headerRow.removeAllViews();
		headerRow.setOrientation(LinearLayout.HORIZONTAL);
		headerRow.addView(titleText);
		headerRow.addView(acceptButton);
		headerRow.addView(cancelButton);
		popupLayout.addView(headerRow);
		popupLayout.addView(locationRow);
		// With no recent searches the popup shows only the header and the location row; with one
		// it adds a single button; with two or more it adds two.
		if (count != 0) {
			if (count == 1) {
				TextView recentText = new TextView(this);
				recentText.setText(getResources().getString(R.string.recentSearches));
				recentButton1 = new Button(this);
				recentButton1.setText("1");
				// stored keys look like latitude;longitude;area;country;region
				recentParts1 = keys[keys.length - 1].split(";");
				// The button shows the area, country and region, each on its own line.
				recentButton1.setText(recentParts1[2] + "\n" + recentParts1[3] + "\n" + recentParts1[4]);
				recentButton1.setOnClickListener(this);
				popupLayout.addView(recentText);
				popupLayout.addView(recentButton1);
			} else if (count >= 2) {
				TextView recentText = new TextView(this);
				recentText.setText("recent searches:");
				recentButton1 = new Button(this);
				recentButton2 = new Button(this);
				recentParts1 = keys[keys.length - 1].split(";");
				recentParts2 = keys[keys.length - 2].split(";");
				recentButton1.setText(recentParts1[2] + "\n" + recentParts1[3] + "\n" + recentParts1[4]);
				recentButton2.setText(recentParts2[2] + "\n" + recentParts2[3] + "\n" + recentParts2[4]);
				recentButton1.setOnClickListener(this);
				recentButton2.setOnClickListener(this);
				popupLayout.addView(recentText);
				popupLayout.addView(recentButton1);
				popupLayout.addView(recentButton2);
			}
		}
		// The popup is shown at the bottom of the screen at offset 10, 10.
		searchPopup.setContentView(popupLayout);
		searchPopup.showAtLocation(popupLayout, Gravity.BOTTOM, 10, 10);
	}

	@Override
	public void onClick(View v) {

		// A recent button skips the text search. xmlcitysearch carries the fixed value
		// "sipdyno_none", and the stored coordinates and names go in the "new" extras; XmlList's
		// answer arrives under request code 3, as with a typed search.
		if (v == recentButton1) {
			searchPopup.dismiss();
			Intent intent = new Intent(NewSettingsActivity.this, XmlList.class);
			intent.putExtra("xmlcitysearch", "sipdyno_none");
			intent.putExtra("newlatitude", recentParts1[0]);
			intent.putExtra("newlongitude", recentParts1[1]);
			intent.putExtra("newarea", recentParts1[2]);
			intent.putExtra("newcountry", recentParts1[3]);
			intent.putExtra("newregion", recentParts1[4]);
			startActivityForResult(intent, 3);
		}
		if (v == recentButton2) {
			searchPopup.dismiss();
			Intent intent = new Intent(NewSettingsActivity.this, XmlList.class);
			intent.putExtra("xmlcitysearch", "sipdyno_none");
			intent.putExtra("newlatitude", recentParts2[0]);
			intent.putExtra("newlongitude", recentParts2[1]);
			intent.putExtra("newarea", recentParts2[2]);
			intent.putExtra("newcountry", recentParts2[3]);
			intent.putExtra("newregion", recentParts2[4]);
			startActivityForResult(intent, 3);
		}
	}

	/**
	 * showSearchPopup fills these from the split recent keys, and onClick reads them: index 0 is
	 * latitude, 1 longitude, 2 area, 3 country, 4 region.
	 */
	String[] recentParts1;
	String[] recentParts2;

	@Override
	public void onBackPressed() {
		// Saving before super.onBackPressed means the result holds the edits when the activity
		// finishes.
		saveSettings();
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Replaces the action bar title with a custom view that shows the settings text.
		getSupportMenuInflater().inflate(R.menu.newsettings, menu);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customTitle = inflater.inflate(R.layout.titleview, (ViewGroup) null);
		((TextView) customTitle.findViewById(R.id.title)).setText(getResources().getString(R.string.settingsText));
		getSupportActionBar().setCustomView(customTitle);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String lat, lon, place, country, region;
		// Only request code 3, the location lookup, is handled; its result must carry the five
		// location extras read below.
		if (requestCode == 3) {
			lat = data.getStringExtra("latitude");
			lon = data.getStringExtra("longitude");
			place = data.getStringExtra("area");
			country = data.getStringExtra("country");
			region = data.getStringExtra("region");
			// The feed is asked on a worker thread, and its answer is shown back on the UI thread.
			new Thread(new Runnable() {
				public void run() {
					final String weatherString = fetchWeather(lat, lon);
					runOnUiThread(new Runnable() {
						public void run() {
							if (!weatherString.contains("<error>")) {

								// The update time is stored as text in the pattern year-month-day
								// hour:minute:second.
								DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								settings.lastWeatherUpdate = df.format(new Date());
								// Each value is the text between the opening and closing tag;
								// "<temp_C>" is 8 characters and "<pressure>" is 10, so
								// "<temp_C>18</temp_C>" yields "18".
								String temperature = weatherString.substring(weatherString.indexOf("<temp_C>") + 8, weatherString.indexOf("</temp_C>"));
								String pressure = weatherString.substring(weatherString.indexOf("<pressure>") + 10, weatherString.indexOf("</pressure>"));

								// If "rain" appears anywhere in the response, a long toast is
								// built from resource strings; otherwise a short toast reports the
								// plain values in °C and mbar.
								if (weatherString.contains("rain")) {
									Toast.makeText(
											NewSettingsActivity.this,
											getResources().getString(R.string.weather1) + temperature + getResources().getString(R.string.weather2)
													+ pressure + getResources().getString(R.string.weather3), Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(NewSettingsActivity.this, "Temperature: " + temperature + " \u00b0C  Pressure: " + pressure + " mbar", Toast.LENGTH_SHORT).show();
								}

								// Both values go through Integer.parseInt, so they must be whole
								// numbers.
								settings.pressure = Integer.parseInt(pressure);
								settings.temperature = Integer.parseInt(temperature);
								// The static edit fields are updated too, so the page shows the
								// new values and the saveSettings call below keeps them.
								fourthEdit.setText("" + settings.pressure);
								temperatureEdit.setText("" + settings.temperature);

								// remember the location as a recent search
								SharedPreferences values = getSharedPreferences("weather", 0);
								// The recent list is rebuilt: the new location is added as a key
								// made of five ";"-joined parts, the preferences are cleared and
								// every key is written back with an empty value. A location that
								// is already present stays a single key, because map keys are
								// unique.
								SharedPreferences.Editor editValues = values.edit();
								Map<String, ?> allValues = values.getAll();
								allValues.put(lat + ";" + lon + ";" + place + ";" + country + ";" + region, null);
								editValues.clear();

								for (String item : allValues.keySet()) {
									editValues.putString(item, "");
								}
								editValues.commit();
								// Copies the page fields, now including the new weather values,
								// into settings and the result.
								saveSettings();
							} else {

								// Shows the text between <msg> and </msg>; "<msg>" is 5 characters
								// long.
								String weather = weatherString.substring(weatherString.indexOf("<msg>") + 5, weatherString.indexOf("</msg>"));
								Toast.makeText(NewSettingsActivity.this, weather, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * The activity's own check-change callback does nothing; page check boxes report to
	 * checkListener instead.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press saves first. Keys that super does not handle, such as volume, go on to
		// the system.
		saveSettings();
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Home saves and finishes. Help opens a WhatsNewDialog titled "Info" that shows setupText.
	 * Every item, known or not, returns true, and super's return value is ignored.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case android.R.id.home: {
				saveSettings();
				finish();
			}
			break;
			case R.id.settings_help: {
				WhatsNewDialog whatsNewDialog;
				whatsNewDialog = new WhatsNewDialog(NewSettingsActivity.this, this);
				whatsNewDialog.showMessage("Info", getResources().getString(R.string.setupText));
				whatsNewDialog.show();
			}
			break;
		}

		return true;
	}

}
