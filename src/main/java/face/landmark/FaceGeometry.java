/*
 * Turns one detected ML Kit face into an ordered list of 75 landmark points, or falls back to a
 * fixed template sized to the image. make picks the face whose box centre is nearest the image
 * centre, and buildContour first confirms through isComplete that parts 1 to 15 exist, then reads
 * fixed point indices from each part, copying, averaging or interpolating them. The two 16-point
 * parts and one further part go through addEyeOutline and addNoseOutline: these rotate the points
 * so that a reference pair lies level, rebuild points at fixed fractions of the measured width and
 * height, and rotate them back with rotatePoints. All methods are static and share no mutable
 * state, and every appended point is a new PointF, so the detector's own points are never changed.
 */
package face.landmark;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.google.mlkit.vision.face.Face;

import java.util.ArrayList;
import java.util.List;

/**
 * FaceGeometry - geometric helpers that turn detected face parts
 * into an ordered landmark list.
 * Output: standard android.graphics.PointF / java lists
 */
public class FaceGeometry {

    public static final String LOG_TAG = "[ FaceMLConversion ]";
    /**
     * Besides setting the floor, this is the value heightOf and heightOfPoints return for null or
     * empty input, so any caller dividing by a height never gets zero.
     */
    public static final float MIN_SIZE = 2.2f;           // lower bound for computed heights

    /* ------------------------------------------------------------------ *
     *  Generic helpers
     * ------------------------------------------------------------------ */

    /** Append copies of the points at the given indices of pts into out */
    public static void addPoints(
            ArrayList<PointF> out, List<PointF> pts, int... idx) {
        // Points are appended in the order of idx, and a repeated index appends two separate
        // copies. Any index outside pts throws IndexOutOfBoundsException.
        for (int i : idx) {
            out.add(new PointF(pts.get(i).x, pts.get(i).y));
        }
    }

    /**
     * Appends a new point halfway between pts[i1] and pts[i2]; swapping i1 and i2 gives the same
     * point.
     */
    public static void addMidpoint(ArrayList<PointF> out,
                                   List<PointF> pts, int i1, int i2) {
        out.add(midpoint(pts.get(i1), pts.get(i2)));
    }

    public static PointF midpoint(PointF a, PointF b) {
        return new PointF((a.x + b.x) / 2f, (a.y + b.y) / 2f);
    }

    /**
     * Moves from a toward b by factor, which is not clamped: a=(0,0), b=(10,0), factor 0.6 gives
     * (6,0); 0 gives a, 1 gives b, and values above 1 go beyond b.
     */
    public static PointF interpolate(PointF a, PointF b, float factor) {
        return new PointF(
                a.x + (b.x - a.x) * factor,
                a.y + (b.y - a.y) * factor);
    }

    /** Returns true if every part index needed was detected */
    public static boolean isComplete(Face f) {
        // Each index from 1 to 15 is tested once. A single null makes the face unusable, which
        // lets buildContour call getContour(...).getPoints() on every one of these parts without
        // null checks.
        if (f.getContour(1) == null) return false;
        if (f.getContour(2) == null) return false;
        if (f.getContour(3) == null) return false;
        if (f.getContour(4) == null) return false;
        if (f.getContour(5) == null) return false;
        if (f.getContour(6) == null) return false;
        if (f.getContour(7) == null) return false;
        if (f.getContour(12) == null) return false;
        if (f.getContour(13) == null) return false;
        if (f.getContour(8) == null) return false;
        if (f.getContour(9) == null) return false;
        if (f.getContour(10) == null) return false;
        if (f.getContour(11) == null) return false;
        if (f.getContour(14) == null) return false;
        if (f.getContour(15) == null) return false;
        return true;
    }

    /* ------------------------------------------------------------------ *
     *  Geometry utilities
     * ------------------------------------------------------------------ */

    public static float heightOf(ArrayList<PointF> pts) {
        // Returns the vertical span of the points, raised to at least MIN_SIZE. For example, y
        // values 10, 14 and 11 give 4, while 10 and 11 give 2.2.
        if (pts == null || pts.isEmpty()) return MIN_SIZE;
        float minY = pts.get(0).y, maxY = pts.get(0).y;
        for (int i = 0; i < pts.size(); i++) {
            if (minY > pts.get(i).y) minY = pts.get(i).y;
            if (maxY < pts.get(i).y) maxY = pts.get(i).y;
        }
        float h = Math.max(Math.abs(maxY - minY), MIN_SIZE);
        return h == 0 ? 1f : h;
    }

