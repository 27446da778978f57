/*
 * A plain View whose hide uses GONE, which takes it out of the layout as well as out of sight.
 */
package com.quamemex.siphorsepowerdynofree.views;

import android.content.Context;
import android.view.View;

/**
 * An overlay view over the current screen; leaving the record screen hides it.
 */
public class ScreenOverlay extends View {

    public ScreenOverlay(Context context) {
        super(context);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
