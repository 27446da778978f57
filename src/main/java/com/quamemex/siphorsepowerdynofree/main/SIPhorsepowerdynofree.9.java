package com.quamemex.siphorsepowerdynofree.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.Toast;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.pledlstefan.siphorsepowerdynofree.R;
import java.util.Vector;

public class SIPhorsepowerdynofree extends SherlockActivity implements TextWatcher, View.OnClickListener, View.OnTouchListener {

	static int sampleRate =  44100;

	PopupWindow popupWindow;

	ImageView headerImage;

	protected float gearRatio = 0;

	boolean dirty = false;
	boolean busy = false;

	InstantAutoComplete autoCompleteField;

	CheckBox checkBoxTrim1, checkBoxTrim2;

	double targetRatio = 0;

	Vector runList = new Vector();

	int elapsedTicks = 0;
	boolean inPaused = false;
	boolean aborted = false;
	boolean controlsLocked = false;

	boolean needsRedraw2 = true;

	Vector bookmarks = new Vector();

	boolean playClosed = false;

	boolean exportCsv = false;

	boolean recording = false;

	Vector dataRows = new Vector();

	Vector samples = new Vector();

	Drawable drawable;

	int rangeStart;
	int endIndex;
	int markStart;
	int markEnd;
	int graphOffset;
	double durationSeconds;

	Canvas leftCanvas;
	Drawable overlayDrawable;

	Vector trimUndoList;

	NotificationManager notificationManager;

	DynoState state = DynoState.START;

	boolean firstRun2 = true;

