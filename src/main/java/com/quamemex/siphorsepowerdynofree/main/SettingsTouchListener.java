/*
 * Gives the settings rows a press highlight and performs each row's action when the touch is
 * released. The touched view is compared by identity with the static layouts of
 * NewSettingsActivity: one flags history deletion, one opens the what's-new dialog, one sends
 * feedback by mail, one opens a web page, one opens the gearing dialog and one opens the location
 * search popup. After every touch event, not only release, settings is put back into the result
 * intent.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pledlstefan.siphorsepowerdynofree.R;

final class SettingsTouchListener implements View.OnTouchListener {
	final NewSettingsActivity settingsActivity;

	SettingsTouchListener(NewSettingsActivity settingsactivity) {
		settingsActivity = settingsactivity;
	}

	// after click has occured reset background
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundColor(Color.TRANSPARENT);
			// Only the historyDeleted flag is set here; it reaches the caller through the result
			// intent written at the end.
			if (v == NewSettingsActivity.deleteHistoryLayout) {
				Toast.makeText(settingsActivity, settingsActivity.getResources().getString(R.string.historyDeleted), Toast.LENGTH_LONG).show();
				NewSettingsActivity.settings.historyDeleted = true;
			}

			if (v == NewSettingsActivity.updatesLayout) {
				final WhatsNewDialog alert = new WhatsNewDialog(settingsActivity, settingsActivity.context);

				alert.showMessage(settingsActivity.getResources().getString(R.string.whatsNew), settingsActivity.getResources().getString(R.string.whatsNewText));
				alert.show();
			}

			if (v == NewSettingsActivity.emailLayout) {
				final Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type restricts the chooser to apps that handle mail.
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@dyno.example" });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "SIP HorsePower Dyno - in app");
				settingsActivity.startActivity(Intent.createChooser(emailIntent, "Send Email"));
			}

			if (v == NewSettingsActivity.googlePlusLayout) {
				settingsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/posts")));
			}

            if (v == NewSettingsActivity.gearingLayout) {
                // Gravity is written into the window attributes before show, so the dialog opens
                // at the top of the screen rather than centered.
                GearingDialog alert = new GearingDialog(settingsActivity, settingsActivity.context);

                WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();
                wmlp.gravity = Gravity.TOP;
                alert.getWindow().setAttributes(wmlp);
                alert.show();
            }

			if (v == NewSettingsActivity.weatherLayout) {
				// A popup that is still showing is closed before the field takes the new one.
				if (settingsActivity.searchActive) {
					settingsActivity.searchPopup.dismiss();
				}

				// The popup and its rows and fields are new objects on each open, and the popup is
				// sized from the full display height and width.
				settingsActivity.searchPopup = new PopupWindow(settingsActivity.context);
				settingsActivity.popupHeight = settingsActivity.display.getHeight();
				settingsActivity.popupWidth = settingsActivity.display.getWidth();

				// define all popup elements
				settingsActivity.popupLayout = new LinearLayout(settingsActivity.context);
				settingsActivity.titleRow = new LinearLayout(settingsActivity.context);
				settingsActivity.locationRow = new LinearLayout(settingsActivity.context);
				settingsActivity.headerRow = new LinearLayout(settingsActivity.context);

				settingsActivity.locationEdit = new EditText(settingsActivity.context);
				settingsActivity.hintText = new TextView(settingsActivity.context);

				settingsActivity.showSearchPopup();
			}

		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundColor(Color.CYAN);
		}

		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundColor(Color.TRANSPARENT);
		}

		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			v.setBackgroundColor(Color.TRANSPARENT);
		}

		settingsActivity.resultIntent.putExtra("settingsResult", NewSettingsActivity.settings);
		settingsActivity.setResult(Activity.RESULT_OK, settingsActivity.resultIntent);

		// Returning true keeps the rest of the gesture coming to this listener; without it,
		// ACTION_UP would not arrive after ACTION_DOWN.
		return true;
	}
}
