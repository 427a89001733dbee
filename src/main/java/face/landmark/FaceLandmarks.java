/*
 * Stores a face as an ordered list of 2D landmark points, plus its image size, Euler angles, an
 * enabled flag and a solver. Comma-separated coordinate strings with 75 or 77 points are parsed
 * into this list; the 77-point form is reduced to 75 by normalizeLandmarks. getMirroredLandmarks
 * reflects each point's counterpart across the image's vertical centre line. restoreLandmarks and
 * computeDeltas build on that reflection, and fit runs computeDeltas before handing the points to
 * the solver. The rest derives crop rectangles, centres and distances from the points and draws
 * them on a Canvas, so width and height must be set before any mirroring or cropping.
 */
package face.landmark;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import com.velvitia.face.morph.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import kotlin.ranges.RangesKt;

import kotlin.text.Regex;

import solver.SolverException;

public class FaceLandmarks 
			extends LandmarkList
{
	/**
	 * Single shared instance; its getters return the static index arrays below.
	 */
	public static final Companion Companion = new Companion();


    /**
     * Runs 1 through 18, the same range getCropRect passes to getBoundingRect.
     */
    public static final int[] jawIndices = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
    /**
     * Holds only 0 and 1 values and is returned as-is by Companion.getOcclusionFlags.
     */
    public static final int[] occlusionFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final int[] leftBrowIndices = {19, 20, 21, 22, 23, 24};
    public static final int[] leftEyeIndices = {31, 32, 33, 34, 35, 36, 37, 38, 39};
    public static final int[] mouthIndices = {56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73};
    public static final int[] noseOutlineIndices = {49, 50, 51, 52, 53, 54, 55};
    /**
     * Overlaps other groups: 39 is also in leftEyeIndices, 40 in rightEyeIndices, and 63–68 in
     * mouthIndices.
     */
    public static final int[] noseIndices = {39, 40, 63, 64, 65, 66, 67, 68};
    public static final int[] rightBrowIndices = {25, 26, 27, 28, 29, 30};
    public static final int[] rightEyeIndices = {40, 41, 42, 43, 44, 45, 46, 47, 48};



    /**
     * Grows baseRect by factor f about its own centre, truncating each edge to int, then clips it
     * to the 0..width, 0..height image rect. Example: baseRect (100,100,200,300) with f=1.7 gives
     * w=170 and h=340 about centre (150,200), so (65,30,235,370); in a 640x480 image it is clipped
     * to (65,30,235,370∩480), which is unchanged.
     */
    public final Rect computeCropRect(
    		Rect baseRect, float f,
    		int width, int height)
    {
        Rect imageRect = new Rect(0,0, width, height);
        float w = baseRect.width() * f;
        float h = baseRect.height() * f;
        float w2 = w / 2;
        float h2 = h / 2;

        Rect rect = new Rect(
        		(int)(baseRect.centerX() - w2),
        		(int)(baseRect.centerY() - h2),
        		(int)(baseRect.centerX() + w2),
        		(int)(baseRect.centerY() + h2));

        rect.setIntersect(rect, imageRect);
        return rect;
    }


    /**
     * Replaces every landmark with a fresh copy of its mirrored position. It returns without
     * change when the list is null or empty. getMirroredLandmarks reads indices up to 74, so the
     * list needs at least 75 points.
     */
    public final void restoreLandmarks() {
        if(getLandmarks() == null || getLandmarks().isEmpty()) return;

        ArrayList<PointF> mirror = getMirroredLandmarks();

        if(getLandmarks().size() != mirror.size()) {
            return;
        }

        getLandmarks().clear();
        int size = mirror.size();
        for(int i = 0 ; i < size ; ++i){
            getLandmarks().add(
            		new PointF(mirror.get(i).x, mirror.get(i).y));
        }
    }

    /**
     * Requires exactly 154 comma-separated values (77 x,y pairs), else throws RuntimeException.
     * width and height are subtracted from each x and y as offsets rather than used as image size.
     * The 77 points are then rebuilt into 75 by normalizeLandmarks; a non-numeric token throws
     * NumberFormatException from parseFloat.
     */
    public final void parse77StringLandmark(String string, int width, int height) {
        List<String> slist = new Regex("\\,").split(string, 0);
        if(slist.size() != 77*2) throw new RuntimeException("Illegal syntax from 77StringLandmark");

        ArrayList<PointF> tLandmarks = new ArrayList<PointF>();

        int size = slist.size() / 2;

        for(int i = 0 ; i < size ; ++i){
            tLandmarks.add(
            		new PointF((Float.parseFloat(slist.get(i * 2)) - width),
            				(Float.parseFloat(slist.get(i * 2 + 1)) - height)));
        }

        normalizeLandmarks(tLandmarks);
    }

    /**
     * Accepts 154 values (delegated to the 77-point path) or exactly landmarkCount*2 = 150 values;
     * any other count throws. For the 150 case, each pair is offset by width and height: "10,20,…"
     * with width 5 and height 0 becomes (5,20).
     */
    public final void parseStringLandmark(String string, int width, int height) {
        List<String> slist  = new Regex("\\,").split(string, 0);
        int length = slist.size();

        if(length == 77*2) {
        	parse77StringLandmark(string, width, height);
            return;
        } else  if(length != landmarkCount*2) {
            throw new RuntimeException("Illegal syntax from StringLandmark");
        }

        getLandmarks().clear();
        int size = slist.size() / 2;

        for(int i = 0 ; i < size ; ++i){
            PointF point = new PointF(
            			(Float.parseFloat(slist.get(i * 2)) - width),
            			(Float.parseFloat(slist.get(i * 2 + 1)) - height));
            getLandmarks().add(point);
        }
    }

    /**
     * Bounding box of landmarks 1–18, enlarged 1.7 times about its centre and clipped to this
     * face's width and height.
     */
    public final Rect getCropRect() {
        return computeCropRect(getBoundingRect(1, 18),
            1.7f, this.width, this.height);
    }
    /**
     * Midpoint of midpointOf(1,13) and midpointOf(4,10).
     */
    public final PointF getFaceCenter() {
        return midpoint(midpointOf(1, 13),
            midpointOf(4, 10));
    }
    
    /**
     * Returns angleDegrees of the same two midpoints whose distance getEyeMouthDistance returns.
     */
    public final double getEyeMouthAngle() {
    	PointF p1 = midpointOf(35, 45);
    	PointF p2 = midpointOf(56, 62);
        return angleDegrees(p1, p2);
    }

    /**
     * Mutable and shared: setEulerFromString writes into this same object, so any caller holding
     * the result of getEuler sees those changes.
     */
    public EulerAngles euler = new EulerAngles(0.0f, 0.0f, 0.0f);
    public final EulerAngles getEuler() { return euler; }
    public final void setEuler(EulerAngles e) { euler = e; }

    /**
     * Straight-line distance, in float, between the same two midpoints that getEyeMouthAngle uses.
     */
    public final float getEyeMouthDistance() {
        PointF left =	midpointOf(35, 45);
        PointF right = 	midpointOf(56, 62);

        return (float)Math.sqrt(
        		Math.pow((left.x - right.x), 2.0) +
                Math.pow((left.y - right.y), 2.0));
    }

    /**
     * Fixed, distinct codes 1 to 7, one per index group. They are instance finals, so every
     * instance reports the same values.
     */
    public final int jawState = 1;
    public final int getJawState() {
        return this.jawState;
    }
    public final int leftBrowState = 2;
    public final int getLeftBrowState() {
        return this.leftBrowState;
    }
    public final int leftEyeState = 3;
    public final int getLeftEyeState() {
        return this.leftEyeState;
    }
    public final int rightBrowState = 4;
    public final int getRightBrowState() {
        return this.rightBrowState;
    }
    public final int rightEyeState = 5;
    public final int getRightEyeState() {
        return this.rightEyeState;
    }
    public final int noseState = 6;
    public final int getNoseState() {
        return this.noseState;
    }
    public final int mouthState = 7;
    public final int getMouthState() {
        return this.mouthState;
    }

    public boolean enabled = true;
    public final boolean isEnabled() { return enabled; }
    public final void setEnabled(boolean enabled) { this.enabled = enabled; }
    /**
     * Receives the current landmarks and image size in fit.
     */
    public LandmarkSolver solver = new LandmarkSolver();
    public final LandmarkSolver getSolver() { return solver; }
    public final void setSolver(LandmarkSolver solver) { this.solver = solver; }


    public ArrayList<PointF> prevLandmarks = new ArrayList<>();
    public final ArrayList<PointF> getPrevLandmarks() { return prevLandmarks; }
    public final void setPrevLandmarks(ArrayList<PointF> p) { prevLandmarks = p; }

    /**
     * Refilled in place by computeDeltas, so a list obtained from getDeltas keeps tracking later
     * computations until setDeltas swaps it.
     */
    public ArrayList<PointF> deltas = new java.util.ArrayList<>();
    public final ArrayList<PointF> getDeltas() { return deltas; }
    public final void setDeltas(ArrayList<PointF> d) { deltas = d; }


    public final float getFaceWidth()
    {
        // Distance between landmark indices 3 and 11.
        return distance(3, 11);
    }

    /**
     * Midpoint of midpointOf(35,45), which is the first point of getEyeMouthDistance, and
     * midpointOf(50,49).
     */
    public final PointF getNoseTip() {
        PointF leftNose =	midpointOf(35, 45);
        PointF rightNose =	midpointOf(50, 49);
        return midpoint(leftNose, rightNose);
    }

    // Copies the landmarks, then moves each point to the mirrored position of its counterpart.
    public final ArrayList<PointF> getMirroredLandmarks()
    {
        // Reflection axis is the vertical line x = width/2, so width must be set first. Example:
        // width 640 puts the axis at 320.
        PointF center = new PointF((width / 2f), (height / 2f));
        ArrayList<PointF> mirror = new ArrayList<>();

        int count = getLandmarks().size();
        for(int i = 0  ; i < count ; ++i) {
            PointF point = new PointF();
            point.set(getLandmarks().get(i));
            mirror.add(point);
        }

        // Each destination slot takes the reflected x and unchanged y of its paired source. Pairs
        // are symmetric (0↔12, 13↔17, 18↔25, 30↔40, 73↔74 …), and slots such as 6, 52, 58, 63, 66
        // and 70 map to themselves. Points past index 74 stay as plain copies.
        mirrorPoint(mirror, 0, center, getLandmarks().get(12));
        mirrorPoint(mirror, 1, center, getLandmarks().get(11));
        mirrorPoint(mirror, 2, center, getLandmarks().get(10));
        mirrorPoint(mirror, 3, center, getLandmarks().get(9));
        mirrorPoint(mirror, 4, center, getLandmarks().get(8));
        mirrorPoint(mirror, 5, center, getLandmarks().get(7));
        mirrorPoint(mirror, 6, center, getLandmarks().get(6));
        mirrorPoint(mirror, 7, center, getLandmarks().get(5));
        mirrorPoint(mirror, 8, center, getLandmarks().get(4));
        mirrorPoint(mirror, 9, center, getLandmarks().get(3));
        mirrorPoint(mirror, 10, center, getLandmarks().get(2));
        mirrorPoint(mirror, 11, center, getLandmarks().get(1));
        mirrorPoint(mirror, 12, center, getLandmarks().get(0));
        mirrorPoint(mirror, 13, center, getLandmarks().get(17));
        mirrorPoint(mirror, 14, center, getLandmarks().get(16));
        mirrorPoint(mirror, 15, center, getLandmarks().get(15));
        mirrorPoint(mirror, 16, center, getLandmarks().get(14));
        mirrorPoint(mirror, 17, center, getLandmarks().get(13));
        mirrorPoint(mirror, 18, center, getLandmarks().get(25));
        mirrorPoint(mirror, 19, center, getLandmarks().get(26));
        mirrorPoint(mirror, 20, center, getLandmarks().get(27));
        mirrorPoint(mirror, 21, center, getLandmarks().get(28));
        mirrorPoint(mirror, 22, center, getLandmarks().get(29));
        mirrorPoint(mirror, 23, center, getLandmarks().get(24));
        mirrorPoint(mirror, 24, center, getLandmarks().get(23));
        mirrorPoint(mirror, 25, center, getLandmarks().get(18));
        mirrorPoint(mirror, 26, center, getLandmarks().get(19));
        mirrorPoint(mirror, 27, center, getLandmarks().get(20));
        mirrorPoint(mirror, 28, center, getLandmarks().get(21));
        mirrorPoint(mirror, 29, center, getLandmarks().get(22));
        mirrorPoint(mirror, 30, center, getLandmarks().get(40));
        mirrorPoint(mirror, 31, center, getLandmarks().get(41));
        mirrorPoint(mirror, 32, center, getLandmarks().get(42));
        mirrorPoint(mirror, 33, center, getLandmarks().get(43));
        mirrorPoint(mirror, 34, center, getLandmarks().get(44));
        mirrorPoint(mirror, 35, center, getLandmarks().get(45));
        mirrorPoint(mirror, 36, center, getLandmarks().get(46));
        mirrorPoint(mirror, 37, center, getLandmarks().get(47));
        mirrorPoint(mirror, 38, center, getLandmarks().get(39));
        mirrorPoint(mirror, 39, center, getLandmarks().get(38));
        mirrorPoint(mirror, 40, center, getLandmarks().get(30));
        mirrorPoint(mirror, 41, center, getLandmarks().get(31));
        mirrorPoint(mirror, 42, center, getLandmarks().get(32));
        mirrorPoint(mirror, 43, center, getLandmarks().get(33));
        mirrorPoint(mirror, 44, center, getLandmarks().get(34));
        mirrorPoint(mirror, 45, center, getLandmarks().get(35));
        mirrorPoint(mirror, 46, center, getLandmarks().get(36));
        mirrorPoint(mirror, 47, center, getLandmarks().get(37));
        mirrorPoint(mirror, 48, center, getLandmarks().get(49));
        mirrorPoint(mirror, 49, center, getLandmarks().get(48));
        mirrorPoint(mirror, 50, center, getLandmarks().get(54));
        mirrorPoint(mirror, 51, center, getLandmarks().get(53));
        mirrorPoint(mirror, 52, center, getLandmarks().get(52));
        mirrorPoint(mirror, 53, center, getLandmarks().get(51));
        mirrorPoint(mirror, 54, center, getLandmarks().get(50));
        mirrorPoint(mirror, 55, center, getLandmarks().get(61));
        mirrorPoint(mirror, 56, center, getLandmarks().get(60));
        mirrorPoint(mirror, 57, center, getLandmarks().get(59));
        mirrorPoint(mirror, 58, center, getLandmarks().get(58));
        mirrorPoint(mirror, 59, center, getLandmarks().get(57));
        mirrorPoint(mirror, 60, center, getLandmarks().get(56));
        mirrorPoint(mirror, 61, center, getLandmarks().get(55));
        mirrorPoint(mirror, 62, center, getLandmarks().get(64));
        mirrorPoint(mirror, 63, center, getLandmarks().get(63));
        mirrorPoint(mirror, 64, center, getLandmarks().get(62));
        mirrorPoint(mirror, 65, center, getLandmarks().get(67));
        mirrorPoint(mirror, 66, center, getLandmarks().get(66));
        mirrorPoint(mirror, 67, center, getLandmarks().get(65));
        mirrorPoint(mirror, 68, center, getLandmarks().get(72));
        mirrorPoint(mirror, 69, center, getLandmarks().get(71));
        mirrorPoint(mirror, 70, center, getLandmarks().get(70));
        mirrorPoint(mirror, 71, center, getLandmarks().get(69));
        mirrorPoint(mirror, 72, center, getLandmarks().get(68));
        mirrorPoint(mirror, 73, center, getLandmarks().get(74));
        mirrorPoint(mirror, 74, center, getLandmarks().get(73));
        return mirror;
    }

    /**
     * Interleaves the points as x,y: (1,2),(3,4) becomes [1,2,3,4], the layout updateLandmarks
     * reads back.
     */
    public final float[] toFloatArray(PointF...points)
    {
        int count = points.length;
        float ret[] = new float[count * 2];

        for (int i = 0; i < count; ++i) {
            PointF pointF = points[i];
            ret[i * 2] = pointF.x;
            ret[i * 2 + 1] = pointF.y;
        }
        return ret;
    }
    /**
     * Expects interleaved x,y values for exactly the current point count. Any other length is
     * ignored, leaving the landmarks as they were.
     */
    public final void updateLandmarks(float[] tmp) {
        if(tmp.length != getLandmarks().size() * 2)
            return;

        getLandmarks().clear();
        int count = tmp.length/2;
        for(int i = 0 ; i < count ; ++i) {
            getLandmarks().add(
            		new PointF(tmp[i * 2], tmp[i * 2 + 1]));
        }
    }

    /**
     * Rebuilds the landmarks from a 77-point list into 75 points in a fixed order. Any other size
     * returns before clearing, so the old landmarks survive. Output slots: src 0–12 → 0–12,
     * synthesized → 13, src 13–15 → 14–16, synthesized → 17, src 16–27 → 18–29, src 30–47 → 30–47,
     * src 48,50,54–58 → 48–54, src 59–76 → 55–72, and two synthesized points → 73–74.
     */
    public final void normalizeLandmarks(ArrayList<PointF> src) {
        if(src.size() != 77) return;

        getLandmarks().clear();

        Matrix matrix = new Matrix();
        PointF p = new PointF();

        for(int i = 1 ; i <= 13 ; ++i) addLandmarkCopy(src, i-1);

        // Slot 13 sits 20% of the x-gap between src[12] and src[13] inside src[12]. Its y comes
        // from the midpoint of src[12] and src[13], because midpointOf here is 1-based.
        p.set(src.get(12).x- (Math.abs(src.get(12).x - src.get(13).x) * 0.2f),
                (midpointOf(src, 13, 14)).y);
        // addLandmark stores a copy, which is why the same p can be reused for slot 17.
        addLandmark(p);

        addLandmarkCopy(src, 13);
        addLandmarkCopy(src, 14);
        addLandmarkCopy(src, 15);

        // Slot 17 mirrors that rule on the other end: 20% of the gap from src[0] toward src[15],
        // with y from the midpoint of src[0] and src[15].
        p.set((src.get(0).x + Math.abs(src.get(0).x - src.get(15).x) * 0.2f),
                        (midpointOf(src, 1, 16)).y);
        addLandmark(p);

        for(int i = 17; i <= 28 ; ++i) addLandmarkCopy(src, i - 1);
        // src[28] and src[29] are skipped here; they are used only to measure the tilt angle
        // below.
        for(int i = 31 ; i <= 48 ; ++i) addLandmarkCopy(src, i - 1);

        addLandmarkCopy(src, 48);
        addLandmarkCopy(src, 50);
        addLandmarkCopy(src, 54);
        addLandmarkCopy(src, 55);
        addLandmarkCopy(src, 56);
        addLandmarkCopy(src, 57);
        addLandmarkCopy(src, 58);

        for(int i = 60; i <= 77 ; ++i) addLandmarkCopy(src, i - 1);


        PointF src1 = src.get(29 - 1);
        PointF src2 = src.get(30 - 1);


        // Angle in degrees of the line from src[29] to src[28]. Rotating by its negative makes
        // that line horizontal.
        double angle = Math.atan2((double) src1.y - src2.y, (double) src1.x - src2.x) * 180.0 / Math.PI;
        // Rotation pivot is the midpoint of the src[32]/src[42] midpoint and the src[75]/src[73]
        // midpoint, again read 1-based.
        PointF center = midpoint(
                midpointOf(src, 33,43),
                midpointOf(src, 76,74));


        // Points src[35], src[59], src[45], src[65] are rotated as two pairs.
        float tf[] = toFloatArray(
                src.get(36 - 1),
                src.get(60 - 1),
                src.get(46 - 1),
                src.get(66 - 1));


        matrix.reset();
        matrix.postRotate((float) -angle, center.x, center.y);
        matrix.mapPoints(tf);

        PointF pp1 = new PointF();
        PointF pp2 = new PointF();

        // In the levelled frame, each new point keeps x from the first point of its pair and takes
        // y halfway between the pair. Example: with angle 0 both rotations are identity, so pp1 =
        // (src[35].x, (src[35].y+src[59].y)/2).
        pp1.set(tf[0], (tf[1] + tf[3]) / 2.f);
        pp2.set(tf[4], (tf[5] + tf[7]) / 2.f);

        float fpp[] = new float[]{pp1.x, pp1.y, pp2.x, pp2.y};

        // Rotating back by +angle returns the two points to image coordinates before they become
        // slots 73 and 74.
        matrix.reset();
        matrix.postRotate((float)angle, center.x, center.y);
        matrix.mapPoints(fpp);

        pp1.set(fpp[0], fpp[1]);
        pp2.set(fpp[2], fpp[3]);

        addLandmark(pp1);
        addLandmark(pp2);
    }
    /**
     * Overwrites dst[dstIdx] in place with src reflected about center.x, so x' = 2·center.x − x
     * and y is kept. Example: center 320 and x 300 give 340.
     */
    public final void mirrorPoint(ArrayList<PointF> dst,
                             int dstIdx, PointF center, PointF src)
    {
        float mirrorX = center.x + (center.x - src.x);
        dst.get(dstIdx).set(mirrorX, src.y);
    }


    /**
     * computeDeltas runs first, so deltas reflect the landmarks as they stand before the solver
     * sees them; solver failures propagate as SolverException.
     */
    public final void fit() throws SolverException
    {
        computeDeltas();
        this.solver.solve(getLandmarks(), width, height);
    }

    /**
     * delta[i] = mirrored[i] − landmark[i]. Example: width 640, point 0 at (100,50) and point 12
     * at (500,60) give mirrored[0] = (140,60) and delta (40,10).
     */
    public final void computeDeltas()
    {
        ArrayList<PointF> mirrorPoint = getMirroredLandmarks();
        // On a size mismatch, deltas keep whatever they held from the previous call.
        if(mirrorPoint.size() != this.getLandmarks().size()) return;

        deltas.clear();
        int count = getLandmarks().size();
        for(int i = 0 ; i < count ; ++i){
            PointF point = new PointF(
            			(mirrorPoint.get(i).x - getLandmarks().get(i).x),
            			(mirrorPoint.get(i).y - getLandmarks().get(i).y));
            deltas.add(point);
        }
    }


    /**
     * Multiplies each point in place. Because the PointF objects themselves change, anyone holding
     * them sees the new values.
     */
    public final void scaleLandmarks(float scaleX, float scaleY)
    {
        int count = getLandmarks().size();
        for(int i = 0 ; i < count ; ++i){
            getLandmarks().get(i).x = getLandmarks().get(i).x * scaleX;
            getLandmarks().get(i).y = getLandmarks().get(i).y * scaleY;
        }
    }


    /**
     * Takes size, points (as new PointF objects), Euler angles (as a new EulerAngles built from
     * data's) and the enabled flag. solver, prevLandmarks, deltas and kind are left as they were.
     */
    public final void copyFrom(FaceLandmarks data) {
        width = data.width;
        height = data.height;
        getLandmarks().clear();
        int count = data.getLandmarks().size();

        for (int i = 0; i < count; ++i) {
            PointF tmp = new PointF(
            		data.getLandmarks().get(i).x,
            		data.getLandmarks().get(i).y);

            getLandmarks().add(tmp);
        }
        euler = new EulerAngles(data.euler);
        enabled = data.enabled;
    }

    /**
     * Needs exactly three comma-separated values, else nothing changes. Axes are set x, y, z in
     * turn, so a bad later token throws after earlier axes were already written.
     */
    public final void setEulerFromString(String str)
    {
        List<String> slist = new Regex("\\,").split(
        		str, 0);
        if(slist.size() != 3) return;

        euler.setEulerX(Float.parseFloat(slist.get(0)));
        euler.setEulerY(Float.parseFloat(slist.get(1)));
        euler.setEulerZ(Float.parseFloat(slist.get(2)));
    }

    /**
     * Image size, used as the mirror axis (width/2) and as the clip bounds in getCropRect.
     */
    public int width = 0, height = 0;
    public final int getWidth()  { return width; }
    public final void setWidth(int w)  { this.width = w; }
    public final int getHeight()  { return height; }
    public final void setHeight(int h)  { this.height = h; }
    public final void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }



    /**
     * Joins the angles in the same x,y,z comma order that setEulerFromString reads.
     */
    public final String getEulerString()
    {
        return euler.getEulerX() + "," +
               euler.getEulerY() + ","+
               euler.getEulerZ();
    }


    public final String getTag() { return tag; }

    public final String tag = AppUtil.INSTANCE.tagFor(FaceLandmarks.class);




    /**
     * Stores a copy, so the caller may keep mutating p afterwards.
     */
    public final void addLandmark(PointF p) {
        PointF tmp = new PointF();
        tmp.set(p.x, p.y);
        getLandmarks().add(tmp);
    }

    /**
     * Indices are 1-based: midpointOf(src,13,14) averages src[12] and src[13]. An empty list or an
     * out-of-range index yields (0,0) instead of throwing.
     */
    public final PointF midpointOf(ArrayList<PointF> pFArray, int PointFIdx1, int PointFIdx2) {
        PointF result = new PointF(0f, 0f);
        if (pFArray.size() == 0) return result;
        PointFIdx1--;
        PointFIdx2--;
        if(PointFIdx1 < 0 || PointFIdx2 < 0 ||
                PointFIdx1 >= pFArray.size() ||PointFIdx2 >= pFArray.size())
            return result;

        PointF pf1 = pFArray.get(PointFIdx1);
        PointF pf2 = pFArray.get(PointFIdx2);
        return midpoint(pf1, pf2);
    }
    /**
     * Unlike midpointOf, index is 0-based; out-of-range indices are skipped silently, which would
     * shorten the rebuilt list.
     */
    public final void addLandmarkCopy(ArrayList<PointF> src, int index) {
        if(index >= 0 && index < src.size()) {
            PointF tmp = new PointF();
            tmp.set(src.get(index));
            getLandmarks().add(tmp);
        }
    }


    /**
     * Draws every point as a radius-4 dot, then a radius-9 dot at getNoseTip, all with one new
     * Paint per call.
     */
    public final void drawLandmarks(Canvas canvas, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(4f);


        float radius = 4f;
        int count = getLandmarks().size();
        for(int i = 0 ; i < count ; ++i) {
            PointF point = getLandmarks().get(i);
            canvas.drawCircle(point.x,point.y, radius, paint);
        }


        PointF center = getNoseTip();
        radius = 9f;
        canvas.drawCircle(center.x, center.y, radius, paint);
    }


    /**
     * Starts at the midpoint of the first two indices, then draws a line to each listed landmark,
     * including the first. Fewer than two indices give an empty Path.
     */
    public final Path buildPath(int ...idx)
    {
        Path path = new Path();
        if(idx.length < 2)
            return path;

        PointF p0 = midpointOf(idx[0],idx[1]);
        path.moveTo(p0.x, p0.y);
        for(int i : idx) {
            PointF p = getLandmark(i);
            path.lineTo(p.x, p.y);
        }
        return path;
    }

    /**
     * Treats positive indices as 1-based, so distanceBetween(3,11) reads points 2 and 10; 0 and 1
     * both read point 0. Returns 0 when there are no points.
     */
    public final double distanceBetween(int l1, int l2)
    {
        if(getLandmarks() == null || getLandmarks().isEmpty()) return 0.0;
        if (l1 > 0) l1--;
        if (l2 > 0) l2--;

        PointF p1 = getLandmarks().get(l1);
        PointF p2 = getLandmarks().get(l2);

        double tx = ((double)p1.x - (double)p2.x);
        double ty = ((double)p1.y - (double)p2.y);
        return Math.sqrt((Math.pow(tx, 2.0) + Math.pow(ty, 2.0)));
    }

    
    /**
     * Scans landmarks f through t inclusive, using -1 as the "unset" marker and truncating
     * coordinates to int. Example: x values 10.7 and 20.2 give left 10 and right 20. If f > t,
     * nothing is scanned and the result is (-1,-1,2,2).
     */
    public final Rect getBoundingRect(int f, int t)
    {
        if(getLandmarks() == null || getLandmarks().isEmpty())
            return new Rect();

        int left =-1, top=-1,
            right=-1, bottom=-1;

        int count = t;
        for(; f <= count ; ++f) {
            PointF p = getLandmark(f);
            if(left == -1 || left > p.x) left = (int)p.x;
            if(top == -1  || top > p.y)  top = (int)p.y;
            if(right == -1|| right < p.x)right=(int)p.x;
            if(bottom==-1||bottom < p.y) bottom = (int)p.y;
        }
        // Width and height never drop below 3, so a single point or collinear points still give a
        // non-empty rect.
        int w = RangesKt.coerceAtLeast((right - left), 3);
        int h = RangesKt.coerceAtLeast((bottom - top), 3);

        return new Rect(left, top, left + w, top + h);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Size [" + this.width + "/" + this.height + "], ");
        sb.append("landmark Size [" + getLandmarks().size() + "], ");
        sb.append("faceEuler : " + this.euler);
        return sb.toString();
    }


    public FaceLandmarks() {
    }

    /**
     * Size is set first and the string is parsed with zero offsets. Scaling happens only when both
     * factors are non-zero, so passing 0 for either keeps raw coordinates.
     */
    public FaceLandmarks(String landmarkString, int width,int height, float mul_x, float mul_y)
    {
        this.width = width;
        this.height = height;
        parseStringLandmark(landmarkString, 0, 0);
        if (mul_x != 0f && mul_y != 0f)
            scaleLandmarks(mul_x, mul_y);
        euler = new EulerAngles(0.0f, 0.0f, 0.0f);
    }
    /**
     * Copies each point into new PointF objects, so later edits to landmark75 do not reach this
     * face.
     */
    public FaceLandmarks(ArrayList<PointF> landmark75, int width, int height) {
        getLandmarks().clear();
        int count = landmark75.size();
        for (int i = 0; i < count; ++i) {
            PointF point = new PointF(
            		 landmark75.get(i).x, landmark75.get(i).y);
            getLandmarks().add(point);
        }
        this.width = width;
        this.height = height;
        euler = new EulerAngles(0.0f, 0.0f, 0.0f);
    }

    /**
     * Same copy as above, plus a new EulerAngles constructed from e instead of the zero default.
     */
    public FaceLandmarks(ArrayList<PointF> landmark75, int width, int h, EulerAngles e) {
        this.width = width;
        this.height = h;
        getLandmarks().clear();
        this.euler = new EulerAngles(e);
        int count = landmark75.size();
        for (int i = 0; i < count; ++i) {
            PointF tp = new PointF();
            tp.set(landmark75.get(i));
            getLandmarks().add(tp);
        }
    }


    /**
     * Each getter hands out the static array itself; arrays stay writable despite final, so a
     * write through one changes it for every caller.
     */
    public static final class Companion {
        public Companion() {
        }

        public final int[] getIndexerJaw() {
            return FaceLandmarks.jawIndices;
        }

        public final int[] getOcclusionFlags() {
            return FaceLandmarks.occlusionFlags;
        }

        public final int[] getIndexerLeftBrow() {
            return FaceLandmarks.leftBrowIndices;
        }

        public final int[] getIndexerLeftEye() {
            return FaceLandmarks.leftEyeIndices;
        }

        public final int[] getIndexerMouth() {
            return FaceLandmarks.mouthIndices;
        }

        public final int[] getIndexerNoseOutline() {
            return FaceLandmarks.noseOutlineIndices;
        }

        public final int[] getNoseIndices() {
            return FaceLandmarks.noseIndices;
        }

        public final int[] getIndexerRightBrow() {
            return FaceLandmarks.rightBrowIndices;
        }

        public final int[] getIndexerRightEye() {
            return FaceLandmarks.rightEyeIndices;
        }
    }

    /**
     * Expected point count for the direct parse path: 150 values.
     */
    public static final int landmarkCount = 75;
    public int kind;
    public final int getKind() {
        return kind;
    }
}
