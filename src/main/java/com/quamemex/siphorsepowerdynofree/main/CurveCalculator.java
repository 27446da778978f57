/*
 * Worker body for the curve calculation: it calls calculateCurve, then polls the shared
 * calculating flag, and finally posts to curveDoneHandler so the result is shown on the handler's
 * thread.
 */
package com.quamemex.siphorsepowerdynofree.main;

final class CurveCalculator implements Runnable {
	CurveCalculator(SIPhorsepowerdynofree activity) {
		this.activity = activity;
	}

	/**
	 * Runs the curve calculation while calculating is set. It then waits in 5-second steps until calculating
	 * clears, and messages curveDoneHandler.
	 */
	public final void run() {
		// The inner loop exits only once calculating is false, so this check then fails as well:
		// one start gives one calculation and one message.
		while (activity.calculating) {
			activity.calculateCurve();
			while (activity.calculating){
				try {
					// wait needs the object's monitor.
					synchronized (activity.analysisThread) {
						// Each wait ends after at most 5 seconds even with no notify, so a cleared
						// flag is seen within that time. An interrupt is only printed, and polling
						// goes on.
						activity.analysisThread.wait(5000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			activity.curveDoneHandler.sendMessage(activity.curveDoneHandler.obtainMessage());
		}
	}

	final SIPhorsepowerdynofree activity;
}