	float actionBarHeight;

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Handle item selection
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {

		case R.id.settings_help:

			// Help is ignored while recording is active.
			if (!recording) {

				if (state != DynoState.RECORDING) {
					ActionDialog dd = new ActionDialog(this, this);
					dd.showOneButtonMessage("Info",
							getResources().getString(R.string.setupText));

					dd.show();
				} else {
					showTutorialPopup(getResources().getString(R.string.recordInfoTitle), 
							getResources().getString(R.string.recordInfoMessage));					
				}
			}

			break;
				
		case R.id.menu_mic_on:
		case R.id.menu_mic_off:
			if (!controlsLocked) {
				toggleRecording();
			} else {
				Toast.makeText(this, getResources().getText(R.string.locked), Toast.LENGTH_SHORT).show();
				// While controls are locked, recording cannot be toggled. The Toast explains why,
				// and the item is reported as unhandled.
				return false;
			}
			
			break;

			case R.id.menu_menu :
			// The switch uses the value from getStateOrdinalMap() for the current state's ordinal,
			// not the ordinal itself. A state whose mapped value is not 1, 2, 8 or 16 opens no
			// dialog.
			switch(this.getStateOrdinalMap()[this.state.ordinal()]) {

				case 1:
				CurveMenuDialog cmd = new CurveMenuDialog(this, this);
				cmd.show();
				WindowManager.LayoutParams wmlp = cmd.getWindow()
						.getAttributes();

				wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
				wmlp.y = (int) actionBarHeight;

				cmd.getWindow().setAttributes(wmlp);
				
				cmd.show();
				break;
				case 2:	
				EditDialog ed = new EditDialog(this, this);
				WindowManager.LayoutParams wmlpd = ed.getWindow()
						.getAttributes();

				wmlpd.gravity = Gravity.TOP | Gravity.RIGHT;
				wmlpd.y = (int) actionBarHeight;

				ed.getWindow().setAttributes(wmlpd);
				ed.show();
				break;
				
				case 8:
					ComparePopupDialog comparie = new ComparePopupDialog(this, this);
					WindowManager.LayoutParams wlm2 = comparie.getWindow()
							.getAttributes();

					wlm2.gravity = Gravity.TOP | Gravity.RIGHT;
					wlm2.y = (int) actionBarHeight;

					comparie.getWindow().setAttributes(wlm2);
					comparie.show();
					break;
				case 16:
					// set up dialog
					TrimDialog t = new TrimDialog(this, this);
					WindowManager.LayoutParams lp = t.getWindow()
							.getAttributes();

					lp.gravity = Gravity.TOP | Gravity.RIGHT;
					lp.y = (int) actionBarHeight;

					t.getWindow().setAttributes(lp);
					t.show();
					break;
			}

			break;

			case R.id.menu_next :
			handleState();
				break;
				
			case R.id.menu_undo :
				
				// With an empty undo list nothing is restored, but the display is still refreshed.
				if (trimUndoList.size() != 0){
				playClosed = false;
				int counter = 0;
				// wait until playback has stopped
				while (aborted) {
					counter++;
					if (counter > 100) {
						
						Log.i("SIP HP Dyno", "waiting for play to close...");
						counter = 0;
					}
					
				}

				recording = false;	
				needsRedraw2 = true;
				// Undo restores the most recently pushed TrimRange. It is removed only after
				// drawTrimGraph() has used the restored bounds, so repeated undos step back in
				// last-in, first-out order.
				rangeStart = ((TrimRange)trimUndoList.elementAt(trimUndoList.size() - 1)).startSample;
				endIndex = ((TrimRange)trimUndoList.elementAt(trimUndoList.size() - 1)).endSample;
				markStart = ((TrimRange)trimUndoList.elementAt(trimUndoList.size() - 1)).startOffset;
				markEnd = ((TrimRange)trimUndoList.elementAt(trimUndoList.size() - 1)).endOffset;
				
				drawTrimGraph();
				
				trimUndoList.remove(trimUndoList.size() - 1);
				}
				refreshDisplay();
			break;
			
			case R.id.menu_back :
				// Sends a synthetic back-key press so the menu item takes the same path as the
				// hardware back key.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;

			case android.R.id.home: // up button

				if (!recording) {
					switch(this.getStateOrdinalMap()[this.state.ordinal()]) {

				case 16:
					playClosed = false;
					int counter = 0;
					// wait until playback has stopped
					while (aborted) {
						counter++;
						if (counter > 100) {
							
							Log.i("SIP HP Dyno", "waiting for play to close...");
							counter = 0;
						}
						
					}

					recording = false;	
					needsRedraw2 = true;
					firstRun2 = true;
					rangeStart = 0;
					endIndex = samples.size();
					// Centres a 10-sample mark window on the old recording, e.g. 1000 samples
					// gives 495..505. With no samples this gives -5..5. It runs before samples is
					// cleared, so it uses the size before the reset.
					markStart = samples.size()/2 - 5;
					markEnd = samples.size()/2 + 5;
					samples.removeAllElements();
					dataRows.clear();
					resetToStart();
					break;					

				case 1:
					needsRedraw2 = true;
					dataRows.removeAllElements();
					firstRun2 = true;
					rangeStart = 0;
					endIndex = samples.size();
					markStart = samples.size()/2 - 5;
					markEnd = samples.size()/2 + 5;
					playClosed = false;
					int counter2 = 0;
					// wait until playback has stopped
					while (aborted) {
						counter2++;
						if (counter2 > 100) {
							
							Log.i("SIP HP Dyno", "waiting for play to close...");
							counter2 = 0;
						}
						
					}
					recording = false;	
					needsRedraw2 = true;
					firstRun2 = true;
					rangeStart = 0;
					endIndex = samples.size();
					markStart = samples.size()/2 - 5;
					markEnd = samples.size()/2 + 5;
					
					samples.removeAllElements();
					dataRows.clear();
					resetToStart();
					break;
				case 2:
					needsRedraw2 = true;
					dataRows.removeAllElements();
					firstRun2 = true;
					rangeStart = 0;
					endIndex = samples.size();
					markStart = samples.size()/2 - 5;
					markEnd = samples.size()/2 + 5;
					playClosed = false;
					int counter3 = 0;
					// wait until playback has stopped
					while (aborted) {
						counter3++;
						if (counter3 > 100) {
							
							Log.i("SIP HP Dyno", "waiting for play to close...");
							counter3 = 0;
						}
						
					}
					recording = false;	
					needsRedraw2 = true;
					firstRun2 = true;
					rangeStart = 0;
					endIndex = samples.size();
					markStart = samples.size()/2 - 5;
					markEnd = samples.size()/2 + 5;
					samples.removeAllElements();
					dataRows.clear();
					resetToStart();
					break;
	
				case 10:
					
					if (!recording) {
						setUpTrimScreen();
						
					}
					break;

					case 8:
						// In this state the up button first closes an open popup. Only when none
						// is open does it drop the bookmarks and return to the start.
						if (busy) {
							popupWindow.dismiss();
							
							
							busy = false;
						} else {
						
						bookmarks.removeAllElements();
						resetToStart();
						}
					break;

				}
				
			
				refreshDisplay();
			}
			break;

		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		exportCsv = false;
		super.onResume();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent m) {
		
		if (!controlsLocked) {
			if (m.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(Color.CYAN);
			}
			if (m.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundColor(Color.TRANSPARENT);
				onClick(v);
				
			}
			if (m.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundColor(Color.TRANSPARENT);
			}

			if (m.getAction() == MotionEvent.ACTION_OUTSIDE) {

				v.setBackgroundColor(Color.TRANSPARENT);

			}
		}
		// Returning false lets the event reach other listeners. The click itself is fired here on
		// ACTION_UP, and only while controls are unlocked.
		return false;
	
	} 

@Override
public void onUserLeaveHint() {
	
	// called when the user hits the home key
	
	if (state != DynoState.OLDDATA) {
		
		// A notification is posted only when the user leaves during an active recording. exportCsv
		// stays true until onResume clears it.
		if (state == DynoState.RECORDING && recording) {
		exportCsv = true;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, SIPhorsepowerdynofree.class);
		intent.putExtra("test1", "test2");
		intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		CharSequence from = "";
		CharSequence message = "";

	    Notification notification = new Notification(R.drawable.ic_launcher, getResources().getString(R.string.recordStillRunning), System.currentTimeMillis());
	    // FLAG_CANCEL_CURRENT replaces any earlier pending intent. Notification id 2 replaces a
	    // previous notice with the same id, and FLAG_AUTO_CANCEL removes it when tapped.
	    PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, intent,  PendingIntent.FLAG_CANCEL_CURRENT);
	    notification.setLatestEventInfo(this, from, message, contentIntent);
	    notification.contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.download_progress);
	    notification.contentView.setTextViewText(R.id.status_text, getResources().getString(R.string.recordRunningTabToOpenApp));
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	    notificationManager.notify(2, notification);

		}
		
		// Leaving while in FOURIER discards its data rows and resets that view.
		if (state == DynoState.FOURIER) {
			dataRows.removeAllElements();
			resetFourier();
	}
		
	}

	playClosed = false;
}

	public void right2left(View v) {

		switch (v.getId()) {
		case R.id.swipe_layout:

			// A swipe on the swipe layout disables the controls.
			setControlsEnabled(false);
			break;
		}
	}

}
