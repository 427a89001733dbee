/*
 * Pairs a nullable bitmap with a point whose object is final. getAnchorPoint hands out that same
 * instance, so loaders set its x and y in place instead of replacing it.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.Point;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A decoded bitmap together with the size of the image before decoding, kept in the anchor point
 * (x is the width, y the height; 0, 0 until a loader sets them).
 */
public final class BitmapHolder {
    @NotNull
    private final Point anchorPoint = new Point(0, 0);
    @Nullable
    private Bitmap bitmap;

    @NotNull
    public final Point getAnchorPoint() {
        return anchorPoint;
    }

    public final void setBitmap(@Nullable Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
