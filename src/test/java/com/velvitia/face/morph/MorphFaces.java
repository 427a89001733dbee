/*
 * Builds the morph test's state: three saved faces share one striped photo but have scaled and
 * shifted copies of the template landmarks, and their rows are written as PhotosActivity writes
 * them. start saves the faces, picks them on the main screen, declines the ad offer if one
 * appears, and launches ProcessActivity on the intent main started. main keeps that main screen
 * for later checks, and elapse moves a morph clock forward for timing tests.
 */
package com.velvitia.face.morph;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import app.render.DBAdapter;
import app.render.ShaderProgram;
import face.landmark.FaceGeometry;
import face.landmark.FaceLandmarks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Faces saved as PhotosActivity saves them, and the morph screen started on them. */
final class MorphFaces {
    /**
     * Size of every saved photo and of the template face.
     */
    static final int W = 400;
    static final int H = 500;
    /** The main screen the last start went through. */
    static MainActivity main;

    private MorphFaces() {
    }

    /**
     * The template face, shrunk by a tenth per k and moved right by 10 px per k: photo k has
     * grey and white 16 px stripes with a red band on its left quarter.
     */
    static FaceLandmarks face(int k) {
        FaceLandmarks face = FaceGeometry.getDefaultFace75(W, H);
        // k=1 gives s=0.9 and a 10 px shift. A landmark at (300, 250) then goes to 200+100*0.9+10
        // = 300 across and stays at 250 down.
        float s = 1f - 0.1f * k;
        for (PointF p : face.getLandmarks()) p.set(W / 2f + (p.x - W / 2f) * s + 10 * k, H / 2f + (p.y - H / 2f) * s);
        return face;
    }

    static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        for (int y = 0; y < H; y += 16) {
            // Bands start every 16 px: white where y is a multiple of 32, dark grey otherwise.
            paint.setColor(y % 32 == 0 ? Color.WHITE : Color.DKGRAY);
            canvas.drawRect(0, y, W, y + 16, paint);
        }
        paint.setColor(Color.RED);
        // The red band covers x from 0 to 100, the left quarter of the 400 px width.
        canvas.drawRect(0, 0, W / 4f, H, paint);
        return photo;
    }

    /** The photo on disk and its row in local_hist. */
    static void save(int k, String euler) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // One file per k, so saving k again overwrites the same photo.
        File file = new File(app.getFilesDir(), "face" + k + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        DBAdapter db = new DBAdapter(app).open();
        // The serialized landmarks of face(k) go into the row with the photo's size and the given
        // euler string.
        db.saveLocalHist(file.getPath(), face(k).serialize(), W, H, euler);
        db.close();
        // Recent faces are ordered by reg_date: let the clock move on.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /**
     * Saves faces 0 (turned to the preferred side), 1 (turned the other way) and 2 (straight),
     * adds them on the main screen from the recent faces, oldest first, and starts the morph;
     * the morph screen is returned once its first two faces are loaded.
     */
    static ProcessActivity start() throws IOException {
        save(0, "0.0,-20.0,0.0");
        save(1, "0.0,20.0,0.0");
        save(2, "0.0,0.0,0.0");
        main = MainScreen.start().get();
        RecyclerView recent = main.findViewById(R.id.main_recycler_recent);
        // Taps recent positions 2, 1 and 0 in that order.
        for (int i = 2; i >= 0; i--) Taps.tapItem(recent, i);
        main.findViewById(R.id.main_lin_start).performClick();
        MainScreen.idle();
        // The offer of more face slots for an ad, asked only past a five-minute quiet period on the
        // uptime clock, is declined.
        DialogFragment gate = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AdDialogFragment");
        if (gate != null) {
            ((AlertDialog) gate.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            MainScreen.idle();
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProcessActivity.class.getName(), intent.getComponent().getClassName());
        ProcessActivity activity = Robolectric.buildActivity(ProcessActivity.class, intent).setup().get();
        // Waits until the morph screen has loaded its first two faces.
        MainScreen.waitUntil(() -> activity.getLoadedFaces().size() == 2);
        return activity;
    }

    /** Moves the clock's start back, as if ms milliseconds had passed. */
    static void elapse(ShaderProgram.MorphClock clock, long ms) {
        // The start time is in nanoseconds, so 500 ms moves it back by 500,000,000.
        clock.setStartTime(clock.getStartTime() - ms * 1_000_000L);
    }
}
