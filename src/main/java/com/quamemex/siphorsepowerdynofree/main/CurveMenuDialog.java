/*
 * Popup over the power curve with three touch areas (settings, share, save) and a filter control
 * bound to activity.autoGrid and activity.gridStep. The constructor inflates the layout, binds a
 * Switch or a CheckBox depending on the API level, and loads both controls from the activity.
 * Dragging the seek bar updates gridStep on each step. Releasing it, or toggling auto mode,
 * recomputes the results through updateResults and redraws them with showCurve. Touches on the
 * areas open the settings screen, share a JPEG of activity.curveBitmap, or open SaveDialog.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pledlstefan.siphorsepowerdynofree.R;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

// Popup-Fenster mit den festgelegten Benutzereingaben
@SuppressLint("NewApi")
public final class CurveMenuDialog extends Dialog implements
		android.view.View.OnClickListener, OnTouchListener,
		OnCheckedChangeListener, OnSeekBarChangeListener {

	Context context;
	// Layouts fuer die 3 Felder "Settings" - "Share" - "Save"
	LinearLayout shareLayout, saveLayout, settingsLayout;
	/**
	 * Only one of filterSwitch and filterCheckBox is bound, depending on the API level; the other
	 * stays null.
	 */
	Switch filterSwitch;
	CheckBox filterCheckBox;
	SeekBar filterSeekBar; // Filterlaenge von 15 bis 30
	TextView filterLengthText;
	final SIPhorsepowerdynofree activity;



	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Recomputes and redraws once when the drag ends rather than on every progress step.
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		activity.updateResults(activity.smoothed, activity.gridStep);
		activity.showCurve();
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Shows only the number here, whereas the constructor shows a "label = n" form.
		filterLengthText.setText(filterLengthFromProgress(progress) + "");
		// Also runs when the constructor calls setProgress and the progress changes, so the
		// derived length is written back into gridStep at that point.
		activity.gridStep = filterLengthFromProgress(progress);
	}

	public CurveMenuDialog(SIPhorsepowerdynofree activity, Context context) {
		super(context);
		this.activity = activity;
		// The no-title feature is requested before setContentView, which the platform requires for
		// window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(true);
		this.context = context;
		
		setContentView(R.layout.curvepop);
		setCancelable(true);
		settingsLayout = (LinearLayout) findViewById(R.id.settings);
		shareLayout = (LinearLayout) findViewById(R.id.share);
		saveLayout = (LinearLayout) findViewById(R.id.save);

		filterSeekBar = (SeekBar) findViewById(R.id.filterLength);
		// The same view id is cast to Switch on API 11 and later and to CheckBox below that; both
		// share this class's checked-change handler.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			filterSwitch = (Switch) findViewById(R.id.filterLengthButton);
			filterSwitch.setChecked(activity.autoGrid);
			filterSwitch.setOnCheckedChangeListener(this);
		}else{
			filterCheckBox = (CheckBox) findViewById(R.id.filterLengthButton);
			filterCheckBox.setChecked(activity.autoGrid);
			filterCheckBox.setOnCheckedChangeListener(this);			
		}
		filterLengthText = (TextView) findViewById(R.id.filterLengthText);

		settingsLayout.setOnTouchListener(this);
		shareLayout.setOnTouchListener(this);
		saveLayout.setOnTouchListener(this);
		filterSeekBar.setOnSeekBarChangeListener(this);

		// Manual length changes are only allowed while auto mode is off.
		if (activity.autoGrid == true) {
			filterSeekBar.setEnabled(false);
		} else {
			filterSeekBar.setEnabled(true);

		}
		filterLengthText.setText(activity.getResources().getString(R.string.filterLength)+" = " + activity.gridStep);
		// Setting the progress after the listener is attached fires onProgressChanged whenever the
		// value differs from the current one, which replaces the label text with the bare number.
		filterSeekBar.setProgress(progressFromFilterLength());

	}

	
	/** The inverse of filterLengthFromProgress, rounded up so that it gives the same length back. */
	private int progressFromFilterLength() {

		// Example: gridStep 20 gives (5 / 15) * 100 = 33.3, rounded up to 34;
		// filterLengthFromProgress(34) gives 5.1 + 15 = 20.1, truncated back to 20.
		return (int) Math.ceil((activity.gridStep - 15) / 15.0 * 100);
	}

	private static int filterLengthFromProgress(int p) {

		// Maps progress 0–100 linearly onto lengths 15–30, truncating, e.g. 50 gives 22.5, which
		// becomes 22.
		return (int) ((p / 100.0) * (15) + 15);
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// Whichever control is bound writes the new auto setting into the activity.
		if (buttonView == filterSwitch) {
				activity.autoGrid = isChecked;
		}
		if (buttonView == filterCheckBox) {
			activity.autoGrid = isChecked;
	    }

		if (activity.autoGrid == true) {
				filterSeekBar.setEnabled(false);
		} else {
			filterSeekBar.setEnabled(true);
		}
		// Re-syncs the bar from gridStep, then recomputes and redraws with the new auto setting.
		filterSeekBar.setProgress(progressFromFilterLength());
		activity.updateResults(activity.smoothed, activity.gridStep);
		activity.showCurve();
	}
	
	
	// EVENTHANDLER
	@Override
	public final boolean onTouch(View layout, MotionEvent event) {
		// Nach dem Druecken Hintergrundfarbe aendern
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			layout.setBackgroundColor(Color.CYAN);
		}
		// Bei Loslassen
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Ursprungsfarbe wiederherstellen
			layout.setBackgroundColor(activity.currentGear);
			// Release and outside touches both go to onClick, after the background is restored
			// from the cyan press colour.
			onClick(layout);
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Ursprungsfarbe wiederherstellen
			layout.setBackgroundColor(activity.currentGear);
		}
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			// Ursprungsfarbe wiederherstellen
			layout.setBackgroundColor(activity.currentGear);
			// Pruefen, welches Layout gedrueckt wurde und welcher Task hinterlegt ist
			onClick(layout);
		}
		// Consumes every event so that the layouts receive no separate click.
		return true;
	}

	
	@Override
	public final void onClick(View layout) {
		// Dismisses, then opens the settings screen; request code 21 lets the result handler tell
		// this caller from the ActionDialog one.
		if (layout == settingsLayout) {
			dismiss();
			Intent intent = new Intent(activity, 
					com.quamemex.siphorsepowerdynofree.main.NewSettingsActivity.class);
				if (activity.settings.lightTheme == false) {
					intent.putExtra("theme", R.style.Theme_Dark);
				} else {
					intent.putExtra("theme", R.style.Theme_Light);
				}
				intent.putExtra("settings", activity.settings);
				activity.startActivityForResult(intent, 21);
		}
		if (layout == shareLayout) {
			try {
				// Target is a fixed folder under external storage with a name in
				// day-month-year_hour-minute form, so shares within the same minute reuse one file
				// name.
				String path = Environment.getExternalStorageDirectory()
						+ "/SIPHorsePowerDyno/SCREENSHOTS/";
				SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yy_HH-mm");
				Date now = new Date();
				String strDate = sdfDate.format(now);
				strDate += ".jpg";
				path += strDate;
				FileOutputStream Fos;
				// Any failure here, such as a missing folder, ends in the catch block and shows
				// the not-writable toast instead of sharing.
				Fos = new FileOutputStream(path);
				// JPEG-Qualitaet 90
				activity.curveBitmap.compress(Bitmap.CompressFormat.JPEG, 90, Fos);
				Fos.close();

				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("image/jpeg");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "HorsePower Dyno");
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
						activity.startActivity(Intent.createChooser(sendIntent,
						activity.getResources().getString(R.string.shareImage)));
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(activity, activity.getResources().getString(R.string.sdNotWritable),
						Toast.LENGTH_SHORT).show();
			}

		}
		if (layout == saveLayout) {
			// Clears hasResults and refreshes the menu before the save dialog opens.
			activity.hasResults=false;
			activity.updateMenu();
			// The save dialog opens only when copyAssets is true; otherwise a not-writable toast
			// is shown.
			if (activity.copyAssets == true) {
				SaveDialog saveDialog = new SaveDialog(activity, context);
				saveDialog.showSaveDialog(
						activity.getResources().getString(R.string.saveCurve), "save");
				// Copies the dialog's window attributes, sets fullscreen with full width and
				// height, and applies them after show().
				WindowManager.LayoutParams WMLP = new WindowManager.LayoutParams();
				WMLP.copyFrom(saveDialog.getWindow().getAttributes());
				WMLP.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
				WMLP.width = WindowManager.LayoutParams.MATCH_PARENT;
				WMLP.height = WindowManager.LayoutParams.MATCH_PARENT;
				saveDialog.show();
				saveDialog.getWindow().setAttributes(WMLP);
			} else {
				Toast.makeText(activity,
						activity.getResources().getString(R.string.sdNotWritable),
						Toast.LENGTH_SHORT).show();
			}
		}
		// Hides the soft keyboard after every handled touch, whichever area was hit.
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
	}
}
