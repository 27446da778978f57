/*
 * Opens the system location settings so the user can switch GPS on. The GPS flags on the activity
 * are left as they are, so the request stays active meanwhile.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * "OK" of the "GPS disabled" alert: opens the location settings.
 */
final class PositiveClickListener implements DialogInterface.OnClickListener {

    PositiveClickListener(SIPhorsepowerdynofree activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    final SIPhorsepowerdynofree activity;
}
