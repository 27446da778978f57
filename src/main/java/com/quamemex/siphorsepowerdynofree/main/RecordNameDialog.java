/*
 * Dialog that names the next recording. showNameEntry must run before show: it sets the layout,
 * fills the name field's suggestions and binds both buttons. Touches on the buttons are handled by
 * hand: a button turns cyan while pressed and gets its colour back on release or cancel. A release
 * on confirm closes the dialog and then calls chooseWavName.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import com.pledlstefan.siphorsepowerdynofree.R;

import java.util.Map;

/**
 * Name entry for the next recording. Suggestions come from the keys of the name_icons_list2
 * preferences, and confirm calls chooseWavName.
 */
public final class RecordNameDialog extends Dialog implements TextWatcher,
		android.view.View.OnTouchListener {

	/**
	 * Used both for the preferences lookup and for the suggestion adapter.
	 */
	Context context;
	final SIPhorsepowerdynofree activity;
	/**
	 * Bound anew on each showNameEntry call. onButtonPressed compares against them to tell confirm
	 * from cancel.
	 */
	ImageButton confirmButton, cancelButton;

	// mit der Aenderung des eingegebenen Textes passiert nichts.
	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	public RecordNameDialog(SIPhorsepowerdynofree activity, Context context) {
		super(context);
		this.activity = activity;
		// Touching outside the window closes it like cancel, without saving.
		this.setCanceledOnTouchOutside(true);
		// Window features must be requested before content is set, and showNameEntry sets it
		// later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
	}

	public final void showNameEntry(String bodyText) {
		// Runs on every call, so each call gets fresh views, including a new input field for
		// activity.secondInput.
		setContentView(R.layout.saving);
		this.setCancelable(true);
		ScrollingTextView sv = (ScrollingTextView) findViewById(R.id.svSaving);
		sv.setText(bodyText);
		// -1 repeats the marquee forever. Together with single-line mode and marquee ellipsizing,
		// a long text scrolls instead of being cut off.
		sv.setMarqueeRepeatLimit(-1);
		sv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		sv.setSingleLine(true);
		// The input view is kept on the activity, not in this dialog, and is replaced each time
		// this method runs.
		activity.secondInput = (InstantAutoComplete) findViewById(R.id.autocom);
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences prefs = context.getSharedPreferences("name_icons_list2"
				, 0);
		// Only the keys are offered as suggestions; values are ignored. Their order follows the
		// map's iteration order, not an alphabetical sort.
		Map<String, ?> allHashMap = prefs.getAll();
		int count = 0;
		// The array is sized to the map, and the loop fills every slot, so an empty store gives an
		// empty suggestion list.
		String[] allArray = new String[allHashMap.size()];
		for (String key : allHashMap.keySet()) {
			allArray[count++] = key;
		}
		
		
		// The watcher methods are empty, so typing triggers nothing here.
		activity.secondInput.addTextChangedListener(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_dropdown_item_1line, allArray);
		activity.secondInput.setAdapter(adapter);

		confirmButton = (ImageButton) findViewById(R.id.ImageButton01);
		confirmButton.setOnTouchListener(this);
		// Both buttons start with activity.currentGear as background, the same value onTouch
		// restores after a press.
		confirmButton.setBackgroundColor(activity.currentGear);
		cancelButton = (ImageButton) findViewById(R.id.ImageButton02);
		cancelButton.setOnTouchListener(this);
		cancelButton.setBackgroundColor(activity.currentGear);
	}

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

			// Pruefen, welches Layout gedrueckt wurde und welcher Task
			// hinterlegt ist
			onButtonPressed(layout);

		}
		// Restores the colour without acting, so sliding a finger off a button does nothing.
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Ursprungsfarbe wiederherstellen
			layout.setBackgroundColor(activity.currentGear);
		}
		// An outside touch is treated like a release on the touched view.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

			// Ursprungsfarbe wiederherstellen
			layout.setBackgroundColor(activity.currentGear);

			// Pruefen, welches Layout gedrueckt wurde und welcher Task
			// hinterlegt ist
			onButtonPressed(layout);
		}
		// Returning true consumes every event, so the buttons' own click handling never runs and
		// all actions pass through onButtonPressed.
		return true;
	}

	private void onButtonPressed(View layout) {
		// Both buttons dismiss. Only confirm saves, and cancel just closes the dialog.
		this.dismiss();
		// The dialog is already closed when chooseWavName runs. activity.secondInput still refers
		// to this dialog's field.
		if (layout == confirmButton) {
			activity.chooseWavName();
		}
	}
}
