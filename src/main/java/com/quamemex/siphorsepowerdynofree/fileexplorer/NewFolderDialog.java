/*
 * Makes a folder with a typed name inside the explorer's current folder. prepare must run before
 * show, since it sets the layout and binds the field and buttons. On success the folder appears in
 * the adapter as "name/", and its absolute path goes into filePaths at the same index, which keeps
 * both lists aligned.
 */
package com.quamemex.siphorsepowerdynofree.fileexplorer;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pledlstefan.siphorsepowerdynofree.R;

import java.io.File;

/**
 * Asks a name and makes that folder in the folder shown.
 */
final class NewFolderDialog extends Dialog implements View.OnTouchListener {

    final FileExplorer explorer;
    EditText nameEdit;
    ImageButton okButton, cancelButton;

    NewFolderDialog(FileExplorer explorer, Context context) {
        super(context);
        this.explorer = explorer;
        // Window features must be requested before content is set, and prepare sets it later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    void prepare() {
        setContentView(R.layout.rename);
        nameEdit = (EditText) findViewById(R.id.nameEdit);
        okButton = (ImageButton) findViewById(R.id.ImageButton01);
        cancelButton = (ImageButton) findViewById(R.id.ImageButton02);
        okButton.setOnTouchListener(this);
        cancelButton.setOnTouchListener(this);
    }

    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // The dialog closes on either button. Cancel or an empty name creates nothing.
        dismiss();
        String name = nameEdit.getText().toString();
        if (view == okButton && name.length() > 0) {
            File folder = new File(explorer.currentPath + "/" + name);
            // mkdir returns false when the folder exists or cannot be made. The list then stays as
            // it was, with no message.
            if (folder.mkdir()) {
                explorer.adapter.add(name + "/");
                // add appends, and getPosition returns that row's index: with three rows, "logs/"
                // lands at 3, and so does its path.
                explorer.filePaths.add(explorer.adapter.getPosition(name + "/"), folder.getAbsolutePath());
                explorer.adapter.notifyDataSetChanged();
            }
        }
        return true;
    }
}
