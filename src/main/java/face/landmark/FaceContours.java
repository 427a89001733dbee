/*
 * Turns 68 numbered face landmarks into a 75-point contour, and rebuilds one feature of that
 * contour after a single point is dragged. extractContour works feature by feature: jaw and
 * forehead, two brows, two eyes, nose and lips. For each one it turns the source landmarks by
 * minus an angle about a pivot, builds points in that turned frame, turns them back by the same
 * angle and appends them, then adds two cheek points. Each warp method reads a PatternView whose
 * pattern list is a slice starting at contour point getBaseIndex (1-based), copies the dragged
 * position from getPoints into that slice, rebuilds the feature the same turned-frame way and
 * writes it back into getPoints at the base index. The jaw, brow and mouth warps record ratios
 * before the drag is copied, so rebuilt in-between points keep their old relative positions. Span
 * and delta helpers replace a zero gap with 1 or raise it to minSpan, so the ratios built from
 * them do not divide by zero.
 */
package face.landmark;

import android.graphics.PointF;

import com.velvitia.face.morph.util.AppUtil;

import java.util.ArrayList;

import androidx.annotation.NonNull;

/**
 * The methods keep no per-object state; everything they read comes from their arguments or the
 * static minSpan, and results go into the returned list or the PatternView's point lists.
 */
public final class FaceContours {
    /**
     * Shared object for callers; since the class has no instance fields, calls through it do not
     * carry anything from one call to the next.
     */
    @NonNull public static final FaceContours instance = new FaceContours();
    /**
     * Tag string produced by AppUtil.tagFor for this class; nothing here logs with it, and getTag
     * only returns it.
     */
    @NonNull public static final String TAG = AppUtil.INSTANCE.tagFor(FaceContours.class);

