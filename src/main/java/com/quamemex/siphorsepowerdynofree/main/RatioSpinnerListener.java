/*
 * Copies the preset ratio chosen in the spinner into ratioEdit, skipping the first selection
 * reported after primaryIndex is reset.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.view.View;
import android.widget.AdapterView;

// Spinner on ItemSelectedListener
final class RatioSpinnerListener implements AdapterView.OnItemSelectedListener {

	final NewSettingsActivity settingsActivity;
	
	RatioSpinnerListener(NewSettingsActivity settingsactivity) {
		settingsActivity = settingsactivity;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view,
			int pos, long id) {
		// set EditText content only after the first selection
        if (settingsActivity.primaryIndex > 0) {
            settingsActivity.ratioEdit.setText(parent.getItemAtPosition(pos).toString());
        }
        settingsActivity.primaryIndex++;

	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}

	}
