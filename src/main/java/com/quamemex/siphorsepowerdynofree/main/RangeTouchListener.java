/*
 * Touch handler for the trim graph. It converts the touch to a sample offset from rangeStart,
 * moves the start or end marker there when the touch falls near it, then redraws.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.view.MotionEvent;
import android.view.View;

final class RangeTouchListener implements View.OnTouchListener {
	RangeTouchListener(SIPhorsepowerdynofree activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		float xMapPos = event.getX();

		float currentMax = (float) (activity.endIndex - activity.rangeStart);

		float xMark = xMapPos / activity.screenWidth * currentMax;
		float smallMark = xMark - activity.markStart;
		float largeMark = xMark - activity.markEnd;

		// A marker is grabbed from 1/20 of the range before it to 1/10 after it; e.g. with a range
		// of 1000 and markStart 300, touches mapping to 250 up to below 400 move it.
		if (smallMark < currentMax / 10 && smallMark >= -currentMax / 20)
			activity.markStart = (int) xMark;

		if (largeMark < currentMax / 10 && largeMark >= -currentMax / 20)
			activity.markEnd = (int) xMark;

		// Markers that meet are pushed apart by 1/30 of the range in each direction.
		if (activity.markStart == activity.markEnd) {
			activity.markStart = (int) (activity.markStart - currentMax / 30);
			activity.markEnd = (int) (currentMax / 30 + activity.markEnd);
		}

		activity.drawTrimGraph();
		return true;
	}

	final SIPhorsepowerdynofree activity;
}