    /**
     * The returned list has 75 points in a fixed order, counted from 1: 1-13 jaw line, 14-18
     * forehead, 19-24 and 25-30 brows, 31-39 and 40-48 eyes (each with a center point), 49-55
     * nose, 56-73 lips, 74-75 cheeks. The warp methods address points by these same numbers, so
     * changing the order or count here means changing every warp method too.
     */
    @NonNull
    public final ArrayList<PointF> extractContour(@NonNull FaceBox face68) {
        // land75 collects the final points; temp holds one feature's points in the turned frame
        // until they are turned back.
        ArrayList<PointF> land75 = new ArrayList<>();
        ArrayList<PointF> temp = new ArrayList<>();

        int cnt;
        // -----------------------------------------------------------------------------------------------------
        temp.clear();
        // Jaw pivot is landmark 9; landmarks are passed by their 1-based numbers, and in the
        // turned list index k holds landmark k+1.
        PointF pf = face68.getLandmark(9);
        // getAngle returns a double; it is narrowed to float because rotateLandmarks and
        // rotatePoints take float angles.
        float angle = (float) face68.getAngle(face68.getLandmark(1), face68.getLandmark(17));
        ArrayList<PointF> array = face68.rotateLandmarks(-angle, pf, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17);

        // face skin line
        temp.add(new PointF(array.get(0).x, array.get(0).y));
        // 17 jaw landmarks become 13 points: landmarks 1, 4, 7 to 11, 14 and 17 are kept, and the
        // pairs 2-3, 5-6, 12-13 and 15-16 are each replaced by their midpoint.
        temp.add(midpoint(array.get(1), array.get(2)));
        temp.add(new PointF(array.get(3).x, array.get(3).y));
        temp.add(midpoint(array.get(4), array.get(5)));
        temp.add(new PointF(array.get(6).x, array.get(6).y));
        temp.add(new PointF(array.get(7).x, array.get(7).y));
        temp.add(new PointF(array.get(8).x, array.get(8).y));
        temp.add(new PointF(array.get(9).x, array.get(9).y));
        temp.add(new PointF(array.get(10).x, array.get(10).y));
        temp.add(midpoint(array.get(11), array.get(12)));
        temp.add(new PointF(array.get(13).x, array.get(13).y));
        temp.add(midpoint(array.get(14), array.get(15)));
        temp.add(new PointF(array.get(16).x, array.get(16).y));

        // forehead points are estimated from the face rectangle
        float diff = face68.getRect().height() - Math.abs(array.get(0).y - array.get(8).y);
        // diff is the face rectangle's height minus the vertical gap from landmark 1 to chin
        // landmark 9 in the turned frame. Forehead points take x from landmarks 15, 12, 9, 6 and 3
        // and sit at rect top plus 0.5, 0.15, 0, 0.15 and 0.5 of diff. Example: height 200, gap
        // 120 gives diff 80, so the outer pair is 40 below the top, the next pair 12 below, and
        // the middle one on the top edge.
        temp.add(new PointF(array.get(14).x, face68.getRect().top + (diff * 0.5f)));
        temp.add(new PointF(array.get(11).x, face68.getRect().top + (diff * 0.15f)));
        temp.add(new PointF(array.get(8).x, face68.getRect().top));
        temp.add(new PointF(array.get(5).x, face68.getRect().top + (diff * 0.15f)));
        temp.add(new PointF(array.get(2).x, face68.getRect().top + (diff * 0.5f)));


        array.clear();

        // Turning back uses +angle about the same pivot; each point is copied into a new PointF so
        // land75 owns its objects independently of the list rotatePoints returned.
        array = face68.rotatePoints(angle, pf, temp);
        cnt = array.size();
        for( int i = 0; i < cnt; i ++ )
            land75.add(new PointF(array.get(i).x, array.get(i).y));

        array.clear();
        temp.clear();

        // -----------------------------------------------------------------------------------------------------

        pf = face68.getLandmarkCenter(18, 22);
        // First brow: pivot is the center of landmarks 18 and 22, and the turned list index 0 to 4
        // holds landmarks 18 to 22.
        angle = (float) face68.getAngle(face68.getLandmark(18), face68.getLandmark(22));
        array = face68.rotateLandmarks(-angle, pf, 18, 19, 20, 21, 22);

        // eych is 0.8 of the brow's vertical extent in the turned frame, with the extent floored
        // at minSpan; an extent of 10 gives 8, and that is how far the lower edge points sit below
        // the upper ones.
        float eych = listVerticalSpan(array);
        eych *= 0.8f;

        // eyebrow
        temp.add(lerpXY(array.get(2), array.get(3), 0.6f, 0.6f));
        // Upper edge points: temp[0] lies 60% of the way from landmark 20 to 21 and temp[1] lies
        // 40% from landmark 19 to 20, on both axes; landmark 18 follows as the end point.
        temp.add(lerpXY(array.get(1), array.get(2), 0.4f, 0.4f));
        temp.add(new PointF(array.get(0).x, array.get(0).y));
        // Lower edge points are temp[1] and temp[0] moved down by eych, added in reverse, so the
        // six points run along the top and back along the bottom, ending at landmark 22.
        temp.add(new PointF(temp.get(1).x, temp.get(1).y + eych));
        temp.add(new PointF(temp.get(0).x, temp.get(0).y + eych));
        temp.add(new PointF(array.get(4).x, array.get(4).y));

        array.clear();

        array = face68.rotatePoints(angle, pf, temp);
        cnt = array.size();
        for( int i = 0; i < cnt; i ++ )
            land75.add(new PointF(array.get(i).x, array.get(i).y));

        array.clear();
        temp.clear();

        // -----------------------------------------------------------------------------------------------------

        pf = face68.getLandmarkCenter(23, 27);
        // Second brow uses landmarks 23 to 27 with the mirrored order: landmark 23 first, then the
        // 40% and 60% points, landmark 27, then the two lowered copies.
        angle = (float) face68.getAngle(face68.getLandmark(23), face68.getLandmark(27));
        array = face68.rotateLandmarks(-angle, pf, 23, 24, 25, 26, 27);

        // Same 0.8 scaling of the brow's vertical extent as the first brow.
        eych = listVerticalSpan(array);
        eych *= 0.8f;

        temp.add(new PointF(array.get(0).x, array.get(0).y));
        temp.add(lerpXY(array.get(1), array.get(2), 0.4f, 0.4f));
        temp.add(lerpXY(array.get(2), array.get(3), 0.6f, 0.6f));
        temp.add(new PointF(array.get(4).x, array.get(4).y));
        temp.add(new PointF(temp.get(2).x, temp.get(2).y + eych));
        temp.add(new PointF(temp.get(1).x, temp.get(1).y + eych));

        array.clear();

        array = face68.rotatePoints(angle, pf, temp);
        cnt = array.size();
        for( int i = 0; i < cnt; i ++ )
            land75.add(new PointF(array.get(i).x, array.get(i).y));

        array.clear();
        temp.clear();

        // -----------------------------------------------------------------------------------------------------

        pf = face68.getLandmarkCenter(37, 40);
        // First eye: pivot is the center of landmarks 37 and 40, and the turned list index 0 to 5
        // holds landmarks 37 to 42.
        angle = (float) face68.getAngle(face68.getLandmark(37), face68.getLandmark(40));
        array = face68.rotateLandmarks(-angle, pf, 37, 38, 39, 40, 41, 42);

        // eye
        float eych1 = verticalSpan(array.get(0), array.get(1), array.get(2), array.get(3));
        // eych1 is the vertical extent of landmarks 37 to 40 (upper lid with corners). Order is
        // corner landmark 40, upper points, corner landmark 37, lower points, center; lerpXY uses
        // different x and y fractions, so a point 0.3 of the way across may be only 0.17 of the
        // way down.
        temp.add(new PointF(array.get(3).x, array.get(3).y));
        temp.add(lerpXY(array.get(2), array.get(3), 0.3f, 0.17f));
        // Top point takes x from the midpoint of landmarks 38 and 39 and sits 1.1 times eych1
        // above the pivot, e.g. 11 above for an extent of 10.
        temp.add(new PointF(midpoint(array.get(1), array.get(2)).x, pf.y - eych1 * 1.1f)); // eye top
        temp.add(lerpXY(array.get(0), array.get(1), 0.7f, 0.83f));
        temp.add(new PointF(array.get(0).x, array.get(0).y));
        // eych2 is the vertical extent of the lower lid: landmarks 37, 42, 41 and 40.
        float eych2 = verticalSpan(array.get(0), array.get(5), array.get(4), array.get(3));
        temp.add(lerpXY(array.get(0), array.get(5), 0.7f, 0.83f));
        temp.add(new PointF(midpoint(array.get(5), array.get(4)).x, pf.y + eych2 * 1.1f)); // eye bottom
        temp.add(lerpXY(array.get(4), array.get(3), 0.3f, 0.17f));
        // The pivot itself becomes the ninth point of this eye.
        temp.add(new PointF(pf.x, pf.y));

        array.clear();

        array = face68.rotatePoints(angle, pf, temp);
        cnt = array.size();
        for( int i = 0; i < cnt; i ++ )
            land75.add(new PointF(array.get(i).x, array.get(i).y));


        array.clear();
        temp.clear();
        // -----------------------------------------------------------------------------------------------------

        pf = face68.getLandmarkCenter(43, 46);
        // Second eye: landmarks 43 to 48 about the center of 43 and 46; here the center comes
        // first, then corner 43, upper points, corner 46, lower points.
        angle = (float) face68.getAngle(face68.getLandmark(43), face68.getLandmark(46));
        array = face68.rotateLandmarks(-angle, pf, 43, 44, 45, 46, 47, 48);

        eych1 = verticalSpan(array.get(0), array.get(1), array.get(2), array.get(3));
        temp.add(new PointF(pf.x, pf.y));
        temp.add(new PointF(array.get(0).x, array.get(0).y));
        temp.add(lerpXY(array.get(0), array.get(1), 0.7f, 0.83f));
        temp.add(new PointF(midpoint(array.get(1), array.get(2)).x, pf.y - eych1 * 1.1f)); // eye top
        temp.add(lerpXY(array.get(2), array.get(3), 0.3f, 0.17f));
        temp.add(new PointF(array.get(3).x, array.get(3).y));
        eych2 = verticalSpan(array.get(0), array.get(5), array.get(4), array.get(3));
        temp.add(lerpXY(array.get(4), array.get(3), 0.3f, 0.17f));
        temp.add(new PointF(midpoint(array.get(5), array.get(4)).x, pf.y + eych2 * 1.1f)); // eye bottom
        temp.add(lerpXY(array.get(0), array.get(5), 0.7f, 0.83f));

        array.clear();

        array = face68.rotatePoints(angle, pf, temp);
        cnt = array.size();
        for( int i = 0; i < cnt; i ++ )
            land75.add(new PointF(array.get(i).x, array.get(i).y));

        array.clear();
        temp.clear();
        // -----------------------------------------------------------------------------------------------------

        pf = face68.getLandmarkCenter(32, 36);
        // The nose angle comes from landmarks 32 and 36, but the turned list covers landmarks 28
        // to 36, with index 0 to 8 holding landmarks 28 to 36.
        angle = (float) face68.getAngle(face68.getLandmark(32), face68.getLandmark(36));

        array = face68.rotateLandmarks(-angle, pf, 28, 29, 30, 31, 32, 33, 34, 35, 36);

        // nose
        temp.add(new PointF(array.get(7).x, array.get(2).y));
        temp.add(new PointF(array.get(5).x, array.get(2).y));

        // Then landmarks 36 down to 32 are taken in reverse order.
        temp.add(new PointF(array.get(8).x, array.get(8).y));
        temp.add(new PointF(array.get(7).x, array.get(7).y));
        temp.add(new PointF(array.get(6).x, array.get(6).y));
        temp.add(new PointF(array.get(5).x, array.get(5).y));
        temp.add(new PointF(array.get(4).x, array.get(4).y));

        array.clear();

        array = face68.rotatePoints(angle, pf, temp);
        cnt = array.size();
        for( int i = 0; i < cnt; i ++ )
            land75.add(new PointF(array.get(i).x, array.get(i).y));

        array.clear();
        temp.clear();
        // -----------------------------------------------------------------------------------------------------

        pf = face68.getLandmarkCenter(49, 55);
        // Lips: pivot is the center of landmarks 49 and 55; the turned list index 0 to 19 holds
        // landmarks 49 to 68.
        angle = (float) face68.getAngle(face68.getLandmark(49), face68.getLandmark(55));

        array = face68.rotateLandmarks(-angle, pf, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64,
                65, 66, 67, 68);

        // lip
        temp.add(new PointF(array.get(0).x, array.get(0).y));
        // Landmarks 49 to 55 become contour points 56 to 62.
        temp.add(new PointF(array.get(1).x, array.get(1).y));
        temp.add(new PointF(array.get(2).x, array.get(2).y));
        temp.add(new PointF(array.get(3).x, array.get(3).y));
        temp.add(new PointF(array.get(4).x, array.get(4).y));
        temp.add(new PointF(array.get(5).x, array.get(5).y));
        temp.add(new PointF(array.get(6).x, array.get(6).y));

        // Then come landmarks 64, 63, 62 and 68, 67, 66, followed by landmarks 56 to 60, giving
        // contour points 63 to 73.
        temp.add(new PointF(array.get(15).x, array.get(15).y));
        temp.add(new PointF(array.get(14).x, array.get(14).y));
        temp.add(new PointF(array.get(13).x, array.get(13).y));
        temp.add(new PointF(array.get(19).x, array.get(19).y));
        temp.add(new PointF(array.get(18).x, array.get(18).y));
        temp.add(new PointF(array.get(17).x, array.get(17).y));

        temp.add(new PointF(array.get(7).x, array.get(7).y));
        temp.add(new PointF(array.get(8).x, array.get(8).y));
        temp.add(new PointF(array.get(9).x, array.get(9).y));
        temp.add(new PointF(array.get(10).x, array.get(10).y));
        temp.add(new PointF(array.get(11).x, array.get(11).y));

        array.clear();

        array = face68.rotatePoints(angle, pf, temp);
        cnt = array.size();
        for( int i = 0; i < cnt; i ++ )
            land75.add(new PointF(array.get(i).x, array.get(i).y));

        // ----------------------------------------------------------------------------------------------------
        // cheek points between the face line and the mouth corners
        PointF leftFace = midpoint(land75.get(2-1), land75.get(3-1));
        // Point 74 is halfway between the midpoint of jaw points 2 and 3 and the midpoint of nose
        // points 50 and 55 (the -1 turns point numbers into list indices).
        land75.add(midpoint(leftFace, midpoint(land75.get(50-1), land75.get(55-1))));

        PointF rightFace = midpoint(land75.get(12-1), land75.get(11-1));
        // Point 75 is halfway between the midpoint of jaw points 11 and 12 and the midpoint of
        // nose points 49 and 51.
        land75.add(midpoint(rightFace, midpoint(land75.get(49-1), land75.get(51-1))));

        // 18 + 6 + 6 + 9 + 9 + 7 + 18 + 2 gives the 75 points.
        return land75;
    }

