/*
 * One-shot global-layout listener that copies a row's laid-out pixel width and height into its
 * FilterBaseAdapter.
 */
package app.filter;

import android.view.View;
import android.view.ViewTreeObserver;

public final class LayoutSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final FilterBaseAdapter adapter;
    public final View view;

    public LayoutSizeListener(View view, FilterBaseAdapter filterBaseAdapter) {
        this.view = view;
        this.adapter = filterBaseAdapter;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        // Removed first so later layout passes on the same tree don't overwrite the adapter's size
        // again.
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.adapter.setWidth(this.view.getWidth());
        this.adapter.setHeight(this.view.getHeight());
    }
}
