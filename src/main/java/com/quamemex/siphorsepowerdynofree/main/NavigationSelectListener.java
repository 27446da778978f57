/*
 * Switches the active settings profile when an action bar navigation item is chosen, then refills
 * the static profile fields from the per-profile arrays in settings. Each array is indexed by
 * settings.profile, while pressure and temperature are single values shown the same for every
 * profile.
 */
package com.quamemex.siphorsepowerdynofree.main;

import com.actionbarsherlock.app.ActionBar.OnNavigationListener;
import com.pledlstefan.siphorsepowerdynofree.R;

final class NavigationSelectListener implements OnNavigationListener {
    final NewSettingsActivity settingsActivity;

    NavigationSelectListener(NewSettingsActivity settingsactivity) {
        settingsActivity = settingsactivity;
    }

    @Override
	public final boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// saveSettings runs while profile still holds the previous index; the new index is stored
		// only afterwards.
		settingsActivity.saveSettings();
		NewSettingsActivity.settings.profile = itemPosition;
		// Before the pages have built their fields, scooterSettings fills them from profile later.
		if (NewSettingsActivity.titleEdit == null) {
			return true;
		}

		// speeds holds metres per second, and multiplying by 3.6 gives km/h. For example, 10
		// m/s becomes 36.0.
		NewSettingsActivity.speedKmh = NewSettingsActivity.settings.speeds[NewSettingsActivity.settings.profile] * 3.6;

		// A zero speed is shown as "1". Otherwise the text is cut, not rounded, to two decimals:
		// "12.3456" gives offset 2+1+2=5 and "12.34", while "36.0" gives offset 5, capped at its
		// length 4, so it stays whole.
		String renderedSpeed = "1";
		if (NewSettingsActivity.speedKmh != 0) {
			renderedSpeed = NewSettingsActivity.speedKmh + "";
			int decimalsToCompute = 2;
			int offset = renderedSpeed.lastIndexOf(".") + 1 + decimalsToCompute;
			if (offset > renderedSpeed.length()) {
				offset = renderedSpeed.length();
			}

			renderedSpeed = renderedSpeed.substring(0, offset);
		}

		// An empty stored title clears the field and shows a numbered hint counted from 1, so item
		// 0 reads the hint text followed by 1.
		if (NewSettingsActivity.settings.titles[NewSettingsActivity.settings.profile].equals("")) {
			NewSettingsActivity.titleEdit.setText("");
			NewSettingsActivity.titleEdit.setHint(settingsActivity.getResources().getString(R.string.scooterTitleHint) + " " + (itemPosition + 1));
		} else {
			NewSettingsActivity.titleEdit.setText(NewSettingsActivity.settings.titles[NewSettingsActivity.settings.profile]);
		}
		NewSettingsActivity.speedEdit.setText(renderedSpeed);
		NewSettingsActivity.gearRatioEdit.setText(NewSettingsActivity.settings.gearRatios[NewSettingsActivity.settings.profile] + "");

		NewSettingsActivity.firstEdit.setText(NewSettingsActivity.settings.weights[NewSettingsActivity.settings.profile] + "");
		NewSettingsActivity.secondEdit.setText(NewSettingsActivity.settings.cwValues[NewSettingsActivity.settings.profile] + "");
		NewSettingsActivity.thirdEdit.setText(NewSettingsActivity.settings.areas[NewSettingsActivity.settings.profile] + "");
		NewSettingsActivity.fourthEdit.setText(NewSettingsActivity.settings.pressure + "");

		NewSettingsActivity.temperatureEdit.setText(NewSettingsActivity.settings.temperature + "");

		return true;
	}
}
