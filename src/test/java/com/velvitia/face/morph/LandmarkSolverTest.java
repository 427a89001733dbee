/*
 * Checks the triangle mesh LandmarkSolver builds from the 75 default landmarks: every landmark
 * belongs to a group whose vertex slots all carry its position, and the triangles cover the image
 * plus a 1 px margin exactly once. Too few points, or points that coincide, are refused with
 * SolverException.
 */
package com.velvitia.face.morph;

import android.graphics.PointF;

import face.landmark.FaceGeometry;
import face.landmark.FaceLandmarks;
import face.landmark.LandmarkSolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import solver.SolverException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

/** The face mesh that the morph warps: built from the 75 landmarks by LandmarkSolver. */
@RunWith(RobolectricTestRunner.class)
public class LandmarkSolverTest {
    @Test
    public void everyLandmarkHasItsGroupAndTheTrianglesCoverTheFrame() throws Exception {
        FaceLandmarks face = FaceGeometry.getDefaultFace75(400, 500);
        face.fit();
        LandmarkSolver solver = face.getSolver();
        // The flat vertex array uses three floats per vertex and nine per triangle; x is at slot*3
        // and y at slot*3+1.
        float[] v = solver.getVertices();
        ArrayList<PointF> points = face.getLandmarks();
        assertEquals(75, solver.getGroups().size());
        for (int i = 0; i < 75; i++) {
            ArrayList<Integer> slots = solver.getGroups().get(i).getIndices();
            assertFalse("landmark " + i + " in no triangle", slots.isEmpty());
            for (int slot : slots) {
                assertEquals(points.get(i).x, v[slot * 3], 1e-3);
                assertEquals(points.get(i).y, v[slot * 3 + 1], 1e-3);
            }
        }
        // The triangles tile the frame (the image and a 1 px margin) without gaps or overlaps.
        double area = 0;
        for (int t = 0; t < v.length; t += 9) {
            // Half the absolute cross product of two edges from the first corner gives the
            // triangle's area.
            area += Math.abs((v[t + 3] - v[t]) * (v[t + 7] - v[t + 1]) - (v[t + 6] - v[t]) * (v[t + 4] - v[t + 1])) / 2;
        }
        // A 400x500 image with 1 px on each side gives 402 by 502. Any gap or overlap would change
        // the sum by more than the 1.0 tolerance.
        assertEquals(402.0 * 502.0, area, 1.0);
    }

    @Test
    public void unusableLandmarksAreRefused() {
        LandmarkSolver solver = new LandmarkSolver();
        assertThrows(SolverException.class, () ->
                solver.solve(new ArrayList<>(Arrays.asList(new PointF(1, 1), new PointF(5, 5))), 10, 10));
        assertThrows(SolverException.class, () -> solver.solve(new ArrayList<>(Arrays.asList(
                new PointF(1, 1), new PointF(5, 5), new PointF(1, 1))), 10, 10));
    }
}
