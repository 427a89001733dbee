/*
 * Draws face landmark outlines and dots onto a Canvas, and handles touch selection and dragging of
 * single landmarks. hitTest finds the nearest landmark near a touch, stores its 1-based index in
 * selectedIndex and its position in touchPoint. updateState then maps that index to a feature
 * group, fills pathPoints with that group's points and records its smallest index in minIndex.
 * moveSelected places the chosen landmark relative to touchPoint, and notifyState passes the whole
 * object to the FaceContours.instance warp routine that matches the current state. The drawing
 * methods only read landmark positions through getLandmark and buildPath, and change no fields.
 */
package face.landmark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.ads.DimensionUtils;

public final class PatternView extends FaceLandmarks {

    /**
     * 1-based index of the selected landmark, or -1 when nothing is selected; hitTest writes it on
     * every call.
     */
    public int selectedIndex = -1;

    @NonNull
    public PointF touchPoint;

    @NonNull
    public ArrayList<PointF> pathPoints = new ArrayList<>();


    /**
     * Smallest landmark index of the group last chosen by selectPath, or -1 before any group was
     * chosen.
     */
    public int minIndex = -1;
    /**
     * Holds one of the get...State values, or getKind() when no group matched; updateState
     * rewrites it after every hitTest.
     */
    public int state = getKind();

    {
        // Instance initializers run after the field initializers, so touchPoint is set before any
        // method can run.
        touchPoint = new PointF();
        pathPoints.clear();
    }

    public final void notifyState() {
        // Only the first equal state runs; a state equal to none of the seven checked values does
        // nothing.
        if (state == getLeftEyeState()) {
            // 눈 수정..
            FaceContours.instance.warpEyeLeft(this);
        } else if (state == getRightEyeState()) {
            // 눈 수정..
            FaceContours.instance.warpEyeRight(this);
        } else if (state == getLeftBrowState()) {
            FaceContours.instance.warpBrowLeft(this);
        } else if (state == getRightBrowState()) {
            FaceContours.instance.warpBrowRight(this);
        } else if (state == getNoseState()) {
            // 코라인 수정..
            FaceContours.instance.warpNose(this);
        } else if (state == getMouthState()) {
            FaceContours.instance.warpMouth(this);
        } else if (state == getJawState()) {
            // 턱 수정
            FaceContours.instance.warpJaw(this);
        }
    }

    public final void drawSegmentTop(@NonNull Canvas canvas, float density, @NonNull Paint paint,@NonNull Paint paint_shadow, @NonNull Paint paint_dot){
        // The shadow is drawn first so the main stroke lands over it; both halves share landmarks
        // 31 and 35, which closes the outline.
        canvas.drawPath(buildPath(31, 32, 33, 34, 35), paint_shadow);
        canvas.drawPath(buildPath(31, 32, 33, 34, 35), paint);

        canvas.drawPath(buildPath(35, 36, 37, 38, 31), paint_shadow);
        canvas.drawPath(buildPath(35, 36, 37, 38, 31), paint);

        drawDotAt(canvas, density, 31, paint_dot);
        drawDotAt(canvas, density, 35, paint_dot);


    }

    public final void drawSegmentMiddle(@NonNull Canvas canvas, float density, @NonNull Paint paint,@NonNull Paint paint_shadow, @NonNull Paint paint_dot){
        // Upper and lower halves meet at landmarks 56 and 62, the only two marked with dots.
        canvas.drawPath(buildPath(56, 57, 58, 59, 60, 61, 62), paint_shadow);
        canvas.drawPath(buildPath(56, 57, 58, 59, 60, 61, 62), paint);

        canvas.drawPath(buildPath(62, 69, 70, 71, 72, 73, 56), paint_shadow);
        canvas.drawPath(buildPath(62, 69, 70, 71, 72, 73, 56), paint);

        drawDotAt(canvas, density, 56, paint_dot);
        drawDotAt(canvas, density, 62, paint_dot);

    }

