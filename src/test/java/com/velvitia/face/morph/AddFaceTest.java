/*
 * Robolectric tests that drive the add-face flow through the UI. They start MainActivity, answer
 * its camera or gallery request with a generated JPEG, open PhotosActivity with the intent it
 * started, and check what comes back. The static helpers do the shared steps in order: make or
 * damage a photo, answer the gallery, take the next PhotosActivity intent, open it and wait for
 * the crop view, and turn bitmap points into touch drags. The full test also checks the saved row
 * in local_hist and the main screen's strips, and the failure tests check the toast, the cancelled
 * result and that no row is written.
 */
package com.velvitia.face.morph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.velvitia.face.morph.crop.HPhotoView;

import app.ads.FileUtil;
import app.render.DBAdapter;
import face.landmark.PatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 camera, J9 system gallery and J10 PhotosActivity, from MainActivity as a user adds a face. */
@RunWith(RobolectricTestRunner.class)
public class AddFaceTest {
    /**
     * Must match the app's FileProvider authority, because getUriForFile builds Uris with it and
     * the camera test checks that the output Uri carries it.
     */
    static final String AUTHORITY = "com.velvitia.face.morph.provider";

    /** FileProvider keeps its roots in a static cache; each test has its own files dir. */
    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        // If the field is absent, getDeclaredField throws and every test fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void cameraPhotoOpensPhotosActivity() throws IOException {
        MainActivity main = MainScreen.start().get();
        main.findViewById(R.id.fab).performClick();
        // The floating button must first reveal the camera and gallery row.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_lin_cameragallery).getVisibility());
        main.findViewById(R.id.main_lin_camera).performClick();
        // Takes the request MainActivity just started for a result.
        IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(AUTHORITY, output.getAuthority());
        // The camera app writes its photo through the output Uri, then answers OK.
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No reply intent is sent, because the photo is already in the output file.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent crop = photosIntent(main);
        // Both extras equal the size of the photo written above.
        assertEquals(1024, crop.getIntExtra("gRatioX", 0));
        assertEquals(1280, crop.getIntExtra("gRatioY", 0));
        openPhotos(crop);
    }

    @Test
    public void galleryPickOpensPhotosActivity() throws IOException {
        MainActivity main = MainScreen.start().get();
        Uri picked = pickFromGallery(main, "pick.jpg");
        Intent crop = photosIntent(main);
        // The gallery Uri is passed on unchanged as the intent data.
        assertEquals(picked, crop.getData());
        assertTrue(crop.getStringExtra("gSavePath").endsWith(".jpg"));
        openPhotos(crop);
    }

    @Test
    public void cropTemplateDragAndOkAddFaceToBothStrips() throws IOException {
        MainActivity main = MainScreen.start().get();
        pickFromGallery(main, "face.jpg");
        Intent crop = photosIntent(main);
        PhotosActivity photos = openPhotos(crop);
        HPhotoView view = photos.findViewById(R.id.hp_pview_crop);
        photos.findViewById(R.id.hp_linbtn_crop_selectall).performClick();
        // Select-all must set the crop rectangle to the whole 1024 x 1280 bitmap.
        assertEquals(new RectF(0, 0, 1024, 1280), view.getMCropRectInfo().toRectF());
        photos.findViewById(R.id.hp_linbtn_crop_edit).performClick();
        View next = photos.findViewById(R.id.hp_linbtn_face_next);
        // waitUntil polls until the next button shows, and only then must the cropped file exist.
        MainScreen.waitUntil(() -> next.getVisibility() == View.VISIBLE);
        assertTrue(new File(FileUtil.getTempCropImagePath(photos)).exists());
        // No face is found, so the 75-point template stands over the photo.
        PatternView face = view.getFaceInfoMod();
        assertEquals(75, face.getLandmarks().size());
        assertFalse(face.isEnabled());
        MainScreen.idle();
        Screens.save(photos, "photos-template");
        next.performClick();
        assertEquals(View.VISIBLE, photos.findViewById(R.id.hp_linbtn_face_ok).getVisibility());

        // Point 8, which FaceContours rebuilds from its neighbours, is no handle: a touch on it
        // grabs nothing.
        PointF rebuilt = new PointF(face.getLandmark(8).x, face.getLandmark(8).y);
        drag(view, rebuilt, 0, 30);
        // -1 means no point is selected. PointF equality compares both coordinates exactly, so
        // point 8 did not move at all.
        assertEquals(-1, face.getSelectedIndex());
        assertEquals(rebuilt, face.getLandmark(8));
        // The chin follows half the drag (PatternView.moveSelected), the outline re-fits around it.
        PointF chin = new PointF(face.getLandmark(7).x, face.getLandmark(7).y);
        drag(view, chin, 0, 30);
        // A 30 view-pixel drag is 30/s bitmap pixels and the chin moves half of that, so with s =
        // 0.5 that is 60 and 30, checked to within 1 pixel.
        assertEquals(chin.y + 30 / viewScale(view) / 2, face.getLandmark(7).y, 1f);
        assertEquals(chin.x, face.getLandmark(7).x, 1f);
        // Truncated to int, as it is stored later. Landmark 7's y sits at index 2·7-1 = 13 of
        // data_array.
        int savedChinY = (int) face.getLandmark(7).y;
        // The lower middle of an eye is a handle: across the eye it follows the drag, along the eye
        // it stays midway between the corners 41 and 45.
        PointF lid = new PointF(face.getLandmark(47).x, face.getLandmark(47).y);
        PointF a = face.getLandmark(41), b = face.getLandmark(45);
        // u is the unit vector from corner 41 to corner 45.
        float len = (float) Math.hypot(b.x - a.x, b.y - a.y), ux = (b.x - a.x) / len, uy = (b.y - a.y) / len;
        // The drag in bitmap pixels, halved as for the chin.
        float dx = 20 / viewScale(view) / 2, dy = 30 / viewScale(view) / 2;
        drag(view, lid, 20, 30);
        PointF moved = face.getLandmark(47);
        // The move across the eye, along the normal (-uy, ux), must equal the halved drag's. For a
        // level eye u = (1,0), so only dy counts.
        assertEquals(dy * ux - dx * uy, (moved.y - lid.y) * ux - (moved.x - lid.x) * uy, 1f);
        // Along the eye the point stays at the corners' midpoint, so with corners at x 100 and 200
        // its x must be 150.
        assertEquals(0, (moved.x - (a.x + b.x) / 2) * ux + (moved.y - (a.y + b.y) / 2) * uy, 1f);
        // Landmark 47's y sits at index 2·47-1 = 93.
        int savedLidY = (int) face.getLandmark(47).y;
        MainScreen.idle();
        Screens.save(photos, "photos-dragged");

        photos.findViewById(R.id.hp_linbtn_face_ok).performClick();
        // OK finishes PhotosActivity with RESULT_OK and a result intent carrying the saved path
        // and its row's details.
        assertTrue(photos.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
        Intent result = shadowOf(photos).getResultIntent();
        String path = result.getStringExtra("gSavePath");
        assertTrue(new File(path).length() > 0);
        try (SQLiteDatabase db = openDb(photos);
             Cursor c = db.rawQuery("select uid, data_array, width, height, euler from local_hist where path=?",
                     new String[]{path})) {
            assertTrue(c.moveToFirst());
            assertEquals(result.getLongExtra("goUid", -1), c.getLong(0));
            // 75 points times x and y give 150 values.
            assertEquals(150, c.getString(1).split(",").length);
            assertEquals(savedChinY, Integer.parseInt(c.getString(1).split(",")[13]));
            assertEquals(savedLidY, Integer.parseInt(c.getString(1).split(",")[93]));
            assertEquals(result.getIntExtra("goWidth", 0), c.getInt(2));
            assertEquals(result.getIntExtra("goHeight", 0), c.getInt(3));
            BitmapFactory.Options saved = new BitmapFactory.Options();
            // Reads only the saved file's bounds, so width and height are checked against the real
            // image.
            saved.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, saved);
            assertEquals(saved.outWidth, c.getInt(2));
            assertEquals(saved.outHeight, c.getInt(3));
            assertEquals(result.getStringExtra("goEuler"), c.getString(4));
            // goEuler must be stored as three comma-separated values.
            assertEquals(3, c.getString(4).split(",").length);
        }

        // Hands the result back through the same request intent, as the system would.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, result);
        MainScreen.idle();
        assertEquals("1 / 13", ((TextView) main.findViewById(R.id.main_tv_slots)).getText().toString());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.main_recycler_faces)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.main_recycler_recent)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_lin_recent_box).getVisibility());
    }

    @Test
    public void unreadablePhotoFinishesWithToastAndNoRow() throws IOException {
        MainActivity main = MainScreen.start().get();
        // Text bytes under a .jpg name, so the file opens but cannot decode.
        File notAPhoto = new File(main.getFilesDir(), "broken.jpg");
        try (OutputStream out = new FileOutputStream(notAPhoto)) {
            out.write("not a photo".getBytes());
        }
        answerGallery(main, FileProvider.getUriForFile(main, AUTHORITY, notAPhoto));
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, photosIntent(main)).setup().get();
        // The activity finishes itself, and waitUntil polls until then.
        MainScreen.waitUntil(photos::isFinishing);
        assertEquals("Image load failed! Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(photos).getResultCode());
        try (SQLiteDatabase db = openDb(photos); Cursor c = db.rawQuery("select * from local_hist", null)) {
            // A failed load must write no history row.
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void photoWithDamagedDataFinishesWithToast() throws IOException {
        MainActivity main = MainScreen.start().get();
        // Its size reads, but without its quantization tables the photo itself can't be decoded.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] bytes = jpeg.toByteArray();
        File damaged = new File(main.getFilesDir(), "damaged.jpg");
        try (OutputStream out = new FileOutputStream(damaged)) {
            // Copies the file segment by segment. The first two bytes are copied as they are, and
            // each later segment's size is 2 plus the big-endian 16-bit value after its marker
            // byte, so bytes 0x01 0x10 give 2 + 272 = 274.
            int i = 0;
            while ((bytes[i + 1] & 255) != 0xDA) {
                int length = 2 + ((bytes[i + 2] & 255) << 8 | bytes[i + 3] & 255);
                // & 255 turns a signed byte into 0..255. Segments with marker 0xDB are left out
                // and the rest are copied.
                if ((bytes[i + 1] & 255) != 0xDB) out.write(bytes, i, i == 0 ? 2 : length);
                i += i == 0 ? 2 : length;
            }
            // From the 0xDA marker on, everything is copied unchanged.
            out.write(bytes, i, bytes.length - i);
        }
        answerGallery(main, FileProvider.getUriForFile(main, AUTHORITY, damaged));
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, photosIntent(main)).setup().get();
        MainScreen.waitUntil(photos::isFinishing);
        assertEquals("Image load failed! Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(photos).getResultCode());
    }

    /**
     * Opens the app database read-only under DBAdapter's name, so the checks cannot change it.
     */
    static SQLiteDatabase openDb(Context context) {
        return SQLiteDatabase.openDatabase(context.getDatabasePath(DBAdapter.DATABASE_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
    }

    /** A photo made for the run: a face-like drawing, 1024 x 1280. */
    static Bitmap photo() {
        // Draws a blue background, a skin-coloured 600 x 860 oval for the face, two dark eyes of
        // radius 35 at y 560 and a red oval mouth.
        Bitmap bmp = Bitmap.createBitmap(1024, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.rgb(90, 130, 170));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(230, 190, 160));
        canvas.drawOval(new RectF(212, 220, 812, 1080), paint);
        paint.setColor(Color.rgb(40, 30, 30));
        canvas.drawCircle(390, 560, 35, paint);
        canvas.drawCircle(634, 560, 35, paint);
        paint.setColor(Color.rgb(180, 60, 60));
        canvas.drawOval(new RectF(412, 820, 612, 880), paint);
        return bmp;
    }

    /** Opens the gallery from the add-face tile and answers the system picker with a photo. */
    static Uri pickFromGallery(MainActivity main, String name) throws IOException {
        // Saved as a JPEG at quality 90 in the app's files dir and shared through a FileProvider
        // Uri, which is returned so callers can compare it.
        File file = new File(main.getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri uri = FileProvider.getUriForFile(main, AUTHORITY, file);
        answerGallery(main, uri);
        return uri;
    }

    static void answerGallery(MainActivity main, Uri uri) {
        // Opens the picker from the add-face tile, unlike the camera test, which uses the floating
        // button.
        main.findViewById(R.id.main_lin_add_face).performClick();
        main.findViewById(R.id.main_lin_gallery).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The picker must ask for any image from the external image collection, and the reply
        // carries the Uri as its data.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    static Intent photosIntent(MainActivity main) {
        // assertNotNull fails when MainActivity started nothing, and otherwise the target must be
        // PhotosActivity.
        IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(next);
        assertEquals(PhotosActivity.class.getName(), next.intent.getComponent().getClassName());
        return next.intent;
    }

    /** Starts PhotosActivity and waits until it shows the photo (fitted into 1280 px) to crop. */
    static PhotosActivity openPhotos(Intent crop) {
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, crop).setup().get();
        HPhotoView view = photos.findViewById(R.id.hp_pview_crop);
        // A non-null crop rectangle marks the photo as loaded.
        MainScreen.waitUntil(() -> view.getMCropRectInfo() != null);
        // A 1024 x 1280 photo already fits 1280, so the bitmap keeps its size.
        assertEquals(1024, (int) view.getBitmapWidth());
        assertEquals(1280, (int) view.getBitmapHeight());
        return photos;
    }

    /** View pixels per bitmap pixel of the fit-centred photo. */
    static float viewScale(HPhotoView view) {
        // Fit-centre scale: a 540 x 960 view gives min(540/1024, 960/1280) = min(0.527, 0.75) =
        // 0.527.
        return Math.min((float) view.getWidth() / view.getBitmapWidth(), (float) view.getHeight() / view.getBitmapHeight());
    }

    /** Drags from a point of the photo (bitmap pixels) by dx, dy view pixels. */
    static void drag(HPhotoView view, PointF from, float dx, float dy) {
        float s = viewScale(view);
        // Adds the centring offset, so with that view the x offset is 0 and the y offset is (960 -
        // 675) / 2 = 142.5.
        float x = (view.getWidth() - view.getBitmapWidth() * s) / 2f + from.x * s;
        float y = (view.getHeight() - view.getBitmapHeight() * s) / 2f + from.y * s;
        long t = SystemClock.uptimeMillis();
        // One gesture sharing one down time: down, halfway, the end, then up, each 50 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
