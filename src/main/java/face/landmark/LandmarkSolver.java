/*
 * Turns landmark points and an image size into a flat triangle mesh. solve checks the input and
 * lays out one coordinate table of landmarks, frame points and three helper points. It then runs
 * incremental Delaunay insertion with hasEdge, counterClockwise and inCircumcircle, and unrolls
 * the surviving triangles into vertex slots, recording each landmark's slots. vertices and groups
 * are replaced only at the very end, so a SolverException leaves the previous mesh in place.
 */
package face.landmark;

import android.graphics.PointF;

import java.util.ArrayList;

import solver.SolverException;

/**
 * Builds the triangle mesh of a face: a Delaunay triangulation of the landmarks together with
 * eight frame points (the corners and edge midpoints of a box holding the image and every
 * landmark), so the mesh covers the whole image. The triangles are not indexed: getVertices()
 * holds x, y, z (z = 0) for each corner of each triangle, in image pixels. Group i lists every
 * vertex slot where landmark i appears, so writing landmark i into those slots moves the mesh.
 * Frame points belong to no group and stay where they are.
 */
public class LandmarkSolver {

    /**
     * Slot s of a group stands for vertices[3s], [3s+1] and [3s+2], so slot 4 covers offsets 12 to
     * 14.
     */
    public static final class LandmarkGroup {
        public final ArrayList<Integer> indices = new ArrayList<>();

        public final ArrayList<Integer> getIndices() {
            return indices;
        }
    }

    public float[] vertices = new float[0];
    public ArrayList<LandmarkGroup> groups = new ArrayList<>();

    public final float[] getVertices() {
        return vertices;
    }

    public final ArrayList<LandmarkGroup> getGroups() {
        return groups;
    }

