package app.render;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.velvitia.face.morph.util.AppUtil;

import eh.l0_2;
import eh.w_2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import nh.t_2;

public class TexturedQuad {
    @qj.l_2
    public final String tag = AppUtil.INSTANCE.tagFor(TexturedQuad.class);
    @qj.l_2
    public FloatBuffer vertexBuffer;
    @qj.l_2
    public FloatBuffer texCoordBuffer;
    @qj.l_2
    public Point imageSize = new Point();
    @qj.l_2
    public float[] modelMatrix = new float[16];
    public int textureId;
    public int vertexCount;
    @qj.l_2
    public final FaceModel viewModel;
    @qj.l_2
    public static final Companion Companion = new Companion(null);

    public TexturedQuad(@qj.l_2 float[] vertices, @qj.l_2 Bitmap bmp, @qj.l_2 FaceModel viewModel) {
        l0_2.p(vertices, "vertices");
        l0_2.p(bmp, "bmp");
        l0_2.p(viewModel, "viewModel");

        this.viewModel = viewModel;
        this.vertexBuffer = Companion.toFloatBuffer(vertices);
        // Vertices are x,y,z triplets, so a trailing partial triplet is ignored.
        this.vertexCount = vertices.length / 3;
        float[] normalized = normalizeTexCoords(vertices, bmp.getWidth(), bmp.getHeight());
        this.texCoordBuffer = Companion.toFloatBuffer(normalized);
        this.imageSize.set(bmp.getWidth(), bmp.getHeight());
        Matrix.setIdentityM(this.modelMatrix, 0);
        // Needs a current GL context on the calling thread.
        loadTexture(bmp);
    }

    public void release() {
        // Only a generated texture is deleted, and textureId is reset so a second call does
        // nothing. clear() only resets the buffer's position and limit.
        int ids[] = {this.textureId};
        if (this.textureId > 0) {
            GLES20.glDeleteTextures(ids.length, ids, 0);
            this.textureId = 0;
        }
        ((Buffer) this.vertexBuffer).clear();
    }

    @qj.l_2
    public final float[] computeMvp(@qj.l_2 float[] mvpMatrix) {
        l0_2.p(mvpMatrix, "mvpMatrix");
        float[] tmp = new float[16];
        // The result is mvp × model, so the model transform is applied to vertices first. A new
        // array is returned on every call.
        Matrix.multiplyMM(tmp, 0, mvpMatrix, 0, this.modelMatrix, 0);
        return tmp;
    }

    @qj.l_2
    public final Point getImageSize() {
        return this.imageSize;
    }

    @qj.l_2
    public final float[] getModelMatrix() {
        return this.modelMatrix;
    }

    @qj.l_2
    public final FaceModel getViewModel() {
        return this.viewModel;
    }

    @qj.l_2
    public final String getTag() {
        return this.tag;
    }

    @qj.l_2
    public final FloatBuffer getTexCoordBuffer() {
        return this.texCoordBuffer;
    }

    /**
     * Texture coordinates are vertex x/width and y/height, so vertices must be in image pixels and
     * z is dropped. For a width of 500, x = 250 maps to 0.5.
     */
    @qj.l_2
    public final float[] normalizeTexCoords(@qj.l_2 float[] vertice, float width, float height) {
        l0_2.p(vertice, "vertice");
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

    @qj.l_2
    public final FloatBuffer getVertexBuffer() {
        return this.vertexBuffer;
    }

    public final int getVertexCount() {
        return this.vertexCount;
    }

    public void loadTexture(@qj.l_2 Bitmap image) {
        l0_2.p(image, "image");

        int[] textures = new int[1];
        GLES20.glGenTextures(textures.length, textures, 0);
        // An id of 0 means no texture was generated. In that case nothing is uploaded and
        // textureId stays unchanged.
        if (textures[0] > 0) {
            GLES20.glBindTexture(3553, textures[0]);
            GLES20.glTexParameteri(3553, 10241, 9729);
            GLES20.glTexParameteri(3553, 10240, 9729);
            GLES20.glTexParameteri(3553, 10242, 33071);
            GLES20.glTexParameteri(3553, 10243, 33071);
            GLUtils.texImage2D(3553, 0, image, 0);
            GLES20.glBindTexture(3553, 0);
            this.textureId = textures[0];
        }
    }

    public void recomputeMatrix(int width, int height) {
        float xS = (float) width / this.imageSize.x;
        float yS = (float) height / this.imageSize.y;
        float scale = t_2.A(xS, yS);
        Matrix.setIdentityM(this.modelMatrix, 0);
        // The scaled image is centred. Width 1000, image 500 and scale 1.5 give dx = 500 − 375 =
        // 125.
        float dx = width / 2f - this.imageSize.x * scale / 2f;
        float dy = height / 2f - this.imageSize.y * scale / 2f;
        Matrix.translateM(this.modelMatrix, 0, dx, dy, 0);
        Matrix.scaleM(this.modelMatrix, 0, scale, scale, 1);

        new StringBuilder().append(" --- recomputeMatrix scale : ").append(scale).append(", dx: ").append(dx)
            .append(", dy : ").append(dy);
    }

    public final void setImageSize(@qj.l_2 Point point) {
        l0_2.p(point, "<set-?>");
        this.imageSize = point;
    }

    public final void setModelMatrix(@qj.l_2 float[] matrix) {
        l0_2.p(matrix, "<set-?>");
        this.modelMatrix = matrix;
    }

    public final void setTexCoordBuffer(@qj.l_2 FloatBuffer buffer) {
        l0_2.p(buffer, "<set-?>");
        this.texCoordBuffer = buffer;
    }

    public final void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public final void setVertexBuffer(@qj.l_2 FloatBuffer buffer) {
        l0_2.p(buffer, "<set-?>");
        this.vertexBuffer = buffer;
    }

    public final void setVertexCount(int count) {
        this.vertexCount = count;
    }

    public static final class Companion {
        /**
         * The marker argument is ignored.
         */
        public Companion(w_2 marker) {
            this();
        }

        @qj.l_2
        public final FloatBuffer toFloatBuffer(@qj.l_2 float[] values) {
            l0_2.p(values, "values");

            // Each float takes 4 bytes, in a direct native-order buffer for GL. The position is
            // reset to 0 so readers start at the first value.
            FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            buffer.put(values);
            ((Buffer) buffer).position(0);
            l0_2.o(buffer, "buffer");
            return buffer;
        }

        @qj.l_2
        public final float[] quadVertices(float width, float height) {
            // Two triangles, six xyz vertices spanning 0..width and 0..height. Through
            // normalizeTexCoords they map to the full texture from 0 to 1.
            return new float[]{0.0f, 0.0f, 0.0f, width, 0.0f, 0.0f, 0.0f, height, 0.0f, 0.0f, height, 0.0f, width, 0.0f, 0.0f, width, height, 0.0f};
        }

        public Companion() {
        }
    }
}
