/*
 * Handles a long press in the explorer list with a four-item menu for that entry. Copy and move
 * only mark the path and enable paste on the explorer, so a later paste acts on it. Rename opens
 * RenameDialog. Delete removes the entry from disk, the adapter and filePaths in one go. All
 * shared state lives on the FileExplorer: copiedPath, longPressedPosition, canPaste and moveMode.
 */
package com.quamemex.siphorsepowerdynofree.fileexplorer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * A long press on a row offers copy, move, rename and delete for that file or folder.
 */
class FileLongClickListener implements AdapterView.OnItemLongClickListener {

    static final String[] ACTIONS = {"Copy", "Move", "Rename", "Delete"};
    final FileExplorer explorer;

    FileLongClickListener(FileExplorer explorer) {
        this.explorer = explorer;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final String path = (String) explorer.filePaths.get(position);
        // The row holding the current folder's parent gets no menu. Returning true still consumes
        // the press, so no normal click follows.
        if (path.equals(new File(explorer.currentPath).getParent())) {
            return true;
        }
        explorer.longPressedPosition = position;
        // copiedPath is set on every long press, before an action is picked, so rename and delete
        // overwrite it too.
        explorer.copiedPath = path;
        new AlertDialog.Builder(explorer).setTitle(new File(path).getName())
                .setItems(ACTIONS, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        act(which, position, path);
                    }
                }).show();
        return true;
    }

    final void act(int which, int position, String path) {
        // Indices follow ACTIONS: 0 copy, 1 move, 2 rename, 3 delete. The status line then reads,
        // for example, "Move: " plus the path.
        if (which <= 1) {
            explorer.canPaste = true;
            explorer.moveMode = which == 1;
            explorer.statusView.setText(ACTIONS[which] + ": " + path);
            explorer.updateMenuItems();
        } else if (which == 2) {
            RenameDialog renameDialog = new RenameDialog(explorer, explorer);
            renameDialog.prepare();
            renameDialog.show();
        } else {
            explorer.deleteRecursive(new File(path));
            // The adapter and filePaths are index-aligned, so the same position is removed from
            // both. Removing from only one would shift every later path against its row.
            explorer.adapter.remove(explorer.adapter.getItem(position));
            explorer.filePaths.remove(position);
            explorer.adapter.notifyDataSetChanged();
        }
    }
}
