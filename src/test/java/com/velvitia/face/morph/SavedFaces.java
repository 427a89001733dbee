/*
 * Fills app storage with a given number of faces for tests that need saved ones already there.
 * Each face is a flat-coloured 400x500 image written to a hashed path, with FaceGeometry's default
 * face serialized into the history table next to it. One DBAdapter is used for all the rows.
 */
package com.velvitia.face.morph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.ads.FileUtil;
import app.render.DBAdapter;
import face.landmark.FaceGeometry;
import face.landmark.FaceLandmarks;

import java.util.ArrayList;
import java.util.List;

/** Saves faces as PhotosActivity does: a JPEG file and a local_hist row with the 75 points. */
final class SavedFaces {
    private SavedFaces() {
    }

    /** Saves count faces, oldest first, and returns their paths. */
    static List<String> save(Context context, int count) {
        List<String> paths = new ArrayList<>();
        DBAdapter db = new DBAdapter(context).open();
        for (int i = 0; i < count; i++) {
            int w = 400, h = 500;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // Only the red channel changes with the index, 40 * i mod 256, so faces differ: i = 7
            // gives 280 mod 256 = 24.
            bitmap.eraseColor(Color.rgb(40 * i % 256, 90, 160));
            // The path is hashed from "face" plus the index, so each face gets its own file.
            String path = FileUtil.getHashedImagePath("face" + i, context);
            FileUtil.saveBitmapJpeg(path, bitmap);
            FaceLandmarks face = FaceGeometry.getDefaultFace75(w, h);
            db.saveLocalHist(path, face.serialize(), w, h, face.getEulerString());
            paths.add(path);
            // Rows are ordered by reg_date (milliseconds): let the clock move on between them.
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked because the method declares no exceptions.
                throw new RuntimeException(e);
            }
        }
        db.close();
        return paths;
    }
}
