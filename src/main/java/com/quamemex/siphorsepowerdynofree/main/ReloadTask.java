package com.quamemex.siphorsepowerdynofree.main;

/**
 * Rebuilds the results, then signals the handler with message 0.
 */
final class ReloadTask implements Runnable {
	ReloadTask(SIPhorsepowerdynofree activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.buildResults(activity);

		activity.handler.sendEmptyMessage(0);	 
	}

	final SIPhorsepowerdynofree activity;
}