    public final void drawSegmentRight(@NonNull Canvas canvas, float density, @NonNull Paint paint,@NonNull Paint paint_shadow, @NonNull Paint paint_dot){
        canvas.drawPath(buildPath(51, 52, 53, 54, 55), paint_shadow);
        canvas.drawPath(buildPath(51, 52, 53, 54, 55), paint);

        // Runs back from 55 through 50 and 49 to 51, closing the shape begun by the first path.
        canvas.drawPath(buildPath(55, 50, 49, 51), paint_shadow);
        canvas.drawPath(buildPath(55, 50, 49, 51), paint);

        drawDotAt(canvas, density, 55, paint_dot);
        drawDotAt(canvas, density, 51, paint_dot);

    }

    public final void drawSegmentLeft(@NonNull Canvas canvas, float density, @NonNull Paint paint,@NonNull Paint paint_shadow, @NonNull Paint paint_dot){
        canvas.drawPath(buildPath(41, 42, 43, 44, 45), paint_shadow);
        canvas.drawPath(buildPath(41, 42, 43, 44, 45), paint);

        canvas.drawPath(buildPath(45, 46, 47, 48, 41), paint_shadow);
        canvas.drawPath(buildPath(45, 46, 47, 48, 41), paint);

        drawDotAt(canvas, density, 41, paint_dot);
        drawDotAt(canvas, density, 45, paint_dot);

    }

    public final void drawSegmentBottom(@NonNull Canvas canvas, float density, @NonNull Paint paint,@NonNull Paint paint_shadow, @NonNull Paint paint_dot){
        // Only three landmarks, drawn as one open path with a dot at each end.
        canvas.drawPath(buildPath(6, 7, 8), paint_shadow);
        canvas.drawPath(buildPath(6, 7, 8), paint);

        drawDotAt(canvas, density, 6, paint_dot);
        drawDotAt(canvas, density, 8, paint_dot);

    }

    /**
     * Draws the chosen contour outlines and the landmark dots; the landmark at
     * {@code checkIndex} is marked with a cross instead of a dot.
     */
    public final void drawDots(@NonNull Canvas canvas, int checkIndex, @Nullable int[] donotDrawDots, boolean drawJaw, boolean drawBrows, boolean drawEyes, boolean drawNose, boolean drawLips) {

        // One translucent stroke paint (alpha 100 of 255) serves every outline; the 8px
        // CornerPathEffect rounds the joints between landmarks.
        Paint paint = new Paint();
        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.WHITE);
        paint.setDither(true);
        paint.setStyle(Style.STROKE);
        paint.setStrokeJoin(Join.ROUND);
        paint.setStrokeCap(Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(8));
        paint.setAntiAlias(true);
        paint.setAlpha(100);

