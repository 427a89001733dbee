/*
 * Keeps a row view with the ImageView and TextView found in it by the constructor's ids, so
 * binding code need not search for them again.
 */
package app.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ImageViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;
    public ImageView imageView;

    @NotNull
    public TextView getTextView() {
        // The field is public, so it can still be null here; the Kotlin runtime helper then throws
        // an uninitialized-property exception naming the field.
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textView");

        }

        return textView;
    }

    public void setTextView(@NotNull TextView view) {
        // A null argument throws here, before the field is assigned.
        Intrinsics.checkNotNullParameter(view, "<set-?>");
        textView = view;
    }

    @NotNull
    public ImageView getImageView() {
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("imageView");
        }

        return imageView;
    }

    public void setImageView(@NotNull ImageView view) {
        Intrinsics.checkNotNullParameter(view, "<set-?>");
        imageView = view;
    }

    public ImageViewHolder(@NotNull View itemView, int imageViewId, int textViewId) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");

        // Each lookup throws right away if its id is absent from this row, and each cast throws if
        // the view found has another type.
        View view = itemView.findViewById(imageViewId);
        Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById<ImageView>(res_iv)");
        this.setImageView((ImageView)view);
        view = itemView.findViewById(textViewId);
        Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById<TextView>(res_tv)");
        this.setTextView((TextView)view);
    }
}
