/*
 * A LinearLayoutManager whose left and right padding are always the fixed centerOffset given at
 * construction, in place of the RecyclerView's own horizontal padding.
 */
package com.velvitia.face.morph.ui.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Lays the items out inside a padding of centerOffset pixels on both ends, so that the first and
 * the last item can also scroll to the middle of the list.
 */
public class BaseLinearLayoutManager extends LinearLayoutManager {
    private final int centerOffset;

    public BaseLinearLayoutManager(Context context, int centerOffset) {
        super(context);
        this.centerOffset = centerOffset;
    }

    /**
     * Both sides report the same value, so the content is inset symmetrically; top and bottom
     * padding still come from the view.
     */
    @Override
    public int getPaddingLeft() {
        return centerOffset;
    }

    @Override
    public int getPaddingRight() {
        return centerOffset;
    }
}
