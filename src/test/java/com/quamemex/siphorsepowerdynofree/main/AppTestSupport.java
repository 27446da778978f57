package com.quamemex.siphorsepowerdynofree.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Helpers for driving the app as a user would. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the main activity and accepts the licence agreement. */
    static SIPhorsepowerdynofree startApp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SIPhorsepowerdynofree activity = Robolectric.buildActivity(SIPhorsepowerdynofree.class).setup().visible().get();
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        if (licence != null && licence.isShowing()) {
            licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A finger down and up on the view. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A click on a button, radio or checkbox. */
    static void clickView(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
