package app.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eh.l0_2;

import qj.l_2;

/**
 * Finds the image and text views once per item view, so binding does not repeat the lookups.
 */
public final class ImageViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;
    public ImageView imageView;

    @l_2
    public TextView getTextView() {
        if (textView == null) {
            l0_2.S("textView");

        }

        return textView;
    }

    public void setTextView(@l_2 TextView view) {
        l0_2.p(view, "<set-?>");
        textView = view;
    }

    @l_2
    public ImageView getImageView() {
        if (imageView == null) {
            l0_2.S("imageView");
        }

        return imageView;
    }

    public void setImageView(@l_2 ImageView view) {
        l0_2.p(view, "<set-?>");
        imageView = view;
    }

    public ImageViewHolder(@l_2 View itemView, int imageViewId, int textViewId) {
        super(itemView);
        l0_2.p(itemView, "itemView");

        View view = itemView.findViewById(imageViewId);
        l0_2.o(view, "itemView.findViewById<ImageView>(res_iv)");
        // The casts throw ClassCastException if an id points at a view of another type.
        this.setImageView((ImageView)view);
        view = itemView.findViewById(textViewId);
        l0_2.o(view, "itemView.findViewById<TextView>(res_tv)");
        this.setTextView((TextView)view);
    }
}
