/*
 * Touch listener that paints a two-state slider into an offscreen bitmap, which an ImageView
 * displays. The firstShown flag holds the state. When it is set, the first drawable fills a
 * centered square and only the right quarter of the center bitmap peeks in at the left edge;
 * otherwise the second drawable is shown and the left quarter of the center bitmap peeks in at the
 * right edge. resize must run before draw or onTouch, because only resize creates the canvas c and
 * reads the view's width and height. A long horizontal swipe flips the state on release and calls
 * left2right or right2left on the pager; shorter drags move the center bitmap with the finger and
 * snap it back on release.
 */
package com.quamemex.siphorsepowerdynofree.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quamemex.siphorsepowerdynofree.main.SIPhorsepowerdynofree;

public final class SlideTouchHandler implements View.OnTouchListener {

    /**
     * Chooses white (true) or black (false) as the fill that each redraw paints before the
     * bitmaps.
     */
    public boolean lightBackground;
    /**
     * Set once resize sees a laid-out view with nonzero width and height; nothing here resets it.
     */
    public boolean hasSize = false;
    int height;
    int width;
    /**
     * A third of the view width, set by resize. A release must travel farther than this to flip
     * the state, and a drag farther than a tenth of it (integer division) to move the center
     * bitmap; a view 1080 wide gives 360 and 36.
     */
    int swipeThreshold;
    Bitmap sideBitmap;
    Bitmap centerBitmap;
    /**
     * Top of the center bitmap, centering it vertically. It is computed with integer division
     * before widening to float, so a view 400 high and a bitmap 101 high give 149.
     */
    float bitmapY;
    Paint p = new Paint();
    Bitmap buffer;
    /**
     * Canvas over buffer. It is null until resize runs, so draw and onTouch need resize to have
     * run first.
     */
    Canvas c;
    ImageView imageView;
    Drawable firstDrawable;
    Drawable secondDrawable;
    Drawable centerDrawable;
    /**
     * Which of the two states is on screen. It is true at construction, so the first drawable is
     * shown until a swipe or draw changes it.
     */
    boolean firstShown = true;
    float touchX = 0;
    float touchY = 0;
    boolean active = false;
    Display display;
    /**
     * X positions of the last ACTION_DOWN and ACTION_UP. Their difference is positive when the
     * finger moved left.
     */
    private float downX, upX;
    private SIPhorsepowerdynofree pager;

    /**
     * Keeps the view, the pager and the drawables. The 1x1 bitmaps only fill the fields until
     * resize replaces buffer and centerBitmap. The drawables are later cast to BitmapDrawable, so
     * any other Drawable type fails there.
     */
    public SlideTouchHandler(SIPhorsepowerdynofree pager, ImageView imageView, Drawable centerDrawable, Drawable secondDrawable, Drawable firstDrawable, Display d) {
        this.display = d;
        this.pager = pager;
        this.imageView = imageView;
        this.centerDrawable = centerDrawable;
        this.firstDrawable = firstDrawable;
        this.secondDrawable = secondDrawable;
        this.buffer = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        this.centerBitmap = Bitmap.createBitmap(1, 1,
                Bitmap.Config.ARGB_8888);
        this.sideBitmap = Bitmap.createBitmap(1, 1,
                Bitmap.Config.ARGB_8888);
    }

    /**
     * Forces the second state. It clears the canvas, draws the second drawable in the centered
     * square, and places the center bitmap so only its left quarter is visible at the right edge,
     * using the sizes from the last resize.
     */
    public final void draw() {
        if (lightBackground) {
            c.drawColor(0xFFffffff);
        } else {
            c.drawColor(0xFF000000);
        }
        // A square with sides equal to the view height, centered horizontally: a view 1080 wide
        // and 400 high gives left 340 and right 740. Every branch below rebuilds the same
        // rectangle.
        Rect sideDest = new Rect(width / 2 - height / 2, 0, width / 2
                - height / 2 + height, height);
        sideBitmap = ((BitmapDrawable) secondDrawable).getBitmap();
        c.drawBitmap(sideBitmap, null, sideDest, null);
        firstShown = false;

        c.drawBitmap(centerBitmap, width - (centerBitmap.getWidth() / 4),
                bitmapY, p);
        // buffer is the ImageView's bitmap, so drawing into c reaches the screen only after this
        // scheduled redraw.
        imageView.postInvalidate();
    }

    /**
     * The canvas c still wraps this bitmap, so resize should run again before any further drawing.
     */
    public final void recycle() {
        buffer.recycle();
    }

