/*
 * Keeps a short queue of warped faces in FaceRenderer's face list and draws the first one twice.
 * addFace applies the model's pending frame step, evicts and releases the oldest face once two are
 * held, and appends a new FaceWarpRenderer built from the landmarks and bitmap. renderFaces draws
 * face 0 at full opacity through its model matrix, then again at half opacity through a mirror
 * matrix. Before each pass it calls blendGap, with the first argument chosen from the model's
 * mirrored flag.
 */
package app.render;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.velvitia.face.morph.util.AppUtil;

import kotlin.jvm.internal.Intrinsics;

import face.landmark.FaceLandmarks;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class FaceQueue extends FaceRenderer {
    @NotNull public final String tag2;

    public FaceQueue(@NotNull ProcessViewModel vm) {
        super(vm);
        Intrinsics.checkNotNullParameter(vm, "vm");
        this.tag2 = AppUtil.INSTANCE.tagFor(FaceQueue.class);
    }

    @NotNull
    public final FaceWarpRenderer addFace(@NotNull FaceLandmarks faceInfo, @NotNull Bitmap bmp) {
        Intrinsics.checkNotNullParameter(faceInfo, "faceInfo");
        Intrinsics.checkNotNullParameter(bmp, "bmp");
        getAppModel().applyPendingFrameStep();

        // The list never grows past two: when it holds two, the first (oldest) face is released
        // and removed before the new one is added at the end.
        if (getFaces().size() >= 2) {
            FaceWarpRenderer oldFace = CollectionsKt.first(getFaces());
            oldFace.release();
            getFaces().remove(oldFace);
        }

        FaceWarpRenderer face = new FaceWarpRenderer(faceInfo, bmp, getAppModel());
        getFaces().add(face);
        return face;
    }

    /**
     * Needs at least one face, since an empty list makes get(0) throw IndexOutOfBoundsException;
     * faces after index 0 are not drawn.
     */
    public final void renderFaces(float[] mvpMatrix) {
        float[] editMvpMatrix;
        editMvpMatrix = new float[16];
        Matrix.multiplyMM(editMvpMatrix, 0, mvpMatrix, 0, getFaces().get(0).getModelMatrix(), 0);
        if (getAppModel().getMirrored()) {
            getFaces().get(0).blendGap(0.0f, getFaces().get(0).getFaceInfo().getDeltas(), true);
        } else {
            getFaces().get(0).blendGap(0.5f, getFaces().get(0).getFaceInfo().getDeltas(), true);
        }
        drawFace(getFaces().get(0), editMvpMatrix, 1.0f, getFaces().get(0).getOnesBuffer());
        float[] mirrorMatrix = new float[16];
        Matrix.setIdentityM(mirrorMatrix, 0);
        // The translate is applied to vertices before the rotate, so x maps to width - x, the same
        // mirror as FaceWarpRenderer.initFlipMatrix.
        Matrix.rotateM(mirrorMatrix, 0, 180.0f, 0.0f, 1.0f, 0.0f);
        Matrix.translateM(mirrorMatrix, 0, (float) (-getFaces().get(0).getImageSize().x), 0.0f, 0.0f);
        float[] mirrorMvpMatrix = new float[16];
        Matrix.multiplyMM(mirrorMvpMatrix, 0, editMvpMatrix, 0, mirrorMatrix, 0);

        if (getAppModel().getMirrored()) {
            getFaces().get(0).blendGap(0.0f, getFaces().get(0).getFaceInfo().getDeltas(), false);
        } else {
            getFaces().get(0).blendGap(0.5f, getFaces().get(0).getFaceInfo().getDeltas(), false);
        }
        drawFace(getFaces().get(0), mirrorMvpMatrix, 0.5f, getFaces().get(0).getOnesBuffer());

    }
}