    /**
     * Rebuilds contour points 1 to 18 about the center of points 1 and 13. Slice entry k - index
     * holds contour point k, and the dragged position is read from getPoints at getSelectedIndex()
     * - 1. Ratios are taken before the drag is copied, so dragging an in-between point is undone.
     * Only drags of points 1, 3, 5, 7, 9, 11, 13 and 16 persist, since those are copied unchanged.
     */
    public final void warpJaw(@NonNull PatternView face75) {
        int index = face75.getBaseIndex();
        ArrayList<PointF> array = face75.getPatternPoints();
        // Returns when nothing is selected (negative) or the selected point lies before the slice,
        // since selectedIndex - index addresses the slice.
        if( face75.getSelectedIndex() < 0 || face75.getSelectedIndex() - index < 0 )
            return;
        // This first turn uses the slice as it was before the drag, so the ratios below describe
        // the old shape.
        PointF pf = face75.getCenter(array.get(1 - index), array.get(13 - index));

        ArrayList<PointF> face = face75.rotatePoints(-(float) face75.getAngle(array.get(1 - index), array.get(13 - index)), pf, array);

        // ratios of the face line taken before the selected point moves
        float w1, w2, h1, h2;
        w1 = deltaX(face.get(1 - index), face.get(2 - index)) / deltaX(face.get(1 - index), face.get(3 - index));
        new PointF(w1, 1.0f);
        // chen1.x is how far point 4 lies between points 3 and 5 along x; example: x values 10, 16
        // and 30 give 0.3.
        w1 = axisRatio(face.get(3 - index), face.get(4 - index), face.get(5 - index)).x;
        PointF chen1 = new PointF(w1, 1f);
        // chen2 is point 6's offset from point 5 as a fraction of point 7's offset from point 5,
        // per axis; x offsets 4 and 16 give 0.25.
        w1 = deltaX(face.get(5 - index), face.get(6 - index)) / deltaX(face.get(5 - index), face.get(7 - index));
        w2 = deltaY(face.get(5 - index), face.get(6 - index)) / deltaY(face.get(5 - index), face.get(7 - index));
        PointF chen2 = new PointF(w1, w2);
        // chen3 measures point 8 against point 7 along x but against point 9 along y.
        w1 = deltaX(face.get(7 - index), face.get(8 - index)) / deltaX(face.get(7 - index), face.get(9 - index));
        w2 = deltaY(face.get(9 - index), face.get(8 - index)) / deltaY(face.get(9 - index), face.get(7 - index));
        PointF chen3 = new PointF(w1, w2);
        // chen4.x is how far point 10 lies between points 9 and 11 along x.
        w1 = axisRatio(face.get(9 - index), face.get(10 - index), face.get(11 - index)).x;
        PointF chen4 = new PointF(w1, 1f);
        w1 = deltaX(face.get(11 - index), face.get(12 - index)) / deltaX(face.get(11 - index), face.get(13 - index));
        new PointF(w1, 1.0f);
        // chen5 to chen8 store forehead heights as fractions: points 14 and 15 against the span
        // from 13 to 16, points 17 and 18 against the span from 1 to 16. The spans are absolute
        // and at least minSpan.
        h1 = verticalSpan(face.get(13 - index), face.get(14 - index));
        h2 = verticalSpan(face.get(13 - index), face.get(16 - index));
        PointF chen5 = new PointF(1f, h1 / h2);
        h1 = verticalSpan(face.get(13 - index), face.get(15 - index));
        h2 = verticalSpan(face.get(13 - index), face.get(16 - index));
        PointF chen6 = new PointF(1f, h1 / h2);
        h1 = verticalSpan(face.get(1 - index), face.get(17 - index));
        h2 = verticalSpan(face.get(1 - index), face.get(16 - index));
        PointF chen7 = new PointF(1f, h1 / h2);
        h1 = verticalSpan(face.get(1 - index), face.get(18 - index));
        h2 = verticalSpan(face.get(1 - index), face.get(16 - index));
        PointF chen8 = new PointF(1f, h1 / h2);

        array = face75.getPatternPoints();
        // The dragged position is copied into the slice only after every ratio is recorded.
        array.get(face75.getSelectedIndex() - index).set( face75.getPoints().get(face75.getSelectedIndex() - 1).x, face75.getPoints().get(face75.getSelectedIndex() - 1).y );

        // Pivot and angle are recomputed from the updated slice, so dragging point 1 or 13 also
        // turns the frame used for the rebuild.
        pf = face75.getCenter(array.get(1 - index), array.get(13 - index));
        float angle = (float) face75.getAngle(array.get(1 - index), array.get(13 - index));

        face = face75.rotatePoints(-angle, pf, array);
        array.clear();

        // Points are added in order 1 to 18, matching the slice, because copyPointsInto writes
        // them one after another from the base index.
        array.add(new PointF(face.get(1 - index).x, face.get(1 - index).y));
        array.add(midpoint(face.get(1 - index), face.get(3 - index)));
        array.add(new PointF(face.get(3 - index).x, face.get(3 - index).y));
        // Point 4 is put back at the recorded fraction; with chen1.x 0.3, point 3 at 10 and point
        // 5 moved to 40, it lands at 10 + 30 × 0.3 = 19.
        w1 = face.get(3 - index).x + (face.get(5 - index).x - face.get(3 - index).x) * chen1.x;
        array.add(new PointF(w1, midpoint(face.get(3 - index), face.get(5 - index)).y));
        array.add(new PointF(face.get(5 - index).x, face.get(5 - index).y));
        w1 = face.get(5 - index).x - deltaX(face.get(5 - index), face.get(7 - index)) * chen2.x;
        w2 = face.get(5 - index).y - deltaY(face.get(5 - index), face.get(7 - index)) * chen2.y;
        array.add(new PointF(w1, w2));
        array.add(new PointF(face.get(7 - index).x, face.get(7 - index).y));
        w1 = face.get(7 - index).x - deltaX(face.get(7 - index), face.get(9 - index)) * chen3.x;
        w2 = face.get(9 - index).y - deltaY(face.get(9 - index), face.get(7 - index)) * chen3.y;
        array.add(new PointF(w1, w2));
        array.add(new PointF(face.get(9 - index).x, face.get(9 - index).y));
        w1 = face.get(9 - index).x + (face.get(11 - index).x - face.get(9 - index).x) * chen4.x;
        array.add(new PointF(w1, midpoint(face.get(9 - index), face.get(11 - index)).y));
        array.add(new PointF(face.get(11 - index).x, face.get(11 - index).y));
        array.add(midpoint(face.get(11 - index), face.get(13 - index)));
        array.add(new PointF(face.get(13 - index).x, face.get(13 - index).y));
        w1 = lerp(face.get(11 - index), face.get(12 - index), 0.63f).x;
        // Point 14 takes x from 63% of the way from point 11 to 12, and y above point 13 by
        // chen5.y times the new 13-to-16 span; a span of 100 with ratio 0.4 puts it 40 above.
        w2 = face.get(13 - index).y - verticalSpan(face.get(13 - index), face.get(16 - index)) * chen5.y;
        array.add(new PointF(w1, w2));
        w1 = lerp(face.get(9 - index), face.get(10 - index), 0.74f).x;
        w2 = face.get(13 - index).y - verticalSpan(face.get(13 - index), face.get(16 - index)) * chen6.y;
        array.add(new PointF(w1, w2));
        array.add(new PointF(face.get(16 - index).x, face.get(16 - index).y));
        w1 = lerp(face.get(4 - index), face.get(5 - index), 0.27f).x;
        w2 = face.get(1 - index).y - verticalSpan(face.get(1 - index), face.get(16 - index)) * chen7.y;
        array.add(new PointF(w1, w2));
        w1 = lerp(face.get(2 - index), face.get(3 - index), 0.4f).x;
        w2 = face.get(1 - index).y - verticalSpan(face.get(1 - index), face.get(16 - index)) * chen8.y;
        array.add(new PointF(w1, w2));

        face.clear();

        // The result is turned back and written over points index to index + 17; copyPointsInto
        // writes nothing if that range does not fit.
        face = face75.rotatePoints(angle, pf, array);
        copyPointsInto(face75.getPoints(), index, face);
    }

