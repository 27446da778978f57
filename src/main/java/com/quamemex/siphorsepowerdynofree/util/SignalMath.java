/*
 * Static helpers for numeric arrays and vectors: they find extremes and their indices, sort keys
 * together with paired values, apply an in-place Hann taper, and run a smoothing step through the
 * imported helper classes. The methods keep no state and do not call one another, so each can be
 * used on its own.
 */
package com.quamemex.siphorsepowerdynofree.util;

import b.a.a.a_2;
import b.a.a.d;

import java.util.Vector;

public final class SignalMath {

    /**
     * Scans a Vector of Double elements. The running minimum starts at 10000000.0, so an empty
     * vector, or one whose values all exceed that, returns 10000000.0. Any element that is not a
     * Double fails the cast.
     */
    public static double minValue(Vector v) {

        double minvalue = 10000000.0;
        int len = v.size();
        for (int i = 0; i < len; i++) {
            double tmp = (Double) v.elementAt(i);
            if (tmp < minvalue) {
                minvalue = tmp;
            }
        }

        return minvalue;
    }

    /**
     * The running maximum starts at 0.0, so an empty array returns 0.0, and so does an array such
     * as [-3, -1]. The float overload and maxVectorValue follow the same rule.
     */
    public static double maxValue(double[] v) {

        int len = v.length;
        double maxvalue = 0.0;
        for (int i = 0; i < len; i++) {
            if (v[i] > maxvalue) {
                maxvalue = v[i];
            }
        }
        return maxvalue;
    }

    public static float maxValue(float[] v) {

        int len = v.length;
        float maxvalue = 0.0f;
        for (int i = 0; i < len; i++) {
            if (v[i] > maxvalue) {
                maxvalue = v[i];
            }
        }
        return maxvalue;
    }

    /**
     * Only indices in [start, end) that also lie inside the array are compared, and only values
     * above 0 count. Ties keep the first index. If nothing qualifies the result is 0, which is
     * also a valid index.
     */
    public static int indexOfMaxInRange(float[] v, int start, int end) {

        float maxvalue = 0.0f;
        int index = 0;
        int len = v.length;
        for (int i = start; i < end; i++) {
            if ((i >= 0) && (i < len)) {
                if (v[i] > maxvalue) {
                    maxvalue = v[i];
                    index = i;
                }
            }
        }
        return index;
    }

    public static void sortPairs(double[] keys, double[] values) {

        int len = keys.length;
        boolean flipped = true;
        // Bubble sort on keys that moves each value along with its key and repeats passes until
        // one changes nothing. Bumps touch only keys, so the values stay paired. For example, keys
        // [2,1,1] become [1,1,2] in the first pass, then the second pass bumps them to [1,2,2] and
        // then [1,2,3].
        while (flipped) {
            flipped = false;
            for (int i = 0; i < (len - 1); i++) {
                if (keys[i] > keys[i + 1]) {
                    double holder = keys[i];
                    double valHolder = values[i];
                    keys[i] = keys[i + 1];
                    values[i] = values[i + 1];
                    keys[i + 1] = holder;
                    values[i + 1] = valHolder;
                    flipped = true;
                }
                // equal keys are made distinct by bumping the later one
                if (keys[i] == keys[i + 1]) {
                    keys[i + 1] = keys[i + 1] + 1;
                    flipped = true;
                }
            }
        }
    }

    public static double[] smooth(double[] data, int window) {

        // A window below 5 is raised to 5 before it and the slice offsets are passed to the
        // imported helpers.
        if (window < 5) {
            window = 5;
        }
        double[] gaussianWindow = d.a(window, window, 2);
        a_2 gaussianWindow2 = new a_2();
        d c;
        c = new d(window, window);
        c.a(gaussianWindow2);
        int dl = data.length;

        double[][] gwa = new double[1][];
        gwa[0] = gaussianWindow;
        double[] frontWrapArray = d.a(data, 0, 3);
        double[] backWrapArray = d.a(data, dl, data.length);
        return c.a(d.a(data, 3, dl), frontWrapArray,
                backWrapArray, gwa);
    }

    public static double maxVectorValue(Vector v) {

        double maxvalue = 0.0;
        int len = v.size();
        for (int i = 0; i < len; i++) {
            double tmp = (Double) v.elementAt(i);
            if (tmp > maxvalue) {
                maxvalue = tmp;
            }
        }

        return maxvalue;
    }

    public static double minValue(double[] v) {

        int len = v.length;
        double minvalue = 1000000000.0;
        for (int i = 0; i < len; i++) {
            if (v[i] < minvalue) {
                minvalue = v[i];
            }
        }
        return minvalue;
    }

    /**
     * Strict comparison keeps the first maximum, and 0 is returned when no element is positive.
     */
    public static int indexOfMax(float[] v) {

        float maxvalue = 0.0f;
        int len = v.length;
        int index = 0;
        for (int i = 0; i < len; i++) {
            if (v[i] > maxvalue) {
                maxvalue = v[i];
                index = i;
            }
        }
        return index;
    }

    public static int indexOfMaxParsed(Vector v) {

        double maxvalue = 0.0;
        int index = 0;
        double tmp;
        int len = v.size();
        for (int i = 0; i < len; i++) {
            // Elements must be numeric Strings: Double.parseDouble throws on anything else, and a
            // non-String element fails the cast.
            tmp = Double.parseDouble((String) v.elementAt(i));
            if (tmp > maxvalue) {
                maxvalue = Double.parseDouble((String) v.elementAt(i));
                index = i;
            }
        }
        return index;
    }

    public static void applyHannWindow(final double[] v) {

        int len = v.length;
        double coFac;
        for (int i = 0; i < len; i++) {
            // Hann coefficient 0.5*(1 - cos(2*pi*i/(n-1))) is zero at both ends and 1 in the
            // middle. For n=5 the factors are 0, 0.5, 1, 0.5, 0.
            coFac = 0.5
                    * (1.0 - (Math.cos((6.28318530717958647693 * i)
                    / (v.length - 1))));
            v[i] = coFac * v[i];
        }
    }
}
