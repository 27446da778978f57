/*
 * Plain holder for one loaded result file, filled from outside through public fields. Header
 * values stay as the strings read.
 */
package com.quamemex.siphorsepowerdynofree.main;

import java.util.Vector;

/**
 * One loaded result file (.ps): its header values as read, and its rpm, power and torque columns.
 */
public class CurveData3 {

    public String filePath;
    public String temperature;
    public String speed;
    public String weight;
    public String airPressure;
    public String cwValue;
    public String area;
    /** The "gear:" header: "true" when the speed came from the gear ratio, "… mean" for a mean curve. */
    public String mode;
    public String gearing;
    /**
     * The three vectors start empty, so a file without data rows still gives lists that are safe
     * to iterate.
     */
    public Vector<String> rpmValues = new Vector<String>();
    public Vector<String> powerValues = new Vector<String>();
    public Vector<String> torqueValues = new Vector<String>();
    /**
     * The peaks and maxRpm stay 0.0 until the loading code sets them.
     */
    public double peakPower;
    public double peakTorque;
    public double maxRpm;

    public CurveData3() {
    }
}
