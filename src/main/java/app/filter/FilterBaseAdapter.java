/*
 * Base RecyclerView adapter for a filter strip. Subclasses supply the item count and the binding.
 * This class inflates each row from a layout resource and finds its image and text views by the
 * ids given to the constructor. It also holds the selected position, which starts at -1 so nothing
 * is selected. It keeps the pixel width and height of an item, which LayoutSizeListener writes
 * back after a newly inflated row has been laid out. setSelectedPosition rebinds every row so the
 * selection can be redrawn, while the silent setter leaves that refresh to the caller.
 */
package app.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

public abstract class FilterBaseAdapter extends RecyclerView.Adapter<FilterBaseAdapter.FilterViewHolder> {

    @NonNull
    public final Context context;
    /**
     * Pixel height of an item, and the width field below works the same way; both stay 0 until
     * LayoutSizeListener records a laid-out row.
     */
    public int height;
    public final int imageViewId;
    public final int itemLayout;

    public int selectedPosition;
    public final int textViewId;
    public int width;

    public static final class FilterViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        public ImageView imageView;

        @NonNull
        public TextView textView;

        /**
         * Both ids must exist in the inflated layout, and the casts require an ImageView and a
         * TextView there, or a ClassCastException is thrown.
         */
        public FilterViewHolder(@NonNull View view, int imageViewId, int textViewId) {
            super(view);
            this.imageView = (ImageView) view.findViewById(imageViewId);
            this.textView = (TextView) view.findViewById(textViewId);
        }

        @NonNull
        public final ImageView getImageView() {
            return this.imageView;
        }

        @NonNull
        public final TextView getTextView() {
            return this.textView;
        }

        public final void setImageView(@NonNull ImageView imageView) {
            this.imageView = imageView;
        }

        public final void setTextView(@NonNull TextView textView) {
            this.textView = textView;
        }
    }

    public FilterBaseAdapter(@NonNull Context context, int itemLayout, int imageViewId, int textViewId) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.imageViewId = imageViewId;
        this.textViewId = textViewId;
        this.selectedPosition = -1;
    }

    @NonNull
    public final Context getContext() {
        return this.context;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getImageViewId() {
        return this.imageViewId;
    }

    public final int getItemLayout() {
        return this.itemLayout;
    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    public final int getTextViewId() {
        return this.textViewId;
    }

    public final int getWidth() {
        return this.width;
    }

    /**
     * Does nothing in this class; FilterAdapter calls it after its own binding.
     */
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(@NonNull FilterViewHolder filterViewHolder, int position) {
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    @NonNull
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params but leaves
        // adding the row to RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(this.itemLayout, viewGroup, false);
        FilterViewHolder filterViewHolder = new FilterViewHolder(view, this.imageViewId, this.textViewId);
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        // A dead observer throws on addOnGlobalLayoutListener, hence the check. Every created row
        // adds its own listener, so the stored size comes from whichever row finished layout last.
        if (viewTreeObserver.isAlive()) {
            // record the item size once it has been laid out
            viewTreeObserver.addOnGlobalLayoutListener(new LayoutSizeListener(view, this));
        }
        return filterViewHolder;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so both the old and new selection update
     * their look.
     */
    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Skips the notify, so rows keep their old selected look until the caller refreshes the
     * adapter.
     */
    public final void setSelectedPositionSilently(int position) {
        this.selectedPosition = position;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return 0;
    }
}
