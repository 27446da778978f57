package com.quamemex.siphorsepowerdynofree.main;

final class PlotState{

	final SIPhorsepowerdynofree owner;

	public double minSample;
	public double maxSample;
	public float amplitudeSum;
	double startY;
	double endY;

	private PlotState(SIPhorsepowerdynofree dyno){
		this.owner = dyno;
		this.amplitudeSum = 0;
		this.startY=0;
		this.endY=0;
	}

	/**
	 * The byte argument is ignored. amplitudeSum and the Y bounds start at zero.
	 */
	PlotState(SIPhorsepowerdynofree dyno, byte unused){
		this(dyno);
	}
}
