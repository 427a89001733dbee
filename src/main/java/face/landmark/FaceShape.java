/*
 * Keeps a face outline as an ordered list of points and derives measurements from it. Points
 * arrive from comma-separated "x,y,..." strings, int or float arrays, or a copy of another shape.
 * Each loader and most mutators call updateMetrics, which fills eyeSpan, tiltAngle and the anchor
 * points only when exactly 77 points are present. Index-based helpers are 1-based, and index 0
 * also maps to the first point. getFaceHeight depends on faceCenter, so it needs a prior 77-point
 * load.
 */
package face.landmark;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;

public class FaceShape {
    public ArrayList<PointF> points = new ArrayList<>();
    public final double ratioP = 0.125D;
    public final double ratioQ = 0.2D;
    public final double ratioR = 0.13D;
    public final double ratioS = 0.19D;
    public final double ratioT = 0.14D;
    public final double ratioU = 0.192D;
    public final double ratioV = 0.22D;
    public final double ratioW = 0.235D;
    public final double ratioX = 0.135D;
    public final double ratioY = 0.19D;
    public final double ratioZ = 0.129D;
    public final double ratioA = 0.157D;
    public final double ratioB = 0.3D;
    public final double ratioC = 0.3D;
    public final double ratioD = 2.0D;
    /**
     * This field and the PointF anchors below are recomputed by updateMetrics; with any count
     * other than 77 points they keep their earlier values.
     */
    public double eyeSpan = 0.0D;


    public double mouthWidth = 0.0D;
    public double tiltAngle = 0.0D;
    public PointF noseTop = null;
    public PointF chinPoint = null;
    public PointF leftCheek = null;
    public PointF rightCheek = null;
    public PointF faceCenter = null;
    public PointF jawCenter = null;
    public double offsetX = 0.0D;
    public double offsetY = 0.0D;
    public double offsetZ = 0.0D;
    public int imageWidth = 0;
    public int imageHeight = 0;
    public int translateX = 0;
    public int translateY = 0;
    /**
     * Produces "x,y,x,y" with coordinates truncated to int, the same format parsePoints reads
     * back; an empty list gives an empty string.
     */
    public String pointsToString() {
        String result = "";
        for (int i = 0; i < this.points.size(); i++) {
            PointF point = this.points.get(i);
            if (result.length() != 0) {
                result = result + ",";
            }
            result = result + String.valueOf((int)point.x) + ","+String.valueOf((int)point.y);

        }
        return result;

    }

    /**
     * The combined matrix maps through fullFaceMatrix first and then through the inverse of
     * faceMatrix. It is written into the caller's result matrix, which is overwritten. If
     * faceMatrix can't be inverted, invert returns false and the identity is kept for the second
     * step.
     */
    public String transformToString(Matrix fullFaceMatrix ,Matrix faceMatrix,  Matrix result) {
        float[] mappedValues = new float[this.points.size() * 2];
        Matrix facePathMatrix = new Matrix();
        faceMatrix.invert(facePathMatrix);
        result.set(fullFaceMatrix);
        result.postConcat(facePathMatrix);
        for (int i = 0; i < this.points.size(); i++) {
            mappedValues[i * 2 + 0 ] = this.points.get(i).x;
            mappedValues[i * 2 + 1 ] = this.points.get(i).y;
        }
        result.mapPoints(mappedValues);
        String resultStr = "";
        for (int i2 = 0; i2 < mappedValues.length; i2++) {
            if (resultStr.length() != 0) {
                resultStr = resultStr + ",";
            }
            if (i2 % 2 == 0) {
                resultStr += String.valueOf((int)mappedValues[i2]) ;
            } else {
                resultStr += String.valueOf((int)mappedValues[i2]);
            }

        }
        return resultStr;
    }

    /**
     * Pulls every point inside a 10-pixel margin: with right 100, x ends between 10 and 90, and y
     * is treated the same way against bottom.
     */
    public void clampToBounds(int right, int bottom)
    {
        for (int i = 0; i < this.points.size(); i++) {
            PointF p = this.points.get(i);
            if (p.x <= 10.0F) {
                p.x = 10.0F;
            }
            if (p.x >= right - 10) {
                p.x = (right - 10);
            }
            if (p.y <= 10.0F) {
                p.y = 10.0F;
            }
            if (p.y >= bottom - 10) {
                p.y = (bottom - 10);
            }
        }
    }

