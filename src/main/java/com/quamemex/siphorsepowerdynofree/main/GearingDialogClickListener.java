/*
 * Rebuilds the gearing dialog on each click by calling buildContent with the dialog's own context,
 * so lists, radio labels and visible groups follow the radios just checked.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.view.View;

final class GearingDialogClickListener implements View.OnClickListener{

    final GearingDialog gearingDialog;

    GearingDialogClickListener(GearingDialog popupelement) {
        gearingDialog = popupelement;
    }

    @Override
    public final void onClick(View v) {
        gearingDialog.buildContent(gearingDialog.context);
    }
}
