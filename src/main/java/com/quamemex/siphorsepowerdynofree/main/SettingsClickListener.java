/*
 * On any click, copies the theme, calculation mode, correction and torque-unit radios into the
 * static settings. It also shows or hides the gear setup and GPS layouts to match the mode, and
 * republishes settings as the activity's result.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.app.Activity;
import android.view.View;

final class SettingsClickListener implements View.OnClickListener {

	final NewSettingsActivity settingsActivity;
	
	SettingsClickListener(NewSettingsActivity settingsactivity) {
		settingsActivity = settingsactivity;
	}

	@Override
	public final void onClick(View v) {
		// autosave settings

		if (NewSettingsActivity.darkRadio.isChecked()) {
			NewSettingsActivity.settings.lightTheme = false;

		}

		if (NewSettingsActivity.lightRadio.isChecked()) {
			NewSettingsActivity.settings.lightTheme = true;

		}

		// Calculating by gear ratio hides both layouts; any other mode shows them again.
		if (NewSettingsActivity.calcByGearRatioRadio.isChecked()) {
			NewSettingsActivity.settings.calcByGearRatio = true;
			NewSettingsActivity.gearSetupLayout.setVisibility(View.GONE);
			NewSettingsActivity.gpsLayout.setVisibility(View.GONE);

		} else {
			NewSettingsActivity.settings.calcByGearRatio = false;
			NewSettingsActivity.gearSetupLayout.setVisibility(View.VISIBLE);
			NewSettingsActivity.gpsLayout.setVisibility(View.VISIBLE);

		}

		if (NewSettingsActivity.correctionDinRadio.isChecked()) {

			NewSettingsActivity.settings.correctionDin = true;

		} else {
			NewSettingsActivity.settings.correctionDin = false;

		}

		if (NewSettingsActivity.ftlbsRadio.isChecked()) {
			NewSettingsActivity.settings.ftLbs = true;

		} else {
			NewSettingsActivity.settings.ftLbs = false;

		}

		settingsActivity.resultIntent.putExtra("settingsResult",
				NewSettingsActivity.settings);
		settingsActivity.setResult(Activity.RESULT_OK,
				settingsActivity.resultIntent);
	}	
}
