package com.quamemex.siphorsepowerdynofree.main;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quamemex.siphorsepowerdynofree.fileexplorer.FileExplorer;
import com.quamemex.siphorsepowerdynofree.util.SlideTouchHandler;
import com.pledlstefan.siphorsepowerdynofree.R;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

/**
 * Main activity. One activity shows every screen; `state` records which one is up, and menus,
 * rotation and returning results all branch on it.
 */
public class SIPhorsepowerdynofree extends SherlockActivity
		implements TextWatcher, View.OnClickListener, View.OnTouchListener {

	/**
	 * Audio sample rate in samples per second, i.e. 44.1 kHz.
	 */
	static int sampleRate = 44100;
	CheckBox deleteBox6;
	CheckBox deleteBox7;
	CheckBox deleteBox8;
	CheckBox deleteBox9;
	ImageButton closePopupButton;
	Display display;
	LinearLayout creditsLayout;
	LinearLayout loadDataLayout;
	LinearLayout newRecordLayout;
	LinearLayout oldCurvesLayout;
	LinearLayout settingsLayout;
	LinearLayout toolsLayout;
	LinearLayout websiteLayout;
	LocationManager locationManager;
	CheckBox gpsCheckBox;
	ImageView headerImage;
	String wavFilePath;
	String resultFilePath;
	PopupWindow deletePopup;
	ImageButton backButton;
	ImageButton homeButton;
	ImageButton infoButton;
	LinearLayout renameLayout;
	Menu optionsMenu;
	ImageView recordImage;
	SlideTouchHandler recorder;
	TextView renameText;
	CheckBox optionCheckBox;
	AppSettings settings;
	Drawable drawable;
	int screenWidth;
	private CommentStore curveManager;
	Vector gearTags;
	ViewTreeObserver layoutObserver;
	ImageButton deleteButton;
	InstantAutoComplete autoCompleteField;
	InstantAutoComplete secondInput;
	int backgroundColor;
	ImageView banner;
	Bitmap curveBitmap;
	int[] colors;
	Drawable iconDrawable;
	Canvas curveCanvas;
	Canvas screenCanvas;
	CheckBox deleteBox1;
	CheckBox deleteBox10;
	CheckBox deleteBox2;
	CheckBox deleteBox3;
	CheckBox deleteBox4;
	CheckBox deleteBox5;
	public int currentState = 1;
	private Runnable resetTask = new BingPlayTask(this);
	protected float gearRatio = 0;
	String inputType = "voice";
	boolean dirty = false;
	boolean popupShowing = false;
	boolean hasGps = false;
	boolean cancelled = false;
	boolean finished = false;
	String gpsStatus = "";
	int elapsedTicks = 0;
	boolean gpsListening = false;
	boolean gpsLocked = false;
	boolean gpsEnabled = false;
	LocationListener gpsListener = new GpsLocationListener(this);
	boolean locked = false;
	boolean wasPaused = false;
	boolean copyAssets = false;
	boolean optionChecked = false;
	Mode state = Mode.START;
	Vector bookmarks = new Vector<>();
	boolean fileBrowserOpened = false;
	boolean drawGraph = true;
	boolean taskRunning = false;
	boolean renaming = false;
	String resultSuffix = "";
	boolean recording = false;
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new RecordLayoutListener(this);

	@Override
	public void afterTextChanged(Editable editable) {
	}

	/**
	 * Works out the WAV path from the name field. An empty field falls back to a timestamp name,
	 * which only changes once a minute, so two saves in the same minute get the same name and
	 * reach the overwrite dialog.
	 */
	public final void chooseWavName() {
		String saveName = "";
		if (!secondInput.getText().toString().equals("")) {

			saveName = secondInput.getText().toString();
			String sd = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			String destinationDirName = "/SIPHorsePowerDyno/WAV/";
			String fileName = saveName + ".wav";
			resultFilePath = sd + destinationDirName + fileName;
			resultSuffix = saveName + ".wav";

			SharedPreferences watchHistory = getSharedPreferences(
					"name_icons_list2", 0);
			SharedPreferences.Editor prefsWatchHistoryEditor = watchHistory.edit();
			Map<String, ?> list = watchHistory.getAll();
			if (!secondInput.getText().toString().equals(""))
				list.put(secondInput.getText().toString(), null);

			prefsWatchHistoryEditor.clear();
			for (String stateList : list.keySet())
				prefsWatchHistoryEditor.putString(stateList,
						(String) list.get(stateList));
			prefsWatchHistoryEditor.commit();
		} else {
			saveName = new SimpleDateFormat("dd-MM-yy_HH-mm")
					.format(new Date());
			String sd = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			String destinationDirName = "/SIPHorsePowerDyno/WAV/";
			String fileName = saveName + ".wav";
			resultSuffix = saveName + ".wav";
			resultFilePath = sd + destinationDirName + fileName;

		}

		// If the file already exists, wavFilePath is left unchanged and the "rename" dialog
		// decides. Otherwise the new path is used at once.
		if (new File(resultFilePath).isFile()) {
			ActionDialog actions = new ActionDialog(this, this);
			actions.showTwoButtonMessage(getResources().getString(R.string.saveOverwriteTitle),
					getResources().getString(R.string.saveOverwrite) + "\n"
							+ resultFilePath,
					getResources().getString(R.string.saveOverwriteReally),
					"rename");
			actions.show();

		} else {
			wavFilePath = resultFilePath;
		}

		// In the overwrite case this still shows the earlier wavFilePath, not the one just built.
		renameText.setText(wavFilePath);
	}

	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
	}

	/**
	 * Works the same way as chooseWavName but under RESULTS with a .ps suffix. It shares
	 * resultFilePath and resultSuffix with it, so whichever ran last owns them.
	 */
	public final void chooseResultName() {
		String saveName = "";
		if (!autoCompleteField.getText().toString().equals("")) {
			saveName = autoCompleteField.getText().toString();
			String sd = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			String destinationDirName = "/SIPHorsePowerDyno/RESULTS/";
			String fileName = saveName + ".ps";
			resultFilePath = sd + destinationDirName + fileName;
			resultSuffix = saveName + ".ps";
		} else {
			saveName = new SimpleDateFormat("dd-MM-yy_HH-mm")
					.format(new Date());
			String sd = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			String destinationDirName = "/SIPHorsePowerDyno/RESULTS/";
			String fileName = saveName + ".ps";
			resultSuffix = saveName + ".ps";
			resultFilePath = sd + destinationDirName + fileName;
		}

		// Saving starts here only when nothing would be overwritten. Otherwise the "save" answer
		// of the dialog has to start it.
		if (new File(resultFilePath).isFile()) {
			ActionDialog actions = new ActionDialog(this, this);
			actions.showTwoButtonMessage(getResources().getString(R.string.saveOverwriteTitle),
					getResources().getString(R.string.saveOverwrite) + "\n"
							+ resultFilePath,
					getResources().getString(R.string.saveOverwriteReally),
					"save");
			actions.show();
		} else {
			startSavingFile();
		}
	}

	/**
	 * Needs optionsMenu to be created already. Each state hides every item and then shows its own
	 * ones again. The title comes from the state, so if the menu has no items the title stays
	 * empty.
	 */
	public final void updateMenu() {
		String titleString = "";
		for (int i = 0; i < optionsMenu.size(); i++) {

			MenuItem item = optionsMenu.getItem(i);
			item.setVisible(true);

			if (state == Mode.OLDCURVES) {
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				titleString = getResources().getString(R.string.curvesText);
				item.setVisible(false);
				if (item.getItemId() == R.id.menu_menu
						|| item.getItemId() == R.id.menu_back) {
					item.setVisible(true);
				}
			}
			if (state == Mode.CURVE) {
				getSupportActionBar().setHomeButtonEnabled(true);
				titleString = getResources().getString(R.string.result);
				item.setVisible(false);
				if (item.getItemId() == R.id.menu_back) {
					item.setVisible(true);
				}
				if (item.getItemId() == R.id.menu_menu) {
					item.setVisible(true);
				}

			}

			if (state == Mode.OLDDATA) {
				getSupportActionBar().setHomeButtonEnabled(true);
				titleString = getResources().getString(R.string.curvesText);
				item.setVisible(false);
				if (item.getItemId() == R.id.menu_back) {
					item.setVisible(true);
				}
				if (item.getItemId() == R.id.menu_menu) {
					item.setVisible(true);
				}
			}

			// On the start screen only menu_dummy keeps the visibility it was given above. Every
			// other item is hidden.
			if (state == Mode.STARTSCREEN) {
				getSupportActionBar().setHomeButtonEnabled(false);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);

				if (item.getItemId() == R.id.menu_dummy) {
				} else {
					item.setVisible(false);
				}

				titleString = getResources().getString(R.string.app_name);
			}

			if (state == Mode.RECORDING) {
				getSupportActionBar().setDisplayHomeAsUpEnabled( false);
				titleString = getResources().getString(R.string.newRecord);
				item.setVisible(false);
				if (item.getItemId() == R.id.settings_help) {
					item.setVisible(true);
				}
				if (recording) {
					if (item.getItemId() == R.id.menu_mic_off) {
						item.setVisible(true);
					}
				} else {
					if (item.getItemId() == R.id.menu_mic_on) {
						item.setVisible(true);
					}
				}
			}

			if (state == Mode.TRIM) {
				titleString = getResources().getString(R.string.editLength);
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				item.setVisible(false);
				if (item.getItemId() == R.id.menu_menu
						|| item.getItemId() == R.id.menu_next
						|| item.getItemId() == R.id.menu_back) {
					item.setVisible(true);
				}
				// Undo shows only while gearTags holds entries. With gearTags null it stays hidden
				// by the setVisible(false) above.
				if (gearTags != null) {
					if (gearTags.size() != 0) {
						Log.e("SIP HP Dyno", "1");
						if (item.getItemId() == R.id.menu_undo) {
							item.setVisible(true);
						}
					} else {
						Log.e("SIP HP Dyno", "2");
						if (item.getItemId() == R.id.menu_undo) {
							item.setVisible(false);
						}
					}
				}
			}

			if (state == Mode.EDIT) {
				titleString = getResources().getString(R.string.trimFrequencies);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				getSupportActionBar().setHomeButtonEnabled(true);
				item.setVisible(false);
				if (item.getItemId() == R.id.menu_menu
						|| item.getItemId() == R.id.menu_next
						|| item.getItemId() == R.id.menu_back) {
					item.setVisible(true);
				}
			}

			// This runs after the state checks, so it hides back in every state while settings are
			// not visible.
			if (!settings.visible) {
				if (item.getItemId() == R.id.menu_back) {
					item.setVisible(false);
				}
			}
		}

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// A fresh title view is inflated on each call and replaces the previous custom view.
		View customNav = inflater.inflate(R.layout.titleview, null);

		TextView title = (TextView) customNav.findViewById(R.id.title);
		title.setText(titleString);

		getSupportActionBar().setCustomView(customNav);

	}

	/**
	 * copyAssets ends up true only when storage is mounted read-write. wasPaused is true whenever
	 * storage can at least be read.
	 */
	final void checkStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			copyAssets = true;
			wasPaused = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			wasPaused = true;
			copyAssets = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			copyAssets = false;
			wasPaused = false;
		}
	}

	public void left2right(View v) {
		switch (v.getId()) {
		case R.id.swipe_layout:
			this.setControlsEnabled(true);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.e("SIP HP Dyno", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 15) {
			finished = true;
		}
		if (requestCode == 123) {
			Log.e("SIP HP Dyno", String.valueOf(resultCode));
		}
		// Set before the request codes are checked. A result that none of the branches below
		// handle leaves the activity in LOADINGTHREAD.
		state = Mode.LOADINGTHREAD;

		// returned from the file explorer
		if (resultCode == RESULT_OK && requestCode == 1) {
			// The file explorer must always send ComingFrom. A value containing "homepressed"
			// means no file was picked, so the browser screen state is kept.
			String comingFrom = intent.getStringExtra("ComingFrom");
			if (!comingFrom.contains("homepressed")) {
				wavFilePath = comingFrom;
				// screenWidth is refreshed before loadRecording, because the screen size may have
				// changed while the explorer was open.
				display = getWindowManager().getDefaultDisplay();
				screenWidth = display.getWidth();
				Rect rect = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				loadRecording();
			} else {
				state = Mode.OLDDATA;
			}
		}

		if (resultCode == RESULT_OK && requestCode == 5) {
			if (!cancelled) {
				intent.getStringExtra("loadCurve");
				try {
					loadCurve(intent.getStringExtra("loadCurve"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				state = Mode.OLDCURVES;
				cancelled = false;
			}
		}

		// Codes 10 and 19 set their own state below, so a cancel on them must not jump back to the
		// start or curve list.
		if (resultCode == RESULT_CANCELED && requestCode != 10 && requestCode != 19) {
			// With no bookmarked curves there is no list to show, so it goes back to the start
			// screen.
			if (bookmarks.size() == 0) {
				returnToStart();
			} else {
				showOldCurves();
			}
		}

		if (requestCode == 10) {
			state = Mode.OLDCURVES;
			cancelled = false;
		}

		// returned from the settings screen, opened from different screens
		if (requestCode == 19) {
			settings = (AppSettings) intent.getParcelableExtra("settingsResult");
			applySettings();
			if (settings.reloadCurves) {
				curveManager.reload();
				returnToStart();
			}
			state = Mode.STARTSCREEN;
		}
		if (requestCode == 20) {
			settings = (AppSettings) intent.getParcelableExtra("settingsResult");
			applySettings();
			if (settings.reloadCurves) {
				curveManager.reload();
			}
			state = Mode.RECORDING;
		}
		if (requestCode == 21) {
			settings = (AppSettings) intent.getParcelableExtra("settingsResult");
			applySettings();
			if (settings.reloadCurves) {
				curveManager.reload();
			}
			state = Mode.CURVE;
			showCurveScreen();
		}
	}

	/**
	 * Back presses do nothing here. backButton calls onKeyDown directly instead.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		if (v == optionCheckBox) {
			if (((CheckBox) v).isChecked()) {
				optionChecked = true;
			} else {
				optionChecked = false;
			}
		}
		if (v == backButton) {
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		// Any click on any view starts resetTask on a new thread unless taskRunning is set.
		if (!taskRunning) {
			new Thread(resetTask).start();
		}
		if (v == toolsLayout) {
			ActionDialog actions = new ActionDialog(this, this);
			actions.showTwoButtonMessage(getResources().getString(R.string.tools),
					getResources().getString(R.string.onlyAvailable),
					getResources().getString(R.string.go2gearselecta),
					"gearselecta");
			actions.show();
		}
		if (v == banner) {
			ActionDialog actions = new ActionDialog(this, this);
			actions.showTwoButtonMessage(getResources().getString(R.string.sipscootershop),
					getResources().getString(R.string.sponsor),
					getResources().getString(R.string.visitSponsor), "ad");
			actions.show();
		}
		if (v == newRecordLayout) {
			showRecordScreen(false);
		}
		if (v == loadDataLayout) {
			drawGraph = true;
			checkStorageState();
			if (copyAssets) {
				state = Mode.OLDDATA;
				fileBrowserOpened = true;
				Intent intent = new Intent(this, FileExplorer.class);
				intent.putExtra("ftlbs", settings.ftLbs);
				if (!settings.lightTheme) {
					intent.putExtra("theme", R.style.Theme_Dark);
				} else {
					intent.putExtra("theme", R.style.Theme_Light);
				}
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.sdNotWritable),
						Toast.LENGTH_SHORT).show();
			}
		}
		if (v == oldCurvesLayout) {
			openOldCurves();
		}
		if (v == websiteLayout) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.app-homepage.example")));
		}
		if (v == settingsLayout) {
			Intent intent = new Intent(this, NewSettingsActivity.class);
			if (!settings.lightTheme) {
				intent.putExtra("theme", R.style.Theme_Dark);
			} else {
				intent.putExtra("theme", R.style.Theme_Light);
			}
			intent.putExtra("settings", settings);
			startActivityForResult(intent, 19);
		}
		if (v == creditsLayout) {
			ActionDialog actions = new ActionDialog(this, this);
			actions.showTwoButtonMessage("Credits & Thanks",
					getResources().getString(R.string.credits),
					getResources().getString(R.string.originalTopic), "credits");
			actions.show();
		}
		if (v == infoButton) {
			showInfoDialog(getResources().getString(R.string.recordInfoTitle),
					getResources().getString(R.string.recordInfoMessage));
		}
		if (v == homeButton && !locked) {
			returnToStart();
		}
		if (v == deleteButton) {
			// every removal shifts the following curves one index down
			int removed;
			// Boxes map to list positions 0-9 as they were before any removal. Example with boxes
			// 1 and 3 checked: remove(0), then remove(2 - 1) = remove(1), which is the curve that
			// was at 2. A checked box past the end of bookmarks throws, so the boxes must not
			// outnumber the curves.
			if (deleteBox1.isChecked()) {
				bookmarks.remove(0);
				removed = 1;
			} else {
				removed = 0;
			}
			if (deleteBox2.isChecked()) {
				bookmarks.remove(1 - removed);
				removed++;
			}
			if (deleteBox3.isChecked()) {
				bookmarks.remove(2 - removed);
				removed++;
			}
			if (deleteBox4.isChecked()) {
				bookmarks.remove(3 - removed);
				removed++;
			}
			if (deleteBox5.isChecked()) {
				bookmarks.remove(4 - removed);
				removed++;
			}
			if (deleteBox6.isChecked()) {
				bookmarks.remove(5 - removed);
				removed++;
			}
			if (deleteBox7.isChecked()) {
				bookmarks.remove(6 - removed);
				removed++;
			}
			if (deleteBox8.isChecked()) {
				bookmarks.remove(7 - removed);
				removed++;
			}
			if (deleteBox9.isChecked()) {
				bookmarks.remove(8 - removed);
				removed++;
			}
			if (deleteBox10.isChecked()) {
				// The last box needs no increment because nothing follows it.
				bookmarks.remove(9 - removed);
			}
			deletePopup.dismiss();
			showOldCurves();
		}
		if (v == closePopupButton) {
			popupShowing = false;
			deletePopup.dismiss();
		}
		if (v == renameLayout) {
			renaming = true;
			RenameDialog renameDialog = new RenameDialog(this, this);
			renameDialog.setHeadline(getResources().getString(R.string.renameRecord));
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			// The dialog's own attributes are copied and then widened to fill the screen. They are
			// applied after show().
			params.copyFrom(renameDialog.getWindow().getAttributes());
			params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			renameDialog.show();
			renameDialog.getWindow().setAttributes(params);
		}
		if (v == gpsCheckBox) {
			if (!recording) {
				if (((CheckBox) v).isChecked()) {
					if (hasGps) {
						elapsedTicks = 0;
						gpsEnabled = true;
						locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
						// Both GPS and network fixes are requested with 0 ms and 0 m limits, so
						// every update reaches gpsListener.
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, gpsListener);
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, gpsListener);
						gpsListening = true;
						// Listening is already registered even if the GPS provider is off. The
						// dialog only lets the user react to that.
						if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage(getResources().getString(R.string.gpsDisabled))
									.setIcon(getResources().getDrawable(R.drawable.sipalert))
									.setCancelable(false)
									.setPositiveButton("OK", new PositiveClickListener(this))
									.setNegativeButton(getResources().getString(R.string.abort),
											new NegativeClickListener(this));
							builder.create().show();
						}
						Toast.makeText(this,
								getResources().getString(R.string.waitForGpsLock),
								Toast.LENGTH_LONG).show();
						gpsStatus = "gpsEnabled";
						showRecordScreen(true);
					} else {
						Toast.makeText(this,
								getResources().getString(R.string.deviceHasNoGps),
								Toast.LENGTH_LONG).show();
					}
				}
				if (!((CheckBox) v).isChecked()) {
					if (hasGps) {
						Toast.makeText(this,
								getResources().getString(R.string.noGpsSpeed),
								Toast.LENGTH_LONG).show();
						gpsListening = false;
						gpsEnabled = false;
						gpsLocked = false;
						// locationManager is set only when the box gets checked, so this relies on
						// a check having happened first.
						locationManager.removeUpdates(gpsListener);
						elapsedTicks = 0;
						gpsStatus = "noGps";
						showRecordScreen(true);
					} else {
						Toast.makeText(this,
								getResources().getString(R.string.deviceHasNoGps),
								Toast.LENGTH_LONG).show();
					}
				}
				elapsedTicks = 0;
				showRecordScreen(true);
			} else {
				// the GPS setting cannot change while recording
				gpsCheckBox.setChecked(gpsEnabled);
			}
		}
		if (v == recordImage) {
			drawGraph = true;
			showRecordScreen(false);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// After rotation the recorder's size is stale. hasSize is cleared, and the layout listener
		// measures it again once the new layout is done.
		if (state == Mode.RECORDING) {
			recorder.hasSize = false;
			layoutObserver.addOnGlobalLayoutListener(layoutListener);
		}
		// Every other screen is simply rebuilt for the new orientation before super is called.
		if (state == Mode.STARTSCREEN) {
			layoutStartScreen();
		}
		if (state == Mode.TRIM) {
			showTrimScreen();
		}
		if (state == Mode.EDIT) {
			showEditScreen();
		}
		if (state == Mode.CURVE) {
			showCurveScreen();
		}
		if (state == Mode.OLDCURVES) {
			showOldCurves();
		}
		super.onConfigurationChanged(newConfig);
	}
}