    /**
     * Coordinates are truncated to int before mapping, and the mapped values are truncated again
     * by setPointsFromFloats. The result is a new shape; this one is unchanged.
     */
    public FaceShape transform(Matrix m)
    {
        FaceShape result = new FaceShape();
        float[] pf = new float[this.points.size() * 2];
        for (int idx = 0; idx < this.points.size(); idx++) {
            pf[(idx * 2)] = ((int)this.points.get(idx).x);
            pf[(idx * 2 + 1)] = ((int)this.points.get(idx).y);
        }
        m.mapPoints(pf);
        result.setPointsFromFloats(pf);
        return result;
    }

    /**
     * Uses 1-based indices, so midpoint(1, 3) averages list entries 0 and 2. Returns null for an
     * empty shape.
     */
    public PointF midpoint(int start, int end)
    {
        if (this.points.size() == 0) {
            return null;
        }
        int realStart = start > 0 ? start - 1 : start;
        int realEnd = end > 0 ? end - 1 : end;
        return average(this.points.get(realStart), this.points.get(realEnd));
    }

    public PointF average(PointF p1, PointF p2)
    {
        return new PointF((p1.x + p2.x) / 2.0F, (p1.y + p2.y) / 2.0F);
    }

    /**
     * Euclidean distance between two 1-based points; an empty shape returns 0 rather than
     * throwing.
     */
    public double distance(int start, int end)
    {
        if (this.points.size() == 0) {
            return 0.0D;
        }
        int realStart = start > 0 ? start - 1 : start;
        int realEnd = end > 0 ? end - 1 : end;
        PointF p1 = this.points.get(realStart);
        PointF p2 = this.points.get(realEnd);
        return Math.sqrt(Math.pow(p1.x - p2.x, 2.0D) + Math.pow(p1.y - p2.y, 2.0D));
    }

    public void draw(Canvas canvas)
    {
        drawPoints(canvas, Color.RED);
    }

    /**
     * Draws each point as a filled circle of radius 3 in the given color.
     */
    public void drawPoints(Canvas canvas, int color)
    {
        Paint p = new Paint();
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        for (int i = 0; i < this.points.size(); i++) {

            float x = this.points.get(i).x;
            float y = this.points.get(i).y;
            canvas.drawCircle(x, y, 3.0F, p);
        }
    }

    /**
     * Each parsed pair is shifted by −x and −y. An odd trailing item is ignored because only
     * items.length/2 pairs are read. A non-integer item makes Integer.valueOf throw. Returns the
     * new point count, or 0 for null or empty input, which leaves the old points untouched.
     */
    public int parsePoints(String pointsStr,int x, int y)
    {
        if ((pointsStr == null) || (pointsStr.length() == 0)) {
            return 0;
        }
        String[] items = pointsStr.split("\\,");
        PointF p = null;
        this.points.clear();
        for (int i = 0; i < items.length / 2; i++) {
            p = new PointF(Integer.valueOf(items[(i * 2 + 0)]) - x,Integer.valueOf(items[(i * 2 + 1)]) - y);
            this.points.add(p);
        }
        updateMetrics();
        return this.points.size();
    }

    public int parseScaledPoints(String pointsStr, int srcW, int srcH, int dstW, int dstH)
    {
        if ((pointsStr == null) || (pointsStr.length() == 0)) {
            return 0;
        }
        String[] items = pointsStr.split("\\,");
        PointF p = null;
        // Scale factors from source to destination size; with srcW 200 and dstW 100, sx is 0.5, so
        // x 150 becomes 75.
        float sx = (float) dstW / srcW;
        float sy = (float) dstH / srcH;
        this.points.clear();
        for (int i = 0; i < items.length / 2; i++) {
            p = new PointF((int)(Integer.valueOf(items[(i * 2 + 0)]) * sx),(int)(Integer.valueOf(items[(i * 2 + 1)]) * sy));
            this.points.add(p);
        }
        updateMetrics();
        return this.points.size();
    }

    public PointF getPoint(int index)
    {
        if (this.points.size() == 0) {
            return null;
        }
        int realIndex = index > 0 ? index - 1 : index;
        return this.points.get(realIndex);
    }

    /**
     * Returns a copy, so the stored point isn't modified. Each offset component is subtracted only
     * when it is positive; zero or negative components leave that axis unchanged.
     */
    public PointF getOffsetPoint(int index, PointF offset) {
        if (this.points.size() == 0) {
           return null;
        }
        int realIndex = index > 0 ? index - 1 : index;
        PointF p = new PointF(this.points.get(realIndex).x,this.points.get(realIndex).y);
        if (offset.x > 0.0F) {
            p.x -= offset.x;
        }
        if (offset.y > 0.0F) {
            p.y -= offset.y;
        }
        return p;
    }

