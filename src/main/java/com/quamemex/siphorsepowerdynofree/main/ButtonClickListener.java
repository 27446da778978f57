/*
 * Closes whichever popup activity.helpPopup refers to at click time.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.view.View;

/**
 * The OK button of the tutorial popup.
 */
final class ButtonClickListener implements View.OnClickListener {

    ButtonClickListener(SIPhorsepowerdynofree activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.helpPopup.dismiss();
    }

    final SIPhorsepowerdynofree activity;
}
