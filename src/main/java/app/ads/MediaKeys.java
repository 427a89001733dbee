/*
 * Builds a string key for a content URI from the matching row's _id and date_modified columns. A
 * change in either value therefore gives a different key.
 */
package app.ads;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.jetbrains.annotations.NotNull;

public final class MediaKeys {

    @NotNull
    public static final String[] projection = new String[] {
            "_id",
            "date_modified",
            "mime_type"
    };

    @NotNull
    public static final MediaKeys instance = new MediaKeys();

    private MediaKeys() {}

    // Builds "<id>_<dateModified>"; "-1_0" when the query gives no cursor.
    @NotNull
    public final String buildMediaKey(@NotNull ContentResolver cr, @NotNull Uri uri) {
        long id = -1L;
        long date = 0L;

        // An empty result leaves the defaults as well and also yields "-1_0". A missing column
        // makes getColumnIndexOrThrow throw IllegalArgumentException, and the finally block still
        // closes the cursor.
        Cursor cursor = cr.query(uri, projection, null, null, null);
        if (cursor != null) {
            boolean hasRow = cursor.moveToFirst();
            try {
                if (hasRow) {
                    int idColumn = cursor.getColumnIndexOrThrow("_id");
                    int dateColumn = cursor.getColumnIndexOrThrow("date_modified");
                    id = cursor.getLong(idColumn);
                    date = cursor.getLong(dateColumn);
                }
            } finally {
                cursor.close();
            }
        }

        // Example: _id 42 with date_modified 1234 gives "42_1234".
        return id + "_" + date;
    }
}
