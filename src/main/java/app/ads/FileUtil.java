/*
 * Groups storage helpers for an Android app. It saves bitmaps as JPEG, PNG or WebP to plain paths,
 * publishes images and videos through MediaStore, copies, renames and deletes files, and builds
 * paths under app-specific, cache, crop and public Pictures or Movies directories. The directory
 * getters prefer external storage when it is mounted, then either fall back to internal storage or
 * give null, and the path builders return null whenever their getter does. Generated names come
 * from a per-second timestamp, a 32-character MD5 hex of a caller string, or a fixed name that is
 * reused. Some methods are static and the rest go through the shared INSTANCE, which holds no
 * mutable state.
 */
package app.ads;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.velvitia.face.morph.util.AppUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FileUtil {
    /**
     * Shared instance for the non-static helpers; the class keeps only final fields, so one
     * instance serves every caller.
     */
    public static final FileUtil INSTANCE = new FileUtil();
    /**
     * Holds the value AppUtil.tagFor gives for this class; getTag returns it.
     */
    public static final String TAG = AppUtil.INSTANCE.tagFor(FileUtil.class);

    /**
     * Delegates to File.renameTo, so a failed rename shows only as a false result, never as an
     * exception.
     */
    public final boolean renameFile(String old_filename, String fixed_filename) {
        File from_file = new File(old_filename);
        File to_file = new File(fixed_filename);

        return from_file.renameTo(to_file);
    }

    /**
     * An existing file is still overwritten: createNewFile just returns false, and
     * FileOutputStream truncates the file. Any IOException is swallowed, so the caller cannot tell
     * whether the write happened.
     */
    public static final void saveBitmapJpeg(String path, Bitmap bmp) {
        File file = new File(path);
        try {
            file.createNewFile();

            FileOutputStream foStream = new FileOutputStream(file);
            // Quality 100 gives the least JPEG compression.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, foStream); // bmp는 Bitmap 객체
            foStream.close();
        } catch (FileNotFoundException exception) {
            // write failures are ignored
        } catch (IOException exception) {
            // write failures are ignored
        }
    }

    /**
     * Same flow as saveBitmapJpeg; PNG is lossless, so the quality value of 100 is ignored by the
     * encoder.
     */
    public final void saveBitmapPng(String path, Bitmap bmp) {
        File file = new File(path);
        try {
            file.createNewFile();

            FileOutputStream foStream = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, foStream); // bmp는 Bitmap 객체
            foStream.close();
        } catch (FileNotFoundException exception) {
            // write failures are ignored
        } catch (IOException exception) {
            // write failures are ignored
        }
    }

    /**
     * Publishes a JPEG through MediaStore in three steps: insert a row marked pending, stream the
     * compressed bitmap into the row's file descriptor, then clear IS_PENDING so other apps can
     * see it. IOExceptions surface unchecked through sneakyThrow, while a null resolver makes the
     * method return quietly. The pathName argument is not read.
     */
    public final void saveImageToMediaStore(Context context, String pathName, String fileName, Bitmap bmp) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return;
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());
            // Keeps the entry hidden from other apps until the bytes are written; the final update
            // at the end clears this flag.
            values.put(MediaStore.Images.Media.IS_PENDING, true);

            // VOLUME_EXTERNAL_PRIMARY and IS_PENDING are scoped-storage APIs of newer platform
            // levels.
            Uri contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            if (contentUri == null)
                throw new IOException("Failed to create collection");

            Uri image_uri = contentResolver.insert(contentUri, values);
            if (image_uri == null)
                throw new IOException("Failed to create new image URI");

            try (ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(image_uri, "w", null)) {
                try (FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor())) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    // Rewrites the original values, including IS_PENDING, after the bytes are in;
                    // the entry stays pending until the update below.
                    contentResolver.update(image_uri, values, null, null);
                }
            }

            // Clears the values so the last update changes only IS_PENDING and leaves the name and
            // dates as inserted.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            contentResolver.update(image_uri, values, null, null);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Same flow and failure handling as saveBitmapJpeg, writing WebP at quality 100.
     */
    public final void saveBitmapWebp(String path, Bitmap bmp) {
        File file = new File(path);
        try {
            file.createNewFile();
            FileOutputStream foStream = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.WEBP, 100, foStream); // bmp는 Bitmap 객체
            foStream.close();
        } catch (FileNotFoundException exception) {
            // write failures are ignored
        } catch (IOException exception) {
            // write failures are ignored
        }
    }

    /**
     * Copies an existing video file into a new MediaStore entry under the Movies directory, using
     * the same pending-then-publish order as saveImageToMediaStore. The source file is read as-is,
     * and the method does not delete it.
     */
    public final void saveVideoToMediaStore(Context context, String title, String displayName, String inputFilePath) {
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return;
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, title);
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/facemorph");
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // DATE_ADDED is in seconds while DATE_TAKEN is in milliseconds, hence the division:
            // 5,250 ms becomes 5 s.
            values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.IS_PENDING, true);

            Uri contentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            if (contentUri == null)
                throw new IOException("Failed to create collection");

            Uri uri = resolver.insert(contentUri, values);
            if (uri == null)
                throw new IOException("Failed to create new image URI");

            try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w")) {
                if (pfd != null) {
                    try (FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor())) {
                        try (FileInputStream fis = new FileInputStream(new File(inputFilePath))) {
                            // Streams in 8 KB chunks so a large video is never held in memory
                            // whole; read returns -1 at end of file, which ends the loop.
                            byte[] buf = new byte[8192];
                            int len;
                            while ((len = fis.read(buf)) > 0) {
                                fos.write(buf, 0, len);
                            }
                            fis.close();
                        }
                        fos.close();
                    }
                }
            }

            //값 update
            values.clear();
            // Publishes the entry once the copy finishes, making the video visible to other apps.
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Throws FileNotFoundException if the source is missing or the target cannot be opened; an
     * existing target is truncated. try-with-resources closes both streams even when a write
     * fails.
     */
    public final void copyFile(File InputFile, File OutputFile) throws IOException {
        try (InputStream fis = new FileInputStream(InputFile);
             OutputStream fos = new FileOutputStream(OutputFile)) {
            // Copies 1 KB at a time; a 2,500-byte file takes three reads of 1024, 1024 and 452
            // bytes.
            byte[] buf = new byte[1024];
            int len;

            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
        }
    }

    /**
     * Creates the destination's parent directories and the file itself first, then copies in one
     * channel transfer. Every IOException is rethrown unchecked.
     */
    public final void copyFileByChannel(File sourceFile, File destFile) {
        try {
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }

            if (!destFile.exists()) {
                destFile.createNewFile();
            }

            FileChannel inputChannel = null;
            FileChannel outputChannel = null;

            try {
                // IOExceptions from opening or transferring go on to the caller once the channels
                // are closed.
                inputChannel = new FileInputStream(sourceFile).getChannel();
                outputChannel = new FileOutputStream(destFile).getChannel();
                // Transfers inputChannel.size() bytes starting at position 0, so the copy covers
                // the whole source as it stood when it was opened.
                outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
            } finally {
                // Each channel is checked separately, because opening the output can fail after
                // the input channel is already open.
                if (inputChannel != null) {
                    inputChannel.close();
                }

                if (outputChannel != null) {
                    outputChannel.close();
                }
            }
        } catch (IOException e) {
            // Failures from creating the directories or the file, from the copy, or from closing
            // the channels, surface unchecked.
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns false for a null or empty path, a missing file, or a directory; otherwise it returns
     * the result of File.delete.
     */
    public static final boolean deleteFile(String file_path) {
        if (file_path == null || file_path.length() == 0) {
            return false;
        }
        File file = new File(file_path);

        if (file.exists() && !file.isDirectory()) {
            return file.delete();
        }

        return false;
    }

    /**
     * Decodes an image bundled in the APK assets. If the asset cannot be opened, the stack trace
     * is printed and the stream stays null before decoding.
     */
    public final Bitmap getBitmapFromAsset(Context context, String asset_filename) {
        AssetManager assets = context.getAssets();
        InputStream open_stream = null;
        try {
            open_stream = assets.open(asset_filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(open_stream);
        if (open_stream != null) try { open_stream.close(); } catch (IOException ignored) { }
        return bitmap;
    }

    /**
     * The name comes from md5(hashBase), so the same input always maps to the same file. For
     * example, "abc" gives IMG_ followed by 32 hex characters and .jpg in the files directory.
     */
    public static final String getHashedImagePath(String hashBase, Context context) {
        File file = getFilesDirectory(context);
        if (file == null) {
            return null;
        }

        return file.getPath() + File.separator + "IMG_" + md5(hashBase) + ".jpg";
    }

    /**
     * Every call returns the same fixed name, so each temporary crop replaces the one before it.
     */
    public static final String getTempCropImagePath(Context context) {
        File file = getFilesDirectory(context);
        if (file == null) {
            return null;
        }

        return file.getPath() + File.separator + "IMG_tmp_crop.jpg";
    }

    /**
     * Tries three places in order: the external cache when storage is mounted, the internal cache,
     * and finally the crop directory. The returned directory is created if missing, but the mkdirs
     * result is not checked.
     */
    public static final File getCacheDirectory(Context context) {
        File cacheDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = null;
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        if (cacheDir == null) {
            return getCropDirectory(context);
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Returns null only when no crop directory can be found or created; getDir already creates its
     * internal fallback.
     */
    public static final File getCropDirectory(Context context) {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir("crop");
        } else {
            dir = null;
        }
        if (dir == null) {
            dir = context.getDir("crop", Context.MODE_PRIVATE);
        }

        if (dir == null) {
            return null;
        }
        if (dir.exists()) {
            return dir;
        }
        return dir.mkdirs() ? dir : null;
    }

    public final String getCropImagePath(Context context) {
        File dir = getCropDirectory(context);
        if (dir == null) {
            return null;
        }

        // The timestamp has one-second resolution, so two calls within the same second produce the
        // same path.
        String strTimeStamp = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.KOREAN).format(new Date());
        return dir.getPath() + File.separator + "IMG_" + strTimeStamp + ".jpg";
    }

    /**
     * Joins the caller's name as given; no separator or extension is added or checked.
     */
    public final String getCropFilePath(Context context, String fixed_filename) {
        File dir = getCropDirectory(context);
        if (dir == null) {
            return null;
        }

        return dir.getPath() + File.separator + fixed_filename;
    }

    /**
     * Picks the external files directory when storage is mounted, otherwise the internal one, with
     * no cross-fallback. A null from getExternalFilesDir is passed straight to the callers, which
     * then return null.
     */
    public static final File getFilesDirectory(Context context) {
        File filesDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            filesDir = context.getExternalFilesDir(null);
        } else {
            filesDir = context.getFilesDir();
        }

        if (filesDir != null && !filesDir.exists()) {
            filesDir.mkdirs();
        }
        return filesDir;
    }

    /**
     * For content URIs, reads the DISPLAY_NAME column of the first row. If that fails or gives
     * nothing, the name is taken from the URI path instead. A resolver that rejects the query
     * makes the method return null rather than fall back.
     */
    public static final String getFileName(Context context, Uri uri) {
        String result = null;
        if ("content".equals(uri.getScheme())) {
            try {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            // getColumnIndexOrThrow throws IllegalArgumentException when the
                            // provider has no DISPLAY_NAME column; that exception is not among
                            // those caught below.
                            result = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (IllegalStateException | UnsupportedOperationException exception) {
                return null;
            }
        }
        if (result == null) {
            // fall back to the last segment of the uri path
            result = uri.getPath();
            // The name is the part after the last slash: "/a/b/photo.jpg" gives "photo.jpg", and a
            // path with no slash is kept whole.
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Hashes the UTF-8 bytes of s and returns the 16-byte digest as 32 lowercase hex characters.
     * If MD5 is unavailable, it returns the empty string it started with.
     */
    public static final String md5(String s) {
        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            messageDigest.update(bytes);

            byte[] digest = messageDigest.digest();
            StringBuffer hexString = new StringBuffer();

            for (byte digBytes : digest) {
                // Masking with 255 turns the signed byte into 0..255 before formatting: byte -1
                // becomes 255 and gives "ff", and byte 10 gives "0a", because %02x pads to two
                // digits.
                hexString.append(String.format("%02x", digBytes & 255));
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the shared public Pictures directory, creating it if needed. It returns null when
     * storage is not mounted or the directory cannot be made. The context argument is not read.
     */
    public final File getPicturesDirectory(Context context) {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            dir = null;
        }
        if (dir == null) {
            return null;
        }
        if (!dir.exists()) {
            return dir.mkdirs() ? dir : null;
        }
        return dir;
    }

    public final String getPicturesCropPath(Context context) {
        File dir = getPicturesDirectory(context);
        if (dir == null) {
            return null;
        }

        String strTimeStamp = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.KOREAN).format(new Date());
        // The name ends in ".jpg.crop" rather than ".jpg", which sets these files apart from the
        // plain timestamped images.
        return dir.getPath() + File.separator + "IMG_" + strTimeStamp + ".jpg.crop";
    }

    /**
     * Only builds the File in public Movies; neither the directory nor the file is created here.
     */
    public final File getMovieFile(Context context, String fileName) {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        } else {
            dir = null;
        }
        if (dir == null) {
            return null;
        }
        return new File(dir, fileName);
    }

    /**
     * Returns a File object with a timestamped name inside Pictures/<app_path>; nothing is written
     * to disk until a caller does so. The timestamp uses the default locale, unlike the crop
     * helpers.
     */
    public final File createAppImageFile(Context context, String app_path) {
        File file = getAppPicturesDirectory(context, app_path);
        if (file == null) {
            return null;
        }

        String strTimeStamp = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String image_filename = file.getPath() + File.separator + "IMG_" + strTimeStamp + ".jpg";
        return new File(image_filename);
    }

    public final String getAppImagePath(Context context, String app_path) {
        File file = getAppPicturesDirectory(context, app_path);
        if (file == null) {
            return null;
        }

        String strTimeStamp = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return file.getPath() + File.separator + "IMG_" + strTimeStamp + ".jpg";
    }

    /**
     * Appends the caller's relative path to the Pictures directory without creating any
     * subdirectories it names.
     */
    public final String getPicturesFilePath(Context context, String file_path) {
        File file = getPicturesDirectory(context);
        if (file == null) {
            return null;
        }

        return file.getPath() + File.separator + file_path;
    }

    /**
     * Like getMovieFile, but in Pictures: it only builds the path and does not check whether the
     * file exists.
     */
    public final File getPictureFile(Context context, String fileName) {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            dir = null;
        }
        if (dir == null) {
            return null;
        }
        return new File(dir, fileName);
    }

    /**
     * Returns Pictures/<app_name>, creating it when missing. It returns null if storage is not
     * mounted or mkdirs fails.
     */
    public final File getAppPicturesDirectory(Context context, String app_name) {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            dir = null;
        }
        if (dir == null) {
            return null;
        }
        File file = new File(dir.getAbsolutePath() + File.separator + app_name);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null;
            }
        }

        return file;
    }

    /**
     * The fixed name IMG_SHARE.jpg means each shared image overwrites the one before it in that
     * folder.
     */
    public final String getShareImagePath(Context context, String app_path) {
        File file = getAppPicturesDirectory(context, app_path);
        if (file == null) {
            return null;
        }

        return file.getPath() + File.separator + "IMG_SHARE.jpg";
    }

    public final String getTag() {
        return TAG;
    }

    public final Uri getUriFromPath(String file_path, Context context) {
        if (file_path == null || file_path.length() == 0) {
            return null;
        }

        File file = new File(file_path);
        if (!file.exists()) {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse(file_path);
            try {
                // The stream is opened only to prove the URI is readable and is closed right away.
                InputStream input_stream = resolver.openInputStream(uri);
                if (input_stream != null) {
                    input_stream.close();
                    return uri;
                }
            } catch (Exception e) {
                // not a readable content uri
            }
            return null;
        }
        return Uri.fromFile(new File(file_path));
    }

    /**
     * Returns false for null; any other string, including an empty one, goes to File.exists.
     */
    public static final boolean fileExists(String file_path) {
        if (file_path == null) return false;
        File file = new File(file_path);
        return file.exists();
    }

    public static final boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        // Uses flags 0, asking for no extra package details.
        return isPackageInstalled(packageName, packageManager, 0);
    }

    /**
     * Treats a successful getPackageInfo as "installed" and NameNotFoundException as "not
     * installed". Other runtime exceptions propagate.
     */
    public static final boolean isPackageInstalled(String packageName, PackageManager packageManager, int flags) {
        boolean installed = false;
        try {
            // From API 33 the int-flags overload is deprecated, so the flags are wrapped in
            // PackageInfoFlags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags));
            } else {
                packageManager.getPackageInfo(packageName, flags);
            }
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            // package is not installed
        }
        return installed;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so the compiler accepts a checked
        // exception without a throws clause. The RuntimeException return type lets callers write
        // "throw sneakyThrow(e)", but the method always throws and never returns.
        throw (T) thrown;
    }
}