    /**
     * Rebuilds the left eye, points 31 to 39, about the center of corners 35 and 31. Nothing is
     * measured before the drag. Heights come from the updated lids and x positions from fixed
     * fractions of ww, so dragging a lid point rescales that whole lid. Only corners 31 and 35
     * keep their dragged position.
     */
    public final void warpEyeLeft(@NonNull PatternView face75) {
        int index = face75.getBaseIndex();
        ArrayList<PointF> array = face75.getPatternPoints();
        if( face75.getSelectedIndex() < 0 || face75.getSelectedIndex() - index < 0)
            return;

        // The drag is applied first, so the spans and pivot below already include it.
        array.get(face75.getSelectedIndex() - index).set( face75.getPoints().get(face75.getSelectedIndex() - 1).x, face75.getPoints().get(face75.getSelectedIndex() - 1).y );

        PointF pf = face75.getCenter(array.get(35 - index), array.get(31 - index));
        float angle = (float) face75.getAngle(array.get(35 - index), array.get(31 - index));

        ArrayList<PointF> face = face75.rotatePoints(-angle, pf, array);

        // w1 is the vertical extent of the upper lid (points 31 to 35), w2 that of the lower lid
        // (35 to 38 plus 31); both are at least minSpan.
        float w1 = verticalSpan(face.get(31 - index), face.get(32 - index), face.get(33 - index), face.get(34 - index),
                face.get(35 - index));
        float w2 = verticalSpan(face.get(35 - index), face.get(36 - index), face.get(37 - index), face.get(38 - index),
                face.get(31 - index));

        // ww comes from getLandmarkDistance(35, 31); x offsets below are quarters of it measured
        // from point 35.
        float ww = face75.getLandmarkDistance(35, 31);

        array.clear();

        // Order must run 31 to 39, since copyPointsInto writes the list consecutively from the
        // base index.
        array.add(new PointF(face.get(31 - index).x, face.get(31 - index).y));

        float w3 = 0.75f * ww;
        float h1 = w1 * 0.7f;
        // Upper points sit at 3/4, 1/2 and 1/4 of ww from point 35, raised by 0.7 w1, w1 and 0.7
        // w1; with ww 40 and w1 10 their offsets are (30, -7), (20, -10) and (10, -7).
        array.add(new PointF(face.get(35 - index).x + w3, face.get(35 - index).y - h1));
        float w4 = 0.5f * ww;
        array.add(new PointF(face.get(35 - index).x + w4, face.get(35 - index).y - w1));
        float w5 = ww * 0.25f;
        array.add(new PointF(face.get(35 - index).x + w5, face.get(35 - index).y - h1));
        array.add(new PointF(face.get(35 - index).x, face.get(35 - index).y));

        float h2 = 0.7f * w2;
        // Lower points mirror the upper ones below point 35 using w2, listed from 1/4 back to 3/4.
        array.add(new PointF(face.get(35 - index).x + w5, face.get(35 - index).y + h2));
        array.add(new PointF(face.get(35 - index).x + w4, face.get(35 - index).y + w2));
        array.add(new PointF(face.get(35 - index).x + w3, face.get(35 - index).y + h2));
        // Point 39 is reset to the midpoint of the two corners.
        array.add(midpoint(face.get(35 - index), face.get(31 - index)));

        face.clear();

        // The rebuild is turned back by +angle about the same pivot and written over the nine eye
        // points.
        face = face75.rotatePoints(angle, pf, array);
        copyPointsInto(face75.getPoints(), index, face);
    }