    public static float heightOfPoints(PointF... pts) {
        // Follows the same rules as heightOf, but takes its points as varargs; addEyeOutline
        // passes the chosen outline points straight in.
        if (pts == null || pts.length == 0) return MIN_SIZE;
        float minY = pts[0].y, maxY = pts[0].y;
        for (int i = 0; i < pts.length; i++) {
            if (minY > pts[i].y) minY = pts[i].y;
            if (maxY < pts[i].y) maxY = pts[i].y;
        }
        float h = Math.max(Math.abs(maxY - minY), MIN_SIZE);
        return h == 0 ? 1f : h;
    }

    public static float heightDiff(PointF a, PointF b) {
        // Gives a signed difference, so the result is negative when b lies below a in y. An exact
        // 0 is replaced by 1, so the result can serve as a divisor.
        float d = a.y - b.y;
        return d == 0f ? 1f : d;
    }

    public static float widthDiff(PointF a, PointF b) {
        // Signed x difference with the same zero-to-1 rule as heightDiff: a.x=3, b.x=5 gives -2,
        // and equal x gives 1.
        float d = a.x - b.x;
        return d == 0f ? 1f : d;
    }

    public static float widthBetween(PointF a, PointF b) {
        // Unsigned variant: a.x=3, b.x=5 gives 2, and equal x gives 1, never 0.
        float d = Math.abs(a.x - b.x);
        return d == 0f ? 1f : d;
    }

    /**
     * Angle in degrees of inclination between per1 and per2.
     * -180 <= angle <= +180
     */
    public static double angleDegrees(PointF per1, PointF per2) {
        // Uses atan2(dy, dx), converted from radians. With y growing downward, as in image
        // coordinates, per1=(0,0) and per2=(1,1) give 45, meaning per2 is lower and to the right.
        return Math.atan2(
                (per2.y - per1.y),
                (per2.x - per1.x)) * 180 / Math.PI;
    }

    /**
     * Gives where b sits between a and c on each axis, as a fraction. For a=(0,0), c=(10,20) and
     * b=(5,5) the result is (0.5, 0.25). A zero span on either axis is replaced by 1, so that axis
     * returns the raw offset.
     */
    public static PointF computeScale(PointF a, PointF b, PointF c) {
        PointF result = new PointF();
        float bia = c.x - a.x == 0 ? 1 : c.x - a.x;
        float bim = c.y - a.y == 0 ? 1 : c.y - a.y;
        result.x = (b.x - a.x) / bia;
        result.y = (b.y - a.y) / bim;
        return result;
    }

    /**
     * Reverses computeScale: a=(0,0), b=(10,20) with factors 0.5 and 0.25 gives (5,5), so each
     * axis can be scaled separately.
     */
    public static PointF interpolateXY(PointF a, PointF b,
                                       float factorX, float factorY) {
        return new PointF(
                a.x + (b.x - a.x) * factorX,
                a.y + (b.y - a.y) * factorY);
    }

    /**
     * Rotate all points around pc by angle (degrees).
     */
    public static ArrayList<PointF> rotatePoints(
            float angle, PointF pc, ArrayList<PointF> inputArray) {
        ArrayList<PointF> landmarks = new ArrayList<>();
        // Packs the points as x0,y0,x1,y1,..., the flat layout that Matrix.mapPoints reads and
        // writes.
        float[] pointArray = new float[inputArray.size() * 2];
        for (int i = 0; i < inputArray.size(); i++) {
            pointArray[i * 2] = inputArray.get(i).x;
            pointArray[i * 2 + 1] = inputArray.get(i).y;
        }
        Matrix m = new Matrix();
        // postRotate on a fresh identity matrix rotates about the pivot pc. mapPoints then
        // overwrites only the local array, so inputArray keeps its points and the result is a new
        // list in the same order.
        m.postRotate(angle, pc.x, pc.y);
        m.mapPoints(pointArray);
        for (int i = 0; i < inputArray.size(); i++) {
            landmarks.add(new PointF(pointArray[i * 2], pointArray[i * 2 + 1]));
        }
        return landmarks;
    }

