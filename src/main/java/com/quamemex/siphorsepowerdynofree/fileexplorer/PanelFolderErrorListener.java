/*
 * Adds nothing to FolderErrorListener, so the two-pane alert's OK also clears dialogShowing and
 * dismisses.
 */
package com.quamemex.siphorsepowerdynofree.fileexplorer;

/**
 * "OK" of the two-pane layout's "folder can't be read" alert.
 */
final class PanelFolderErrorListener extends FolderErrorListener {

    PanelFolderErrorListener(FileExplorer explorer) {
        super(explorer);
    }
}
