/*
 * Shows the picked file's name, a message and its path, with two image buttons. prepare must run
 * before show, because it sets the layout and binds the buttons. Every way out clears
 * explorer.dialogShowing: back, cancel and either button. Only confirm puts the path into the
 * explorer's result intent and finishes it with RESULT_OK.
 */
package com.quamemex.siphorsepowerdynofree.fileexplorer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pledlstefan.siphorsepowerdynofree.R;

import java.io.File;

/**
 * Asks whether the picked file should be loaded; confirming returns it to the caller.
 */
final class LoadConfirmDialog extends Dialog implements View.OnTouchListener {

    final FileExplorer explorer;
    String path;
    ImageButton confirmButton, cancelButton;

    LoadConfirmDialog(FileExplorer explorer, Context context) {
        super(context);
        this.explorer = explorer;
    }

    void prepare(String message, String path, File file) {
        this.path = path;
        setTitle(file.getName());
        setContentView(R.layout.twobut);
        ((TextView) findViewById(R.id.titleText)).setText(message);
        ((TextView) findViewById(R.id.sv7)).setText(path);
        confirmButton = (ImageButton) findViewById(R.id.ImageButton01);
        cancelButton = (ImageButton) findViewById(R.id.ImageButton02);
        confirmButton.setOnTouchListener(this);
        cancelButton.setOnTouchListener(this);
        setOnCancelListener(new OnCancelListener() {
            public void onCancel(android.content.DialogInterface dialog) {
                explorer.dialogShowing = false;
            }
        });
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Down and move events are consumed without acting, so a button works only on release.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        explorer.dialogShowing = false;
        dismiss();
        if (view == confirmButton) {
            // The extra's key depends on loadCurveMode, "loadCurve" when set and "ComingFrom"
            // otherwise, so the caller can tell which request the path answers.
            explorer.resultIntent.putExtra(explorer.loadCurveMode ? "loadCurve" : "ComingFrom", path);
            explorer.setResult(Activity.RESULT_OK, explorer.resultIntent);
            explorer.finish();
        }
        return true;
    }
}
