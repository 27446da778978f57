/*
 * Records a trim range's sample bounds and mark offsets before TrimDialog narrows it.
 */
package com.quamemex.siphorsepowerdynofree.main;

public final class TrimRange {
	
	final SIPhorsepowerdynofree owner;

	public TrimRange(SIPhorsepowerdynofree dyno) {
		
		this.owner = dyno;
	}
 
	public int startSample;
	public int endSample;
	public int startOffset;
	public int endOffset;
	
}
