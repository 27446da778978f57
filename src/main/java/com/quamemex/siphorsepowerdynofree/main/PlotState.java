package com.quamemex.siphorsepowerdynofree.main;

final class PlotState{

	final SIPhorsepowerdynofree owner;

	public double startX;
	public double endX;
	public float gain;
	double startY;
	double endY;

	private PlotState(SIPhorsepowerdynofree dyno){
		this.owner = dyno;
		this.gain = 0;
		this.startY=0;
		this.endY=0;
	}

	/**
	 * The byte argument is ignored. Gain and the Y bounds start at zero.
	 */
	PlotState(SIPhorsepowerdynofree dyno, byte unused){
		this(dyno);
	}
}
