/*
 * Checks FaceGeometry.make and the template fit in HPhotoView against synthetic ML Kit faces. From
 * a complete face, make takes 75 landmarks from its contours, choosing the face nearest the image
 * centre when there are several. No face, or a face missing contours, gives the default template
 * scaled to the image and marked disabled. The last test drags an eye handle in a laid-out
 * HPhotoView and checks how the template scales and where its points land. The face helper builds
 * every contour type with its ML Kit point count, so each landmark can be traced to a known
 * contour point.
 */
package com.velvitia.face.morph;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceContour;
import com.velvitia.face.morph.crop.HPhotoView;

import face.landmark.FaceGeometry;
import face.landmark.FaceLandmarks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** FaceGeometry.make (detected face or template) and the fit of the template onto a face. */
@RunWith(RobolectricTestRunner.class)
public class FaceGeometryTest {
    /** ML Kit contour types FACE .. RIGHT_CHEEK and their point counts. */
    static final int[] CONTOUR_POINTS = {0, 36, 5, 5, 5, 5, 16, 16, 11, 9, 9, 9, 2, 3, 1, 1};

    @Test
    public void detectedFaceNearestCentreGives75Points() {
        Face side = face(100, 100, 0f);
        Face centre = face(400, 500, 12f);
        // The image centre is (400, 500), exactly where centre sits, while side lies far off, so
        // make picks centre.
        FaceLandmarks fl = FaceGeometry.make(List.of(side, centre), 800, 1000, true);
        assertTrue(fl.isEnabled());
        assertEquals(75, fl.getLandmarks().size());
        // Point 7 is the chin (FACE point 18), 74 and 75 the cheeks.
        assertEquals(centre.getContour(1).getPoints().get(18), fl.getLandmark(7));
        assertEquals(centre.getContour(14).getPoints().get(0), fl.getLandmark(74));
        assertEquals(centre.getContour(15).getPoints().get(0), fl.getLandmark(75));
        // Every landmark is a contour point of the chosen face, so all fall inside its box of cx ±
        // 210 by cy ± 260, which holds the 200 × 250 outline.
        for (PointF p : fl.getLandmarks()) assertTrue(p.toString(), centre.getBoundingBox().contains((int) p.x, (int) p.y));
        // Angles X, Y, Z joined by commas; face passes 1f, eulerY, 3f in that order.
        assertEquals("1.0,12.0,3.0", fl.getEulerString());
    }

    @Test
    public void noFaceOrIncompleteFaceGivesTemplateFittedToImage() {
        // The template at 810 × 1080; the images below are exactly half that, so every point
        // should come out halved.
        FaceLandmarks reference = FaceGeometry.getDefaultFace75(810, 1080);
        SparseArray<FaceContour> faceOnly = new SparseArray<>();
        faceOnly.put(1, face(400, 500, 0f).getContour(1));
        // Only the FACE contour is set, so this face lacks the other contour types, and make
        // treats it as no face.
        Face incomplete = new Face(new Rect(0, 0, 100, 100), 0f, 0f, 0f, faceOnly);
        for (List<Face> faces : List.of(Collections.<Face>emptyList(), List.of(incomplete))) {
            FaceLandmarks fl = FaceGeometry.make(faces, 405, 540, true);
            // Template results are marked disabled, which tells them apart from detected
            // landmarks.
            assertFalse(fl.isEnabled());
            assertEquals(75, fl.getLandmarks().size());
            for (int i = 1; i <= 75; i++) {
                assertEquals(reference.getLandmark(i).x / 2, fl.getLandmark(i).x, 0.01f);
                assertEquals(reference.getLandmark(i).y / 2, fl.getLandmark(i).y, 0.01f);
            }
        }
    }

    @Test
    public void movingTheEyeHandlesFitsTheTemplate() {
        HPhotoView view = new HPhotoView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        // A fixed 400 × 500 size, the same as the image and the template.
        view.layout(0, 0, 400, 500);
        FaceLandmarks template = FaceGeometry.make(Collections.emptyList(), 400, 500, true);
        view.setFaceInfoCompact(template);
        view.setImage(Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888), 2, 4, 5);
        PointF left = template.getLandmark(39);
        // Template points 39 and 40 serve as the left and right eye handles.
        PointF right = template.getLandmark(40);
        // The right eye handle dragged out by the eye distance: the template grows about the left
        // eye (the brows with it), the chin stays on its handle.
        float span = right.x - left.x;
        AddFaceTest.drag(view, right, span, 0);
        FaceLandmarks fit = view.getFaceInfoMod();
        assertNear(left, fit.getLandmark(39));
        assertNear(new PointF(right.x + span, right.y), fit.getLandmark(40));
        // The scale is the new eye distance over the old; with dy the eyes' height difference,
        // that is hypot(2·span, dy) / hypot(span, dy), exactly 2 when dy is 0.
        float grow = (float) Math.hypot(2 * span, right.y - left.y) / (float) Math.hypot(span, right.y - left.y);
        // The brow span from point 21 to 28 scales by the same factor, within half a pixel.
        assertEquals(grow * template.distance(21, 28), fit.distance(21, 28), 0.5f);
        assertNear(template.getLandmark(7), fit.getLandmark(7));
    }

    /**
     * Allows half a pixel on each axis, which is enough for float rounding in the fit.
     */
    static void assertNear(PointF expected, PointF actual) {
        assertEquals(expected.x, actual.x, 0.5f);
        assertEquals(expected.y, actual.y, 0.5f);
    }

    /** An ML Kit face with every contour, its outline an ellipse about (cx, cy), 200 x 250. */
    static Face face(int cx, int cy, float eulerY) {
        SparseArray<FaceContour> contours = new SparseArray<>();
        // Types start at 1; index 0 of CONTOUR_POINTS is never read.
        for (int type = 1; type < CONTOUR_POINTS.length; type++) {
            int n = CONTOUR_POINTS[type];
            // The outline is the full ellipse, clockwise from the top; each other part a small
            // ring inside it.
            float rx = type == 1 ? 200 : 10 + type;
            float ry = type == 1 ? 250 : 5 + type;
            // Other parts alternate 80 px left for even types and 80 px right for odd ones,
            // stepping down 20 px per type from 150 px above centre; e.g. type 2 sits at (cx − 80,
            // cy − 110).
            float ox = type == 1 ? 0 : (type % 2 == 0 ? -80 : 80);
            float oy = type == 1 ? 0 : -150 + 20 * type;
            List<PointF> pts = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                double a = 2 * Math.PI * i / n;
                // Angle 0 is the top (cx + ox, cy + oy − ry), and rising angles go right then
                // down. For the 36-point outline, point 18 is at angle π, the bottom of the
                // ellipse, which is why it serves as the chin.
                pts.add(new PointF(cx + ox + (float) (rx * Math.sin(a)), cy + oy - (float) (ry * Math.cos(a))));
            }
            contours.put(type, new FaceContour(pts));
        }
        // A 420 × 520 box, 10 px clear of the outline on every side.
        return new Face(new Rect(cx - 210, cy - 260, cx + 210, cy + 260), 1f, eulerY, 3f, contours);
    }
}
