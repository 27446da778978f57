/*
 * Counts location fixes in the activity and, on the fifth, marks GPS as locked, runs the lock
 * handler when not recording and shows a toast. While gpsActive is set, each fix appends a
 * "time;speed" line to fileList.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.Toast;

import com.pledlstefan.siphorsepowerdynofree.R;

final class GpsLocationListener implements LocationListener {
	GpsLocationListener(SIPhorsepowerdynofree activity) {
		this.activity = activity;
	}

	public final void onLocationChanged(Location location) {
		// The count stops at 6, so the lock branch fires once, on the fifth fix, until
		// elapsedTicks is reset.
		if (activity.elapsedTicks < 6)
			activity.elapsedTicks++;
		if (activity.elapsedTicks == 5) {
			activity.gpsStatus2 = "gpsLock";
			if (!activity.recording) {
				SIPhorsepowerdynofree.onGpsLocked(activity);
			}
			Toast.makeText(activity, activity.getResources().getString(R.string.gpsLocked), Toast.LENGTH_LONG).show();
		}

		if (activity.gpsActive) {
			// Time is epoch milliseconds and speed is Location.getSpeed in metres per second, e.g.
			// "millis;12.5".
			String line = (new StringBuilder(String.valueOf(System.currentTimeMillis()))).append(";").append(location.getSpeed()).toString();
			activity.fileList.add(line);
		}
	}

	public final void onProviderDisabled(String s) {
	}

	public final void onProviderEnabled(String s) {
	}

	public final void onStatusChanged(String s, int i, Bundle bundle) {
	}

	final SIPhorsepowerdynofree activity;
}
