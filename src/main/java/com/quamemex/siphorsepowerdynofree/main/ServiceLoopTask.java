package com.quamemex.siphorsepowerdynofree.main;

final class ServiceLoopTask implements Runnable {
	ServiceLoopTask(SIPhorsepowerdynofree activity) {
		this.activity = activity;
	}

	/**
	 * Runs the curve calculation while calculating is set. It then waits in 5-second steps until calculating
	 * clears, and messages timerHandler.
	 */
	public final void run() {
		while (activity.calculating) {
			activity.calculateCurve();
			while (activity.calculating){
				try {
					// wait needs the object's monitor.
					synchronized (activity.analysisThread) {
						activity.analysisThread.wait(5000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			activity.timerHandler.sendMessage(activity.timerHandler.obtainMessage());
		}
	}

	final SIPhorsepowerdynofree activity;
}
