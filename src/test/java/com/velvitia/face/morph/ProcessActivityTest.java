package com.velvitia.face.morph;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.render.FaceLoader;
import app.render.FaceQueue;
import app.render.FaceWarpRenderer;
import app.render.ProcessViewModel;
import app.render.ShaderProgram;
import face.landmark.FaceLandmarks;

import static com.velvitia.face.morph.MorphFaces.elapse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProcessActivityTest {
    @Test
    public void morphsTheFacesPairByPair() throws Exception {
        ProcessActivity activity = MorphFaces.start();
        ProcessViewModel model = activity.getModel();
        assertEquals(3, model.getFrames().size());

        // Loaded at the fitted size with 75 landmarks; face 1 turns the other way, so it is
        // mirrored: its red band and its landmark 39 (the mirror of 40) change sides.
        ArrayList<FaceLoader.FaceLoadResult> loaded = new ArrayList<>(activity.getLoadedFaces());
        Point fit = model.fitToMaxSize(MorphFaces.W, MorphFaces.H);
        float scale = (float) fit.x / MorphFaces.W;
        for (FaceLoader.FaceLoadResult face : loaded) {
            assertEquals(fit.x, face.getBitmap().getWidth());
            assertEquals(fit.y, face.getBitmap().getHeight());
            assertEquals(75, face.getFaceInfo().getLandmarks().size());
        }
        assertTrue(isRed(loaded.get(0).getBitmap().getPixel(5, fit.y / 2)));
        assertTrue(isRed(loaded.get(1).getBitmap().getPixel(fit.x - 5, fit.y / 2)));
        FaceLandmarks stored = MorphFaces.face(1);
        assertEquals(fit.x - (int) stored.getLandmark(40).x * scale, loaded.get(1).getFaceInfo().getLandmark(39).x, 2f);

        ProcessActivity.MorphRenderer renderer = activity.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        FaceQueue faces = renderer.getFaces();
        FaceWarpRenderer prev = faces.getListFace().get(0);
        FaceWarpRenderer next = faces.getListFace().get(1);
        ShaderProgram.MorphClock clock = faces.getClock();
        assertEquals(0, clock.getStep());

        // Hold, then morph: landmark 1 of the first face moves onto the second face's, laid
        // over the first by the pair alignment.
        float[] target = new float[4];
        PointF own = next.getFaceInfo().getLandmark(1);
        Matrix.multiplyMV(target, 0, next.getModelMatrix2(), 0, new float[]{own.x, own.y, 0, 1}, 0);
        float start = distance(prev, target);
        elapse(clock, 10);
        renderer.onDrawFrame(null);
        assertEquals(1, clock.getStep());
        elapse(clock, 600);
        renderer.onDrawFrame(null);
        float half = distance(prev, target);
        assertTrue(start > 5 && half < start * 0.6f && half > start * 0.4f);
        elapse(clock, 1200);
        renderer.onDrawFrame(null);
        assertEquals(2, clock.getStep());
        assertEquals(0, distance(prev, target), 0.5f);
        elapse(clock, 800);
        renderer.onDrawFrame(null);
        assertEquals(ShaderProgram.MORPH_STEP_FIRST, clock.getStep());

        // The pair is done: the third face is loaded and morphs on from the second.
        renderer.onDrawFrame(null);
        MainScreen.waitUntil(() -> activity.getLoadedFaces().size() == 1);
        renderer.onDrawFrame(null);
        assertSame(next, faces.getListFace().get(0));
        assertEquals(2, faces.getListFace().size());
        assertEquals(0, clock.getStep());

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static boolean isRed(int color) {
        return Color.red(color) > 200 && Color.green(color) < 60 && Color.blue(color) < 60;
    }

    /** How far landmark 1's vertex of the face is from the point. */
    private static float distance(FaceWarpRenderer face, float[] point) {
        int vertex = face.getFaceInfo().getSolver().getGroups().get(0).getIndices().get(0) * 3;
        return (float) Math.hypot(face.getVertexBuffer().get(vertex) - point[0], face.getVertexBuffer().get(vertex + 1) - point[1]);
    }
}
