/*
 * Action bar navigation callback that keeps a reference to the activity but accepts every item
 * selection by returning true without acting on it.
 */
package com.quamemex.siphorsepowerdynofree.main;

import com.actionbarsherlock.app.ActionBar.OnNavigationListener;

final class ActionBarNavListener implements OnNavigationListener {
	ActionBarNavListener(SIPhorsepowerdynofree activity) {
		this.activity = activity;
	}

	public final boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return true;
	}

	final SIPhorsepowerdynofree activity;
}
