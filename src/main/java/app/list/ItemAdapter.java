/*
 * Abstract adapter that inflates one layout per row, wraps it in an ImageViewHolder built with the
 * stored image and text ids, and records a row's size after its first layout. It also tracks a
 * selected position, -1 meaning none. Binding rows and counting items are left to subclasses.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemAdapter extends RecyclerView.Adapter<ImageViewHolder> {
   public int imageId;
   public int textId;
   public int itemLayoutId;
   public int width = 0;
   public int height = 0;
   public int selectedPosition = -1;
   public Context context;


    public ItemAdapter(Context context, int itemLayout, int imageId, int textId) {
        super();
        this.context = context;
        this.itemLayoutId = itemLayout;
        this.imageId = imageId;
        this.textId = textId;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // attachToRoot is false because the RecyclerView attaches rows itself; the parent still
        // supplies layout params.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        ImageViewHolder holder = new ImageViewHolder(itemView, imageId, textId);
        ViewTreeObserver viewTreeObserver = itemView.getViewTreeObserver();
        // Adding a listener to an observer that is no longer alive throws, so in that case the
        // size is not recorded.
        if (viewTreeObserver.isAlive()) {
            // remember the item size once it has been laid out
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first call so each row's size is read once; every newly
                    // created row overwrites width and height, which stay 0 until some row is laid
                    // out.
                    itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    width = itemView.getWidth();
                    height = itemView.getHeight();

                }
            });
        }

        return holder;
    }

    // stores the selected position and refreshes the list
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full refresh rebinds both the previously selected row and the newly selected one.
        notifyDataSetChanged();

    }

}
