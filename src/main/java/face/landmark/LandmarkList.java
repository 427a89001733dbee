/*
 * Stores a face's landmark points and offers geometry on them: lookup by 1-based number,
 * distances, midpoints, angles, rotation and a comma-separated text form. Most helpers read points
 * through getLandmark, so an out-of-range number always surfaces as its RuntimeException. The
 * rotation helpers return new PointF objects and leave the stored list alone, while setLandmarks
 * and the public field share the list with callers. Several get-prefixed methods are second names
 * that just call the main one.
 */
package face.landmark;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.ArrayList;

public class LandmarkList {

    public ArrayList<PointF> landmarks = new ArrayList<>();

    /**
     * Returns the live list, not a copy.
     */
    public final ArrayList<PointF> getLandmarks() {
        return landmarks;
    }
    public final ArrayList<PointF> getPoints() { return landmarks; }

    /**
     * Stores the given list itself, so later changes by the caller show through.
     */
    public final void setLandmarks(ArrayList<PointF> a) {
        this.landmarks = a;
    }

    /**
     * Output is "x,y,x,y,…". An empty list gives "". The int cast truncates toward zero, e.g. 3.9
     * becomes 3 and -1.5 becomes -1.
     */
    public final String serialize() {
        String serial = "";
        int length = this.landmarks.size();
        for(int  i = 0; i < length; i++) {
            PointF a = this.landmarks.get(i);
            if(serial.length() != 0) serial += ",";
            // Each point gives an x and a y, so landmark n (1-based) has its x at value 2n-2 and
            // its y at 2n-1, and 75 points give 150 values.
            serial += (int) a.x + "," + (int) a.y;
        }
        return serial;
    }

    public final double angleDegrees(PointF pLeft, PointF pRight) {
        // atan2 gives a result in (-180, 180], so pLeft (0,0) and pRight (10,10) give 45. With y
        // growing downward, as on screen, a positive angle means pRight sits lower.
        return (Math.atan2((pRight.y - pLeft.y), (pRight.x - pLeft.x))) * 180 / Math.PI;
    }
    public final double getAngle(PointF pLeft, PointF pRight) { return angleDegrees(pLeft, pRight); }

    /**
     * Returns new points rotated about pc. The stored landmarks are unchanged.
     */
    public final ArrayList<PointF> rotatePoints(float angle, PointF pc, ArrayList<PointF> inputArray) {
        ArrayList<PointF> landmarks = new ArrayList<>();
        // Matrix.mapPoints takes one interleaved array, so points are packed as x0, y0, x1, y1 and
        // unpacked in the same order.
        float[] pointArray = new float[inputArray.size() * 2];

        for (int i = 0; i < inputArray.size(); i++) {
            pointArray[i*2] = inputArray.get(i).x;
            pointArray[i*2 + 1] = inputArray.get(i).y;
        }

        Matrix m = new Matrix();
        // The angle is in degrees and turns about pc, so 90 about (0,0) maps (1,0) to (0,1).
        m.postRotate(angle, pc.x, pc.y);
        m.mapPoints(pointArray);

        for(int i = 0; i < inputArray.size(); i++) {
            landmarks.add(new PointF(pointArray[i*2], pointArray[i*2 + 1]));
        }
        return landmarks;
    }

    /**
     * The indices are 1-based, as for getLandmark.
     */
    public final ArrayList<PointF> rotateLandmarks(float angle, PointF pc, int... idx) {
        ArrayList<PointF> landmarks = new ArrayList<>();
        float[] pointArray = new float[idx.length * 2];

        for (int i = 0; i < idx.length; i++) {
            // Every index goes through getLandmark before any rotation, so one bad index throws
            // and nothing is returned. Repeated indices give repeated points.
            PointF c = getLandmark(idx[i]);
            pointArray[i*2] = c.x;
            pointArray[i*2 + 1] = c.y;
        }

        Matrix m = new Matrix();
        m.postRotate(angle, pc.x, pc.y);
        m.mapPoints(pointArray);

        for(int i = 0; i < idx.length; i++) {
            landmarks.add(new PointF(pointArray[i*2], pointArray[i*2 + 1]));
        }
        return landmarks;
    }

    /**
     * 1-based indices. The result interleaves x and y, so its length is twice the index count.
     */
    public final float[] getCoordinates(int... idx) {
        // Points follow the argument order, so getCoordinates(3, 1) gives x3, y3, x1, y1.
        float[] points = new float[idx.length * 2];
        int i = 0;
        for(int soi: idx){
            PointF px = getLandmark(soi);
            points[i*2] = px.x;
            points[i*2 + 1] = px.y;
            i++;
        }
        return points;
    }

    public final float diff(float a, float b) {
        return a - b;
    }

    /** Returns the landmark at the 1-based faceIndex. */
    public final PointF getLandmark(int faceIndex) {

        try {
            // Index 1 is the first landmark. Zero, negative, or larger than the size throws.
            if (faceIndex > landmarks.size() || faceIndex < 1) throw new RuntimeException("Out of range. face index");
            return landmarks.get(faceIndex - 1);

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Euclidean distance, e.g. (0,0) and (3,4) give 5.
     */
    public final float distance(int idx1, int idx2) {
        PointF p1 = getLandmark(idx1);
        PointF p2 = getLandmark(idx2);
        return (float) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }
    public final float getLandmarkDistance(int idx1, int idx2) { return distance(idx1, idx2); }

    /**
     * Not final, so an override also changes midpointOf and getCenter, which call it.
     */
    public PointF midpoint(PointF p1, PointF p2) {
        return new PointF((p1.x + p2.x) / 2.0f, (p1.y + p2.y) / 2.0f);
    }
    public final PointF getCenter(PointF p1, PointF p2) { return midpoint(p1, p2); }

    public final PointF midpointOf(int faceIndex1, int faceIndex2) {
        return midpoint(getLandmark(faceIndex1), getLandmark(faceIndex2));
    }
    public final PointF getLandmarkCenter(int faceIndex1, int faceIndex2) { return midpointOf(faceIndex1, faceIndex2); }
}
