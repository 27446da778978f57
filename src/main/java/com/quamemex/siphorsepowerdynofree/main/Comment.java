/*
 * Holds one stored comment row: its database id and the text that toString returns.
 */
package com.quamemex.siphorsepowerdynofree.main;

public final class Comment {
	private long id;
	private String text;
	
	public final long getId(){
		return id;
	}

 	public final void setId(long id){
 		this.id=id;
 	}

	public final void setText(String text){
		this.text=text;
	}

	@Override
	public final String toString(){
		return text;
	}
}
