/*
 * Holds an OpenGL ES 2.0 textured mesh: vertex positions in image pixel units, texture coordinates
 * derived from them, a texture uploaded from a bitmap, and a model matrix that places the mesh on
 * a surface. The constructor uploads the texture, so it must run on a thread with a current GL
 * context. recomputeMatrix fits and centres the image inside a surface size, computeMvp joins a
 * caller's matrix with the model matrix, and release frees the texture. The companion builds
 * direct float buffers and a full-image quad of two triangles.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.velvitia.face.morph.util.AppUtil;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import kotlin.ranges.RangesKt;

public class TexturedQuad implements Releasable {
    @org.jetbrains.annotations.NotNull
    public final String tag = AppUtil.INSTANCE.tagFor(TexturedQuad.class);
    /**
     * Holds x, y, z per vertex in bitmap pixel coordinates.
     */
    @org.jetbrains.annotations.NotNull
    public FloatBuffer vertexBuffer;
    @org.jetbrains.annotations.NotNull
    public FloatBuffer texCoordBuffer;
    @org.jetbrains.annotations.NotNull
    public Point imageSize = new Point();
    @org.jetbrains.annotations.NotNull
    public float[] modelMatrix = new float[16];
    /**
     * Zero means no texture is loaded or it has been released.
     */
    public int textureId;
    public int vertexCount;
    @org.jetbrains.annotations.NotNull
    public final ProcessViewModel viewModel;
    @org.jetbrains.annotations.NotNull
    public static final Companion Companion = new Companion(null);

    public TexturedQuad(@org.jetbrains.annotations.NotNull float[] vertices, @org.jetbrains.annotations.NotNull Bitmap bmp, @org.jetbrains.annotations.NotNull ProcessViewModel viewModel) {
        Intrinsics.checkNotNullParameter(vertices, "vertices");
        Intrinsics.checkNotNullParameter(bmp, "bmp");
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");

        this.viewModel = viewModel;
        this.vertexBuffer = Companion.toFloatBuffer(vertices);
        this.vertexCount = vertices.length / 3;
        // Each x and y is divided by the bitmap size, so the vertex at (width, height) samples
        // texture coordinate (1, 1).
        float[] normalized = normalizeTexCoords(vertices, bmp.getWidth(), bmp.getHeight());
        this.texCoordBuffer = Companion.toFloatBuffer(normalized);
        // Only these dimensions survive once a subclass recycles the bitmap, and recomputeMatrix
        // relies on them.
        this.imageSize.set(bmp.getWidth(), bmp.getHeight());
        Matrix.setIdentityM(this.modelMatrix, 0);
        loadTexture(bmp);
    }

    /**
     * The texture is deleted only when the id is positive, and the id is reset to 0, so a second
     * call deletes nothing. clear() only resets the vertex buffer's position and limit.
     */
    public void release() {
        int ids[] = {this.textureId};
        if (this.textureId > 0) {
            GLES20.glDeleteTextures(ids.length, ids, 0);
            this.textureId = 0;
        }
        ((Buffer) this.vertexBuffer).clear();
    }

    @org.jetbrains.annotations.NotNull
    public final float[] computeMvp(@org.jetbrains.annotations.NotNull float[] mvpMatrix) {
        Intrinsics.checkNotNullParameter(mvpMatrix, "mvpMatrix");
        // Returns a new array each call. The caller's matrix is on the left, so the model
        // transform is applied to a vertex first.
        float[] tmp = new float[16];
        Matrix.multiplyMM(tmp, 0, mvpMatrix, 0, this.modelMatrix, 0);
        return tmp;
    }

    @org.jetbrains.annotations.NotNull
    public final Point getImageSize() {
        return this.imageSize;
    }

    @org.jetbrains.annotations.NotNull
    public final float[] getModelMatrix() {
        return this.modelMatrix;
    }

    @org.jetbrains.annotations.NotNull
    public final ProcessViewModel getViewModel() {
        return this.viewModel;
    }

    @org.jetbrains.annotations.NotNull
    public final String getTag() {
        return this.tag;
    }

    @org.jetbrains.annotations.NotNull
    public final FloatBuffer getTexCoordBuffer() {
        return this.texCoordBuffer;
    }

    @org.jetbrains.annotations.NotNull
    public final float[] normalizeTexCoords(@org.jetbrains.annotations.NotNull float[] vertice, float width, float height) {
        Intrinsics.checkNotNullParameter(vertice, "vertice");
        // Six vertices (18 floats) yield 12 coordinates, with z dropped. A vertex at (540, 960) on
        // a 1080x1920 bitmap maps to (0.5, 0.5).
        float[] texCoords = new float[(vertice.length / 3) * 2];
        int size = (vertice.length / 3);
        int i = 0;
        while (i < size) {
            texCoords[i * 2] = vertice[i * 3] / width;
            texCoords[(i * 2) + 1] = vertice[(i * 3) + 1] / height;
            i++;
        }
        return texCoords;
    }

    public final int getTextureId() {
        return this.textureId;
    }

    @org.jetbrains.annotations.NotNull
    public final FloatBuffer getVertexBuffer() {
        return this.vertexBuffer;
    }

    public final int getVertexCount() {
        return this.vertexCount;
    }

    public void loadTexture(@org.jetbrains.annotations.NotNull Bitmap image) {
        Intrinsics.checkNotNullParameter(image, "image");

        int[] textures = new int[1];
        GLES20.glGenTextures(textures.length, textures, 0);
        // If glGenTextures yields 0, for example without a current context, textureId keeps its
        // previous value.
        if (textures[0] > 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            // Linear filtering without mipmaps plus clamp-to-edge wrapping are what GLES 2.0 needs
            // to sample non-power-of-two textures.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, image, 0);
            // Unbinding keeps later texture calls from altering this texture.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            this.textureId = textures[0];
        }
    }

    public void recomputeMatrix(int width, int height) {
        float xS = (float) width / this.imageSize.x;
        float yS = (float) height / this.imageSize.y;
        // The smaller scale keeps the whole image visible with letterboxing. A 1000x500 image on
        // 1080x1920 gives scale 1.08, dx = 540 - 540 = 0 and dy = 960 - 270 = 690.
        float scale = RangesKt.coerceAtMost(xS, yS);
        Matrix.setIdentityM(this.modelMatrix, 0);
        float dx = width / 2f - this.imageSize.x * scale / 2f;
        float dy = height / 2f - this.imageSize.y * scale / 2f;
        // Translating before scaling means each vertex is scaled first and then shifted by dx, dy.
        Matrix.translateM(this.modelMatrix, 0, dx, dy, 0);
        Matrix.scaleM(this.modelMatrix, 0, scale, scale, 1);
    }

    public final void setImageSize(@org.jetbrains.annotations.NotNull Point point) {
        Intrinsics.checkNotNullParameter(point, "<set-?>");
        this.imageSize = point;
    }

    public final void setModelMatrix(@org.jetbrains.annotations.NotNull float[] matrix) {
        Intrinsics.checkNotNullParameter(matrix, "<set-?>");
        this.modelMatrix = matrix;
    }

    public final void setTexCoordBuffer(@org.jetbrains.annotations.NotNull FloatBuffer buffer) {
        Intrinsics.checkNotNullParameter(buffer, "<set-?>");
        this.texCoordBuffer = buffer;
    }

    public final void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public final void setVertexBuffer(@org.jetbrains.annotations.NotNull FloatBuffer buffer) {
        Intrinsics.checkNotNullParameter(buffer, "<set-?>");
        this.vertexBuffer = buffer;
    }

    public final void setVertexCount(int count) {
        this.vertexCount = count;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @org.jetbrains.annotations.NotNull
        public final FloatBuffer toFloatBuffer(@org.jetbrains.annotations.NotNull float[] values) {
            Intrinsics.checkNotNullParameter(values, "values");

            // GL needs direct, native-order memory at 4 bytes per float, and the position is
            // rewound so reading starts at the first value.
            FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            buffer.put(values);
            ((Buffer) buffer).position(0);
            Intrinsics.checkNotNullExpressionValue(buffer, "buffer");
            return buffer;
        }

        @org.jetbrains.annotations.NotNull
        public final float[] quadVertices(float width, float height) {
            // Two triangles, (0,0)-(w,0)-(0,h) and (0,h)-(w,0)-(w,h), with z = 0, so derived
            // texture coordinates span 0 to 1.
            return new float[]{0.0f, 0.0f, 0.0f, width, 0.0f, 0.0f, 0.0f, height, 0.0f, 0.0f, height, 0.0f, width, 0.0f, 0.0f, width, height, 0.0f};
        }

        public Companion() {
        }
    }
}
