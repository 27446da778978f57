/*
 * Keeps gearingEdit in step with picks in the gearing spinner, with settingsActivity.gearingIndex
 * counting calls to decide whether a pick is copied.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.view.View;
import android.widget.AdapterView;

/**
 * The secondary gearing spinner of the gearing calculator: after the first automatic selection, a pick
 * copies the item text into gearingEdit.
 */
final class GearSpinnerListener implements AdapterView.OnItemSelectedListener {

    final NewSettingsActivity settingsActivity;

    GearSpinnerListener(NewSettingsActivity settingsactivity) {
        settingsActivity = settingsactivity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Android also calls this when the spinner is first laid out. While the counter is 0 or
        // less, that call changes nothing, so the field keeps its value. The counter rises on
        // every call, so starting from 0 only the first call is skipped.
        if (settingsActivity.gearingIndex > 0) {
            settingsActivity.gearingEdit.setText(parent.getItemAtPosition(pos).toString());
        }
        settingsActivity.gearingIndex++;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
