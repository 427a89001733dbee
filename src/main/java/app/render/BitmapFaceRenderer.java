package app.render;

import android.graphics.Bitmap;

import face.landmark.FaceLandmarks;

import hg.u_2;

public final class BitmapFaceRenderer extends FaceRenderer {
    public boolean ready;

    /**
     * The clock starts out marked as consumed.
     */
    public BitmapFaceRenderer(@qj.l_2 ProcessViewModel vm) {
        super(vm);
        //default consumption
        getClock().setConsumed(true);
    }

    @qj.l_2
    public final FaceWarpRenderer addFace(@qj.l_2 FaceLandmarks face75, @qj.l_2 Bitmap bmp) {
        // At most two faces are kept, which is what draw expects; the dropped face is released
        // before removal so its GL resources are freed.
        if (getListFace().size() >= 2) {
            FaceWarpRenderer oldFace = (FaceWarpRenderer) u_2.w2(getListFace());
            oldFace.release();
            getListFace().remove(oldFace);
        }
        FaceWarpRenderer newFace = new FaceWarpRenderer(face75, bmp, getModel());
        getListFace().add(newFace);
        return newFace;
    }

    public final boolean isReady() {
        return ready;
    }
}