    /**
     * Rebuilds the left brow, points 19 to 24, about the center of points 21 and 24. The heights
     * of 19, 20, 22 and 23 are recorded before the drag. They are reapplied from point 21, and x
     * comes from fixed fractions of the 21-24 distance, so only drags of points 21 and 24 persist.
     */
    public final void warpBrowLeft(@NonNull PatternView face75) {
        int index = face75.getBaseIndex();
        ArrayList<PointF> array = face75.getPatternPoints();
        if( face75.getSelectedIndex() < 0 || face75.getSelectedIndex() - index < 0)
            return;

        PointF pf = face75.getCenter(array.get(21 - index), array.get(24 - index));

        ArrayList<PointF> face = face75.rotatePoints(-(float) face75.getAngle(array.get(21 - index), array.get(24 - index)), pf, array);
        // heights of the brow points above the brow center
        float h1 = meanYOffset(pf, face.get(19 - index));
        // Each height is the pivot's y minus the point's y, so points with smaller y give positive
        // values.
        float h2 = meanYOffset(pf, face.get(20 - index));
        float h3 = meanYOffset(pf, face.get(22 - index));
        float h4 = meanYOffset(pf, face.get(23 - index));

        // Drag copied into the slice after the heights are recorded.
        array = face75.getPatternPoints();
        array.get(face75.getSelectedIndex() - index).set( face75.getPoints().get(face75.getSelectedIndex() - 1).x, face75.getPoints().get(face75.getSelectedIndex() - 1).y );

        // Pivot and angle recomputed from the updated slice.
        pf = face75.getCenter(array.get(21 - index), array.get(24 - index));
        float angle = (float) face75.getAngle(array.get(21 - index), array.get(24 - index));

        face = face75.rotatePoints(-angle, pf, array);
        // w1 from getLandmarkDistance(21, 24) sets the x spacing of the rebuilt points.
        float w1 = face75.getLandmarkDistance(21, 24);

        array.clear();

        float tmp = 0.63f * w1;
        // With w1 50, point 19 lands 31.5 and point 20 lands 15 to the right of point 21, each
        // raised by its recorded height.
        array.add(new PointF(face.get(21 - index).x + tmp, face.get(21 - index).y - h1));
        float tmp2 = w1 * 0.3f;
        array.add(new PointF(face.get(21 - index).x + tmp2, face.get(21 - index).y - h2));
        array.add(new PointF(face.get(21 - index).x, face.get(21 - index).y));
        array.add(new PointF(face.get(21 - index).x + tmp2, face.get(21 - index).y - h3));
        array.add(new PointF(face.get(21 - index).x + tmp, face.get(21 - index).y - h4));
        array.add(new PointF(face.get(24 - index).x, face.get(24 - index).y));

        face.clear();

        face = face75.rotatePoints(angle, pf, array);
        copyPointsInto(face75.getPoints(), index, face);
    }