    public final void resize() {
        // Releases the old buffer before a new one of the current view size replaces it and is set
        // on the ImageView.
        buffer.recycle();
        height = imageView.getHeight();
        width = imageView.getWidth();
        // Computed before the zero check, so a view that is not laid out yet gives a threshold of
        // 0.
        swipeThreshold = width / 3;
        if (height == 0 || width == 0) {
            // view not laid out yet: use a 1x1 buffer
            height = 1;
            width = 1;
        } else {
            hasSize = true;
        }

        buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        c = new Canvas(buffer);

        if (lightBackground) {
            c.drawColor(0xFFffffff);
        } else {
            c.drawColor(0xFF000000);
        }
        imageView.setImageBitmap(buffer);
        centerBitmap = ((BitmapDrawable) centerDrawable)
                .getBitmap();
        Rect sideDest = new Rect(width / 2 - height / 2, 0, width / 2
                - height / 2 + height, height);
        bitmapY = (height - centerBitmap.getHeight()) / 2;
        // In the first state the center bitmap sits at x = -3/4 of its width, so a 200-wide bitmap
        // lands at -150 and only its right quarter shows. In the second state it sits at width -
        // 50, which leaves its left quarter at the right edge.
        if (firstShown) {
            sideBitmap = ((BitmapDrawable) firstDrawable)
                    .getBitmap();
            c.drawBitmap(sideBitmap, null, sideDest, null);
            c.drawBitmap(centerBitmap, 0 - (centerBitmap.getWidth() * 3 / 4),
                    bitmapY, p);
        }
        if (!firstShown) {
            sideBitmap = ((BitmapDrawable) secondDrawable)
                    .getBitmap();
            c.drawBitmap(sideBitmap, null, sideDest, null);
            c.drawBitmap(centerBitmap, width - (centerBitmap.getWidth() / 4),
                    bitmapY, p);
        }
        imageView.postInvalidate();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Returning true here is what makes the view deliver the following MOVE and UP events
            // to this listener.
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                // Positive when the finger moved left, negative when it moved right: down at 800
                // and up at 300 gives 500.
                float velocity = downX - upX;
                if (Math.abs(velocity) > swipeThreshold) {
                    // Rightward swipe: switch to the second state, paint it, notify the pager
                    // through left2right, then clear and repaint the side drawable according to
                    // firstShown as it stands after that call.
                    if (velocity < 0) {
                        Rect sideDest = new Rect(width / 2 - height / 2, 0,
                                width / 2 - height / 2 + height, height);
                        sideBitmap = ((BitmapDrawable) secondDrawable)
                                .getBitmap();
                        if (lightBackground) {
                            c.drawColor(0xFFffffff);
                        } else {
                            c.drawColor(0xFF000000);
                        }
                        c.drawBitmap(sideBitmap, null, sideDest, null);

                        firstShown = false;

                        c.drawBitmap(centerBitmap,
                                width - 0 - (centerBitmap.getWidth() / 4),
                                bitmapY, p);
                        imageView.postInvalidate();
                        this.pager.left2right(v);
                        sideDest = new Rect(width / 2 - height / 2, 0, width / 2 - height / 2 + height, height);
                        if (firstShown) {
                            sideBitmap = ((BitmapDrawable) firstDrawable).getBitmap();
                        }
                        if (!firstShown) {
                            sideBitmap = ((BitmapDrawable) secondDrawable).getBitmap();
                        }
                        if (lightBackground) {
                            c.drawColor(0xFFffffff);
                        } else {
                            c.drawColor(0xFF000000);
                        }
                        c.drawBitmap(sideBitmap, null, sideDest, null);
                        c.drawBitmap(centerBitmap, width - 0 - (centerBitmap.getWidth() / 4), bitmapY, p);
                        imageView.postInvalidate();
                        return true;
                    } else if (velocity > 0) {
                        Rect sideDest = new Rect(width / 2 - height / 2, 0,
                                width / 2 - height / 2 + height, height);
                        firstShown = true;
                        sideBitmap = ((BitmapDrawable) firstDrawable)
                                .getBitmap();
                        c.drawBitmap(sideBitmap, null, sideDest, null);
                        c.drawBitmap(
                                centerBitmap,
                                0 - (centerBitmap.getWidth() * 3 / 4),
                                bitmapY, p);
                        imageView.postInvalidate();
                        this.pager.right2left(v);
                        sideDest = new Rect(width / 2 - height / 2, 0,
                                width / 2 - height / 2 + height, height);
                        if (firstShown) {
                            sideBitmap = ((BitmapDrawable) firstDrawable)
                                    .getBitmap();
                        }
                        if (!firstShown) {
                            sideBitmap = ((BitmapDrawable) secondDrawable)
                                    .getBitmap();
                        }
                        if (lightBackground) {
                            c.drawColor(0xFFffffff);
                        } else {
                            c.drawColor(0xFF000000);
                        }
                        c.drawBitmap(sideBitmap, null, sideDest, null);
                        c.drawBitmap(centerBitmap, 0
                                - (centerBitmap.getWidth() * 3 / 4), bitmapY, p);
                        imageView.postInvalidate();
                        return true;
                    }
                } else {
                    // Release short of swipeThreshold: the state stays as it is and the current
                    // state is redrawn, so a center bitmap moved by dragging snaps back to its
                    // edge position.
                    if (firstShown) {
                        Rect sideDest = new Rect(width / 2 - height / 2, 0,
                                width / 2 - height / 2 + height, height);
                        if (firstShown) {
                            sideBitmap = ((BitmapDrawable) firstDrawable)
                                    .getBitmap();
                        }
                        if (!firstShown) {
                            sideBitmap = ((BitmapDrawable) secondDrawable)
                                    .getBitmap();
                        }
                        if (lightBackground) {
                            c.drawColor(0xFFffffff);
                        } else {
                            c.drawColor(0xFF000000);
                        }
                        c.drawBitmap(sideBitmap, null, sideDest, null);
                        c.drawBitmap(centerBitmap, 0
                                - (centerBitmap.getWidth() * 3 / 4), bitmapY, p);
                        imageView.postInvalidate();
                        return true;
                    }
                    if (!firstShown) {
                        Rect sideDest = new Rect(width / 2 - height / 2, 0,
                                width / 2 - height / 2 + height, height);
                        if (firstShown) {
                            sideBitmap = ((BitmapDrawable) firstDrawable)
                                    .getBitmap();
                        }
                        if (!firstShown) {
                            sideBitmap = ((BitmapDrawable) secondDrawable)
                                    .getBitmap();
                        }
                        if (lightBackground) {
                            c.drawColor(0xFFffffff);
                        } else {
                            c.drawColor(0xFF000000);
                        }
                        c.drawBitmap(sideBitmap, null, sideDest, null);
                        c.drawBitmap(centerBitmap, width
                                - (centerBitmap.getWidth() / 4), bitmapY, p);
                        imageView.postInvalidate();
                        return true;
                    }
                }
                // not handled above: fall through to the move handling
            }
            case MotionEvent.ACTION_MOVE: {
                touchX = event.getX();
                touchY = event.getY();
                // The drag so far: positive means the finger moved left, as on release.
                float myVelocity = downX - touchX;
                // Drags within a tenth of the threshold are ignored and reach the final return
                // false. So does any action other than down, up and move.
                if (Math.abs(myVelocity) > (swipeThreshold / 10)) {

                    // Dragging right centers the bitmap on the finger at x = touchX - width/2.
                    // Dragging left uses touchX - width/4, so for touchX 500 and a 200-wide bitmap
                    // it sits at 400 or 450.
                    if (myVelocity < 0) {
                        Rect sideDest = new Rect(width / 2 - height / 2, 0,
                                width / 2 - height / 2 + height, height);
                        if (firstShown) {
                            sideBitmap = ((BitmapDrawable) firstDrawable)
                                    .getBitmap();
                        }
                        if (!firstShown) {
                            sideBitmap = ((BitmapDrawable) secondDrawable)
                                    .getBitmap();
                        }
                        if (lightBackground) {
                            c.drawColor(0xFFffffff);
                        } else {
                            c.drawColor(0xFF000000);
                        }
                        c.drawBitmap(sideBitmap, null, sideDest, null);

                        c.drawBitmap(centerBitmap, touchX
                                - (centerBitmap.getWidth() / 2), bitmapY, p);
                        imageView.postInvalidate();
                        return true;
                    } else if (myVelocity > 0) {
                        Rect sideDest = new Rect(width / 2 - height / 2, 0,
                                width / 2 - height / 2 + height, height);
                        if (firstShown) {
                            sideBitmap = ((BitmapDrawable) firstDrawable)
                                    .getBitmap();
                        }
                        if (!firstShown) {
                            sideBitmap = ((BitmapDrawable) secondDrawable)
                                    .getBitmap();
                        }
                        if (lightBackground) {
                            c.drawColor(0xFFffffff);
                        } else {
                            c.drawColor(0xFF000000);
                        }
                        c.drawBitmap(sideBitmap, null, sideDest, null);
                        c.drawBitmap(centerBitmap, touchX
                                - (centerBitmap.getWidth() / 4), bitmapY, p);
                        imageView.postInvalidate();
                        return true;
                    }

                }
                break;
            }
        }
        return false;
    }
}
