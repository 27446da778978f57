/*
 * Closes the offer dialog, then asks the system to view a market: link to the full version, which
 * the device's store app handles. The activity and dialog come from the constructor.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * "Playstore" in the "get the full version" dialog: opens the full version's store page.
 */
final class PlaystoreClickListener implements View.OnClickListener {

    PlaystoreClickListener(SIPhorsepowerdynofree activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // The dialog closes first, so it is gone when the user returns from the store.
        dialog.dismiss();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.fullversion")));
    }

    final SIPhorsepowerdynofree activity;
    final Dialog dialog;
}
