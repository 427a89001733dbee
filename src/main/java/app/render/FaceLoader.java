package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import com.velvitia.face.morph.util.AppUtil;

import eh.l0_2;
import face.landmark.FaceLandmarks;

import java.io.File;

/**
 * Stateless singleton, reached through INSTANCE.
 */
public final class FaceLoader {

    @qj.l_2
    public static final FaceLoader INSTANCE = new FaceLoader();
    @qj.l_2
    public static final String TAG = AppUtil.INSTANCE.tagFor(FaceLoader.class);

    @qj.l_2
    public final String getTag() {
        return TAG;
    }

    /**
     * Loads frame loadIndex scaled to fitToMaxSize, builds landmarks in that size, and mirrors
     * both when isTiltChanged holds for the yaw. dataLoader.get() waits for the image.
     */
    @qj.l_2
    public final FaceLoadResult loadFace(@qj.l_2 final Context context,
        @qj.l_2 final l6.f_2 keySignature,
        @qj.l_2 final FaceModel model,
        final int loadIndex) {
        try {
            l0_2.p(context, "context");
            l0_2.p(keySignature, "keySignature");
            l0_2.p(model, "model");

            // An out-of-range loadIndex throws here. Every throwable is rethrown unchanged below.
            Object current = model.getFrames().get(loadIndex);
            l0_2.o(current, "model.faceDBList[loadIndex]");
            FaceModel.FrameRecord record = (FaceModel.FrameRecord) current;
            Uri dataUri = Uri.fromFile(new File(record.getPath()));
            Point requireSize = model.fitToMaxSize(record.getImageWidth(), record.getImageHeight());
            e7.d_2<Bitmap> dataLoader = com.bumptech.glide.c_2.E(context)
                .w()
                .G(l6.b_2.PREFER_RGB_565)
                .f(dataUri)
                .K0(keySignature)
                .K1(requireSize.x, requireSize.y);
            l0_2.o(dataLoader, "with(context)\n          \u2026ireSize.x, requireSize.y)");
            // Record 2000x1000 fitted to 1000x500 gives scales 0.5 and 0.5, mapping landmarks into
            // the required size.
            float widthScale = (float) requireSize.x / record.getImageWidth();
            float heightScale = (float) requireSize.y / record.getImageHeight();
            FaceLandmarks faceInfo = new FaceLandmarks(
                record.getLandmarks(),
                requireSize.x,
                requireSize.y,
                widthScale,
                heightScale
            );
            faceInfo.setEulerFromString(record.getEulerAngles());

            Bitmap bmp;
            // The mirror flips x about the centre: with width 1000, x = 100 lands at 900. The
            // decoded bitmap is drawn at its own size, not stretched.
            if (model.isTiltChanged(faceInfo.getEuler().getYaw())) {
                new StringBuilder().append("flip ").append(dataUri);
                // Landmarks are restored before the image is mirrored so that the two stay
                // consistent.
                faceInfo.restoreLandmarks();
                Matrix flipMatrix = new Matrix();
                flipMatrix.postScale(-1, 1, requireSize.x / 2f, requireSize.y / 2f);
                bmp = Bitmap.createBitmap(
                    requireSize.x,
                    requireSize.y,
                    Bitmap.Config.RGB_565
                );
                l0_2.o(bmp, "createBitmap(requireSize\u2026y, Bitmap.Config.RGB_565)");
                Canvas c = new Canvas(bmp);
                c.drawBitmap(((Bitmap) dataLoader.get()), flipMatrix, null);
            } else {
                bmp = Bitmap.createBitmap(
                    requireSize.x,
                    requireSize.y,
                    Bitmap.Config.RGB_565
                );
                l0_2.o(bmp, "createBitmap(requireSize\u2026y, Bitmap.Config.RGB_565)");
                // The whole source rect is stretched into the target rect, so any gap between the
                // decoded size and requireSize is absorbed here.
                new Canvas(bmp).drawBitmap(
                    (Bitmap) dataLoader.get(),
                    new Rect(
                        0,
                        0,
                        ((Bitmap) dataLoader.get()).getWidth(),
                        ((Bitmap) dataLoader.get()).getHeight()
                    ),
                    new Rect(0, 0, requireSize.x, requireSize.y),
                    null
                );
            }
            int bWidth = bmp.getWidth();
            int bHeight = bmp.getHeight();
            int requireX = requireSize.x;
            int requireY = requireSize.y;

            new StringBuilder().append("FaceLoader size : ").append(bWidth).append(", ").append(bHeight)
                .append(", requireSize ").append(requireX).append(", ").append(requireY);

            faceInfo.fit();
            // This runs only after the pixels have been copied into bmp, which is a separate
            // bitmap.
            com.bumptech.glide.c_2.E(context).B(dataLoader);

            return new FaceLoadResult(faceInfo, bmp);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from the Glide future) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds the landmarks fitted to the bitmap's size, paired with that bitmap.
     */
    public static class FaceLoadResult {
        @qj.l_2
        public FaceLandmarks faceInfo;
        @qj.l_2
        public Bitmap bitmap;

        public FaceLoadResult(@qj.l_2 FaceLandmarks faceInfo,
            @qj.l_2 Bitmap bmp) {
            l0_2.p(faceInfo, "faceInfo");
            l0_2.p(bmp, "bmp");
            this.faceInfo = faceInfo;
            this.bitmap = bmp;
        }

        @qj.l_2
        public final Bitmap getBitmap() {
            return bitmap;
        }

        @qj.l_2
        public final FaceLandmarks getFaceInfo() {
            return faceInfo;
        }

        public final void setBitmap(@qj.l_2 Bitmap bitmap) {
            l0_2.p(bitmap, "<set-?>");
            this.bitmap = bitmap;
        }

        public final void setFaceInfo(@qj.l_2 FaceLandmarks faceInfo) {
            l0_2.p(faceInfo, "<set-?>");
            this.faceInfo = faceInfo;
        }
    }
}
