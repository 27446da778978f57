/*
 * Its handleMessage runs on the looper of the thread that built it, through the no-argument
 * Handler constructor, so it must be created on the UI thread to touch views. The message content
 * is never read.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the end of the curve calculation: closes the "calculating" dialog and shows the result.
 */
final class CurveDoneHandler extends Handler {

    CurveDoneHandler(SIPhorsepowerdynofree activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The null and isShowing checks let this run safely when no dialog was shown or it has
        // already closed.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (activity.finalCurveView != null) {
            // invalidate only asks for a redraw, and the new curve appears on the next frame.
            activity.finalCurveView.invalidate();
        }
        activity.updateMenu();
    }

    final SIPhorsepowerdynofree activity;
}
