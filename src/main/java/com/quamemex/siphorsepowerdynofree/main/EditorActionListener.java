/*
 * Returns false for every editor action, so none is consumed and the platform's default handling
 * for that action still runs.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.view.KeyEvent;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {

	@Override
	public final boolean onEditorAction(TextView v, int actionId,
			KeyEvent event) {
		return false;
	}
}