    /**
     * Passes on null from getOffsetPoint, so an empty shape throws here.
     */
    public PointF getPointWithOffset(int index, PointF offset, int x, int y)
    {
        PointF p = getOffsetPoint(index, offset);
        p.x += x;
        p.y += y;
        return p;
    }

    /**
     * Angle of the vector from the right point to the left one, in degrees within (−180, 180].
     * Points (0,0) and (10,0) give 180.
     */
    public double angleBetween(int leftIndex, int rightIndex)
    {
        PointF p1 = getPoint(leftIndex);
        PointF p2 = getPoint(rightIndex);
        double d = Math.atan2(p1.y - p2.y, p1.x - p2.x) * 180.0D / Math.PI;
        return d;
    }


    /**
     * getBounds stores width and height in right and bottom, so left + right/2 is the horizontal
     * center.
     */
    public PointF getCenter()
    {
        Rect lipRect = getBounds(55, 59);
        return new PointF(lipRect.left + lipRect.right/2, lipRect.top + lipRect.bottom/2);
    }

    /**
     * Rotates the two midpoints by −tiltAngle about faceCenter to level the face first, so the
     * result is the vertical gap in that upright frame, not in the image.
     */
    public float getFaceHeight() {
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.postRotate( -(float) this.tiltAngle, this.faceCenter.x, this.faceCenter.y);
        PointF middleEyeBrow = midpoint(31, 41);
        PointF middleMouth = midpoint(68, 71);
        float[] pfMatrix = new float[]{middleEyeBrow.x,middleEyeBrow.y,middleMouth.x,middleMouth.y};
        matrix.mapPoints(pfMatrix);
        return Math.abs(pfMatrix[3] - pfMatrix[1]);
    }

    // Returned rect holds width and height in right and bottom
    public Rect getBounds(int start, int end)
    {
        // −1 marks "unset" for each extreme. The range is inclusive and 1-based through getPoint.
        if (this.points.size() == 0) {
            return null;
        }
        int minX = -1;
        int minY = -1;
        int maxX = -1;
        int maxY = -1;
        for (int i = start; i <=end; i++) {
            PointF p = getPoint(i);
            if ((minX == -1) || (minX > p.x)){
                minX = (int)p.x;
            }
            if ((minY == -1) || (minY > p.y)) {
                minY = (int)p.y;
            }
            if ((maxX == -1) ||(maxX < p.x)) {
                maxX = (int) p.x;
            }
            if ((maxY == -1) ||(maxY < p.y)) {
                maxY = (int) p.y;
            }
        }
        return new Rect(minX, minY, maxX - minX, maxY - minY);
    }

    public void updateMetrics() {
        if (this.points.size() == 0) {
            return;
        }
        // Every anchor index below assumes a 77-point layout, so any other count skips the update.
        if (this.points.size() != 77) {
            return;
        }
        this.eyeSpan = distance(3, 11);
        this.mouthWidth = distance(15, 7);
        PointF p2 = getPoint(29);
        PointF p1 = getPoint(30);
        // Tilt in degrees from point 30 to point 29: with p1 at (100,100) and p2 at (110,100),
        // atan2(0, 10) gives 0.
        this.tiltAngle = (Math.atan2(p2.y - p1.y, p2.x - p1.x) * 180.0D / Math.PI);
        this.noseTop = midpoint(31, 35);
        this.chinPoint = midpoint(41, 45);
        this.jawCenter = midpoint(31, 41);
        this.leftCheek = new PointF(midpoint(59, 55).x, midpoint(50, 57).y);
        this.rightCheek = new PointF(midpoint(63, 75).x, midpoint(63, 75).y);
        PointF c1 = midpoint(33, 43);
        PointF c2 = midpoint(76, 74);
        this.faceCenter = average(c1, c2);
    }

    /**
     * Rotates points startIndex..endIndex (inclusive, 1-based) in place. getPoint returns the
     * stored objects, so the truncated results overwrite them directly. updateMetrics isn't
     * called, so derived fields keep their old values.
     */
    public void rotatePoints(PointF center, float angle, int startIndex, int endIndex)
    {
        int length = endIndex - startIndex + 1;
        float[] srcFloats = new float[length*2];
        for (int i = 0; i < length; i++) {
            srcFloats[i * 2] = getPoint(startIndex + i).x;
            srcFloats[i * 2 + 1] =  getPoint(startIndex + i).y;
        }
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.postRotate(angle, center.x, center.y);
        matrix.mapPoints(srcFloats);
        for (int i = 0; i < length; i++) {
            PointF p = getPoint(startIndex + i);
            p.x = (int)srcFloats[i * 2];
            p.y = (int)srcFloats[i * 2 + 1];
        }
    }

