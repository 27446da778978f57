/*
 * Holds one curve: its time span, its start and end values and its sample array, plus public
 * scale, offset, bounds and peak fields and 50-slot values and flags arrays, all of which other
 * code can set.
 */
package com.quamemex.siphorsepowerdynofree.main;

public final class CurveData{
	
	final SIPhorsepowerdynofree owner;
		
	public double startTime;
	public double endTime;	
	public double[] samples;
	public float scaleX;
	public float offsetX;
	public float minX;
	public float maxX;
	public float scaleY;
	public float offsetY;
	public float minY;
	public float maxY;
	public float peak;
	public float [] values;
	public boolean[] flags;
	double startValue;
	double endValue;
	
	public CurveData(SIPhorsepowerdynofree dyno,double startTime, double endTime, double startValue, double endValue, double [] samples){ 
		this.owner = dyno;
		this.samples = new double [4096];
		this.peak = 0;
		this.values = new float[50];
		this.flags = new boolean[50];
		this.startValue = 0;
		this.endValue = 0;
	    // The passed array is stored by reference, so any later change by the caller shows here.
	    this.samples = samples;	
	    this.startTime = startTime;
		this.endTime = endTime;
		this.startValue = startValue;
		this.endValue = endValue;				
	}

}
