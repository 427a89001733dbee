/*
 * Wraps a textured quad that stretches its bitmap to fill the surface exactly, with separate x and
 * y scales instead of the parent's aspect-preserving fit. The constructor builds the parent's
 * buffers and texture, stores the surface size and rebuilds the matrix. It then recycles the
 * bitmap, since texImage2D has already copied its pixels to GL.
 */
package app.render;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BackgroundMorphRenderer
    extends TexturedQuad {

    public int width;
    public int height;

    public BackgroundMorphRenderer(int width,
        int height,
        @org.jetbrains.annotations.NotNull Bitmap bmp,
        @org.jetbrains.annotations.NotNull ProcessViewModel model,
        @org.jetbrains.annotations.NotNull float[] vertices) {
        super(vertices, bmp, model);
        Intrinsics.checkNotNullParameter(bmp, "bmp");
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(vertices, "vertices");

        this.width = width;
        this.height = height;
        recomputeMatrix(width, height);
        bmp.recycle();
    }

    @Override
    public void recomputeMatrix(int width, int height) {
        // Because the image size times its scale equals the surface size, dx and dy come out as
        // zero apart from float rounding. For example, a 540-wide image on a 1080-wide surface
        // gives xS = 2 and dx = 540 - 540 = 0.
        float xS = (float) width / getImageSize().x;
        float yS = (float) height / getImageSize().y;
        Matrix.setIdentityM(getModelMatrix(), 0);
        float dx = width / 2f - getImageSize().x * xS / 2f;
        float dy = height / 2f - getImageSize().y * yS / 2f;
        Matrix.translateM(getModelMatrix(), 0, dx, dy, 0);
        Matrix.scaleM(getModelMatrix(), 0, xS, yS, 1);
    }

    // Default-argument constructor: falls back to a full-image quad when the vertices are omitted.
    public BackgroundMorphRenderer(int width, int height, Bitmap bmp, ProcessViewModel model, float[] vertices, int mask,
        DefaultConstructorMarker marker) {
        // Bit 0x10 of mask flags the fifth argument as omitted. Only then is the bitmap's
        // full-size two-triangle quad used; otherwise the given vertices pass through unchanged.
        this(width, height, bmp, model,
            (mask & 0x10) != 0 ? TexturedQuad.Companion.quadVertices(bmp.getWidth(), bmp.getHeight()) : vertices);
    }
}
