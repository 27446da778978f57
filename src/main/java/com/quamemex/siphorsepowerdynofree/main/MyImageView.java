/*
 * A view that sizes itself to its public width and height fields instead of the layout's measure
 * specs, with a 50 by 50 ARGB bitmap as its background.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

public class MyImageView extends View {

	public int width;
	public int height;
	BitmapDrawable backgroundDrawable = new BitmapDrawable(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setBackgroundDrawable(backgroundDrawable);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundDrawable(backgroundDrawable);
	}

	/**
	 * The parent's specs are ignored, so width and height must be set before layout or the view
	 * measures 0 by 0.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		this.setMeasuredDimension(width , height);
	}
}
