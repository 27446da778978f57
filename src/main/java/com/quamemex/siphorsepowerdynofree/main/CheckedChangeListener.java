/*
 * Mirrors two settings checkboxes into the shared static settings object. After every change it
 * republishes that object as the activity's result, so the caller gets the current values whenever
 * the activity finishes.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.app.Activity;
import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	final NewSettingsActivity settingsActivity;
	
	CheckedChangeListener(NewSettingsActivity settingsactivity) {
		settingsActivity = settingsactivity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {

		// buttonView is compared by identity with the static boxes, so one instance can serve
		// both; any other button leaves settings unchanged but still refreshes the result.
		if (buttonView == NewSettingsActivity.samsungFixBox) {
			if (NewSettingsActivity.samsungFixBox.isChecked()) {

				NewSettingsActivity.settings.samsungFix = true;

			} else {
				NewSettingsActivity.settings.samsungFix = false;

			}
		}
		
		if (buttonView == NewSettingsActivity.showBackButtonBox) {
			if (NewSettingsActivity.showBackButtonBox.isChecked()) {

				NewSettingsActivity.settings.showBackButton = true;

			} else {
				NewSettingsActivity.settings.showBackButton = false;

			}
		}

		settingsActivity.resultIntent.putExtra("settingsResult",
				NewSettingsActivity.settings);
		settingsActivity.setResult(Activity.RESULT_OK,
				settingsActivity.resultIntent);

	}	
}