    /**
     * Scaled coordinates are truncated to int; x 15 with scaleX 0.5 becomes 7.
     */
    public void scalePoints(float scaleX, float scaleY)
    {
        for (int i = 0; i < this.points.size(); i++) {
            this.points.get(i).x = (int)(this.points.get(i).x * scaleX);
            this.points.get(i).y = (int)(this.points.get(i).y * scaleY);
        }

        updateMetrics();
    }

    /**
     * Makes new PointF objects, so later edits to either shape stay separate. Offsets are
     * truncated to int on the way through setOffset.
     */
    public void copyFrom(FaceShape srcShape) {
        this.points.clear();
        PointF p = null;
        for (int i = 0; i < srcShape.points.size(); i++) {
            p = new PointF(srcShape.points.get(i).x,srcShape.points.get(i).y);
            this.points.add(p);
        }
        setOffset((int)srcShape.offsetX, (int)srcShape.offsetY, (int)srcShape.offsetZ);
        setImageSize(srcShape.imageWidth, srcShape.imageHeight);
        updateMetrics();
    }

    public void setOffset(int ox, int oy, int angle) {
        this.offsetX = ox;
        this.offsetY = oy;
        this.offsetZ = angle;
    }

    /**
     * Reads data as x,y pairs truncated to int; an odd trailing value is dropped.
     */
    public void setPointsFromFloats(float[] data)
    {
        this.points.clear();
        PointF p = null;
        for (int i = 0; i < data.length / 2; i++) {
            p = new PointF((int)data[(i * 2)], (int)data[(i * 2 + 1)]);
            this.points.add(p);
        }
        updateMetrics();
    }

    public void setPointsFromInts(int[] data) {
        this.points.clear();
        PointF p = null;
        for (int i = 0; i < data.length / 2; i++) {
            p = new PointF(data[(i * 2)], data[(i * 2 + 1)]);
            this.points.add(p);
        }
        updateMetrics();
    }

    public void setImageSize(int w, int h)
    {
        this.imageWidth = w;
        this.imageHeight = h;
    }

    /**
     * Indices are 1-based and inclusive; each point in the range has offset subtracted, unlike
     * translate, which also records the offset.
     */
    public void shiftRange(PointF offset, int startIndex, int endIndex) {
        for (int i = startIndex; i <= endIndex; i++) {
            this.points.get(i - 1).x -= offset.x;
            this.points.get(i - 1).y -= offset.y;
        }
        updateMetrics();
    }

    /**
     * Subtracts offset from every point and stores it, truncated, in translateX and translateY so
     * the shift is remembered.
     */
    public void translate(PointF offset)
    {
        for (int i = 0; i < this.points.size(); i++) {
            this.points.get(i).x -= offset.x;
            this.points.get(i).y -= offset.y;
        }
        this.translateX = (int)offset.x;
        this.translateY = (int)offset.y;
        updateMetrics();
    }

    /**
     * Rebases the pairs so the smallest x and y become 0: (10,20),(30,5) has minimums 10 and 5 and
     * yields "0,15,20,0". maxX and maxY are computed but don't change the output.
     */
    public final String toRelativeString(int[] pValues) {
        int minX = -1;
        int minY = -1;
        int maxX = -1;
        int maxY = -1;
        for (int i = 0; i < pValues.length / 2; i++) {
            int x = pValues[(i * 2)];
            int y = pValues[(i * 2 + 1)];
            if ((minX == -1) || (minX > x)) {
                minX = x;
            }
            if ((maxX == -1) || (maxX < x)){
                maxX = x;
            }
            if ((minY == -1) || (minY > y)) {
                minY = y;
            }
            if ((maxY == -1) || (maxY < y)) {
                maxY = y;
            }
        }
        String result = "";
        for (int i = 0; i < pValues.length / 2; i++) {
            int x = pValues[(i * 2)] - minX;
            int y = pValues[(i * 2 + 1)] - minY;
            if (result.length() > 0) {
                result = result + ",";
            }
            result += String.valueOf(x) + ","+String.valueOf(y);
        }
        return result;
    }
}
