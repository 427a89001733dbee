/*
 * Drives HGalleryActivity over FakeMediaStore under Robolectric. setUp installs the provider, and
 * addPhotos stores five photos in two buckets: three in Camera and two in Download, with dates
 * 1000 to 5000 so that e.jpg is newest. The tests wait on the main looper through
 * MainScreen.waitUntil and tap grid cells with synthetic touch events. Picks reach the crop
 * screen, and cropAndSave completes it; the tests then check the result intent, the saved file and
 * its local_hist row in hfacemorph.db.
 */
package com.velvitia.face.morph;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.velvitia.face.morph.crop.HPhotoView;

import app.ads.GalleryIntents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: the in-app gallery over the host's MediaStore, its crop screen and the face it returns. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private Application app;
    private File photos;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Photo files live under the app cache, in per-bucket subfolders given by each name.
        photos = new File(app.getCacheDir(), "DCIM");
        // Must come before addPhotos, because addImage inserts through the resolver.
        FakeMediaStore.install();
    }

    private void addPhotos() throws Exception {
        // Dates rise from a to e, so e.jpg is the newest and the Download bucket holds the newest
        // photo.
        FakeMediaStore.addImage(app, photos, "Camera", "Camera/a.jpg", 400, 300, Color.RED, 1000L);
        FakeMediaStore.addImage(app, photos, "Camera", "Camera/b.jpg", 300, 400, Color.GREEN, 2000L);
        FakeMediaStore.addImage(app, photos, "Camera", "Camera/c.jpg", 320, 320, Color.BLUE, 3000L);
        FakeMediaStore.addImage(app, photos, "Download", "Download/d.jpg", 480, 640, Color.YELLOW, 4000L);
        FakeMediaStore.addImage(app, photos, "Download", "Download/e.jpg", 640, 480, Color.CYAN, 5000L);
    }

    /** The gallery as MainActivity starts it: with the crop extras of the gallery path. */
    private HGalleryActivity startGallery() {
        // Granted before the activity is built, so the gallery can read the store as soon as it is
        // created.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Intent intent = new Intent(app, HGalleryActivity.class)
                .putExtra("start_mode", 0).putExtra("gRatioX", 1024).putExtra("gRatioY", 1280);
        return Robolectric.buildActivity(HGalleryActivity.class, intent).setup().get();
    }

    @Test
    public void addFaceThroughAppGallery() throws Exception {
        addPhotos();
        // With the app gallery chosen, main's gallery tile starts HGalleryActivity rather than a
        // system picker.
        GalleryIntents.INSTANCE.setAppGallery(app, true);
        MainActivity main = MainScreen.start().get();
        main.findViewById(R.id.main_lin_gallery).performClick();
        // The gallery is started for a result, which is handed back below through receiveResult.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(HGalleryActivity.class.getName(), started.getComponent().getClassName());
        // The test builds the gallery itself, so the permission is granted on this path as well.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        HGalleryActivity gallery = Robolectric.buildActivity(HGalleryActivity.class, started).setup().get();

        // Opens on the all-photos tab, which shows every photo.
        TabLayout tabs = gallery.findViewById(R.id.hg_tablayout);
        assertEquals("Folders", tabs.getTabAt(0).getText().toString());
        assertEquals("All photos", tabs.getTabAt(1).getText().toString());
        // All five photos from both buckets must appear.
        RecyclerView all = waitForGrid(gallery, R.id.fa_recyc_grid, 5);

        // A pick opens the crop screen; back returns to the grid.
        tap(all, 0);
        waitForPhoto(gallery);
        gallery.getOnBackPressedDispatcher().onBackPressed();
        // Once the crop view is removed, the crop screen has closed.
        MainScreen.waitUntil(() -> gallery.findViewById(R.id.hp_pview_crop) == null);
        assertTrue(all.isShown());

        tap(all, 0);
        waitForPhoto(gallery);
        cropAndSave(gallery);
        ShadowActivity sg = shadowOf(gallery);
        assertEquals(Activity.RESULT_OK, sg.getResultCode());
        // Delivers the gallery's result to main, as the framework would on return.
        shadowOf(main).receiveResult(started, sg.getResultCode(), sg.getResultIntent());
        MainScreen.idle();

        String path = sg.getResultIntent().getStringExtra("gSavePath");
        assertTrue(new File(path).isFile());
        // The saved face is recorded exactly once.
        assertEquals(1, countRows(path));
        RecyclerView faces = main.findViewById(R.id.main_recycler_faces);
        RecyclerView recent = main.findViewById(R.id.main_recycler_recent);
        // The face list holds the add tile plus the new face; with no faces it holds only the add
        // tile.
        assertEquals(2, faces.getAdapter().getItemCount());
        assertEquals(1, recent.getAdapter().getItemCount());
    }

    @Test
    public void folderTabGroupsPhotosByFolder() throws Exception {
        addPhotos();
        HGalleryActivity gallery = startGallery();
        ViewPager2 pager = gallery.findViewById(R.id.hg_pager);
        // Waits for the all-photos grid so the store has loaded, then jumps to the folder tab
        // without animation.
        waitForGrid(gallery, R.id.fa_recyc_grid, 5);
        pager.setCurrentItem(0, false);
        RecyclerView folders = waitForGrid(gallery, R.id.fd_recyc_directory, 2);
        // Newest first: Download, then Camera.
        assertEquals("Download 2", rowText(folders, 0));
        assertEquals("Camera 3", rowText(folders, 1));

        // Opening a folder shows the back cell and its photos; the back cell returns to the list.
        RecyclerView grid = gallery.findViewById(R.id.fd_recyc_grid);
        // Row 1 is Camera: its three photos plus the back cell make four children.
        folders.findViewHolderForAdapterPosition(1).itemView.performClick();
        MainScreen.waitUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 4);
        // Cell 0 of an open folder is the back cell.
        tap(grid, 0);
        MainScreen.waitUntil(() -> folders.getVisibility() == View.VISIBLE && grid.getVisibility() == View.GONE);
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Download has two photos plus the back cell, making three children.
        MainScreen.waitUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 3);
        // Each cell shows a photo of this folder, not one left from the other.
        for (int i = 1; i < 3; i++) {
            assertEquals(grid.getAdapter().getItemId(i), grid.findViewHolderForAdapterPosition(i).getItemId());
        }
    }

    @Test
    public void cropScreenReturnsSavedFace() throws Exception {
        addPhotos();
        HGalleryActivity gallery = startGallery();
        // Newest first, position 1 is d.jpg, the 480x640 photo.
        tap(waitForGrid(gallery, R.id.fa_recyc_grid, 5), 1);
        waitForPhoto(gallery);
        cropAndSave(gallery);

        assertTrue(gallery.isFinishing());
        Intent result = shadowOf(gallery).getResultIntent();
        assertTrue(result.getBooleanExtra("goCropped", false));
        String path = result.getStringExtra("gSavePath");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, size);
        }
        // Select all takes the whole 480x640 photo, decoded to fit the 320 px wide grid.
        assertEquals(240, size.outWidth);
        assertEquals(320, size.outHeight);
        assertEquals(size.outWidth, result.getIntExtra("goWidth", 0));
        assertEquals(size.outHeight, result.getIntExtra("goHeight", 0));
        // Reads the app's database file directly to check the row written for this path.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("hfacemorph.db").getPath(), null, 0);
             Cursor c = db.rawQuery("SELECT uid, data_array FROM local_hist WHERE path=?", new String[]{path})) {
            assertTrue(c.moveToFirst());
            // goUid in the result is the uid of that row.
            assertEquals(result.getLongExtra("goUid", -1), c.getLong(0));
            // data_array stores x and y for each of the 75 landmarks, which gives 150
            // comma-separated values.
            assertEquals(75 * 2, c.getString(1).split(",").length);
        }
    }

    @Test
    public void cropOfAPhotoGoneMeanwhileClearsTheProgress() throws Exception {
        addPhotos();
        HGalleryActivity gallery = startGallery();
        tap(waitForGrid(gallery, R.id.fa_recyc_grid, 5), 1);
        waitForPhoto(gallery);
        // The photo and Glide's cached copy of it are gone before the crop decodes it at full size.
        assertTrue(new File(photos, "Download/d.jpg").delete());
        // Glide's disk-cache clear must run off the main thread, so a separate thread runs it and
        // is joined before continuing.
        Thread clear = new Thread(() -> Glide.get(gallery).clearDiskCache());
        clear.start();
        clear.join();
        gallery.findViewById(R.id.hp_linbtn_crop_edit).performClick();
        View progress = gallery.findViewById(R.id.hp_lin_progress);
        // The progress view is shown at once and must hide again even though the full-size decode
        // has no file to read.
        assertEquals(View.VISIBLE, progress.getVisibility());
        MainScreen.waitUntil(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void emptyMediaStoreShowsEmptyGrid() {
        HGalleryActivity gallery = startGallery();
        // Once the grid exists, about twenty looper passes give the empty load time to finish
        // before the child count is checked.
        MainScreen.waitUntil(() -> gallery.findViewById(R.id.fa_recyc_grid) != null);
        for (int i = 0; i < 20; i++) MainScreen.idle();
        RecyclerView all = gallery.findViewById(R.id.fa_recyc_grid);
        assertEquals(0, all.getChildCount());
        // An empty store leaves the gallery open.
        assertFalse(gallery.isFinishing());
    }

    /**
     * Waits until the view is shown, has exactly count items and has laid out at least one child,
     * then looks the view up again.
     */
    private static RecyclerView waitForGrid(Activity activity, int id, int count) {
        MainScreen.waitUntil(() -> {
            RecyclerView rv = activity.findViewById(id);
            return rv != null && rv.isShown() && rv.getAdapter() != null && rv.getAdapter().getItemCount() == count
                    && rv.getChildCount() > 0;
        });
        return activity.findViewById(id);
    }

    private static void waitForPhoto(Activity activity) {
        MainScreen.waitUntil(() -> {
            HPhotoView v = activity.findViewById(R.id.hp_pview_crop);
            // A non-null crop rect and a hidden progress view together mean the picked photo has
            // loaded.
            return v != null && v.getMCropRectInfo() != null
                    && activity.findViewById(R.id.hp_lin_progress).getVisibility() == View.GONE;
        });
    }

    /** Select all, crop, next (no face is found, so the template comes first), OK. */
    private static void cropAndSave(Activity activity) {
        activity.findViewById(R.id.hp_linbtn_crop_selectall).performClick();
        activity.findViewById(R.id.hp_linbtn_crop_edit).performClick();
        View next = activity.findViewById(R.id.hp_linbtn_face_next);
        MainScreen.waitUntil(() -> next.getVisibility() == View.VISIBLE);
        next.performClick();
        activity.findViewById(R.id.hp_linbtn_face_ok).performClick();
        // One looper pass before callers inspect the result.
        MainScreen.idle();
    }

    private static String rowText(RecyclerView rv, int position) {
        // The row must be laid out; findViewHolderForAdapterPosition returns null otherwise.
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.fdi_tv_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.fdi_tv_count)).getText();
    }

    /** A finger down and up on the cell at position, as the grid's touch listener sees it. */
    private static void tap(RecyclerView rv, int position) {
        MainScreen.waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        // Apart from the last tap by more than the double-tap time, as a user's taps are.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View cell = rv.findViewHolderForAdapterPosition(position).itemView;
        // getLeft and getTop are relative to the RecyclerView, so this is the cell's centre in the
        // coordinates the event is dispatched in.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down by 20 ms at the same point, so it reads as a tap and not a drag.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        MainScreen.idle();
    }

    private int countRows(String path) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("hfacemorph.db").getPath(), null, 0);
             Cursor c = db.rawQuery("SELECT COUNT(*) FROM local_hist WHERE path=?", new String[]{path})) {
            // COUNT always returns exactly one row.
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
