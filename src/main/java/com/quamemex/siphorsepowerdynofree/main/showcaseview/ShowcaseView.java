/*
 * Draws the tutorial backdrop. The whole view is painted with a translucent dark colour, then a
 * lighter translucent band is drawn, showcaseWidth wide and a third of the height tall, centred.
 * setShowcaseWidth and then applyLayout should run before the first draw, since they set the width
 * and the paint colours.
 */
package com.quamemex.siphorsepowerdynofree.main.showcaseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The tutorial's dimmed backdrop, with a lighter band of the showcase width across its middle.
 */
public class ShowcaseView extends View {

    private int showcaseWidth;
    private final Paint dim = new Paint();
    private final Paint highlight = new Paint();

    public ShowcaseView(Context context) {
        super(context);
    }

    public void setShowcaseWidth(int width) {
        showcaseWidth = width;
    }

    /** Sets the colours; call after setShowcaseWidth. */
    public void applyLayout() {
        dim.setColor(0xCC000000);
        highlight.setColor(0x4400AAFF);
        // As a clickable view it consumes touches, so the views beneath do not react while it is
        // shown.
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), dim);
        // For example, a 1080-wide view with showcaseWidth 600 gives left 240 and right 840, and
        // on 1920 height the band spans 640 to 1280. A width larger than the view's makes left
        // negative, and the band is clipped at the edges.
        float left = (getWidth() - showcaseWidth) / 2f;
        canvas.drawRect(left, getHeight() / 3f, left + showcaseWidth, getHeight() * 2 / 3f, highlight);
    }
}