    /**
     * Rebuilds the lips, points 56 to 73, about the center of corners 56 and 62. Before the drag,
     * each in-between point's x is stored as a fraction of a horizontal half-width and its y as a
     * fraction of the vertical offset to an anchor. Afterwards the points are placed again from
     * the same anchors, which keep their positions: 56, 58, 60, 62, 64, 67 and 71.
     */
    public final void warpMouth(@NonNull PatternView face75) {
        int index = face75.getBaseIndex();
        ArrayList<PointF> array = face75.getPatternPoints();
        if( face75.getSelectedIndex() < 0 || face75.getSelectedIndex() - index < 0)
            return;

        PointF pf = face75.getCenter(array.get(56 - index), array.get(62 - index));

        ArrayList<PointF> face = face75.rotatePoints(-(float) face75.getAngle(array.get(56 - index), array.get(62 - index)), pf, array);
        // upper lip
        float w1 = horizontalSpan(face.get(56 - index), face.get(71 - index)); // 56 , 71
        float w2 = horizontalSpan(face.get(71 - index), face.get(62 - index)); // 71 , 62

        float l1, l2;

        // w1 spans from corner 56 to point 71 and w2 from 71 to corner 62. Example: points 56, 57
        // and 71 at x 100, 110 and 140 give w1 40 and rs1.x 0.25; rs1.y is point 57's vertical
        // offset over point 58's, both from 56.
        l1 = horizontalSpan(face.get(56 - index), face.get(57 - index)) / w1;
        l2 = deltaY(face.get(56 - index), face.get(57 - index))
                / deltaY(face.get(56 - index), face.get(58 - index));
        PointF rs1 = new PointF(l1, l2);

        // rs2.y keeps point 59's vertical offset from point 58 in absolute units, not as a ratio.
        l1 = face.get(59 - index).x;
        l2 = deltaY(face.get(58 - index), face.get(59 - index));
        PointF rs2 = new PointF(l1, l2);

        // rs3 and rs4 measure points 61 and 63 from corner 62 against w2.
        l1 = horizontalSpan(face.get(62 - index), face.get(61 - index)) / w2;
        l2 = deltaY(face.get(62 - index), face.get(61 - index))
                / deltaY(face.get(62 - index), face.get(60 - index));
        PointF rs3 = new PointF(l1, l2);

        l1 = horizontalSpan(face.get(62 - index), face.get(63 - index)) / w2;
        l2 = deltaY(face.get(62 - index), face.get(63 - index))
                / deltaY(face.get(62 - index), face.get(64 - index));
        PointF rs4 = new PointF(l1, l2);

        // lower lip
        l1 = horizontalSpan(face.get(56 - index), face.get(65 - index)) / w1;
        // lf1, lf2, lf6 and lf7 measure points 65, 66, 72 and 73 from corner 56 against w1; lf3 to
        // lf5 measure points 68, 69 and 70 from corner 62 against w2, each over the offset to the
        // anchor named in its denominator.
        l2 = deltaY(face.get(56 - index), face.get(65 - index))
                / deltaY(face.get(56 - index), face.get(64 - index));
        PointF lf1 = new PointF(l1, l2);

        l1 = horizontalSpan(face.get(56 - index), face.get(66 - index)) / w1;
        l2 = deltaY(face.get(56 - index), face.get(66 - index))
                / deltaY(face.get(56 - index), face.get(67 - index));
        PointF lf2 = new PointF(l1, l2);

        l1 = horizontalSpan(face.get(62 - index), face.get(68 - index)) / w2;
        l2 = deltaY(face.get(62 - index), face.get(68 - index))
                / deltaY(face.get(62 - index), face.get(67 - index));
        PointF lf3 = new PointF(l1, l2);

        l1 = horizontalSpan(face.get(62 - index), face.get(69 - index)) / w2;
        l2 = deltaY(face.get(62 - index), face.get(69 - index))
                / deltaY(face.get(62 - index), face.get(71 - index));
        PointF lf4 = new PointF(l1, l2);

        l1 = horizontalSpan(face.get(62 - index), face.get(70 - index)) / w2;
        l2 = deltaY(face.get(62 - index), face.get(70 - index))
                / deltaY(face.get(62 - index), face.get(71 - index));
        PointF lf5 = new PointF(l1, l2);

        l1 = horizontalSpan(face.get(56 - index), face.get(72 - index)) / w1;
        l2 = deltaY(face.get(56 - index), face.get(72 - index))
                / deltaY(face.get(56 - index), face.get(71 - index));
        PointF lf6 = new PointF(l1, l2);

        l1 = horizontalSpan(face.get(56 - index), face.get(73 - index)) / w1;
        l2 = deltaY(face.get(56 - index), face.get(73 - index))
                / deltaY(face.get(56 - index), face.get(71 - index));
        PointF lf7 = new PointF(l1, l2);

        array = face75.getPatternPoints();
        // Drag copied into the slice only after all ratios are stored.
        array.get(face75.getSelectedIndex() - index).set( face75.getPoints().get(face75.getSelectedIndex() - 1).x, face75.getPoints().get(face75.getSelectedIndex() - 1).y );

        pf = face75.getCenter(array.get(56 - index), array.get(62 - index));
        float angle = (float) face75.getAngle(array.get(56 - index), array.get(62 - index));

        face = face75.rotatePoints(-angle, pf, array);

        // Half-widths are recomputed after the drag, so moving point 71 sideways shifts every
        // point measured against w1 or w2.
        w1 = horizontalSpan(face.get(56 - index), face.get(71 - index)); // 56 , 71
        w2 = horizontalSpan(face.get(71 - index), face.get(62 - index)); // 71 , 62

        array.clear();

        // Order runs 56 to 73 to match the slice written back from the base index.
        array.add(new PointF(face.get(56 - index).x, face.get(56 - index).y));

        float we, wy;
        // horizontalSpan is unsigned, so points measured from 56 go to the right of 56 by rs1.x ×
        // w1; in the example, if w1 grows to 60, point 57 lands 15 right of 56.
        we = face.get(56 - index).x + rs1.x * w1;
        wy = face.get(56 - index).y - deltaY(face.get(56 - index), face.get(58 - index)) * rs1.y;
        array.add(new PointF(we, wy));
        array.add(new PointF(face.get(58 - index).x, face.get(58 - index).y));
        we = midpoint(face.get(58 - index), face.get(60 - index)).x;
        // Point 59 takes x from the midpoint of points 58 and 60 and keeps its old absolute height
        // above point 58.
        wy = face.get(58 - index).y - rs2.y;
        array.add(new PointF(we, wy));
        array.add(new PointF(face.get(60 - index).x, face.get(60 - index).y));
        // Points measured from corner 62 are placed to its left.
        we = face.get(62 - index).x - rs3.x * w2;
        wy = face.get(62 - index).y - deltaY(face.get(62 - index), face.get(60 - index)) * rs3.y;
        array.add(new PointF(we, wy));
        array.add(new PointF(face.get(62 - index).x, face.get(62 - index).y));
        we = face.get(62 - index).x - rs4.x * w2;
        wy = face.get(62 - index).y - deltaY(face.get(62 - index), face.get(64 - index)) * rs4.y;
        array.add(new PointF(we, wy));
        array.add(new PointF(face.get(64 - index).x, face.get(64 - index).y));

        we = face.get(56 - index).x + lf1.x * w1;
        wy = face.get(56 - index).y - deltaY(face.get(56 - index), face.get(64 - index)) * lf1.y;
        array.add(new PointF(we, wy));
        we = face.get(56 - index).x + lf2.x * w1;
        wy = face.get(56 - index).y - deltaY(face.get(56 - index), face.get(67 - index)) * lf2.y;
        array.add(new PointF(we, wy));
        array.add(new PointF(face.get(67 - index).x, face.get(67 - index).y));
        we = face.get(62 - index).x - lf3.x * w2;
        wy = face.get(62 - index).y - deltaY(face.get(62 - index), face.get(67 - index)) * lf3.y;
        array.add(new PointF(we, wy));
        we = face.get(62 - index).x - lf4.x * w2;
        wy = face.get(62 - index).y - deltaY(face.get(62 - index), face.get(71 - index)) * lf4.y;
        array.add(new PointF(we, wy));
        we = face.get(62 - index).x - w2 * lf5.x;
        wy = face.get(62 - index).y - deltaY(face.get(62 - index), face.get(71 - index)) * lf5.y;
        array.add(new PointF(we, wy));
        array.add(new PointF(face.get(71 - index).x, face.get(71 - index).y));
        we = face.get(56 - index).x + lf6.x * w1;
        wy = face.get(56 - index).y - deltaY(face.get(56 - index), face.get(71 - index)) * lf6.y;
        array.add(new PointF(we, wy));
        we = face.get(56 - index).x + w1 * lf7.x;
        wy = face.get(56 - index).y - deltaY(face.get(56 - index), face.get(71 - index)) * lf7.y;
        array.add(new PointF(we, wy));

        face.clear();

        // Turned back about the same pivot and written over the 18 lip points.
        face = face75.rotatePoints(angle, pf, array);
        copyPointsInto(face75.getPoints(), index, face);
    }

