/*
 * Closes the alert and clears explorer.dialogShowing, the flag that the explorer's other dialogs
 * also clear when they close.
 */
package com.quamemex.siphorsepowerdynofree.fileexplorer;

import android.content.DialogInterface;

/**
 * "OK" of the "folder can't be read" alert.
 */
class FolderErrorListener implements DialogInterface.OnClickListener {

    final FileExplorer explorer;

    FolderErrorListener(FileExplorer explorer) {
        this.explorer = explorer;
    }

    public void onClick(DialogInterface dialog, int which) {
        explorer.dialogShowing = false;
        dialog.dismiss();
    }
}
