/*
 * Keeps at most two face warp renderers for a still-image morph, and its clock starts paused.
 * Adding a third face first releases and drops the oldest one.
 */
package app.render;

import android.graphics.Bitmap;

import face.landmark.FaceLandmarks;

import kotlin.collections.CollectionsKt;

public final class BitmapFaceRenderer extends FaceRenderer {
    public boolean ready;

    /**
     * The clock starts out paused.
     */
    public BitmapFaceRenderer(@org.jetbrains.annotations.NotNull ProcessViewModel vm) {
        super(vm);
        //paused by default
        getClock().setPaused(true);
    }

    @org.jetbrains.annotations.NotNull
    public final FaceWarpRenderer addFace(@org.jetbrains.annotations.NotNull FaceLandmarks faceInfo, @org.jetbrains.annotations.NotNull Bitmap bmp) {
        // When a third face arrives the oldest is released and dropped. For example, with faces A
        // and B held, adding C leaves B and C. B then sits at index 0, where the draw phases read
        // the previous face.
        if (getListFace().size() >= 2) {
            FaceWarpRenderer oldFace = CollectionsKt.first(getListFace());
            oldFace.release();
            getListFace().remove(oldFace);
        }
        FaceWarpRenderer newFace = new FaceWarpRenderer(faceInfo, bmp, getModel());
        getListFace().add(newFace);
        return newFace;
    }

    public final boolean isReady() {
        return ready;
    }
}