    public static float averageDy(PointF pc, PointF... points) {
        float result = 0;
        if (points != null && points.length != 0) {
            for (int i = 0; i < points.length; i++) {
                // Sums how far each point lies above pc in y, then averages. For pc.y=10 with
                // points at y 4 and 8 the result is (6+2)/2 = 4. With null or no points it stays 0
                // and no division happens.
                result += pc.y - points[i].y;
            }
            result /= (float) points.length;
        }
        return result;
    }

    /* ------------------------------------------------------------------ *
     *  Full facemesh factory (anchor-based)
     * ------------------------------------------------------------------ */

    public static FaceLandmarks getDefaultFace75(int w, int h) {
        FaceLandmarks faceMesh = null;
        // The template is written in an 810 by 1080 reference frame, and those dimensions go to
        // FaceLandmarks along with unit scale factors.
        String nonScaleFacemesh =
                "113,398,122,491,138,578,168,666,243,789,340,871,435,897,530,861,628,769,694,636,712,544,719,455,713,363,692,275,"
                        + "608,196,355,178,175,221,117,307,260,336,187,333,154,367,200,357,268,361,330,362,457,353,525,318,606,306,652,338,595,"
                        + "332,522,344,324,437,286,408,249,401,219,410,200,426,230,445,263,449,296,444,262,431,547,416,482,429,518,395,556,384,"
                        + "589,391,612,404,580,426,546,435,511,432,446,538,367,541,482,593,469,629,410,647,352,635,335,602,318,723,346,707,384,"
                        + "697,415,700,446,693,490,699,527,711,463,718,418,725,376,723,374,729,419,731,467,723,502,739,466,763,421,775,378,768,"
                        + "343,749,242,618,589,601";
        faceMesh = new FaceLandmarks(nonScaleFacemesh, 810, 1080, 1.0f, 1.0f);
        // If either size is 0, the template keeps its reference frame. Otherwise both axes scale
        // separately: for w=405 and h=540 the factors are 0.5 and 0.5.
        if (w != 0 && h != 0) {
            faceMesh.setSize(w, h);
            float XScale = w / 810f;
            float YScale = h / 1080f;
            faceMesh.scaleLandmarks(XScale, YScale);
        }
        return faceMesh;
    }

    /**
     * Landmarks of the detected face nearest the image centre, enabled; with no face, or no
     * usable contour, the default template sized to the image, disabled. withEuler keeps the
     * face's head angles (X, Y, Z) on the result; otherwise they stay 0.
     */
    public static FaceLandmarks make(List<Face> faces, int w, int h, boolean withEuler) {
        FaceLandmarks fl = null;
        if (faces != null && !faces.isEmpty()) {
            // The score is the straight-line distance from the image centre to the centre of each
            // bounding box, and the lowest score wins.
            PointF imageCenter = new PointF(w / 2f, h / 2f);
            double minScore = Double.MAX_VALUE;
            Face selected = null;
            for (Face face : faces) {
                double score = Math.hypot(imageCenter.x - face.getBoundingBox().centerX(),
                        imageCenter.y - face.getBoundingBox().centerY());
                // Because the test is strict, a tie keeps the face listed first.
                if (score < minScore) {
                    minScore = score;
                    selected = face;
                }
            }
            // The chosen face can still fail here, through a missing part or an empty first part.
            // fl then stays null and the template path below takes over.
            ArrayList<PointF> contour = buildContour(selected);
            if (contour != null) {
                EulerAngles euler = withEuler
                        ? new EulerAngles(selected.getHeadEulerAngleX(), selected.getHeadEulerAngleY(),
                                selected.getHeadEulerAngleZ())
                        : new EulerAngles(0f, 0f, 0f);
                fl = new FaceLandmarks(contour, w, h, euler);
                fl.setEnabled(true);
            }
        }
        // Both the no-face case and the failed-contour case end here, with the template scaled to
        // w and h and marked disabled so callers can tell it apart from a real detection.
        if (fl == null) {
            fl = getDefaultFace75(w, h);
            fl.setEnabled(false);
        }
        return fl;
    }

    /* ------------------------------------------------------------------ *
     *  buildContour  – main outline builder
     * ------------------------------------------------------------------ */