        // Define segments (1-based indices)
        int[] jawSegment = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 1, 2};

        // Each array ends by revisiting its first one or two indices, so the outline runs back
        // over its start.
        int[] leftBrowSegment = {24, 19, 20, 21, 22, 23, 24, 19}; // 19-24
        int[] rightBrowSegment = {25, 26, 27, 28, 29, 30, 25, 26}; // 25-30

        int[] leftEyeSegment = {31, 32, 33, 34, 35, 36, 37, 38, 31, 32}; // 31-38
        int[] rightEyeSegment = {41, 42, 43, 44, 45, 46, 47, 48, 41, 42}; // 41-48

        int[] noseSegment = {49, 51, 52, 53, 54, 55, 50, 49, 51}; // 49-55

        int[] upperLipSegment = {56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 56, 57}; // 56-65
        int[] lowerLipSegment = {56, 66, 67, 68, 62, 69, 70, 71, 72, 73, 56, 66}; // 56-73

        if (drawJaw) canvas.drawPath(buildPath(jawSegment), paint);
        if (drawBrows) {
            canvas.drawPath(buildPath(leftBrowSegment), paint);
            canvas.drawPath(buildPath(rightBrowSegment), paint);
        }
        if (drawEyes) {
            canvas.drawPath(buildPath(leftEyeSegment), paint);
            canvas.drawPath(buildPath(rightEyeSegment), paint);
        }
        if (drawNose) {
            canvas.drawPath(buildPath(noseSegment), paint);
        }
        if (drawLips) {
            canvas.drawPath(buildPath(upperLipSegment), paint);
            canvas.drawPath(buildPath(lowerLipSegment), paint);
        }

        Paint paintPoint = new Paint();
        paintPoint.setStyle(Style.FILL);
        paintPoint.setColor(Color.WHITE);

        Paint paintShadow = new Paint();
        paintShadow.setStyle(Style.FILL);
        paintShadow.setColor(Color.BLACK);
        paintShadow.setAlpha(150);
        
        Paint paintOccluded = new Paint();
        paintOccluded.setStyle(Style.FILL);
        paintOccluded.setColor(Color.LTGRAY);

        float dotScale = 1.0f;
        // Dots grow only when the face width passes 280. For example, 420 gives a scale of 1.5, a
        // white radius of 2.25 and a shadow radius of 2.7. At or below 280 the scale stays 1.
        float faceWidth = getFaceWidth();
        if(faceWidth >280){
            dotScale = faceWidth / 280.0f;
        }
        // With the test above the scale is already 1 or more, so this is only a floor.
        if(dotScale < 1.0f){
            dotScale = 1.0f;
        }

        float radiusBase = 1.0f * dotScale;
        float radiusWhite = 1.5f*radiusBase;
        float radiusShadow = 1.8f*radiusBase;

        // Flags are read at the same 0-based position as the landmark list, so the array needs at
        // least as many entries as there are landmarks.
        int[] flags = FaceLandmarks.Companion.getOcclusionFlags();
        int len = getLandmarks().size();
        drawLoop:
        for(int i=0; i<len; i++){
            if (donotDrawDots != null) {
                for (int skip : donotDrawDots) {
                    // donotDrawDots uses 1-based indexing
                    if (skip == i + 1) continue drawLoop;
                }
            }

            int key = i + 1;
            // The checked landmark gets no dot; its cross is drawn after the loop so it sits on
            // top of every dot.
            if(key == checkIndex) continue;
            PointF point = getLandmark(key);

            // Visible landmarks get a black halo under a white dot; occluded ones get only a
            // smaller light gray dot of radiusBase and no halo.
            if (flags[i] == 0) { // Not occluded
                assert point != null;
                canvas.drawCircle(point.x, point.y, radiusShadow, paintShadow);
                canvas.drawCircle(point.x, point.y, radiusWhite, paintPoint);
            } else { // Occluded
                assert point != null;
                canvas.drawCircle(point.x, point.y, radiusBase, paintOccluded);
            }
        }

        // A checkIndex of 0 or less draws no cross.
        if(checkIndex > 0){
            PointF point = getLandmark(checkIndex);
            if(point == null) return;
            drawCross(canvas, point);
        }

    }

    /**
     * Draws two red lines, each 6px long, crossing at the point with 3px arms.
     */
    public final void drawCross(Canvas canvas, PointF point) {
        Paint paintCross = new Paint();
        paintCross.setStyle(Style.FILL);
        paintCross.setColor(Color.RED);
        paintCross.setStrokeWidth(1.3f);
        paintCross.setAntiAlias(true);
        int cSize = 3;

        canvas.drawLine(point.x - cSize, point.y, point.x + cSize, point.y, paintCross);
        canvas.drawLine(point.x, point.y - cSize, point.x, point.y + cSize, paintCross);
    }

    @Nullable
    public PointF getSelectedPoint() {
        // Returns the landmark object from getLandmark directly; nothing is copied here.
        return selectedIndex >= 0 ? getLandmark(selectedIndex) : null;
    }


    public final int getSelectedIndex() {
        return selectedIndex;
    }
    @NonNull
    public final PointF getTouchPoint() {
        return touchPoint;
    }
    @NonNull
    public final ArrayList<PointF> getPathPoints() {
        // Returns the live list; selectPath clears and refills it, so callers holding it see those
        // changes.
        return pathPoints;
    }

    public final int getBaseIndex() {
        return minIndex;
    }
    @NonNull
    public final ArrayList<PointF> getPatternPoints() {
        // Copies every point, so changes made by the caller never reach pathPoints.
        ArrayList<PointF> list = new ArrayList<>();
        for (PointF p : pathPoints) {
             list.add(new PointF(p.x, p.y));
        }
        return list;
    }

    /**
     * Hit-test a point against the scaled landmarks (dynamic radius).
     *
     * @param context     Context for dp→px conversion.
     * @param x           Touch X in view coordinates.
     * @param y           Touch Y in view coordinates.
     * @param zoom        Current zoom scale.
     * @param ignoreIndices Optional indices to ignore for hit test.
     * @return            1-based index of the nearest landmark within threshold, or -1.
     */
    public final int hitTest(@NonNull Context context, float x, float y, float zoom, @Nullable int[] ignoreIndices) {
        Rect rect = new Rect();

        // Fixed pixel hit area: 12dp -> px
        float hitPx = DimensionUtils.INSTANCE.dpToPx(context, 12);
        // Compensate the extra visual scaling at higher zoom
        float visualScale =  0.55f * zoom;
        // Example: with zoom 4, visualScale is 2.2 and a hitPx of 36 shrinks to about 16.4; for
        // zoom up to about 1.82 visualScale stays at or below 1 and hitPx is used unchanged.
        float adjustedHitPx = (visualScale > 1.0f) ? (hitPx / visualScale) : hitPx;
        // Ensure it's at least 1px
        float r = Math.max(1.0f, adjustedHitPx);

        PointF foundPoint = new PointF(-1f, -1f);
        int nearestIndex = -1;
        // The -1 is only a placeholder; nearestIndex < 0 is what marks the first candidate.
        double distMin = -1;

        int size = getLandmarks().size();
        // Once any hit exists, each iteration from the hit's own onward decrements count, so
        // scanning stops at most seven landmarks after the first hit; a nearer landmark further
        // along the list is then never examined.
        int count = 8;

        for(int i=0; i<size; i++){
            hitCheck:
            {
                if (ignoreIndices != null) {
                    for (int ignore : ignoreIndices) {
                        if (ignore == i + 1) break hitCheck;
                    }
                }

                int key = i + 1;
                PointF p = getLandmark(key);
                assert p != null;

                float px = p.x;
                float py = p.y;

                // The square uses truncated int coordinates, so this test is approximate; the
                // Euclidean distance below only ranks landmarks that pass it.
                rect.set((int)(px - r), (int)(py - r), (int)(px + r), (int)(py + r));
                if(rect.contains((int)x, (int)y)){
                    double dist = Math.sqrt(Math.pow((x - p.x), 2) + Math.pow((y - p.y), 2));
                    // Strict < keeps the earlier landmark when two are at equal distance.
                    if(nearestIndex < 0 || dist < distMin){
                        foundPoint.set(p.x, p.y);
                        nearestIndex = key;
                        distMin = dist;
                    }
                }
            }
            // Skipped landmarks also count once a hit has been found
            if(nearestIndex >= 0) {
                if(--count <= 0) break;
            }
        }

        if (nearestIndex >= 0) {
            // touchPoint takes the landmark's position, not the raw touch, so moveSelected later
            // offsets from the landmark itself.
            touchPoint.set(foundPoint.x, foundPoint.y);
            selectedIndex = nearestIndex;
            updateState();
            return nearestIndex;
        } else {
            // A miss clears both fields and still runs updateState, which first sets state to
            // getKind().
            touchPoint.set(-1, -1);
            selectedIndex = -1;
            updateState();
            return -1;
        }
    }
    public final void updateState() {
        if(selectedIndex< 0){
            state = getKind();
        }

        // Groups are tried in this fixed order and the first array containing selectedIndex wins,
        // so an index found in two groups belongs to the earlier one, for example the left brow
        // before the jaw.
        if(checkHitSub(FaceLandmarks.Companion.getIndexerLeftBrow(), getLeftBrowState())) return;
        if(checkHitSub(FaceLandmarks.Companion.getIndexerJaw(), getJawState())) return;
        if(checkHitSub(FaceLandmarks.Companion.getIndexerLeftEye(), getLeftEyeState())) return;
        if(checkHitSub(FaceLandmarks.Companion.getIndexerRightBrow(), getRightBrowState())) return;
        if(checkHitSub(FaceLandmarks.Companion.getIndexerRightEye(), getRightEyeState())) return;
        if(checkHitSub(FaceLandmarks.Companion.getIndexerNoseOutline(), getNoseState())) return;
        if(checkHitSub(FaceLandmarks.Companion.getIndexerMouth(), getMouthState())) return;
        // No group matched: state falls back to getKind(), while pathPoints and minIndex keep
        // their previous values.
        state = getKind();
    }
    /**
     * Linear scan; on a match it sets state and rebuilds pathPoints and minIndex as side effects
     * before returning true.
     */
    public final boolean checkHitSub(int[] array, int targetState) {
        int size = array.length;
        for(int i=0; i<size; i++){
            if(selectedIndex == array[i]){
                state = targetState;
                selectPath(array);
                return true;
            }
        }
        return false;
    }
    public final void selectPath(int[] indexArray) {
        pathPoints.clear();
        // 75 is the starting minimum, so minIndex becomes the smallest index in the array, or 75
        // if the array is empty or holds only larger indices; for example {56, 66, 62} gives 56.
        int min = 75;
        int size = indexArray.length;
        for(int i=0; i<size; i++){
            // Each index must lie between 1 and the landmark count, or the list lookup throws; the
            // points are copied, not shared with the landmarks.
            int index = indexArray[i];
            // indices are 1-based
            pathPoints.add(new PointF(getLandmarks().get(index - 1).x, getLandmarks().get(index - 1).y));
            if (index < min) {
                min = index;
            }
        }
        minIndex = min;
    }




    /**
     * Move the selected landmark from the touch point by half of the touch delta
     */
    public final void moveSelected(float dx, float dy) {
        // Only indices above 0 are moved.
        if (selectedIndex <= 0) return;
        PointF p = getLandmark(selectedIndex);
        if (p == null) return;

        float s = 2;

        // The position is set from touchPoint, not added to the current position, so dx and dy
        // must be the total drag since touchPoint was set; for example, touchPoint (100, 50) with
        // dx 10 and dy -4 puts the landmark at (105, 48).
        p.x = touchPoint.x + dx / s;
        p.y = touchPoint.y + dy / s;
    }

    /**
     * Snap touchPoint to the currently selected landmark
     */
    public final void snapToSelected() {
        if (selectedIndex <= 0) return;
        PointF p = getLandmark(selectedIndex);
        if (p == null) return;

        // After this, moveSelected measures from the landmark's present spot, so a new drag starts
        // without a jump.
        touchPoint.x = p.x;
        touchPoint.y = p.y;
    }


    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public final void setTouchPoint(@NonNull PointF touchPoint) {
        // Stores the given object itself, so later edits by hitTest or snapToSelected also change
        // the caller's PointF.
        this.touchPoint = touchPoint;
    }

    public final void setPathPoints(@NonNull ArrayList<PointF> pathPoints) {
        // Replaces the list that selectPath clears and fills, so the caller's list is the one
        // modified from then on.
        this.pathPoints = pathPoints;
    }

    public final void setMinIndex(int minIndex) {
        this.minIndex = minIndex;
    }

    public final void drawDotAt(@NonNull Canvas canvas, float density, int key, @NonNull Paint paint) {
        PointF point = getLandmark(key);
        if(point == null) return;
        // The density argument is used directly as the circle radius.
        canvas.drawCircle(point.x, point.y, density, paint);
    }
}
