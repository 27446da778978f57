package com.quamemex.siphorsepowerdynofree.main;

import android.app.Activity;
import android.view.View;

/**
 * Autosaves on any click. It rereads every radio button no matter which view was clicked.
 */
final class SettingsClickListener implements View.OnClickListener {

	final NewSettingsActivity settingsActivity;
	
	SettingsClickListener(NewSettingsActivity settingsactivity) {
		settingsActivity = settingsactivity;
	}

	@Override
	public final void onClick(View v) {
		// autosave settings

		if (NewSettingsActivity.darkRadio.isChecked()) {
			// If neither theme radio is checked, lightTheme keeps its previous value.
			NewSettingsActivity.settings.optionD = false;

		}

		if (NewSettingsActivity.lightRadio.isChecked()) {
			NewSettingsActivity.settings.optionD = true;

		}

		if (NewSettingsActivity.calcByGearRatioRadio.isChecked()) {
			// Calculating by gear ratio hides the gear setup and GPS sections. Any other choice
			// shows them again.
			NewSettingsActivity.settings.enabledA = true;
			NewSettingsActivity.gearSetupLayout.setVisibility(View.GONE);
			NewSettingsActivity.gpsLayout.setVisibility(View.GONE);

		} else {
			NewSettingsActivity.settings.enabledA = false;
			NewSettingsActivity.gearSetupLayout.setVisibility(View.VISIBLE);
			NewSettingsActivity.gpsLayout.setVisibility(View.VISIBLE);

		}

		if (NewSettingsActivity.correctionDinRadio.isChecked()) {

			NewSettingsActivity.settings.enabledB = true;

		} else {
			NewSettingsActivity.settings.enabledB = false;

		}

		if (NewSettingsActivity.ftlbsRadio.isChecked()) {
			NewSettingsActivity.settings.optionC = true;

		} else {
			NewSettingsActivity.settings.optionC = false;

		}

		settingsActivity.resultIntent.putExtra("settingsResult",
				NewSettingsActivity.settings);
		settingsActivity.setResult(Activity.RESULT_OK,
				settingsActivity.resultIntent);
	}	
}
