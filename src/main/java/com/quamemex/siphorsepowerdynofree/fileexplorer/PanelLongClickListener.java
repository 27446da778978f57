/*
 * Adds nothing to FileLongClickListener, so a long press in the two-pane layout offers and
 * performs the same four actions.
 */
package com.quamemex.siphorsepowerdynofree.fileexplorer;

/**
 * The two-pane layout's long press: the same file actions as the single pane.
 */
final class PanelLongClickListener extends FileLongClickListener {

    PanelLongClickListener(FileExplorer explorer) {
        super(explorer);
    }
}
