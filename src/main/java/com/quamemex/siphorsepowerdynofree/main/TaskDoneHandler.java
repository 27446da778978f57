/*
 * Runs on the looper of the thread that built it, through the no-argument Handler constructor.
 * Each message first closes the progress dialog, then activity.state picks the follow-up. The
 * message content is never read, so the state alone says which task finished.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.os.Handler;
import android.os.Message;

/**
 * Receives message 0 from the worker tasks and finishes what the current state started.
 */
final class TaskDoneHandler extends Handler {

    TaskDoneHandler(SIPhorsepowerdynofree activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        switch (activity.state) {
            case LOADFILE:
                activity.setUpTrimScreen();
                break;
            case FOURIER:
                activity.showEdit();
                break;
            case SAVEFILE:
                // After saving, the state becomes OLDCURVES when hasResults is set and CURVE
                // otherwise, and the menu is rebuilt for that state.
                activity.state = activity.hasResults ? Mode.OLDCURVES : Mode.CURVE;
                activity.updateMenu();
                break;
            case SAVEWAV:
                activity.startLoadingFile();
                break;
            // Any other state gets only the dialog dismissal.
            default:
                break;
        }
    }

    final SIPhorsepowerdynofree activity;
}
