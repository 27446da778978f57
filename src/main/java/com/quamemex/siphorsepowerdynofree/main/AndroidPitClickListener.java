/*
 * Closes the offer dialog, then asks the system to view a fixed web address for the full version.
 * The activity and dialog come from the constructor and never change.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * "AndroidPIT" in the "get the full version" dialog: opens the full version on the second store.
 */
final class AndroidPitClickListener implements View.OnClickListener {

    AndroidPitClickListener(SIPhorsepowerdynofree activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        // The dialog is dismissed first, so it is already gone when the user comes back from the
        // opened page.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.fullversion-store.example")));
    }

    final SIPhorsepowerdynofree activity;
    final Dialog dialog;
}
