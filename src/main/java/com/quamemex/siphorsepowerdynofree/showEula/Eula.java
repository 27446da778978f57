/*
 * Shows the licence agreement until it is accepted once. show returns true at once when the stored
 * flag is set. Otherwise it opens the dialog and returns false immediately, without waiting for an
 * answer, so the return value says only whether the dialog was needed.
 */
package com.quamemex.siphorsepowerdynofree.showEula;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.pledlstefan.siphorsepowerdynofree.R;

/**
 * The licence agreement shown on first start: accepting stores it, refusing closes the app.
 */
public final class Eula {

    private static final String PREFERENCES = "eula";
    private static final String ACCEPTED = "eula.accepted";

    private Eula() {
    }

    /** Shows the agreement unless it was accepted before; returns whether it had been accepted. */
    public static boolean show(final Activity activity) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
        // A missing key reads as false, so a fresh install always shows the dialog.
        if (preferences.getBoolean(ACCEPTED, false)) {
            return true;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.eulaTitle)
                .setMessage(R.string.eulaText)
                .setCancelable(false)
                .setPositiveButton(R.string.eulaAccept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes synchronously, so the flag is stored before the dialog
                        // closes, and the next call returns true.
                        preferences.edit().putBoolean(ACCEPTED, true).commit();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.eulaRefuse, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing stores nothing, so the agreement appears again at the next
                        // start.
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .show();
        return false;
    }
}
