/*
 * Runnable that scrolls the given ScrollView to its bottom when run; it stores the activity but
 * does not use it.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.widget.ScrollView;

final class ScrollDownTask implements Runnable {
	ScrollDownTask(SIPhorsepowerdynofree activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	public final void run() {
		scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}
	
	final SIPhorsepowerdynofree activity;
	private final ScrollView scrollView;
}