    /**
     * Rebuilds the nose, points 49 to 55, about the center of points 55 and 51: points 49, 50, 51,
     * 53 and 55 are kept as they are after the drag, while 52 and 54 are reset to midpoints, so
     * dragging either of those has no lasting effect.
     */
    public final void warpNose(@NonNull PatternView face75) {
        int index = face75.getBaseIndex();
        ArrayList<PointF> array = face75.getPatternPoints();
        if( face75.getSelectedIndex() < 0 || face75.getSelectedIndex() - index < 0)
            return;

        array.get(face75.getSelectedIndex() - index).set( face75.getPoints().get(face75.getSelectedIndex() - 1).x, face75.getPoints().get(face75.getSelectedIndex() - 1).y );

        PointF pf = face75.getCenter(array.get(55 - index), array.get(51 - index));
        float angle = (float) face75.getAngle(array.get(55 - index), array.get(51 - index));

        ArrayList<PointF> face = face75.rotatePoints(-angle, pf, array);

        array.clear();
        array.add(new PointF(face.get(49 - index).x, face.get(49 - index).y));
        array.add(new PointF(face.get(50 - index).x, face.get(50 - index).y));
        array.add(new PointF(face.get(51 - index).x, face.get(51 - index).y));
        array.add(midpoint(face.get(51 - index), face.get(53 - index)));
        array.add(new PointF(face.get(53 - index).x, face.get(53 - index).y));
        array.add(midpoint(face.get(53 - index), face.get(55 - index)));
        array.add(new PointF(face.get(55 - index).x, face.get(55 - index).y));

        face.clear();

        face = face75.rotatePoints(angle, pf, array);
        copyPointsInto(face75.getPoints(), index, face);
    }

    /**
     * Rebuilds the right eye, points 40 to 48, about the center of corners 41 and 45, the same way
     * as the left eye with nothing recorded before the drag, but with the center first and offsets
     * measured from point 41.
     */
    public final void warpEyeRight(@NonNull PatternView face75) {
        int index = face75.getBaseIndex();
        ArrayList<PointF> array = face75.getPatternPoints();
        if( face75.getSelectedIndex() < 0 || face75.getSelectedIndex() - index < 0)
            return;

        array.get(face75.getSelectedIndex() - index).set( face75.getPoints().get(face75.getSelectedIndex() - 1).x, face75.getPoints().get(face75.getSelectedIndex() - 1).y );

        PointF pf = face75.getCenter(array.get(41 - index), array.get(45 - index));
        float angle = (float) face75.getAngle(array.get(41 - index), array.get(45 - index));

        ArrayList<PointF> face = face75.rotatePoints(-angle, pf, array);
        // eye heights above and below
        float w1 = verticalSpan(face.get(41 - index), face.get(42 - index), face.get(43 - index), face.get(44 - index),
                face.get(45 - index));
        // w1 is the vertical extent of the upper lid (41 to 45), w2 of the lower lid (41, 48, 47,
        // 46, 45); both at least minSpan.
        float w2 = verticalSpan(face.get(41 - index), face.get(48 - index), face.get(47 - index), face.get(46 - index),
                face.get(45 - index));

        // ww from getLandmarkDistance(41, 45) sets the x spacing.
        float ww = face75.getLandmarkDistance(41, 45);

        array.clear();
        // Point 40 is replaced by pf, computed after the drag, so it does not keep a dragged
        // position of its own.
        array.add(new PointF(pf.x, pf.y));
        array.add(new PointF(face.get(41 - index).x, face.get(41 - index).y));

        // Upper points sit at 1/4, 1/2 and 3/4 of ww from point 41, raised by 0.7 w1, w1 and 0.7
        // w1.
        float w3 = 0.25f * ww;
        float h1 = w1 * 0.7f;
        array.add(new PointF(face.get(41 - index).x + w3, face.get(41 - index).y - h1)); // eye top
        float w4 = 0.5f * ww;
        array.add(new PointF(face.get(41 - index).x + w4, face.get(41 - index).y - w1));
        float w5 = ww * 0.75f;
        array.add(new PointF(face.get(41 - index).x + w5, face.get(41 - index).y - h1));
        array.add(new PointF(face.get(45 - index).x, face.get(45 - index).y));

        float h2 = 0.7f * w2;
        // Lower points are listed from 3/4 back to 1/4 so they land on points 46, 47 and 48.
        array.add(new PointF(face.get(41 - index).x + w5, face.get(41 - index).y + h2)); // eye bottom
        array.add(new PointF(face.get(41 - index).x + w4, face.get(41 - index).y + w2));
        array.add(new PointF(face.get(41 - index).x + w3, face.get(41 - index).y + h2));

        face.clear();

        // Turned back and written over the nine right-eye points.
        face = face75.rotatePoints(angle, pf, array);
        copyPointsInto(face75.getPoints(), index, face);
    }

