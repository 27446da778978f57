/*
 * Touch handler for the graph that edits the dataRows cells under the finger. Touch coordinates
 * are halved to graph scale. The x position maps to a row of dataRows and the y position to one of
 * 50 levels, and a small block of cells around that point is changed. In showAll mode the block's
 * flags are set to true; otherwise its values are set to 0. In either case the activity then shows
 * its save button.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.view.MotionEvent;
import android.view.View;

final class GridTouchListener implements View.OnTouchListener {
	GridTouchListener(SIPhorsepowerdynofree activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View v, MotionEvent event) {

		float xMapPos = event.getX();
		float yMapPos = event.getY();

		// a touch is handled once it is more than 5 px (half scale) from the last one
		if ((((xMapPos / 2) - activity.lastTouchX) > 5) || (((xMapPos / 2) - activity.lastTouchX) < -5)) {
			activity.lastTouchX = xMapPos / 2;

			// make touch for dbOffset adjustments
			float arrDbPos = (float) (activity.graphHeight - (yMapPos / 2)) / activity.graphHeight * 50;
			int ix = (int) ((event.getX() / 2) / activity.screenWidth * activity.dataRows.size());
			int iy = (int) arrDbPos;

			if (activity.showAll) {
				double xMin;
				double xMax;
				double yMin;
				double yMax;

				// Orientation 0 gives a block 6 rows wide and 2 levels tall (m from ix-3 to ix+2,
				// n from iy-1 to iy); any other orientation gives 4 by 4.
				if (activity.getOrientation2() == 0) {
					xMin = ix - 3;
					yMin = iy - 1;
					xMax = ix + 3;
					yMax = iy + 1;
				} else {
					xMin = ix - 2;
					yMin = iy - 2;
					xMax = ix + 2;
					yMax = iy + 2;
				}

				int arrDbLength = 0;
				int dataLength = activity.dataRows.size();

				for (int m = (int) (xMin); m < xMax; m++) {
					// Rows outside dataRows and levels at or past a row's values length are
					// skipped, so touches near the edges change only cells that exist.
					if (m >= (dataLength) || m < 0) {
						continue;
					} else {
						arrDbLength = ((CurveData) (activity.dataRows.elementAt(m))).values.length;
						if (m < 0 || m >= activity.dataRows.size())
							continue;

						for (int n = (int) (yMin); n < yMax; n++) {
							if (m < 0 || m >= dataLength || n < 0 || n >= arrDbLength) {
								continue;
							} else {
								((CurveData) activity.dataRows.elementAt(m)).flags[n] = true;
							}
						}
					}
				}

			} else {
				double xMin;
				double xMax;
				double yMin;
				double yMax;

				if (activity.getOrientation2() == 0) {
					xMin = ix - 3;
					yMin = iy - 1;
					xMax = ix + 3;
					yMax = iy + 1;
				} else {
					xMin = ix - 2;
					yMin = iy - 2;
					xMax = ix + 2;
					yMax = iy + 2;
				}

				int arrDbLength = 0;
				int dataLength = activity.dataRows.size();

				for (int m = (int) (xMin); m < (xMax); m++) {

					if (m >= dataLength || m < 0) {
						continue;
					} else {
						arrDbLength = ((CurveData) (activity.dataRows.elementAt(m))).values.length;
						if (m < 0 || m >= activity.dataRows.size())
							continue;

						for (int n = (int) (yMin); n < yMax; n++) {
							if (m >= 0 && m < dataLength && n >= 0 && n < arrDbLength) {
								((CurveData) activity.dataRows.elementAt(m)).values[n] = 0;
							}
						}
					}
				}
			}

			activity.showSaveButton();
		}

		return true;
	}

	final SIPhorsepowerdynofree activity;
}
