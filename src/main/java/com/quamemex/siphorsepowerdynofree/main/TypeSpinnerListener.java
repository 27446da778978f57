/*
 * Keeps tireEdit in step with picks in the tire spinner, with settingsActivity.tireIndex counting
 * calls to decide whether a pick is copied.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.view.View;
import android.widget.AdapterView;

/**
 * The tire spinner of the gearing calculator: after the first automatic selection, a pick
 * copies the item text into tireEdit.
 */
final class TypeSpinnerListener implements AdapterView.OnItemSelectedListener {

    final NewSettingsActivity settingsActivity;

    TypeSpinnerListener(NewSettingsActivity settingsactivity) {
        settingsActivity = settingsactivity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The call Android makes when the spinner is first laid out arrives while the counter is 0
        // or less and is passed over, so the field's value stays. Every call raises the counter,
        // so starting from 0 only that first call is skipped.
        if (settingsActivity.tireIndex > 0) {
            settingsActivity.tireEdit.setText(parent.getItemAtPosition(pos).toString());
        }
        settingsActivity.tireIndex++;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
