/*
 * Shows a titled message dialog with a single button that closes it. The constructor only stores
 * references. showMessage is called before show, as SettingsTouchListener does, because it sets
 * the layout, fills the text and wires the button.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pledlstefan.siphorsepowerdynofree.R;

// this dialog is used to display a message with one button
public final class WhatsNewDialog extends Dialog implements View.OnTouchListener {
	final NewSettingsActivity settingsActivity;
	String label = "";

	Context context;

	public WhatsNewDialog(NewSettingsActivity settingsactivity, Context topActivity) {
		super(topActivity, R.style.cust_dialog);
		settingsActivity = settingsactivity;
		context = topActivity;
	}

	// call this method to post a message using this class
	public final void showMessage(String title, String text) {
		// setContentView comes first because findViewById below returns views only from the layout
		// just set.
		this.setContentView(R.layout.onebut);
		this.setCancelable(true);
		this.setTitle(title);
		TextView labelTv = (TextView) this.findViewById(R.id.titleText);
		labelTv.setText(text);

		ImageView accept = (ImageView) this
				.findViewById(R.id.ImageButton01);
		accept.setOnTouchListener(this);
		accept.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		// create a change of contrast when button is pressed
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			v.setBackgroundColor(Color.CYAN);
		}
		// Release dismisses the dialog, while a cancelled gesture only clears the highlight, so
		// dragging off the button leaves the dialog open.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundColor(Color.TRANSPARENT);
			this.dismiss();
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundColor(Color.TRANSPARENT);
		}
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			v.setBackgroundColor(Color.TRANSPARENT);
			this.dismiss();
		}
		// Consuming every event keeps ACTION_UP arriving after ACTION_DOWN.
		return true;
	}
}
