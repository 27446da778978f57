/*
 * A dialog that renames the file or folder at the explorer's copiedPath. Call prepare after
 * construction and before showing it: prepare inflates the layout, fills the name field and makes
 * this dialog the touch listener of both buttons. Releasing either button closes the dialog.
 * Releasing OK also renames on disk, then swaps the old list entry for the new one in both the
 * explorer's adapter and its filePaths, so the two lists stay in step.
 */
package com.quamemex.siphorsepowerdynofree.fileexplorer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pledlstefan.siphorsepowerdynofree.R;

import java.io.File;

public final class RenameDialog extends Dialog implements View.OnTouchListener {
	Context context;
	EditText nameEdit;
	ImageButton okButton, cancelButton;
	/**
	 * Supplies the path to rename, the list and paths to update, and the loadCurveMode flag that
	 * picks the extension.
	 */
	final FileExplorer explorer;
	
	
	public RenameDialog(FileExplorer v, Context context) {
		super(context);
		this.explorer = v;
		this.context = context;
		// Must come before setContentView in prepare, because a window feature can no longer be
		// requested once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
	}
	
	
	/** Sets up the name field, prefilled with the current name, and the two buttons. */
	final void prepare() {
		setContentView(R.layout.rename);
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		// Only the last path segment is shown, so the user edits the name and never the folder;
		// the folder is reattached from getParent when OK is released.
		nameEdit.setText(new File(explorer.copiedPath).getName());
		okButton = (ImageButton) findViewById(R.id.ImageButton01);
		cancelButton = (ImageButton) findViewById(R.id.ImageButton02);
		okButton.setOnTouchListener(this);
		cancelButton.setOnTouchListener(this);
	}

	/**
	 * Returns true for every event so each button receives the whole gesture; a press turns the
	 * touched view cyan, and an up, outside or cancel event turns it black.
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {

		// View pressed
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

			view.setBackgroundColor(Color.CYAN);
		}

		// View released
		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			view.setBackgroundColor(Color.BLACK);

			// The dialog closes on release of either button, before the rename is tried and
			// whatever its outcome.
			dismiss();

			if (view == this.okButton) {
				
				// Cleared only on the OK path; releasing the cancel button leaves the explorer's
				// ignoreClick unchanged.
				this.explorer.ignoreClick = false;

				File fileToRename = new File(this.explorer.copiedPath);

				String folderPath = fileToRename.getParent();
				String newName = this.nameEdit.getText().toString();
				
				// An empty name does nothing: the dialog is already closed and no toast is shown.
				if (!newName.equals("")) {

					// A file gets the mode's extension appended unless its name already ends with
					// it in lower, upper or first-capital case; e.g. in wav mode "run1" becomes
					// "run1.wav" while "run1.WAV" is kept. A folder keeps its name as typed.
					if (!this.explorer.loadCurveMode) {
						if (!fileToRename.isDirectory() && (!newName.endsWith(".wav") && (!newName.endsWith(".WAV") && !newName
								.endsWith(".Wav"))))
							newName = newName + ".wav";
					} else {
						if (!fileToRename.isDirectory() && (!newName.endsWith(".ps") && (!newName.endsWith(".PS") && !newName
								.endsWith(".Ps"))))
							newName = newName + ".ps";
					}
					
					String fullFilepath = folderPath + "/" + newName;
					File renamedFile = new File(fullFilepath);

					// An existing target is refused with a fileExists toast instead of being
					// overwritten.
					if (!renamedFile.exists()) {

						boolean renamed = fileToRename.renameTo(renamedFile);
						if (renamed) {
							// The old entry is removed at explorer.longPressedPosition from both the adapter
							// and filePaths. The new entry is then added.
							String currentListName = (String) this.explorer.adapter.getItem(this.explorer.longPressedPosition);
							this.explorer.adapter.remove(currentListName);
							this.explorer.filePaths.remove(this.explorer.longPressedPosition);

							// After the rename only the new path exists, so it tells a folder apart.
							if (!renamedFile.isDirectory()) {
								this.explorer.adapter.add(renamedFile.getName());

							} else {
								this.explorer.adapter.add((new StringBuilder()).append(renamedFile.getName())
										.append("/").toString());
							}
	
							// The path is inserted at the index getPosition reports for the new
							// display name, rebuilt with the same trailing "/" rule as above, so
							// filePaths and the adapter index the same entry.
							this.explorer.filePaths.add(this.explorer.adapter.getPosition(renamedFile.getName()
									+ (renamedFile.isDirectory() ? "/" : "")), fullFilepath);
							this.explorer.adapter.notifyDataSetChanged();
						} else {
							// renameTo signals failure only by returning false; the toast then
							// shows the old path and the notRenamed text.
							Toast.makeText(
									this.explorer.context,
									(new StringBuilder()).append(this.explorer.copiedPath).append("\n")
											.append(this.explorer.getResources().getText(R.string.notRenamed))
											.toString(), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(
								this.explorer.context,
								(new StringBuilder()).append(this.explorer.copiedPath).append("\n")
										.append(this.explorer.getResources().getText(R.string.fileExists))
										.toString(), Toast.LENGTH_LONG).show();
					}
				}
			}

		}

		if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
			view.setBackgroundColor(Color.BLACK);
		}

		if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
			view.setBackgroundColor(Color.BLACK);
		}

		return true;
	}
}
