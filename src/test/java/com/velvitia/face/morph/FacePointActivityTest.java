/*
 * Runs the face-point screen on a drawn photo and checks the whole round. The photo is rewritten
 * smaller, markers come from the template, and a marker can be dragged by touch. OK then returns
 * the image path, its size and all points. The drag goes through the view's image matrix, because
 * markers keep image coordinates while touches arrive in view coordinates. The result string is
 * read back as x,y pairs to find where the dragged marker ended.
 */
package com.velvitia.face.morph;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velvitia.face.morph.facepoint.FacePointImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** J17: the face-point screen on a photo made for the run, with the template (the detector stand-in finds no face). */
@RunWith(RobolectricTestRunner.class)
public class FacePointActivityTest {

    @Test
    public void markersFromTemplateDragAndReturnPoints() throws Exception {
        // A 600 × 800 source, larger than the size the screen keeps.
        File photo = makeFacePhoto(new File(RuntimeEnvironment.getApplication().getFilesDir(), "face.jpg"), 600, 800);
        FacePointActivity activity = Robolectric.buildActivity(FacePointActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FacePointActivity.class)
                        .putExtra(FacePointActivity.EXTRA_PATH, photo.getPath())).setup().get();
        MainScreen.idle();

        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(480, saved.getWidth());
        // The file at the same path is overwritten at 480 × 640, 0.8 of each side.
        assertEquals(640, saved.getHeight());
        Screens.save(activity, "facepoint");

        // Drag the left-eye marker (template point 39 at 183,310) 30 px right and 15 px down on screen.
        FacePointImageView view = activity.findViewById(R.id.facepoint_iv);
        // Type 0 returns the left-eye marker object itself, so the drag below can be read back
        // from its fields.
        FacePointImageView.FacePoint eye = view.findPointByType(0);
        assertEquals(183f, eye.x, 0f);
        float[] at = {eye.x, eye.y};
        // Maps the marker from image to view coordinates in place, so the touches land on it on
        // screen.
        view.getImageMatrix().mapPoints(at);
        touch(view, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(view, MotionEvent.ACTION_MOVE, at[0] + 30, at[1] + 15);
        touch(view, MotionEvent.ACTION_UP, at[0] + 30, at[1] + 15);
        // The marker's x moved more than 5 image pixels away from 183.
        assertNotEquals(183f, eye.x, 5f);

        activity.findViewById(R.id.facepoint_btn_ok).performClick();
        // OK sets a result before the screen closes, so it can be read from the shadow.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(photo.getPath(), result.getStringExtra(FacePointActivity.EXTRA_IMAGE_PATH));
        assertEquals(480, result.getIntExtra(FacePointActivity.EXTRA_WIDTH, 0));
        assertEquals(640, result.getIntExtra(FacePointActivity.EXTRA_HEIGHT, 0));
        String[] points = result.getStringExtra(FacePointActivity.EXTRA_DATA_ARRAY).split(",");
        // Values run as x,y pairs in point order, point n at indexes 2(n − 1) and 2n − 1, so point
        // 39 sits at 76 and 77.
        assertEquals(154, points.length);
        // Point 39 is where the marker was let go (within the points' integer rounding).
        assertEquals(eye.x, Integer.parseInt(points[76]), 2.5f);
        assertEquals(eye.y, Integer.parseInt(points[77]), 2.5f);
    }

    private static void touch(FacePointImageView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A fresh timestamp per event; the event is recycled after dispatch because obtain takes
        // it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A plain drawn face: skin oval, two eyes and a mouth, saved as JPEG. */
    static File makeFacePhoto(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(120, 160, 200));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(240, 200, 170));
        // All shapes are placed as fractions of the size, so the drawing keeps its layout at any
        // width and height.
        canvas.drawOval(width * 0.2f, height * 0.2f, width * 0.8f, height * 0.85f, paint);
        paint.setColor(Color.DKGRAY);
        // Eyes at 38% and 62% across and 48% down, each with a radius of 4% of the width.
        canvas.drawCircle(width * 0.38f, height * 0.48f, width * 0.04f, paint);
        canvas.drawCircle(width * 0.62f, height * 0.48f, width * 0.04f, paint);
        paint.setColor(Color.rgb(180, 60, 60));
        canvas.drawOval(width * 0.4f, height * 0.68f, width * 0.6f, height * 0.74f, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saved as JPEG at quality 95.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
