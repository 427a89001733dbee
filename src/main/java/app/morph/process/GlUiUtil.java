/*
 * Supplies helpers for an OpenGL ES 2.0 render path and for the bitmaps fed into it. FrameData
 * carries the GL names of one offscreen target: a texture, a framebuffer and a depth renderbuffer.
 * allocateFrameBuffers fills it and releaseFrameBuffers deletes each positive name and zeroes it,
 * so 0 marks an absent object. Both need a current GL context on the calling thread, as every
 * GLES20 call does. createBlurredBitmap builds an even-sized bitmap, fills it through
 * drawScaledCentered and blurs it natively, while computeFitRect and createOrthoMatrix give the
 * placement and the projection for drawing into a view.
 */
package app.morph.process;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.velvitia.face.morph.util.AppUtil;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GlUiUtil {
    public static final GlUiUtil INSTANCE = new GlUiUtil();
    public static final String TAG = " [ GLUIUtil ] ";

    public static final class FrameData {
        public int framebuffer;
        public int renderbuffer;
        public int texture;

        public FrameData() {
            // Mask 7 sets all three bits, so every name starts at 0, the value releaseFrameBuffers
            // skips.
            this(0, 0, 0, 7, null);
        }

        public final int getFramebuffer() {
            return this.framebuffer;
        }

        public final int getRenderbuffer() {
            return this.renderbuffer;
        }

        public final int getTexture() {
            return this.texture;
        }

        public final void setFramebuffer(int framebuffer) {
            this.framebuffer = framebuffer;
        }

        public final void setRenderbuffer(int renderbuffer) {
            this.renderbuffer = renderbuffer;
        }

        public final void setTexture(int texture) {
            this.texture = texture;
        }

        public FrameData(int texture, int framebuffer, int renderbuffer) {
            this.texture = texture;
            this.framebuffer = framebuffer;
            this.renderbuffer = renderbuffer;
        }

        /**
         * Bits 1, 2 and 4 of mask reset texture, framebuffer and renderbuffer to 0 respectively.
         */
        public FrameData(int texture, int framebuffer, int renderbuffer, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? 0 : texture, (mask & 2) != 0 ? 0 : framebuffer, (mask & 4) != 0 ? 0 : renderbuffer);
        }
    }

    private GlUiUtil() {
    }

    /**
     * Translates src so its center sits on dst's center, then scales about that center so one side
     * of src spans 1.5 times the matching side of dst, which overfills dst and crops src. Example:
     * src 100x200 (aspect 0.5) into dst 200x200 (aspect 1) takes the width branch with scale 300 /
     * 100 = 3, giving a 300x600 image centered over dst.
     */
    public final void drawScaledCentered(Bitmap src, Bitmap dst) {
        float fCentX;
        float fMax;
        float srcAspect = (float) src.getWidth() / src.getHeight();
        float dstAspect = (float) dst.getWidth() / dst.getHeight();
        float fDx = (dst.getWidth() / 2.0f) - (src.getWidth() / 2.0f);
        float fDy = (dst.getHeight() / 2.0f) - (src.getHeight() / 2.0f);
        PointF ptCenter = new PointF(dst.getWidth() / 2.0f, dst.getHeight() / 2.0f);
        // A src that is relatively narrower than dst is scaled by width, otherwise by height, and
        // either choice leaves both sides at least 1.5 times those of dst.
        if (srcAspect < dstAspect) {
            fCentX = dst.getWidth() * 1.5f;
            fMax = src.getWidth();
        } else {
            fCentX = dst.getHeight() * 1.5f;
            fMax = src.getHeight();
        }
        float fScale = fCentX / fMax;
        Matrix mat = new Matrix();
        mat.postTranslate(fDx, fDy);
        mat.postScale(fScale, fScale, ptCenter.x, ptCenter.y);
        new Canvas(dst).drawBitmap(src, mat, null);
    }

    public final Bitmap createBlurredBitmap(Bitmap srcBmp, int aspectWidth, int aspectHeight, int width) {
        Bitmap bitmap;
        Intrinsics.checkNotNullParameter(srcBmp, "srcBmp");
        // Height follows the aspectHeight / aspectWidth ratio; odd sizes are rounded up to even ones.
        float ratio = 1.0f;
        if (aspectWidth > 1 && aspectHeight > 1) {
            ratio = (float) aspectHeight / aspectWidth;
        }
        // Example: width 301 with aspect 4:3 gives ratio 0.75 and height (int) 225.75 = 225; both
        // are odd, so the bitmap is 302x226. Aspect values of 1 or less leave the ratio at 1, a
        // square.
        int height = (int) (width * ratio);
        if (width % 2 == 1) {
            bitmap = Bitmap.createBitmap(width + 1, height % 2 == 1 ? height + 1 : height, Bitmap.Config.ARGB_8888);
            Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(width, heig\u2026 Bitmap.Config.ARGB_8888)");
        } else {
            if (height % 2 == 1) {
                height++;
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(width, heig\u2026 Bitmap.Config.ARGB_8888)");
        }
        drawScaledCentered(srcBmp, bitmap);
        // blurImage receives the same bitmap that is returned, after drawScaledCentered has filled
        // it.
        AppUtil.INSTANCE.getNativeProcessor().blurImage(bitmap, 1, 15);
        return bitmap;
    }

    public final String getTAG() {
        return TAG;
    }

    /**
     * Deletes the renderbuffer, then the framebuffer, then the texture, touching only positive
     * names and zeroing each one, so a second call on the same FrameData makes no GL calls.
     */
    public final void releaseFrameBuffers(FrameData frameData) {
        Intrinsics.checkNotNullParameter(frameData, "frameData");
        if (frameData.getRenderbuffer() > 0) {
            GLES20.glDeleteRenderbuffers(1, new int[]{frameData.getRenderbuffer()}, 0);
            frameData.setRenderbuffer(0);
        }
        if (frameData.getFramebuffer() > 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameData.getFramebuffer()}, 0);
            frameData.setFramebuffer(0);
        }
        if (frameData.getTexture() > 0) {
            GLES20.glDeleteTextures(1, new int[]{frameData.getTexture()}, 0);
            frameData.setTexture(0);
        }
    }

    /**
     * Builds a width x height RGBA texture and a framebuffer with that texture as color attachment
     * 0 and a 16-bit depth renderbuffer of the same size. If glGenTextures yields 0 it returns
     * before touching frameData; otherwise it overwrites the names already in frameData, so
     * release those first.
     */
    public final void allocateFrameBuffers(FrameData frameData, int width, int height) {
        Intrinsics.checkNotNullParameter(frameData, "frameData");
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        if (textures[0] == 0) {
            return;
        }
        frameData.setTexture(textures[0]);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Null data allocates storage with undefined contents; linear filtering with no mipmaps
        // and clamp-to-edge wrapping are what GLES 2.0 requires for textures whose sides are not
        // powers of two.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        boolean complete = true;
        int[] framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        frameData.setFramebuffer(framebuffers[0]);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        int[] renderbuffers = new int[1];
        GLES20.glGenRenderbuffers(1, renderbuffers, 0);
        frameData.setRenderbuffer(renderbuffers[0]);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbuffers[0]);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[0], 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // An incomplete status undoes nothing. frameData still holds every name, so
        // releaseFrameBuffers is still needed.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            complete = false;
        }
        if (!complete) {
            StringBuilder message = new StringBuilder();
            message.append(" ---------> frameBuffer status : ");
            message.append(status);
        }
        // Rebinding framebuffer 0 leaves the default framebuffer current, so callers must bind
        // frameData's framebuffer themselves before drawing into it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Fits the bitmap inside the view, keeping its aspect, filling one view axis and centering on
     * the other. Example: view 1080x1920 and bitmap 1000x1000 give scale 1.08, size 1080x1080,
     * left 0 and top (1920 - 1080) / 2 = 420.
     */
    public final RectF computeFitRect(int viewW, int viewH, int bmpW, int bmpH) {
        RectF result = new RectF();
        float viewWidth = viewW;
        float viewHeight = viewH;
        float bmpWidth = bmpW;
        float bmpHeight = bmpH;
        float left = 0.0f;
        float top;
        float w;
        float h;
        float screenRatio = viewWidth / viewHeight;
        float imageRatio = bmpWidth / bmpHeight;
        if (screenRatio > imageRatio) {
            float scale = viewHeight / bmpHeight;
            w = bmpWidth * scale;
            h = scale * bmpHeight;
            left = (viewWidth - w) * 0.5f;
            top = 0.0f;
        } else {
            float scale = viewWidth / bmpWidth;
            w = bmpWidth * scale;
            h = scale * bmpHeight;
            top = (viewHeight - h) * 0.5f;
        }
        // right and bottom receive the fitted width and height.
        result.set(left, top, w, h);
        return result;
    }

    /**
     * Returns a column-major 4x4 matrix, the layout OpenGL uniforms use, that maps pixel x from
     * 0..width to -1..1 and y from 0..height to 1..-1, so the origin is the top-left corner; z
     * maps to 0 because its entries are zero. Example: width 200 maps x = 100 to 2 * 100 / 200 - 1
     * = 0.
     */
    public final float[] createOrthoMatrix(int width, int height) {
        float[] proj = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 1.0f, 0.0f, 1.0f};
        proj[0] = 2.0f / width;
        proj[5] = -2.0f / height;
        float[] result = new float[16];
        for (int i = 0; i < 16; i++) {
            result[i] = proj[i];
        }
        return result;
    }
}
