/*
 * Loads one frame's picture and landmarks from the view model, scales both to a size the model
 * chooses, and returns them together. The frame record supplies the file path, original
 * dimensions, landmark data and an angle string. Glide decodes the file as RGB_565 at the target
 * size, and FutureTarget.get() blocks until it finishes, so callers must stay off the main thread.
 * When the model reports a tilt change for the Y angle, the landmarks are restored and the picture
 * is drawn mirrored; otherwise it is drawn stretched into the target rectangle.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.FutureTarget;
import com.velvitia.face.morph.util.AppUtil;

import kotlin.jvm.internal.Intrinsics;
import face.landmark.FaceLandmarks;

import java.io.File;

public final class FaceLoader {

    /**
     * Stateless singleton; every call builds its own Glide request and result.
     */
    @org.jetbrains.annotations.NotNull
    public static final FaceLoader INSTANCE = new FaceLoader();
    @org.jetbrains.annotations.NotNull
    public static final String TAG = AppUtil.INSTANCE.tagFor(FaceLoader.class);

    @org.jetbrains.annotations.NotNull
    public final String getTag() {
        return TAG;
    }

    @org.jetbrains.annotations.NotNull
    public final FaceLoadResult loadFace(@org.jetbrains.annotations.NotNull final Context context,
        @org.jetbrains.annotations.NotNull final Key keySignature,
        @org.jetbrains.annotations.NotNull final ProcessViewModel model,
        final int loadIndex) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(keySignature, "keySignature");
            Intrinsics.checkNotNullParameter(model, "model");

            Object current = model.getFrames().get(loadIndex);
            Intrinsics.checkNotNullExpressionValue(current, "model.faceDBList[loadIndex]");
            ProcessViewModel.FrameRecord record = (ProcessViewModel.FrameRecord) current;
            Uri dataUri = Uri.fromFile(new File(record.getPath()));
            // The scales below follow from this size. For example, a 2000x1000 image fitted to
            // 1000x500 gives widthScale = heightScale = 0.5, and both scales are handed to
            // FaceLandmarks with the raw landmarks.
            Point requireSize = model.fitToMaxSize(record.getImageWidth(), record.getImageHeight());
            // The signature key is part of Glide's cache key, so a different key forces a fresh
            // decode of the same file.
            FutureTarget<Bitmap> dataLoader = Glide.with(context)
                .asBitmap()
                .format(DecodeFormat.PREFER_RGB_565)
                .load(dataUri)
                .signature(keySignature)
                .submit(requireSize.x, requireSize.y);
            Intrinsics.checkNotNullExpressionValue(dataLoader, "with(context)\n          \u2026ireSize.x, requireSize.y)");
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
            if (model.isTiltChanged(faceInfo.getEuler().getEulerY())) {
                faceInfo.restoreLandmarks();
                Matrix flipMatrix = new Matrix();
                // Scaling by -1 about the centre maps x to requireSize.x - x, so the pixel at x =
                // 0 lands at the right edge.
                flipMatrix.postScale(-1, 1, requireSize.x / 2f, requireSize.y / 2f);
                bmp = Bitmap.createBitmap(
                    requireSize.x,
                    requireSize.y,
                    Bitmap.Config.RGB_565
                );
                Intrinsics.checkNotNullExpressionValue(bmp, "createBitmap(requireSize\u2026y, Bitmap.Config.RGB_565)");
                Canvas c = new Canvas(bmp);
                // Here the decoded bitmap goes through the flip matrix alone, with no scaling to
                // requireSize, unlike the other branch.
                c.drawBitmap(dataLoader.get(), flipMatrix, null);
            } else {
                bmp = Bitmap.createBitmap(
                    requireSize.x,
                    requireSize.y,
                    Bitmap.Config.RGB_565
                );
                Intrinsics.checkNotNullExpressionValue(bmp, "createBitmap(requireSize\u2026y, Bitmap.Config.RGB_565)");
                // The whole decoded bitmap is stretched into the target rectangle, so any
                // difference between Glide's output size and requireSize is absorbed.
                new Canvas(bmp).drawBitmap(
                    dataLoader.get(),
                    new Rect(
                        0,
                        0,
                        dataLoader.get().getWidth(),
                        dataLoader.get().getHeight()
                    ),
                    new Rect(0, 0, requireSize.x, requireSize.y),
                    null
                );
            }
            faceInfo.fit();
            // The pixels have already been copied into bmp, so releasing Glide's resource here
            // leaves the result intact; the decoded bitmap must not be touched after this.
            Glide.with(context).clear(dataLoader);

            return new FaceLoadResult(faceInfo, bmp);
        } catch (Throwable thrown) {
            // Every failure, including the null checks and the blocking get, leaves as the
            // original throwable, and no partial result is returned.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from the Glide future) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so it never fails; the RuntimeException return type only
        // lets callers write throw.
        throw (T) thrown;
    }

    /**
     * Pairs the fitted landmarks with the bitmap newly created on each load.
     */
    public static class FaceLoadResult {
        @org.jetbrains.annotations.NotNull
        public FaceLandmarks faceInfo;
        @org.jetbrains.annotations.NotNull
        public Bitmap bitmap;

        public FaceLoadResult(@org.jetbrains.annotations.NotNull FaceLandmarks faceInfo,
            @org.jetbrains.annotations.NotNull Bitmap bmp) {
            Intrinsics.checkNotNullParameter(faceInfo, "faceInfo");
            Intrinsics.checkNotNullParameter(bmp, "bmp");
            this.faceInfo = faceInfo;
            this.bitmap = bmp;
        }

        @org.jetbrains.annotations.NotNull
        public final Bitmap getBitmap() {
            return bitmap;
        }

        @org.jetbrains.annotations.NotNull
        public final FaceLandmarks getFaceInfo() {
            return faceInfo;
        }

        public final void setBitmap(@org.jetbrains.annotations.NotNull Bitmap bitmap) {
            Intrinsics.checkNotNullParameter(bitmap, "<set-?>");
            this.bitmap = bitmap;
        }

        public final void setFaceInfo(@org.jetbrains.annotations.NotNull FaceLandmarks faceInfo) {
            Intrinsics.checkNotNullParameter(faceInfo, "<set-?>");
            this.faceInfo = faceInfo;
        }
    }
}