    public final void solve(ArrayList<PointF> landmarks, int width, int height) throws SolverException {
        // A null list counts as empty, so it fails here with "Too few landmarks: 0".
        int count = landmarks == null ? 0 : landmarks.size();
        if (count < 3) throw new SolverException("Too few landmarks: " + count);
        if (width <= 0 || height <= 0) throw new SolverException("Bad image size: " + width + "x" + height);

        // The frame box holds the image and every landmark, with a margin, so each landmark is
        // strictly inside it.
        float minX = 0, minY = 0, maxX = width, maxY = height;
        for (int i = 0; i < count; i++) {
            PointF p = landmarks.get(i);
            if (Float.isNaN(p.x) || Float.isNaN(p.y) || Float.isInfinite(p.x) || Float.isInfinite(p.y)) {
                throw new SolverException("Landmark " + (i + 1) + " is not a number");
            }
            // Each pair is compared once with exact float equality. The message uses 1-based
            // numbers, so equal first and third landmarks give "Landmarks 1 and 3 coincide".
            for (int j = 0; j < i; j++) {
                PointF q = landmarks.get(j);
                if (q.x == p.x && q.y == p.y) {
                    throw new SolverException("Landmarks " + (j + 1) + " and " + (i + 1) + " coincide");
                }
            }
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        // A 100 x 200 image with every landmark inside it gives the box (-1,-1) to (101,201) and
        // the middle (50,100).
        float margin = 1f;
        minX -= margin;
        minY -= margin;
        maxX += margin;
        maxY += margin;
        float midX = (minX + maxX) / 2f, midY = (minY + maxY) / 2f;

        int total = count + 8;
        // Points 0 to count-1 are landmarks, count to total-1 the frame, and total to total+2 the
        // helper triangle. 75 landmarks give total 83 and arrays of 86.
        double[] xs = new double[total + 3];
        double[] ys = new double[total + 3];
        for (int i = 0; i < count; i++) {
            xs[i] = landmarks.get(i).x;
            ys[i] = landmarks.get(i).y;
        }
        // Frame points run round the box from its top-left corner (y down): top middle, top-right,
        // right middle, bottom-right, bottom middle, bottom-left, left middle.
        float[][] frame = {{minX, minY}, {midX, minY}, {maxX, minY}, {maxX, midY},
                {maxX, maxY}, {midX, maxY}, {minX, maxY}, {minX, midY}};
        for (int i = 0; i < 8; i++) {
            xs[count + i] = frame[i][0];
            ys[count + i] = frame[i][1];
        }

        // Bowyer-Watson: start from a triangle far around everything, insert the points one by
        // one, and drop the triangles that still use a corner of the start triangle.
        double span = Math.max(maxX - minX, maxY - minY) * 20.0;
        // For that 102 x 202 box, span is 4040, so the helper corners lie thousands of pixels out
        // and every point starts inside the first triangle.
        xs[total] = midX - span;
        ys[total] = midY - span;
        xs[total + 1] = midX + span;
        ys[total + 1] = midY - span;
        xs[total + 2] = midX;
        ys[total + 2] = midY + span;

        ArrayList<int[]> triangles = new ArrayList<>();
        // Its corners are already counter-clockwise by the cross test (cross = 4·span² > 0), which
        // inCircumcircle needs.
        triangles.add(new int[]{total, total + 1, total + 2});

        for (int p = 0; p < total; p++) {
            ArrayList<int[]> bad = new ArrayList<>();
            for (int[] t : triangles) {
                if (inCircumcircle(xs, ys, t, xs[p], ys[p])) bad.add(t);
            }
            // The hole's border: edges of the bad triangles that no other bad triangle shares.
            ArrayList<int[]> border = new ArrayList<>();
            for (int[] t : bad) {
                for (int e = 0; e < 3; e++) {
                    int a = t[e], b = t[(e + 1) % 3];
                    boolean shared = false;
                    for (int[] u : bad) {
                        if (u == t) continue;
                        if (hasEdge(u, a, b)) {
                            shared = true;
                            break;
                        }
                    }
                    if (!shared) border.add(new int[]{a, b});
                }
            }
            // removeAll uses int[].equals, which is identity, so only the exact arrays collected
            // in bad are removed.
            triangles.removeAll(bad);
            for (int[] edge : border) {
                // Each border edge plus p forms a new triangle, made counter-clockwise so later
                // circle tests hold.
                triangles.add(counterClockwise(xs, ys, new int[]{edge[0], edge[1], p}));
            }
        }

        ArrayList<int[]> mesh = new ArrayList<>();
        for (int[] t : triangles) {
            if (t[0] < total && t[1] < total && t[2] < total) mesh.add(t);
        }
        if (mesh.isEmpty()) throw new SolverException("No triangles");

        ArrayList<LandmarkGroup> newGroups = new ArrayList<>();
        for (int i = 0; i < count; i++) newGroups.add(new LandmarkGroup());

        // Nine floats per triangle, as three slots of x, y, z. slot counts corners across the
        // whole mesh.
        float[] newVertices = new float[mesh.size() * 9];
        int slot = 0;
        for (int[] t : mesh) {
            for (int k = 0; k < 3; k++) {
                int index = t[k];
                newVertices[slot * 3] = (float) xs[index];
                newVertices[slot * 3 + 1] = (float) ys[index];
                newVertices[slot * 3 + 2] = 0f;
                if (index < count) newGroups.get(index).indices.add(slot);
                slot++;
            }
        }
        for (int i = 0; i < count; i++) {
            // After success every group is non-empty, so a caller can move any landmark through
            // its slots.
            if (newGroups.get(i).indices.isEmpty()) {
                throw new SolverException("Landmark " + (i + 1) + " is in no triangle");
            }
        }

        vertices = newVertices;
        groups = newGroups;
    }

    private static boolean hasEdge(int[] t, int a, int b) {
        int matches = 0;
        for (int v : t) {
            if (v == a || v == b) matches++;
        }
        return matches == 2;
    }

    private static int[] counterClockwise(double[] xs, double[] ys, int[] t) {
        // Cross product of the two edges leaving t[0]. For (0,0),(0,1),(1,0) it is -1, so the last
        // two corners swap, giving (0,0),(1,0),(0,1). The array is changed in place and returned.
        double cross = (xs[t[1]] - xs[t[0]]) * (ys[t[2]] - ys[t[0]])
                - (ys[t[1]] - ys[t[0]]) * (xs[t[2]] - xs[t[0]]);
        if (cross < 0) {
            int tmp = t[1];
            t[1] = t[2];
            t[2] = tmp;
        }
        return t;
    }

    /** Whether (px, py) lies inside the circle through the three corners of t (t counter-clockwise). */
    private static boolean inCircumcircle(double[] xs, double[] ys, int[] t, double px, double py) {
        // Shifts p to the origin and takes the lifted 3 x 3 determinant. For corners
        // (0,0),(2,0),(0,2) and p at the circle centre (1,1) it gives 8 > 0, while a point exactly
        // on the circle gives 0 and counts as outside.
        double ax = xs[t[0]] - px, ay = ys[t[0]] - py;
        double bx = xs[t[1]] - px, by = ys[t[1]] - py;
        double cx = xs[t[2]] - px, cy = ys[t[2]] - py;
        double det = (ax * ax + ay * ay) * (bx * cy - cx * by)
                - (bx * bx + by * by) * (ax * cy - cx * ay)
                + (cx * cx + cy * cy) * (ax * by - bx * ay);
        return det > 0;
    }
}
