/*
 * Reusable confirm dialog. One of the show methods fills a layout, stores an action key and
 * registers this dialog as touch listener on the buttons. A release on a button then dismisses the
 * dialog. Only for the confirm button does it run the branch matching the stored key, which works
 * directly on the activity's fields: the file path, the sample lists, the state mode and the
 * worker thread. A show method must run before any touch so that the layout, confirmButton and
 * action are in place.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pledlstefan.siphorsepowerdynofree.R;

import java.io.File;

public final class ActionDialog extends Dialog implements View.OnTouchListener {
	ImageButton confirmButton, cancelButton;
	Context context;
	final SIPhorsepowerdynofree activity;
	/**
	 * Starts empty, so a confirm touch before showTwoButtonMessage matches no branch.
	 */
	String action = "";

	public ActionDialog(SIPhorsepowerdynofree activity, Context context) {
		super(context, R.style.cust_dialog);
		this.activity = activity;
		this.context = context;
	}

	// EVENTHANDLER
	
	
	@Override
	public final boolean onTouch(View layout, MotionEvent event) {
		// Nach dem Druecken Hintergrundfarbe aendern
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The button flashes cyan while pressed; every later event restores
			// activity.currentGear, the colour the show methods gave it.
			layout.setBackgroundColor(Color.CYAN);
		}
		// Bei Loslassen
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Ursprungsfarbe wiederherstellen
			layout.setBackgroundColor(activity.currentGear);

			// Pruefen, welches Layout gedrueckt wurde und welcher Task
			// hinterlegt ist
			onButtonPressed(layout);

		}
		// A cancelled gesture only restores the colour and runs no action.
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Ursprungsfarbe wiederherstellen
			layout.setBackgroundColor(activity.currentGear);
		}
		// An outside touch is handled like a release, so it also dismisses and can run the action.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

			// Ursprungsfarbe wiederherstellen
			layout.setBackgroundColor(activity.currentGear);

			// Pruefen, welches Layout gedrueckt wurde und welcher Task
			// hinterlegt ist
			onButtonPressed(layout);
		}
		// Consumes every event, so the buttons never get a click of their own and all handling
		// happens here.
		return true;
	}

	/**
	 * Dismisses for any touched button; only confirmButton goes on to an action, so cancel simply
	 * closes.
	 */
	private void onButtonPressed(View layout) {
		this.dismiss();
		if (layout == confirmButton) {
			
			// Keys are compared by reference with these literals, so callers must pass the same
			// string constants for a branch to fire.
			if (action == "loadFromIntent") {
				// Injects back-key presses into the activity until its state reaches STARTSCREEN,
				// so loading always begins from the start screen; the loop keeps going as long as
				// onKeyDown has not moved the state there.
				while(activity.state != Mode.STARTSCREEN){
					activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					Log.e("HP Dyno", activity.state.name());
				}
				
				// Loads the file whose URI came with the intent that launched the activity.
				activity.wavFilePath = activity.launchIntent.getData().getPath();
				activity.startLoadingFile();		
			}
			
			if (action == "credits") {
				// Opens the web page in whatever app handles ACTION_VIEW for the URI.
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.germanscooterforum.de"));
				activity.startActivity(i);
			}
			if (action == "ad") {
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.partner-shop.example"));
				activity.startActivity(i);
			}
			if (action == "delete") {
				// Clears the recording and play flags first so that playback can end before the
				// data it reads is cleared below.
				activity.recording = false;
				activity.playClosed = false;
				int count = 0;
				// Spins on this thread until playing is cleared elsewhere, logging once every 100
				// checks.
				while (activity.playing == true) {
					if (++count > 100) {
						Log.i("HP Dyno","waiting for play to close...");
						count=0;
					}
				}
				// Empties the in-memory samples and rows before deleting the file, then reports
				// the outcome with the path in a long toast.
				activity.samples.clear();
				activity.dataRows.clear();
				if (new File(activity.wavFilePath).delete()) {
					Toast.makeText(
							activity,
							activity.wavFilePath
									+ "\n"
									+ activity.getResources().getText(
											R.string.deleted), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							activity,
							activity.wavFilePath
									+ "\n"
									+ activity.getResources().getText(
											R.string.notDeleted), Toast.LENGTH_LONG).show();
				}
				// The companion GPS path replaces every "WAV" in the path with "GPS" and appends
				// ".gps", e.g. /x/WAV/run.wav becomes /x/GPS/run.wav.gps; it is deleted only if it
				// exists.
				String thisTemp = activity.wavFilePath.replaceAll("WAV", "GPS");
				String thisGps = thisTemp + ".gps";
				File gpsFile = new File(thisGps);
				if (gpsFile.exists()) gpsFile.delete();
				activity.resetToStart();
			}
			
			if (action == "save") {
				activity.startSavingFile(); 
				
			}
			
			if (action == "gearselecta") {
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.gearselecta.de"));
				activity.startActivity(i);
			}
			
			if (action == "rename") {
				// Only repoints the working path and sets the renaming flag; the rename itself
				// happens where that flag is read.
				activity.wavFilePath = activity.resultFilePath; 
				activity.renaming = true;
			}
			
			if (action == "saveWav") {
				// The progress dialog cannot be cancelled and is stretched to full width with a
				// custom layout, so it stays up while the worker thread runs.
				activity.progressDialog = new ProgressDialog(activity.appContext);
				activity.progressDialog.setCancelable(false);
				activity.progressDialog.show();
				activity.progressDialog
						.setContentView(R.layout.customprogressdialog);
				activity.progressDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				                     LinearLayout.LayoutParams.WRAP_CONTENT);
				TextView tvmsg = (TextView) activity.progressDialog
						.findViewById(R.id.message);
				tvmsg.setText(activity.getResources().getString(R.string.saving));
				// startet thread zum speichern
				activity.state = Mode.SAVEWAV;
					activity.workerThread = new Thread(activity.cutWavTask);
				activity.workerThread.start();		
			}
			if (action == "backFromPsCurve") {
				activity.showEdit();
			}
			if (action == "weather") {
				// Opens the settings screen with a theme matching lightTheme. Request code 20
				// differs from the 21 used by the curve menu, so the result handler can tell the
				// two callers apart.
				Intent intent = new Intent(activity, 
						com.quamemex.siphorsepowerdynofree.main.NewSettingsActivity.class);
					if (activity.settings.lightTheme == false) {
						intent.putExtra("theme", R.style.Theme_Dark);
					} else {
						intent.putExtra("theme", R.style.Theme_Light);
					}
					intent.putExtra("settings", activity.settings);
					activity.startActivityForResult(intent, 20);
				}
		}		
	}

	// two Buttons
	public final void showTwoButtonMessage(String title, String message,
			String bodyText, String action) {
		// Rebuilds the content on every call, so one instance can be reused for different
		// messages; the dialog also cancels on an outside touch.
		setContentView(R.layout.twobut);
		this.setTitle(title);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		ImageView iv1 = (ImageView) findViewById(R.id.iv1);
		// Only the "credits" key swaps in a logo; other keys keep the image defined in the layout.
		if(action =="credits"){
			Drawable logo = activity.getResources().getDrawable(R.drawable.gsfpic);
			iv1.setImageDrawable(logo);
		}
		this.action = action;
		TextView tvtitle = (TextView) findViewById(R.id.titleText);
		// The message goes into the layout's titleText view, while the title argument becomes the
		// window title.
		tvtitle.setText(message);

		ScrollingTextView sv = (ScrollingTextView) findViewById(R.id.sv7);
		sv.setText(bodyText);
		// A repeat limit of -1 scrolls the marquee without end; single-line mode is needed for the
		// marquee to scroll.
		sv.setMarqueeRepeatLimit(-1);
		sv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		sv.setSingleLine(true);

		// Both button fields are re-read from the newly set layout, so onButtonPressed compares
		// against the current views.
		confirmButton = (ImageButton) findViewById(R.id.ImageButton01);
		confirmButton.setOnTouchListener(this);
		cancelButton = (ImageButton) findViewById(R.id.ImageButton02);
		cancelButton.setOnTouchListener(this);

		confirmButton.setBackgroundColor(activity.currentGear);
		cancelButton.setBackgroundColor(activity.currentGear);
	}

	/**
	 * Its button is never stored in confirmButton, so a touch on it only dismisses the dialog and
	 * runs no action.
	 */
	public final void showOneButtonMessage(String title, String message) {
		setContentView(R.layout.onebut);
		this.setCancelable(true);
		this.setTitle(title);

		TextView tvtitle = (TextView) findViewById(R.id.titleText);
		tvtitle.setText(message);

		ImageView onebut = (ImageView) findViewById(R.id.ImageButton01);
		onebut.setOnTouchListener(this);
		onebut.setBackgroundColor(activity.currentGear);
	}
}
