/*
 * Changes two things of AutoCompleteTextView: filtering starts at any text length, and gaining
 * focus opens the list at once. The three constructors only pass through, so the view can be built
 * in code or from a layout.
 */
package com.quamemex.siphorsepowerdynofree.main;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * A name field that shows all stored suggestions at once, without typing first.
 */
public class InstantAutoComplete extends AutoCompleteTextView {

    public InstantAutoComplete(Context context) {
        super(context);
    }

    public InstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstantAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean enoughToFilter() {
        // True for every length, empty included, makes the filter run on "", which for an
        // ArrayAdapter keeps every item.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // showDropDown needs the view attached to a window, hence the token check. Without an
        // adapter there is nothing to show.
        if (focused && getAdapter() != null && getWindowToken() != null) {
            // Filtering on the current text refreshes the list before it opens, so it matches what
            // is already typed.
            performFiltering(getText(), 0);
            showDropDown();
        }
    }
}
