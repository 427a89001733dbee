/*
 * Registers an in-memory images table under the MediaStore authority, so that app code querying
 * the host's photos finds exactly the rows a test adds. install must run first, since it puts the
 * provider in place. addImage then writes a one-colour JPEG, inserts its row through the
 * ContentResolver (which lands in insert here), and registers a stream for the returned uri so the
 * file can be read back. query accepts only images paths and narrows a single-row uri to that
 * row's _id; delete and update change nothing.
 */
package com.velvitia.face.morph;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's MediaStore for a test run: the "media" authority with the images table (rows and
 * files) as the system's provider holds them. Rows come in through ContentResolver.insert.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Created in onCreate with no file path, so every installed provider starts with an empty
     * in-memory table.
     */
    private SQLiteDatabase db;

    static void install() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Writes a w x h JPEG of one colour into dir and adds it to the store under bucket. */
    static Uri addImage(Context context, File dir, String bucket, String name, int w, int h, int color, long date) throws IOException {
        File file = new File(dir, name);
        // name may carry a subfolder, as "Camera/a.jpg" does, so the parent directory is created
        // first.
        file.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, bucket);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, date);
        // DATE_TAKEN is kept in milliseconds and DATE_MODIFIED in seconds, so a date of 4000L
        // stores 4000 and 4.
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, date / 1000);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.WIDTH, w);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, h);
        // The resolver hands this to FakeMediaStore.insert, which returns EXTERNAL_CONTENT_URI
        // with the new row id appended.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The file is read through the shadow ContentResolver: under Robolectric on Java 17 a
        // provider's ParcelFileDescriptor needs java.io opened to it.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                // The supplier cannot throw a checked exception, so a vanished file surfaces as an
                // unchecked one when the stream is opened.
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // insert passes ContentValues straight to SQLite, so these column names must match the
        // keys addImage puts.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " bucket_display_name TEXT, mime_type TEXT, datetaken INTEGER, date_modified INTEGER,"
                + " orientation INTEGER, width INTEGER, height INTEGER)");
        return true;
    }

    private static boolean isImages(Uri uri) {
        // Both the table uri and its single-row uris start with this path; query answers null for
        // anything else.
        return uri.getPath() != null && uri.getPath().startsWith("/external/images/media");
    }

    /** The row's id when uri names one row, else -1. */
    private static long rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        // ".../images/media/3" gives 3, while ".../images/media" gives -1 because "media" is not
        // all digits.
        return last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!isImages(uri)) return null;
        long id = rowId(uri);
        if (id >= 0) {
            // A single-row uri replaces whatever selection the caller passed.
            selection = "_id=?";
            selectionArgs = new String[]{String.valueOf(id)};
        }
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Only the trailing id decides the type; the path is not checked here.
        return rowId(uri) >= 0 ? "image/jpeg" : "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The uri argument is ignored. The row id from db.insert is appended as is, so a failed
        // insert (-1) yields ".../-1".
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // delete and update leave the table unchanged and report zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
