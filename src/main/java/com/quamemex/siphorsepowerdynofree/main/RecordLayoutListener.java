/*
 * Runs after every layout pass and keeps asking activity.recorder to resize until the recorder
 * reports a size. It then unregisters itself, so later layouts skip it.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.view.ViewTreeObserver;

/**
 * Sizes the record screen's swipe strip once it has been laid out.
 */
final class RecordLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    RecordLayoutListener(SIPhorsepowerdynofree activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    public void onGlobalLayout() {
        // resize can leave hasSize false. The listener then stays registered and tries again on
        // the next pass.
        if (activity.recorder != null && !activity.recorder.hasSize) {
            activity.recorder.resize();
            if (activity.recorder.hasSize && activity.obs4 != null && activity.obs4.isAlive()) {
                // Removing from an observer that is no longer alive throws, hence the isAlive
                // check. The deprecated remove method works on every API level.
                activity.obs4.removeGlobalOnLayoutListener(this);
            }
        }
    }

    final SIPhorsepowerdynofree activity;
}