    /**
     * Builds the ordered landmark list from the detected face parts.
     * Returns null when a part is missing or the first part has no points.
     */
    public static ArrayList<PointF> buildContour(Face feat) {

        // A null face or any missing part among 1 to 15 returns null before any list is built.
        if (feat == null || isComplete(feat) == false) return null;

        ArrayList<PointF> overallLandmarks = null;

        List<PointF> points1 = feat.getContour(1).getPoints();
        // Only emptiness is checked. The reads below go up to index 35, so part 1 must hold at
        // least 36 points, or get throws.
        if (points1.isEmpty()) return null;

        overallLandmarks = new ArrayList<>();

        // The first 13 points alternate between copied points and points interpolated between
        // neighbours. For example, 0.6 from index 30 toward 29 puts the point 60% of the way to
        // 29.
        overallLandmarks.add(interpolate(points1.get(30),
                points1.get(29), 0.6f));
        addPoints(overallLandmarks, points1, 28);
        overallLandmarks.add(interpolate(points1.get(27),
                points1.get(26), 0.35f));
        overallLandmarks.add(interpolate(points1.get(26),
                points1.get(25), 0.7f));
        addPoints(overallLandmarks, points1, 23);
        overallLandmarks.add(interpolate(points1.get(21),
                points1.get(20), 0.7f));
        addPoints(overallLandmarks, points1, 18);
        overallLandmarks.add(interpolate(points1.get(15),
                points1.get(16), 0.7f));
        addPoints(overallLandmarks, points1, 13);
        overallLandmarks.add(interpolate(points1.get(10),
                points1.get(11), 0.7f));
        overallLandmarks.add(interpolate(points1.get(9),
                points1.get(10), 0.35f));
        addPoints(overallLandmarks, points1, 8);
        overallLandmarks.add(interpolate(points1.get(6),
                points1.get(7), 0.6f));

        // Adds five more points from part 1, one of them the midpoint of indices 35 and 0, which
        // joins the last and first points of that part, for a total of 18.
        addPoints(overallLandmarks, points1, 5, 3);
        addMidpoint(overallLandmarks, points1, 35, 0);

        addPoints(overallLandmarks, points1, 33, 31);

        List<PointF> points2 = feat.getContour(2).getPoints();

        List<PointF> points3 = feat.getContour(3).getPoints();

        // Parts 2 and 3 must hold at least five points each; together they give six points, two of
        // them midpoints across both parts at indices 0 and 4.
        addPoints(overallLandmarks, points2, 3);
        addMidpoint(overallLandmarks, points2, 1, 2);
        overallLandmarks.add(midpoint(points2.get(0), points3.get(0)));
        addMidpoint(overallLandmarks, points3, 1, 2);
        addPoints(overallLandmarks, points3, 3);
        overallLandmarks.add(midpoint(points2.get(4), points3.get(4)));

        List<PointF> points4 = feat.getContour(4).getPoints();

        List<PointF> points5 = feat.getContour(5).getPoints();

        // Parts 4 and 5 are read in the reverse index order of parts 2 and 3 and give six points,
        // for a total of 30.
        overallLandmarks.add(midpoint(points4.get(4), points5.get(4)));
        addPoints(overallLandmarks, points4, 3);
        addMidpoint(overallLandmarks, points4, 2, 1);
        overallLandmarks.add(midpoint(points4.get(0), points5.get(0)));
        addMidpoint(overallLandmarks, points5, 2, 1);
        addPoints(overallLandmarks, points5, 3);

        List<PointF> points6 = feat.getContour(6).getPoints();
        // All 16 indices are passed, so each of parts 6 and 7 needs at least 16 points. Each call
        // appends 9 points, in an order that depends on the isLeft flag.
        addEyeOutline(true, overallLandmarks, points6, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);

        List<PointF> points7 = feat.getContour(7).getPoints();
        addEyeOutline(false, overallLandmarks, points7, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);

        feat.getContour(12).getPoints();

        // addNoseOutline reads indices 0 to 4 of this list with the two anchors appended, so part
        // 13 needs at least three points. Part 13 also needs index 1 for the anchors.
        List<PointF> points13 = feat.getContour(13).getPoints();

        // The anchors combine part 13 point 1 with part 7 point 0 and part 6 point 8.
        // addEyeOutline copies its input, so the points read here are still the unmodified
        // originals.
        addNoseOutline(overallLandmarks,
                points13,
                FaceGeometry.midpoint(points13.get(1), feat.getContour(7).getPoints().get(0)),
                FaceGeometry.midpoint(points13.get(1), feat.getContour(6).getPoints().get(8)));

        List<PointF> points8 = feat.getContour(8).getPoints();

        List<PointF> points9 = feat.getContour(9).getPoints();

        // Part 8 gives seven points, with midpoints for 2/3 and 7/8, and needs at least 11 points.
        // Part 9 adds indices 6, 4 and 2, in that order.
        addPoints(overallLandmarks, points8, 0);
        addMidpoint(overallLandmarks, points8, 2, 3);
        addPoints(overallLandmarks, points8, 4, 5, 6);
        addMidpoint(overallLandmarks, points8, 7, 8);
        addPoints(overallLandmarks, points8, 10);
        addPoints(overallLandmarks, points9, 6, 4, 2);

        List<PointF> points10 = feat.getContour(10).getPoints();

        List<PointF> points11 = feat.getContour(11).getPoints();

        // Part 10 mirrors part 9's descending order, and part 11 gives five points with midpoints
        // for 3/2 and 6/5.
        addPoints(overallLandmarks, points10, 6, 4, 2);
        addPoints(overallLandmarks, points11, 1);
        addMidpoint(overallLandmarks, points11, 3, 2);
        addPoints(overallLandmarks, points11, 4);
        addMidpoint(overallLandmarks, points11, 6, 5);
        addPoints(overallLandmarks, points11, 7);

        // Parts 14 and 15 each add only their first point, making 75 points in all.
        List<PointF> points14 = feat.getContour(14).getPoints();
        addPoints(overallLandmarks, points14, 0);

        List<PointF> points15 = feat.getContour(15).getPoints();
        addPoints(overallLandmarks, points15, 0);

        return overallLandmarks;
    }

