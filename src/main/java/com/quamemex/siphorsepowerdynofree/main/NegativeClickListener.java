/*
 * Undoes a GPS request after the user declines to enable GPS. It cancels the alert, clears the
 * three GPS flags, stops updates, zeroes elapsedTicks and sets gpsStatus2 to "noGps".
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.content.DialogInterface;

/**
 * "Abort" of the "GPS disabled" alert: switches GPS off again, as unchecking the box does.
 */
final class NegativeClickListener implements DialogInterface.OnClickListener {

    NegativeClickListener(SIPhorsepowerdynofree activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.gpsListening = false;
        activity.gpsEnabled2 = false;
        activity.gpsLocked = false;
        // After this, no further location callbacks reach gpsListener.
        activity.locationManager.removeUpdates(activity.gpsListener);
        activity.elapsedTicks = 0;
        activity.gpsStatus2 = "noGps";
        // The record screen is redrawn last, so it sees the cleared flags and "noGps".
        activity.showRecordScreen(true);
    }

    final SIPhorsepowerdynofree activity;
}
