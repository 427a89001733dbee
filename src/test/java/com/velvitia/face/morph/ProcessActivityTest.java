/*
 * Runs ProcessActivity on the faces that MorphFaces.start provides. It checks the loaded and
 * mirrored faces, the MorphRenderer driven by calling its GL callbacks by hand with null
 * arguments, and a pair morphing from hold to morph to hold before its second face is handed over
 * as the first of the next pair. It also checks the blurred background, the title watermark, the
 * letterboxed preview and the advanced-settings controls. Time moves only by MorphFaces.elapse,
 * and steps are checked only after an onDrawFrame, so the order of elapse and draw calls decides
 * which step the renderer is in. Faces after the first pair load in the background, and handOver
 * waits for each one.
 */
package com.velvitia.face.morph;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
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
import app.render.TextSprite;
import face.landmark.FaceLandmarks;

import static com.velvitia.face.morph.MorphFaces.elapse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
        // The scale from the stored photo size to the fitted size is worked out from the width.
        Point fit = model.fitToMaxSize(MorphFaces.W, MorphFaces.H);
        float scale = (float) fit.x / MorphFaces.W;
        for (FaceLoader.FaceLoadResult face : loaded) {
            assertEquals(fit.x, face.getBitmap().getWidth());
            assertEquals(fit.y, face.getBitmap().getHeight());
            assertEquals(75, face.getFaceInfo().getLandmarks().size());
        }
        // Face 0's red band is near its left edge, while mirrored face 1 has its band near the
        // right edge.
        assertTrue(isRed(loaded.get(0).getBitmap().getPixel(5, fit.y / 2)));
        assertTrue(isRed(loaded.get(1).getBitmap().getPixel(fit.x - 5, fit.y / 2)));
        FaceLandmarks stored = MorphFaces.face(1);
        // The cast applies to x before the multiply, so the expected value is truncated before
        // scaling, for example (int) 100.7 * 0.5 = 50 against 50.35. The 2 px tolerance covers
        // this.
        assertEquals(fit.x - (int) stored.getLandmark(40).x * scale, loaded.get(1).getFaceInfo().getLandmark(39).x, 2f);

        ProcessActivity.MorphRenderer renderer = activity.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        // The test draws twice before reading the queue, and the clock is then at step 0 with both
        // faces of the first pair in place.
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        FaceQueue faces = renderer.getFaces();
        FaceWarpRenderer prev = faces.getListFace().get(0);
        FaceWarpRenderer next = faces.getListFace().get(1);
        ShaderProgram.MorphClock clock = faces.getClock();
        assertEquals(0, clock.getStep());
        // The first face's eye centres on screen, kept so they can be compared once the loop comes
        // back to this face.
        float[] firstEyes = eyes(prev, prev.getModelMatrix());

        // Hold, then morph: landmark 1 of the first face moves onto the second face's, laid
        // over the first by the pair alignment.
        float[] target = new float[4];
        PointF own = next.getFaceInfo().getLandmark(1);
        // Where the first face's landmark 1 should end: the second face's landmark 1 in the first
        // face's space.
        Matrix.multiplyMV(target, 0, next.getModelMatrix2(), 0, new float[]{own.x, own.y, 0, 1}, 0);
        float start = distance(prev, target);
        elapse(clock, 10);
        renderer.onDrawFrame(null);
        assertEquals(1, clock.getStep());
        elapse(clock, 600);
        renderer.onDrawFrame(null);
        float half = distance(prev, target);
        // After 600 ms of the default 1200 ms morph, the vertex has covered roughly half the
        // distance. Requiring start > 5 keeps the ratio meaningful.
        assertTrue(start > 5 && half < start * 0.6f && half > start * 0.4f);
        // This leaves 1810 ms in total, past the 1200 ms morph, so the pair is in the hold with
        // the vertex on its target.
        elapse(clock, 1200);
        renderer.onDrawFrame(null);
        assertEquals(2, clock.getStep());
        assertEquals(0, distance(prev, target), 0.5f);
        // The 800 ms is the default hold time.
        elapse(clock, 800);
        renderer.onDrawFrame(null);
        assertEquals(ShaderProgram.MORPH_STEP_FIRST, clock.getStep());

        // The pair is done: the third face is loaded and morphs on from the second, which stays
        // where the pair drew it (its eye centres in the frame).
        renderer.onDrawFrame(null);
        // Where the second face's eyes were drawn during the pair: its alignment matrix applied
        // first, then the first face's model matrix.
        float[] handedOver = eyes(next, times(prev.getModelMatrix(), next.getModelMatrix2()));
        handOver(activity, renderer);
        assertSame(next, faces.getListFace().get(0));
        assertEquals(2, faces.getListFace().size());
        // Back at the hold, which ends as soon as a millisecond has passed.
        assertTrue(clock.getStep() <= 1);
        // After the hand-over the face keeps its screen position under its own model matrix, so
        // there is no jump between pairs.
        assertArrayEquals(handedOver, eyes(next, next.getModelMatrix()), 0.5f);

        // Over the loop, the first face comes back where it started.
        for (int pair = 0; pair < 2; pair++) {
            elapse(clock, 10);
            renderer.onDrawFrame(null);
            elapse(clock, 1300);
            renderer.onDrawFrame(null);
            elapse(clock, 900);
            renderer.onDrawFrame(null);
            assertEquals(ShaderProgram.MORPH_STEP_FIRST, clock.getStep());
            renderer.onDrawFrame(null);
            handOver(activity, renderer);
        }
        FaceWarpRenderer first = faces.getListFace().get(0);
        assertArrayEquals(firstEyes, eyes(first, first.getModelMatrix()), 0.5f);

        // Back closes only the process screen; the main screen it was opened from stays.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(MorphFaces.main.isFinishing());
    }

    @Test
    public void backgroundIsTheBlurredPhoto() throws Exception {
        ProcessActivity activity = MorphFaces.start();
        CheckBox useImage = activity.findViewById(R.id.advance_cb_use_bgimage);
        // The background image option starts on, both in the checkbox and in the model.
        assertTrue(useImage.isChecked() && activity.getModel().getUseBackgroundImage());

        // Half the frame's width, in the frame's shape; the photo's 16 px stripes step by 187
        // levels from row to row, the blurred copy by a few at most.
        Bitmap background = activity.getPendingBackground();
        // 360x480 is half of the 720x960 frame.
        assertEquals(360, background.getWidth());
        assertEquals(480, background.getHeight());
        int maxStep = 0;
        // Every 7th column is sampled, and the largest green change between neighbouring rows is
        // kept. Unblurred stripes would show a step of 187; the blur has to bring it under 12
        // without making it flat.
        for (int x = 0; x < 360; x += 7)
            for (int y = 1; y < 480; y++)
                maxStep = Math.max(maxStep, Math.abs(Color.green(background.getPixel(x, y)) - Color.green(background.getPixel(x, y - 1))));
        assertTrue(maxStep > 0 && maxStep < 12);

        ProcessActivity.MorphRenderer renderer = activity.getRenderer();
        renderer.onSurfaceCreated(null, null);
        // The first draw uploads the texture and clears the pending bitmap, so it is uploaded only
        // once.
        renderer.onDrawFrame(null);
        assertNotNull(renderer.getBackground().getTexture());
        assertNull(activity.getPendingBackground());
        // Unchecking the box writes straight through to the model.
        useImage.setChecked(false);
        assertFalse(activity.getModel().getUseBackgroundImage());
    }

    @Test
    public void watermarkAndPreview() throws Exception {
        ProcessActivity activity = MorphFaces.start();
        ProcessActivity.MorphRenderer renderer = activity.getRenderer();
        renderer.onSurfaceCreated(null, null);

        // The app's title at the bottom right of the 720x960 frame.
        String title = activity.getString(R.string.app_name);
        assertEquals(title, activity.getModel().getTitle());
        // The text bitmap is built separately with the same size and text, so the sprite's size
        // can be compared with it.
        Bitmap text = TextSprite.factory.createTextBitmap(activity.getModel().getTitleTextSize(), 720, 960, title);
        TextSprite sprite = renderer.getWatermark().getTitleSprite();
        assertEquals(text.getWidth(), sprite.getImageSize().x);
        assertEquals(text.getHeight(), sprite.getImageSize().y);
        // Entry 12 of the column-major model matrix is the x translation. The text's right edge is
        // kept a tenth of its width from the frame edge: a 200 px text sits at x = 500.
        assertEquals(720 - 1.1f * text.getWidth(), sprite.getModelMatrix()[12], 0.01f);

        // The frame letterboxed into the view: left, top, width, height.
        renderer.onSurfaceChanged(null, 1080, 1920);
        // A 1080x1920 view fits the 3:4 frame at 1080x1440, leaving (1920 - 1440) / 2 = 240 above
        // it.
        assertEquals(new RectF(0, 240, 1080, 1440), renderer.getPreviewRect());
        renderer.onSurfaceChanged(null, 1920, 1080);
        // A 1920x1080 view fits it at 810x1080, leaving (1920 - 810) / 2 = 555 on the left.
        assertEquals(new RectF(555, 0, 810, 1080), renderer.getPreviewRect());
    }

    @Test
    public void advancedSettingsSetTheTimes() throws Exception {
        ProcessActivity activity = MorphFaces.start();
        TextView morphTime = activity.findViewById(R.id.advance_tv_morph_time);
        // These are the defaults: a 1.2 s morph, a 0.8 s hold, the power curve and a black
        // background.
        assertEquals("1.2", morphTime.getText().toString());
        assertEquals("0.8", ((TextView) activity.findViewById(R.id.advance_tv_hold_time)).getText().toString());
        assertEquals(activity.getString(R.string.graph_inter_pow), ((TextView) activity.findViewById(R.id.advance_tv_current_graph)).getText().toString());
        assertEquals(Color.BLACK, ((ColorDrawable) activity.findViewById(R.id.advance_iv_background).getBackground()).getColor());

        ((SeekBar) activity.findViewById(R.id.advance_sb_morph_time)).setProgress(50);
        // The label follows the seek bar at once: progress 50 shows 2.1 s.
        assertEquals("2.1", morphTime.getText().toString());
        ProcessActivity.MorphRenderer renderer = activity.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        ShaderProgram.MorphClock clock = renderer.getFaces().getClock();
        // This ends the opening hold, so the next wait falls inside the morph.
        elapse(clock, 10);
        renderer.onDrawFrame(null);
        // 1.2 s into a 2.1 s morph the pair is still morphing.
        elapse(clock, 1200);
        renderer.onDrawFrame(null);
        assertEquals(1, clock.getStep());
        assertEquals(2100f, clock.getDuration(), 0f);
        // The saved percent is the elapsed part of the morph: 1200 / 2100 = 0.571.
        assertEquals(1200f / 2100f, clock.getSavedPercent(), 0.01f);
    }

    /** Loads the next face of the loop and lets the renderer take it. */
    private static void handOver(ProcessActivity activity, ProcessActivity.MorphRenderer renderer) {
        // The renderer takes the loaded face on the draw that follows, and only once the loader
        // has a face ready.
        MainScreen.waitUntil(() -> activity.getLoadedFaces().size() == 1);
        renderer.onDrawFrame(null);
    }

    /**
     * Returns a times b in column-major order, so when a point is mapped, b is applied first and
     * then a.
     */
    private static float[] times(float[] a, float[] b) {
        float[] m = new float[16];
        Matrix.multiplyMM(m, 0, a, 0, b, 0);
        return m;
    }

    /** The vertices of the face's eye centres (landmarks 39 and 40) mapped by m. */
    private static float[] eyes(FaceWarpRenderer face, float[] m) {
        float[] out = new float[4];
        float[] eyes = new float[4];
        for (int k = 0; k < 2; k++) {
            // The solver's groups count from 0 while landmarks count from 1, so group 38 + k is
            // landmark 39 + k. Its first vertex index is multiplied by 3 because the buffer holds
            // three floats per vertex.
            int vertex = face.getFaceInfo().getSolver().getGroups().get(38 + k).getIndices().get(0) * 3;
            Matrix.multiplyMV(out, 0, m, 0, new float[]{face.getVertexBuffer().get(vertex), face.getVertexBuffer().get(vertex + 1), 0, 1}, 0);
            eyes[2 * k] = out[0];
            eyes[2 * k + 1] = out[1];
        }
        return eyes;
    }

    /**
     * A pixel counts as red only when its red channel is strong and its green and blue are both
     * weak.
     */
    private static boolean isRed(int color) {
        return Color.red(color) > 200 && Color.green(color) < 60 && Color.blue(color) < 60;
    }

    /** How far landmark 1's vertex of the face is from the point. */
    private static float distance(FaceWarpRenderer face, float[] point) {
        // Group 0 holds landmark 1, and the same stride of 3 floats per vertex applies.
        int vertex = face.getFaceInfo().getSolver().getGroups().get(0).getIndices().get(0) * 3;
        return (float) Math.hypot(face.getVertexBuffer().get(vertex) - point[0], face.getVertexBuffer().get(vertex + 1) - point[1]);
    }
}