    /**
     * Rebuilds the right brow, points 25 to 30, mirroring the left brow: heights are recorded
     * before the drag, and x offsets are measured leftward from point 28.
     */
    public final void warpBrowRight(@NonNull PatternView face75) {
        int index = face75.getBaseIndex();
        ArrayList<PointF> array = face75.getPatternPoints();
        if( face75.getSelectedIndex() < 0 || face75.getSelectedIndex() - index < 0)
            return;

        PointF pf = face75.getCenter(array.get(25 - index), array.get(28 - index));

        ArrayList<PointF> face = face75.rotatePoints(-(float) face75.getAngle(array.get(25 - index), array.get(28 - index)), pf, array);
        // heights of the brow points above the brow center
        float h1 = meanYOffset(pf, face.get(26 - index));
        // Heights of points 26, 27, 30 and 29 above the old pivot, kept in h1 to h4.
        float h2 = meanYOffset(pf, face.get(27 - index));
        float h3 = meanYOffset(pf, face.get(30 - index));
        float h4 = meanYOffset(pf, face.get(29 - index));

        // Drag copied in after the heights are stored; pivot and angle follow the updated slice.
        array = face75.getPatternPoints();
        array.get(face75.getSelectedIndex() - index).set( face75.getPoints().get(face75.getSelectedIndex() - 1).x,  face75.getPoints().get(face75.getSelectedIndex() - 1).y );

        pf = face75.getCenter(array.get(25 - index), array.get(28 - index));
        float angle = (float) face75.getAngle(array.get(25 - index), array.get(28 - index));

        face = face75.rotatePoints(-angle, pf, array);
        // w1 from getLandmarkDistance(25, 28) sets the x spacing.
        float w1 = face75.getLandmarkDistance(25, 28);

        array.clear();

        array.add(new PointF(face.get(25 - index).x, face.get(25 - index).y));
        float tmp = 0.63f * w1;
        // Point 26 lands 0.63 w1 left of point 28, point 27 lands 0.3 w1 left; both are raised by
        // their recorded heights.
        array.add(new PointF(face.get(28 - index).x - tmp, face.get(28 - index).y - h1));
        float tmp2 = w1 * 0.3f;
        array.add(new PointF(face.get(28 - index).x - tmp2, face.get(28 - index).y - h2));
        array.add(new PointF(face.get(28 - index).x, face.get(28 - index).y));
        // Point 29 gets h4 and point 30 gets h3, each its own recorded height.
        array.add(new PointF(face.get(28 - index).x - tmp2, face.get(28 - index).y - h4));
        array.add(new PointF(face.get(28 - index).x - tmp, face.get(28 - index).y - h3));

        face.clear();

        face = face75.rotatePoints(angle, pf, array);
        copyPointsInto(face75.getPoints(), index, face);
    }

    /**
     * Distance between the smallest and largest y in the list, raised to minSpan; null or empty
     * input returns minSpan. Example: y values 5, 9 and 7 give 4; y values 5 and 6 give 2.2.
     */
    public final float listVerticalSpan(ArrayList<PointF> list){
        if(list==null || list.isEmpty())
            return minSpan;

        float top = list.get(0).y;
        float bottom = list.get(0).y;
        int length = list.size();
        for(int i=0; i<length; i++){
            if(top>list.get(i).y)
                top = list.get(i).y;
            if(bottom<list.get(i).y)
                bottom = list.get(i).y;
        }
        float returnVar = Math.max(Math.abs(bottom-top), minSpan);
        if(returnVar==0.0f)
            returnVar=1.0f;
        return returnVar;
    }
    /**
     * Same as listVerticalSpan for varargs; with two points it is their absolute y gap, floored at
     * minSpan.
     */
    public final float verticalSpan(PointF... array){
        if(array==null || array.length==0)
            return minSpan;
        float top = array[0].y, bottom = array[0].y;
        int length = array.length;
        for(int i=0; i<length; i++){
            if(top>array[i].y)
                top = array[i].y;
            if(bottom<array[i].y)
                bottom = array[i].y;
        }
        float returnVar = Math.max(Math.abs(bottom-top), minSpan);
        if(returnVar==0.0f)
            returnVar=1.0f;
        return returnVar;
    }

    /**
     * Absolute x gap; exactly zero becomes 1, while small gaps such as 0.5 stay as they are,
     * unlike the minSpan floor on vertical spans.
     */
    public final float horizontalSpan(PointF left, PointF right)
    {
        float result = Math.abs(left.x - right.x);
        if (result == 0.0f)
            result = 1.0f;
        return result;
    }

    // average of how far the given points lie above the center
    public final float meanYOffset(PointF center, PointF... others)
    {

        // The average of center.y minus each point's y; no points gives 0. Example: center y 100
        // with points at 90 and 80 gives 15.
        float result = 0f;
        if(others==null || others.length==0)
            return result;

        for(PointF other : others)
            result += (center.y - other.y);

        result /= (float) others.length;

        return result;
    }

    // writes source into dest starting at the 1-based index
    public final void copyPointsInto(ArrayList<PointF> dest, int index, ArrayList<PointF> source)
    {

        // index is 1-based; nothing is written if the start lies outside dest or source would run
        // past its end, so a write is all or nothing.
        int startIdx = index - 1;

        if(startIdx < 0 || startIdx >= dest.size())
            return;

        if(startIdx + source.size() > dest.size())
            return;

        int size = source.size();
        // Existing PointF objects in dest are updated with set, not replaced, so any holder of
        // those objects sees the new values.
        for(int i = 0; i < size; i++)
            dest.get(startIdx + i).set(source.get(i).x, source.get(i).y);
    }

    /**
     * Returns a new point and leaves both inputs unchanged.
     */
    public final PointF midpoint(PointF a, PointF b)
    {
        return new PointF((a.x + b.x) / 2.0f, (a.y + b.y) / 2.0f);
    }
    /**
     * Per axis, the fraction of the way point lies from origin to scale; a zero span becomes 1, so
     * that axis yields the raw offset. Example: origin x 10, point x 16, scale x 30 gives 0.3.
     */
    public final PointF axisRatio(PointF origin, PointF point, PointF scale)
    {
        float dx = scale.x - origin.x == 0f ? 1f : scale.x - origin.x;
        float dy = scale.y - origin.y != 0f ? scale.y - origin.y : 1f;
        PointF result = new PointF();
        result.x = (point.x - origin.x) / dx;
        result.y = (point.y - origin.y) / dy;
        return result;
    }
    /**
     * Signed difference left.x minus right.x; exactly zero becomes 1 so it can serve as a divisor.
     */
    public final float deltaX(PointF left, PointF right)
    {
        float dx = left.x - right.x;
        if(dx == 0f) dx = 1.0f;
        return dx;
    }

    /**
     * Signed difference top.y minus bottom.y, with zero replaced by 1 as in deltaX.
     */
    public final float deltaY(PointF top, PointF bottom)
    {
        float dy = top.y - bottom.y;
        if(dy == 0f) dy = 1.0f;

        return dy;
    }

    /**
     * t 0 gives from, t 1 gives to; t 0.63 from x 0 to x 100 gives x 63.
     */
    public final PointF lerp(PointF from, PointF to, float t)
    {
        return new PointF(from.x + (to.x - from.x) * t,
        from.y + (to.y - from.y) * t);
    }

    /**
     * Like lerp but with separate fractions for x and y, e.g. tx 0.7 and ty 0.83.
     */
    public final PointF lerpXY(PointF from, PointF to, float tx, float ty)
    {
        return new PointF(from.x + (to.x - from.x) * tx,
        from.y + (to.y - from.y) * ty);
    }

    public final float getMinSpan()
    {
        return minSpan;
    }

    /**
     * Lower bound for vertical spans, which keeps the ratios and heights built from them away from
     * zero; it is also what the span helpers return for empty input.
     */
    public static final float minSpan = 2.2f;

    /**
     * Returns the same TAG string each time.
     */
    @NonNull
    public final String getTag()
    {
        return TAG;
    }
}
