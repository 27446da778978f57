/*
 * Dialog that asks for a minimum and a maximum value and, on confirm, zeroes every row of
 * activity.dataRows outside the matching index range, then shows the save button. The constructor
 * builds the whole UI. A touch on either button dismisses the dialog, and only the confirm button
 * trims. The minimum is mapped to an index on a 3300–11800 scale and the maximum on a 0–11800
 * scale, both relative to the row length.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pledlstefan.siphorsepowerdynofree.R;

public final class HeatmapRangeDialog extends Dialog implements
		android.view.View.OnTouchListener {

	EditText minEdit, maxEdit;
	Context context;
	final SIPhorsepowerdynofree activity;
	ImageButton confirmButton, cancelButton;

	public HeatmapRangeDialog(SIPhorsepowerdynofree activity, Context context) {
		super(context, R.style.cust_dialog);
		this.activity = activity;

		this.setCanceledOnTouchOutside(true);
		this.context = context;
		String title = activity.getResources().getString(R.string.heatmapHelper);
		String message = activity.getResources().getString(R.string.willBeRemoved);
		String bodyText = activity.getResources().getString(R.string.removeNow);

		setContentView(R.layout.twobutmaxmin);
		this.setTitle(title);
		this.setCancelable(true);

		TextView tvtitle = (TextView) findViewById(R.id.titleText);
		tvtitle.setText(message);

		ScrollingTextView sv = (ScrollingTextView) findViewById(R.id.sv7);
		sv.setText(bodyText);
		sv.setMarqueeRepeatLimit(-1);
		sv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		sv.setSingleLine(true);
		
		minEdit = (EditText) findViewById(R.id.minEdit);
		maxEdit = (EditText) findViewById(R.id.maxEdit);
		confirmButton = (ImageButton) findViewById(R.id.ImageButton01);
		confirmButton.setOnTouchListener(this);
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
			clearOutsideRange(layout);

		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Ursprungsfarbe wiederherstellen
			layout.setBackgroundColor(activity.currentGear);
		}
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

			// Ursprungsfarbe wiederherstellen
			layout.setBackgroundColor(activity.currentGear);

			// Pruefen, welches Layout gedrueckt wurde und welcher Task
			// hinterlegt ist
			clearOutsideRange(layout);
		}
		return true;
	}

	private void clearOutsideRange(View layout) {
		this.dismiss();
		if (layout == confirmButton) {
			// An empty or non-numeric entry keeps these defaults: 0 for the minimum and 11800 for
			// the maximum.
			int minVal = 0;
			try {
				minVal = Integer.parseInt(minEdit.getText().toString());
			} catch (Throwable e) {
			}

			int maxVal = 11800;
			try {
				maxVal = Integer.parseInt(maxEdit.getText().toString());
			} catch (Throwable e) {
			}

			
			// The length of the first row is used for all rows, so at least one row must exist and
			// every row must be at least this long.
			int val = activity.dataRows.elementAt(0).values.length;
			
			// Example: with rows of 1000 values, min 5000 gives 1000 * (1700 / 8500) = 200 and max
			// 9000 gives 1000 * (9000 / 11800) = 762, so indices 0–199 and 762–999 are zeroed.
			int valMin = (int) (val * (((minVal-3300)/8500.0)));
			int valMax = (int) (val * (((maxVal)/11800.0)));
			
			
			// Clamps both indices into 0..val so the loops stay in bounds; the defaults give a
			// negative minimum (clamped to 0) and a maximum of val, so nothing is cleared.
			if (valMin < 0) valMin = 0;
			if (valMax > val) valMax = val;
		
			if (valMax < 0) valMax = 0;
			if (valMin > val) valMin = val;
			
			// If valMin exceeds valMax, the two zeroed ranges overlap and the whole row is
			// cleared.
			for (int i = 0; i < activity.dataRows.size(); i++) {
				for (int j = 0; j < valMin; j++) {
					activity.dataRows.elementAt(i).values[j] = 0;
				}	
				for (int j = valMax; j < val; j++) {
					activity.dataRows.elementAt(i).values[j] = 0;
				}								
			}
			activity.showSaveButton();


		}
		// Hides the keyboard opened by the edit fields, whichever button was touched.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(layout.getWindowToken(),0);
	}	
}