    /**
     * Rebuilds a 16-point outline as eight points plus its center,
     * aligned on points 0 and 8, and appends them to out.
     */
    public static void addEyeOutline(
            boolean isLeft,
            ArrayList<PointF> out,
            List<PointF> in,
            int... idx) {

        // Works on copies, so the rotation and the later clear() never touch the detector's list.
        ArrayList<PointF> landmarks = new ArrayList<>();
        for (int i : idx) {
            landmarks.add(new PointF(in.get(i).x, in.get(i).y));
        }

        int indexOfReferenceLeft = 0;
        int indexOfReferenceRight = 8;
        // The centre is the midpoint of points 0 and 8. Rotating about it leaves it fixed, so its
        // y is still valid in the rotated frame used below.
        PointF referenceCenter = midpoint(
                landmarks.get(indexOfReferenceLeft),
                landmarks.get(indexOfReferenceRight));

        float angleOfReference = (float) angleDegrees(
                landmarks.get(indexOfReferenceLeft),
                landmarks.get(indexOfReferenceRight));

        // Rotating by the negative of the 0-to-8 angle places both points on a level line through
        // the centre, with point 8 at the larger x.
        ArrayList<PointF> rotated =
                rotatePoints(-angleOfReference, referenceCenter, landmarks);

        int referenceLeft = 0, referenceRight = 8;

        // Both ends lie on the centre line, so the span over points 0, 2 to 7 and 8 measures how
        // far that side reaches from the line. Like any heightOfPoints result, it is at least
        // MIN_SIZE.
        float halfHeightL = FaceGeometry.heightOfPoints(
                rotated.get(referenceLeft),
                rotated.get(2),
                rotated.get(3),
                rotated.get(4),
                rotated.get(5),
                rotated.get(6),
                rotated.get(7),
                rotated.get(referenceRight));

        float halfHeightR = FaceGeometry.heightOfPoints(
                rotated.get(referenceLeft),
                rotated.get(15),
                rotated.get(14),
                rotated.get(13),
                rotated.get(12),
                rotated.get(11),
                rotated.get(10),
                rotated.get(9),
                rotated.get(referenceRight));

        // This is the full distance between points 0 and 8 after levelling; the fractions below
        // are taken from it.
        float halfWidth = Math.abs(rotated.get(referenceRight).x
                - rotated.get(referenceLeft).x);

        landmarks.clear();

        // Builds eight points in the level frame: the two ends, three points at 25/50/75% of the
        // width on the minus-y side, and three at 75/50/25% on the plus-y side. For a width of 40
        // and halfHeightL of 10, the 50% point sits 20 to the right of point 0 and 10 above the
        // centre.
        if (isLeft == true) {

            landmarks.add(new PointF(rotated.get(referenceLeft).x,
                    rotated.get(referenceLeft).y));

            landmarks.add(new PointF(rotated.get(referenceLeft).x
                    + halfWidth * 0.25f,
                    referenceCenter.y - halfHeightL * 0.72f));

            landmarks.add(new PointF(rotated.get(referenceLeft).x
                    + halfWidth * 0.5f,
                    referenceCenter.y - halfHeightL));

            landmarks.add(new PointF(rotated.get(referenceLeft).x
                    + halfWidth * 0.75f,
                    referenceCenter.y - halfHeightL * 0.81f));

            landmarks.add(new PointF(rotated.get(referenceRight).x,
                    rotated.get(referenceRight).y));

            landmarks.add(new PointF(rotated.get(referenceLeft).x
                    + halfWidth * 0.75f,
                    referenceCenter.y + halfHeightR * 0.62f));

            landmarks.add(new PointF(rotated.get(referenceLeft).x
                    + halfWidth * 0.50f,
                    referenceCenter.y + halfHeightR));

            landmarks.add(new PointF(rotated.get(referenceLeft).x
                    + halfWidth * 0.25f,
                    referenceCenter.y + halfHeightR * 0.73f));
        } else {

            // This branch uses the same layout with the 0.72/0.81 and 0.62/0.73 factors swapped,
            // mirroring the shape from left to right.
            landmarks.add(new PointF(rotated.get(referenceLeft).x,
                    rotated.get(referenceLeft).y));

            landmarks.add(new PointF(rotated.get(referenceLeft).x
                    + halfWidth * 0.25f,
                    referenceCenter.y - halfHeightL * 0.81f));

            landmarks.add(new PointF(rotated.get(referenceLeft).x
                    + halfWidth * 0.5f,
                    referenceCenter.y - halfHeightL));

            landmarks.add(new PointF(rotated.get(referenceLeft).x
                    + halfWidth * 0.75f,
                    referenceCenter.y - halfHeightL * 0.72f));

            landmarks.add(new PointF(rotated.get(referenceRight).x,
                    rotated.get(referenceRight).y));

            landmarks.add(new PointF(rotated.get(referenceLeft).x
                    + halfWidth * 0.75f,
                    referenceCenter.y + halfHeightR * 0.73f));

            landmarks.add(new PointF(rotated.get(referenceLeft).x
                    + halfWidth * 0.50f,
                    referenceCenter.y + halfHeightR));

            landmarks.add(new PointF(rotated.get(referenceLeft).x
                    + halfWidth * 0.25f,
                    referenceCenter.y + halfHeightR * 0.62f));
        }

        // Rotating back by the same angle about the same centre restores the original tilt, and
        // the two ends return to the input points 0 and 8, apart from float rounding.
        ArrayList<PointF> landmarksRedux =
                rotatePoints(angleOfReference, referenceCenter, landmarks);

        // Starts at point 8's end, walks back along the minus-y side to point 0, then along the
        // plus-y side, and finishes with the centre, giving nine points.
        if (isLeft == true) {

            out.add(new PointF(landmarksRedux.get(4).x,
                    landmarksRedux.get(4).y));
            out.add(new PointF(landmarksRedux.get(3).x,
                    landmarksRedux.get(3).y));
            out.add(new PointF(landmarksRedux.get(2).x,
                    landmarksRedux.get(2).y));
            out.add(new PointF(landmarksRedux.get(1).x,
                    landmarksRedux.get(1).y));
            out.add(new PointF(landmarksRedux.get(0).x,
                    landmarksRedux.get(0).y));
            out.add(new PointF(landmarksRedux.get(7).x,
                    landmarksRedux.get(7).y));
            out.add(new PointF(landmarksRedux.get(6).x,
                    landmarksRedux.get(6).y));
            out.add(new PointF(landmarksRedux.get(5).x,
                    landmarksRedux.get(5).y));
            out.add(new PointF(referenceCenter.x,
                    referenceCenter.y));
        } else {

            // This branch puts the centre first, then the eight rebuilt points in construction
            // order.
            out.add(new PointF(referenceCenter.x,
                    referenceCenter.y));
            out.add(new PointF(landmarksRedux.get(0).x,
                    landmarksRedux.get(0).y));
            out.add(new PointF(landmarksRedux.get(1).x,
                    landmarksRedux.get(1).y));
            out.add(new PointF(landmarksRedux.get(2).x,
                    landmarksRedux.get(2).y));
            out.add(new PointF(landmarksRedux.get(3).x,
                    landmarksRedux.get(3).y));
            out.add(new PointF(landmarksRedux.get(4).x,
                    landmarksRedux.get(4).y));
            out.add(new PointF(landmarksRedux.get(5).x,
                    landmarksRedux.get(5).y));
            out.add(new PointF(landmarksRedux.get(6).x,
                    landmarksRedux.get(6).y));
            out.add(new PointF(landmarksRedux.get(7).x,
                    landmarksRedux.get(7).y));
        }
    }

