/*
 * Checks that SignalMath.smooth keeps straight lines, damps alternating noise and raises windows
 * below five.
 */
package com.quamemex.siphorsepowerdynofree.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SignalMathTest {

    @Test
    public void smoothingKeepsLinesAndDampsNoise() {
        double[] line = new double[60];
        double[] noisy = new double[60];
        for (int i = 0; i < line.length; i++) {
            line[i] = 100 + 2 * i;
            noisy[i] = line[i] + (i % 2 == 0 ? 5 : -5);
        }
        double[] smoothedLine = SignalMath.smooth(line, 5);
        // The first three values are the left pad, so the output is three shorter and starts at index 3.
        assertEquals(57, smoothedLine.length);
        // Only the middle indices 10 to 44 are compared, so values near either end are not
        // checked.
        for (int i = 10; i < 45; i++) {
            assertEquals(line[i + 3], smoothedLine[i], 1e-6);
        }
        double[] smoothedNoise = SignalMath.smooth(noisy, 5);
        for (int i = 10; i < 45; i++) {
            // Alternating ±5 offsets must come out within 1.5 of the straight line.
            assertTrue(Math.abs(smoothedNoise[i] - line[i + 3]) < 1.5);
        }
    }

    @Test
    public void smallWindowsAreRaisedToFive() {
        double[] data = new double[40];
        for (int i = 0; i < data.length; i++) {
            data[i] = (i % 2 == 0 ? 10 : -10) + 50;
        }
        // A window of 2 must give the same output as a window of 5 to within 1e-12, so windows
        // below five are raised to five before smoothing.
        double[] a = SignalMath.smooth(data, 2);
        double[] b = SignalMath.smooth(data, 5);
        for (int i = 0; i < a.length; i++) {
            assertEquals(b[i], a[i], 1e-12);
        }
    }
}
