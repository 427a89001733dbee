/*
 * Tests three parts of the morph on their own under Robolectric:
 * ProcessActivity.Companion.alignPair laying one FaceWarpRenderer over another, the FaceQueue's
 * MorphClock stepping through morph and hold for each frame-step style, and
 * NativeProcessor.blurImage averaging along rows and columns. Alignment is judged by mapping a
 * face's landmarks through getModelMatrix2 and by the per-landmark gaps in getPrevLandmarks. The
 * times set on the shared ProcessViewModel drive the clock, and a clock step is checked only after
 * a draw.
 */
package com.velvitia.face.morph;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.render.FaceQueue;
import app.render.FaceWarpRenderer;
import app.render.ProcessViewModel;
import app.render.ShaderProgram;
import com.velvitia.face.morph.util.NativeProcessor;
import face.landmark.FaceLandmarks;

import static com.velvitia.face.morph.MorphFaces.elapse;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MorphPartsTest {
    /**
     * Shared by every renderer and queue a test builds, so the morph time, hold time and frame
     * step set on it reach the clock. JUnit makes a new instance for each test method, so these
     * settings do not carry from one test into the next.
     */
    private final ProcessViewModel model = new ProcessViewModel();

    @Test
    public void pairAlignmentLaysTheNextFaceOverThePrevious() throws Exception {
        // The next face is the previous one turned by 10 degrees, shrunk and moved: it lies
        // exactly over it, with no gap left to morph.
        FaceLandmarks turned = MorphFaces.face(0);
        // A rotation by 10 degrees (0.9848 and 0.1736 are its cosine and sine), then a scale of
        // 0.8 and a shift of (30, -20). For example, (100, 0) goes to (108.78, -6.11). A turn,
        // scale and shift can be undone exactly, which is why the gaps are expected to be zero.
        for (PointF p : turned.getLandmarks()) {
            // The old x and y are copied first because p.set overwrites both, and the new y still
            // needs the old x.
            float x = p.x, y = p.y;
            p.set(0.8f * (x * 0.9848f - y * 0.1736f) + 30, 0.8f * (x * 0.1736f + y * 0.9848f) - 20);
        }
        FaceWarpRenderer prev = warp(MorphFaces.face(0));
        FaceWarpRenderer next = warp(turned);
        ProcessActivity.Companion.alignPair(prev, next);
        // getLandmark counts from 1 while getPrevLandmarks is a 0-based list, so landmark i's gap
        // is at index i - 1.
        for (int i = 1; i <= 75; i++) {
            assertClose(prev.getFaceInfo().getLandmark(i), map(next.getModelMatrix2(), next.getFaceInfo().getLandmark(i)), 0.05f);
            // Both gap lists must be all zeros, because nothing is left for the morph to close.
            assertClose(new PointF(), prev.getFaceInfo().getPrevLandmarks().get(i - 1), 0.05f);
            assertClose(new PointF(), next.getFaceInfo().getPrevLandmarks().get(i - 1), 0.05f);
        }

        // With the mouth opened the shapes differ: the eye centres still meet, and each face's
        // gaps lead its landmarks onto the other face's.
        FaceLandmarks open = MorphFaces.face(1);
        // Lowering landmarks 66 to 73 by 25 gives a shape that no turn, scale and shift can lay
        // exactly over the first face.
        for (int i = 66; i <= 73; i++) open.getLandmark(i).y += 25;
        next = warp(open);
        // prev is aligned a second time, now against the new face, and the checks below read the
        // result of this call.
        ProcessActivity.Companion.alignPair(prev, next);
        float[] m = next.getModelMatrix2();
        assertClose(prev.getFaceInfo().getLandmark(39), map(m, open.getLandmark(39)), 0.05f);
        assertClose(prev.getFaceInfo().getLandmark(40), map(m, open.getLandmark(40)), 0.05f);
        for (int i = 1; i <= 75; i++) {
            PointF gap = open.getPrevLandmarks().get(i - 1);
            // The gap is added in the next face's own coordinates, before the matrix is applied.
            // So the gap plus the mapping must land on prev's landmark.
            PointF moved = new PointF(open.getLandmark(i).x + gap.x, open.getLandmark(i).y + gap.y);
            assertClose(prev.getFaceInfo().getLandmark(i), map(m, moved), 0.05f);
        }
    }

    @Test
    public void phaseClockRunsEachStyleOnTheModelTimes() throws Exception {
        // With a 1500 ms morph and a 1000 ms hold, the half-phases below are 750 ms and 500 ms.
        model.setMorphTime(1500);
        model.setHoldTime(1000);
        FaceQueue faces = new FaceQueue(model);
        faces.initProgram();
        faces.addFace(fitted(MorphFaces.face(0)), MorphFaces.photo());
        faces.addFace(fitted(MorphFaces.face(1)), MorphFaces.photo());
        // The pair is aligned before the first draw, as ProcessActivity does, so the queue's faces
        // already have their matrices and gaps.
        ProcessActivity.Companion.alignPair(faces.getListFace().get(0), faces.getListFace().get(1));
        ShaderProgram.MorphClock clock = faces.getClock();
        float[] mvp = new float[16];
        // An orthographic projection over the 720x960 frame.
        Matrix.orthoM(mvp, 0, 0, 720, 0, 960, -1, 1);
        for (int style = 1; style <= 4; style++) {
            model.setFrameStep(style);
            // Each style starts again from step 0 on a restarted clock, so one style's leftover
            // time does not run into the next.
            clock.setStep(0);
            clock.restart();
            // A few milliseconds are enough for the draw to leave step 0 for step 1.
            elapse(clock, 5);
            faces.draw(mvp);
            assertEquals(1, clock.getStep());
            // Morph over the model's width, then hold over its height; style 2 holds the next
            // face a fifth of the height more.
            long[] halves = style == 2 ? new long[]{750, 500, 100} : new long[]{750, 500};
            for (int step = 1; step <= halves.length; step++) {
                elapse(clock, halves[step - 1]);
                faces.draw(mvp);
                // Halfway through each phase the clock is still in that step with about 0.5 of it
                // saved. The second half then moves it on to the next step.
                assertEquals(step, clock.getStep());
                assertEquals(0.5f, clock.getSavedPercent(), 0.05f);
                elapse(clock, halves[step - 1]);
                faces.draw(mvp);
            }
            // After the last phase the clock wraps to the first step, ready for the next pair.
            assertEquals(ShaderProgram.MORPH_STEP_FIRST, clock.getStep());
        }
    }

    @Test
    public void blurAveragesAlongRowsAndColumns() {
        // The blur runs in the JNI library, which must be on java.library.path when tests run.
        System.loadLibrary("native-lib");
        // A white column: along the rows each pixel takes the mean of itself and its two
        // neighbours.
        Bitmap column = Bitmap.createBitmap(9, 3, Bitmap.Config.ARGB_8888);
        column.eraseColor(Color.BLACK);
        for (int y = 0; y < 3; y++) column.setPixel(4, y, Color.WHITE);
        NativeProcessor.getInstance().blurImage(column, 1, 0);
        // Blurring with radius 1 along rows gives x=3 the average of x=2, 3 and 4, which is 255/3
        // = 85. x=5 gets the same.
        assertEquals(Color.rgb(85, 85, 85), column.getPixel(3, 1));
        assertEquals(Color.rgb(85, 85, 85), column.getPixel(5, 1));
        // x=6 averages x=5, 6 and 7 of the source, which are all black. This stays black only if
        // each output reads the unblurred row and not its already blurred neighbour.
        assertEquals(Color.BLACK, column.getPixel(6, 1));

        // A white top row, radius 15 down the columns: the edge row stands in above the top.
        Bitmap row = Bitmap.createBitmap(3, 40, Bitmap.Config.ARGB_8888);
        row.eraseColor(Color.BLACK);
        for (int x = 0; x < 3; x++) row.setPixel(x, 0, Color.WHITE);
        // Radius 15 down the columns with 0 along the rows, so each output averages a window of 31
        // pixels.
        NativeProcessor.getInstance().blurImage(row, 0, 15);
        // At row 0 the window covers 15 rows above the top, each taken as the edge row, plus row 0
        // itself. That is 16 white out of 31, so 16 * 255 / 31 = 131 with integer division.
        assertEquals(Color.rgb(16 * 255 / 31, 16 * 255 / 31, 16 * 255 / 31), row.getPixel(1, 0));
        // Row 15's window covers rows 0 to 30, so only row 0 is white: 255 / 31 = 8. Row 16's
        // window starts at row 1 and is all black.
        assertEquals(Color.rgb(255 / 31, 255 / 31, 255 / 31), row.getPixel(1, 15));
        assertEquals(Color.BLACK, row.getPixel(1, 16));
    }

    /**
     * Fits the face in place and returns the same object, so the call can be chained.
     */
    private FaceLandmarks fitted(FaceLandmarks face) throws Exception {
        face.fit();
        return face;
    }

    private FaceWarpRenderer warp(FaceLandmarks face) throws Exception {
        return new FaceWarpRenderer(fitted(face), MorphFaces.photo(), model);
    }

    /**
     * Treats p as the homogeneous point (x, y, 0, 1) and keeps only x and y of the result. This
     * holds for the affine matrices these tests map through, where w stays 1.
     */
    private static PointF map(float[] m, PointF p) {
        float[] out = new float[4];
        Matrix.multiplyMV(out, 0, m, 0, new float[]{p.x, p.y, 0, 1}, 0);
        return new PointF(out[0], out[1]);
    }

    private static void assertClose(PointF expected, PointF actual, float delta) {
        assertEquals(expected.x, actual.x, delta);
        assertEquals(expected.y, actual.y, delta);
    }
}