    /**
     * Derives seven points from the given points and the two anchors a and b,
     * aligned on the first and third point, and appends them to out.
     */
    public static void addNoseOutline(
            ArrayList<PointF> out,
            List<PointF> in,
            PointF a, PointF b) {

        // The entries are the input points in order, then a, then b. With a three-point input,
        // indices 3 and 4 are the anchors, and the reads below need at least five entries.
        ArrayList<PointF> landmarks = new ArrayList<>();
        for (int i = 0; i < in.size(); i++)
            landmarks.add(new PointF(in.get(i).x, in.get(i).y));
        landmarks.add(new PointF(a.x, a.y));
        landmarks.add(new PointF(b.x, b.y));

        int indexOfReferenceCenter = 1;
        int indexOfReferenceLeft = 0;
        int indexOfReferenceRight = 2;

        // Point 1 of the input is the pivot. The angle runs from point 0 to point 2, so levelling
        // places those two on one horizontal line.
        PointF referenceCenter = new PointF(
                landmarks.get(indexOfReferenceCenter).x,
                landmarks.get(indexOfReferenceCenter).y);

        float angleOfReference = (float) angleDegrees(
                landmarks.get(indexOfReferenceLeft),
                landmarks.get(indexOfReferenceRight));

        ArrayList<PointF> rotated =
                rotatePoints(-angleOfReference, referenceCenter, landmarks);

        float halfWidth = Math.abs(rotated.get(indexOfReferenceRight).x
                - rotated.get(indexOfReferenceLeft).x);
        // This is the vertical span of every rotated entry, anchors included, raised to at least
        // MIN_SIZE. It scales the lift of the two side points below.
        float halfHeight = FaceGeometry.heightOf(rotated);

        landmarks.clear();
        // Outputs 0 and 2 are pulled 15% from points 0 and 2 toward the pivot; output 1 is the
        // pivot itself and does not move.
        landmarks.add(FaceGeometry.interpolate(rotated.get(0),
                rotated.get(1), 0.15f));
        landmarks.add(new PointF(rotated.get(1).x, rotated.get(1).y));
        landmarks.add(FaceGeometry.interpolate(rotated.get(2),
                rotated.get(1), 0.15f));
        // Shifts the point outward from point 2 by 3% of the width and up by 30% of the height.
        // For a width of 100 and a height of 20, that is +3 in x and -6 in y. The last entry
        // mirrors this from point 0.
        landmarks.add(new PointF(rotated.get(2).x
                + halfWidth * 0.03f,
                rotated.get(2).y - halfHeight * 0.3f));
        landmarks.add(new PointF(rotated.get(3).x, rotated.get(3).y));
        landmarks.add(new PointF(rotated.get(4).x, rotated.get(4).y));
        landmarks.add(new PointF(rotated.get(0).x
                - halfWidth * 0.03f,
                rotated.get(0).y - halfHeight * 0.3f));

        // Undoes the levelling about the same pivot, so unchanged entries such as the pivot and
        // indices 3 and 4 return to where they started.
        ArrayList<PointF> landmarksRedux =
                rotatePoints(angleOfReference, referenceCenter, landmarks);

        // The seven points are appended in the order 4, 5, 3, 2, 1, 0, 6, which gives buildContour
        // its expected sequence.
        out.add(new PointF(landmarksRedux.get(4).x, landmarksRedux.get(4).y));
        out.add(new PointF(landmarksRedux.get(5).x, landmarksRedux.get(5).y));
        out.add(new PointF(landmarksRedux.get(3).x, landmarksRedux.get(3).y));
        out.add(new PointF(landmarksRedux.get(2).x, landmarksRedux.get(2).y));
        out.add(new PointF(landmarksRedux.get(1).x, landmarksRedux.get(1).y));
        out.add(new PointF(landmarksRedux.get(0).x, landmarksRedux.get(0).y));
        out.add(new PointF(landmarksRedux.get(6).x, landmarksRedux.get(6).y));
    }
}
