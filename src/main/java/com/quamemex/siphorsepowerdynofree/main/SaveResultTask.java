/*
 * Worker body: message 0 is sent only after writeResultFile returns, so the handler acts only once
 * writing has finished.
 */
package com.quamemex.siphorsepowerdynofree.main;

/**
 * Writes the result file, then signals the handler with message 0.
 */
final class SaveResultTask implements Runnable {
	SaveResultTask(SIPhorsepowerdynofree activity) {
		this.activity = activity;
	}

	public final void run() {
		SIPhorsepowerdynofree.writeResultFile(activity);

		activity.handler.sendEmptyMessage(0);	 
	}

	final SIPhorsepowerdynofree activity;
}
