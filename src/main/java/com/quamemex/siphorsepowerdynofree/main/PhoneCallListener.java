/*
 * When the phone rings, clears the recorded samples and curve rows, clears the playClosed and
 * recording flags, cancels all notifications when exportCsv is set, and finishes the activity. The
 * off-hook and idle states change nothing.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class PhoneCallListener extends PhoneStateListener {
	PhoneCallListener(SIPhorsepowerdynofree activity) {
		this.activity = activity;
	}

	public final void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING: // Incoming Call

			activity.samples.removeAllElements();
			activity.dataRows.removeAllElements();
			// Clearing playClosed makes a running playback loop stop after its current buffer.
			activity.playClosed = false;
			activity.recording = false;

			if (activity.exportCsv)
				activity.notificationManager.cancelAll();

			activity.finish(); // Stop activity

			break;

		case TelephonyManager.CALL_STATE_OFFHOOK: // Call in progress
			break;

		case TelephonyManager.CALL_STATE_IDLE: // No incoming call

			break;
		}

		super.onCallStateChanged(state, incomingNumber);
	}

	final SIPhorsepowerdynofree activity;
}
