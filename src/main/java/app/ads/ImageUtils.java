/*
 * Loads, transforms and saves bitmaps, and builds output file paths under the shared Pictures
 * directory. loadBitmap chooses the URL loader or the file loader by an "http" prefix. Both
 * loaders decode the bounds first to pick a power-of-two sample size, decode, then scale with
 * scaleBitmap so the longer side fits maxSize; the file loaders also apply EXIF rotation through
 * rotateBitmap. scaleBitmap, rotateBitmap and flipBitmap recycle their input whenever they return
 * a new bitmap, so callers must not reuse the bitmap they passed in. Loading failures are printed
 * and become null or an empty holder rather than exceptions.
 */
package app.ads;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.velvitia.face.morph.util.AppUtil;

import kotlin.jvm.JvmOverloads;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import androidx.exifinterface.media.ExifInterface;

public final class ImageUtils {
  /**
   * the sizes getTargetSize picks for portrait and landscape photos
   */
  public static final int PORTRAIT_WIDTH = 640;
  public static final int PORTRAIT_HEIGHT = 800;
  /**
   * Landscape photos get a square 720 by 720 target, not a wider one.
   */
  public static final int LANDSCAPE_WIDTH = 720;
  public static final int LANDSCAPE_HEIGHT = 720;

  @NotNull public static final ImageUtils INSTANCE;
  @NotNull public static final String TAG;

  /**
   * Shorthand for saveBitmap with JPEG; quality goes straight to Bitmap.compress, which takes 0 to
   * 100.
   */
  @JvmOverloads
  public final boolean saveJpeg(
          @Nullable Bitmap bmp,
          @Nullable String path,
          int quality
  ) {
    return saveBitmap(bmp, path, quality, Bitmap.CompressFormat.JPEG);
  }

  /**
   * Returns true once the file was opened and compress, flush and close all ran without an
   * exception; a null or recycled bitmap returns false and creates no file.
   */
  @JvmOverloads
  public final boolean saveBitmap(
          @Nullable Bitmap bmp,
          @Nullable String path,
          int quality,
          @Nullable Bitmap.CompressFormat compressFormat
  ) {
    boolean saved = false;
    if (bmp != null && !bmp.isRecycled()) {
      FileOutputStream out = null;
      try {
        out = new FileOutputStream(path);
        // A null format throws NullPointerException after the file is already created; that is not
        // caught here, so it reaches the caller, while finally still closes the stream.
        Intrinsics.checkNotNull(compressFormat);
        bmp.compress(compressFormat, quality, out);
        out.flush();
        out.close();
        saved = true;
      } catch (FileNotFoundException e1) {
        e1.printStackTrace();
      } catch (IOException ignored) {
      } finally {
        // Closes the stream on the failure paths; after the normal close this second close has no
        // effect.
        if (out != null) try { out.close(); } catch (IOException ignored) { }
      }
    }

    return saved;
  }

  @Nullable
  public final Bitmap loadBitmap(
          @Nullable Context context,
          @Nullable String path,
          int maxSize,
          @Nullable Bitmap.Config inPreferredConfig
  ) {
    if (path == null || path.length() == 0) {
      return null;
    }

    Bitmap bitmap;
    if (StringsKt.startsWith(path, "http", false)) {
      bitmap = loadBitmapFromUrl(context, path, maxSize, inPreferredConfig);
    } else {
      bitmap = loadBitmapFromFile(context, path, maxSize, inPreferredConfig);
    }
    return bitmap;
  }

  /**
   * Returns null for a null or empty path, a missing file, or any Throwable while reading.
   * Otherwise it decodes with a power-of-two sample size, turns the bitmap upright by its EXIF
   * orientation and scales it so the longer side is at most maxSize. A maxSize of zero or less
   * skips both size steps and decodes at full size.
   */
  @Nullable
  public final Bitmap loadBitmapFromFile(
          @Nullable Context context,
          @Nullable String path,
          int maxSize,
          @Nullable Bitmap.Config inPreferredConfig
  ) {
    Bitmap bitmap = null;

    if (path != null && !Intrinsics.areEqual("", path)) {
      File file = new File(path);
      if (file.exists()) {
        try {
          ExifInterface exif = new ExifInterface(path);
          int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

          int inSampleSize = 1;
          if (maxSize > 0) {
            BitmapFactory.Options checkOptions = new BitmapFactory.Options();
            checkOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, checkOptions);
            // The bounds-only decode leaves the sizes at -1 when the file cannot be parsed; the
            // exception thrown here is caught below and yields null.
            if (checkOptions.mCancel || checkOptions.outWidth == -1 || checkOptions.outHeight == -1) {
              throw new Exception("Error! Image not loaded");
            }

            // halve the longer side until it would drop below maxSize
            int size = Math.max(checkOptions.outWidth, checkOptions.outHeight);
            // Example: a 4000x3000 image with maxSize 1200 halves 4000 to 2000 (sample 2), then
            // stops because 1000 is below 1200, so it decodes at about 2000x1500.
            while (size / 2 >= maxSize) {
              size /= 2;
              inSampleSize *= 2;
            }
          }

          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inJustDecodeBounds = false;
          options.inSampleSize = inSampleSize;
          options.inDither = false;
          // inScaled false keeps density scaling out of the decoded size, so only inSampleSize
          // changes it.
          options.inScaled = false;
          options.inPreferredConfig = inPreferredConfig;
          options.inMutable = true;

          bitmap = BitmapFactory.decodeFile(path, options);

          // Only the three pure rotations are applied; mirrored and transposed EXIF values fall to
          // default and the bitmap stays as decoded.
          switch (orientation) {
            default:
              break;
            case ExifInterface.ORIENTATION_ROTATE_270:
              bitmap = rotateBitmap(bitmap, 270);
              break;
            case ExifInterface.ORIENTATION_ROTATE_180:
              bitmap = rotateBitmap(bitmap, 180);
              break;
            case ExifInterface.ORIENTATION_ROTATE_90:
              bitmap = rotateBitmap(bitmap, 90);
          }

          // A failed decode gives null here, which throws and is caught below, so the method
          // returns null.
          Intrinsics.checkNotNull(bitmap);
          // Sampling can only cut by powers of two, so this exact scale finishes the job. The
          // 2000x1500 bitmap becomes 1200x900, with the short side from 1500*1200/2000 in integer
          // division.
          if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSize && maxSize > 0) {
            int width;
            int height;
            if (bitmap.getWidth() >= bitmap.getHeight()) {
              height = bitmap.getHeight() * maxSize / bitmap.getWidth();
              width = maxSize;
            } else {
              width = bitmap.getWidth() * maxSize / bitmap.getHeight();
              height = maxSize;
            }
            bitmap = scaleBitmap(bitmap, width, height);
          }
        } catch (Throwable ex) {
          bitmap = null;
          ex.printStackTrace();
          if (ex instanceof OutOfMemoryError) {
            System.gc();
          }
        }
      }
    }
    return bitmap;
  }

  /**
   * Uses the same sizing as the file loader, but with no EXIF rotation and no mutable flag. The
   * URL is opened twice, once for the bounds and once for the pixels, because the bounds decode
   * consumes the first stream. A malformed URL or any other failure returns null.
   */
  @Nullable
  public final Bitmap loadBitmapFromUrl(
          @Nullable Context context,
          @Nullable String url,
          int maxSize,
          @Nullable Bitmap.Config inPreferredConfig
  ) {
    Bitmap bitmap = null;
    if (url != null && !Intrinsics.areEqual("", url)) {
      try {
        URL _url = new URL(url);

        int inSampleSize = 1;
        if (maxSize > 0) {
          BitmapFactory.Options checkOptions = new BitmapFactory.Options();
          checkOptions.inJustDecodeBounds = true;
          try (InputStream boundsStream = _url.openConnection().getInputStream()) {
            BitmapFactory.decodeStream(boundsStream, null, checkOptions);
          }
          if (checkOptions.mCancel || checkOptions.outWidth == -1 || checkOptions.outHeight == -1) {
            throw new Exception("Error! Image not loaded");
          }

          int size;
          if (checkOptions.outWidth > checkOptions.outHeight) {
            size = checkOptions.outWidth;
          } else {
            size = checkOptions.outHeight;
          }

          while (size / 2 >= maxSize) {
            size /= 2;
            inSampleSize *= 2;
          }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inDither = false;
        options.inScaled = false;
        options.inPreferredConfig = inPreferredConfig;
        try (InputStream imageStream = _url.openConnection().getInputStream()) {
          bitmap = BitmapFactory.decodeStream(imageStream, null, options);
        }
        if (bitmap == null) {
          return null;
        }

        // Landscape and square bitmaps are fitted on width, portrait ones on height; for example,
        // 2000x1500 with maxSize 1200 becomes 1200x900.
        if (maxSize > 0 && bitmap.getWidth() >= bitmap.getHeight() && bitmap.getWidth() > maxSize) {
          bitmap = scaleBitmap(bitmap, maxSize, bitmap.getHeight() * maxSize / bitmap.getWidth());
        } else if (maxSize > 0 && bitmap.getHeight() > bitmap.getWidth() && bitmap.getHeight() > maxSize) {
          bitmap = scaleBitmap(bitmap, bitmap.getWidth() * maxSize / bitmap.getHeight(), maxSize);
        }
      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (Throwable ex) {
        bitmap = null;
        ex.printStackTrace();
        if (ex instanceof OutOfMemoryError) {
          System.gc();
        }
      }
    }
    return bitmap;
  }

  /**
   * Unlike loadBitmapFromFile, this never scales after sampling, so the longer side can reach
   * almost twice maxSize, and it does not check that the file exists. The holder is always
   * returned. On any failure its bitmap is not set, though the anchor point may already hold the
   * original size.
   */
  @NotNull
  public final BitmapHolder loadBitmapWithInfo(
          @Nullable Context context,
          @Nullable String path,
          int maxSize,
          @Nullable Bitmap.Config inPreferredConfig
  ) {
    BitmapHolder bitmapInfo = new BitmapHolder();
    if (path != null && !Intrinsics.areEqual("", path)) {
      try {
        Bitmap bitmap = null;
        ExifInterface exif = new ExifInterface(path);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        int inSampleSize = 1;
        if (maxSize > 0) {
          BitmapFactory.Options checkOptions = new BitmapFactory.Options();
          checkOptions.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(path, checkOptions);
          if (checkOptions.mCancel || checkOptions.outWidth == -1 || checkOptions.outHeight == -1) {
            throw new Exception("Error! Image not loaded");
          }

          // The anchor point records the full original width and height before sampling, for
          // example 4000x3000 while the bitmap decodes at 2000x1500; it is only set when maxSize
          // is positive.
          bitmapInfo.getAnchorPoint().x = checkOptions.outWidth;
          bitmapInfo.getAnchorPoint().y = checkOptions.outHeight;
          int size = Math.max(checkOptions.outWidth, checkOptions.outHeight);
          while (size / 2 >= maxSize) {
            size /= 2;
            inSampleSize *= 2;
          }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inDither = false;
        options.inScaled = false;
        options.inPreferredConfig = inPreferredConfig;
        options.inMutable = true;

        bitmap = BitmapFactory.decodeFile(path, options);

        // a quarter turn swaps the recorded original width and height
        int x;
        int y;
        // A 180-degree turn keeps the recorded size as it is; mirrored orientations are left
        // unrotated.
        switch (orientation) {
          case ExifInterface.ORIENTATION_UNDEFINED:
          default:
            break;
          case ExifInterface.ORIENTATION_ROTATE_180:
            bitmap = rotateBitmap(bitmap, 180);
            break;
          case ExifInterface.ORIENTATION_ROTATE_90:
            bitmap = rotateBitmap(bitmap, 90);

            x = bitmapInfo.getAnchorPoint().x;
            y = bitmapInfo.getAnchorPoint().y;
            bitmapInfo.getAnchorPoint().x = y;
            bitmapInfo.getAnchorPoint().y = x;
            break;
          case ExifInterface.ORIENTATION_ROTATE_270:
            bitmap = rotateBitmap(bitmap, 270);

            x = bitmapInfo.getAnchorPoint().x;
            y = bitmapInfo.getAnchorPoint().y;
            bitmapInfo.getAnchorPoint().x = y;
            bitmapInfo.getAnchorPoint().y = x;
        }

        // Reached only without an exception; a failed decode stores null because rotateBitmap
        // passes null through.
        bitmapInfo.setBitmap(bitmap);
      } catch (Throwable ex) {
        ex.printStackTrace();
        if (ex instanceof OutOfMemoryError) {
          System.gc();
        }
      }
    }
    return bitmapInfo;
  }

  /**
   * Decodes only the face region of a file. The face edges arrive in the coordinates of a copy
   * maxFaceWidth pixels wide. When the file is wider, they are scaled up by the width ratio on
   * both axes, and the sample size is the scaled face width divided by originRatio, at least 1.
   * Any failure returns null.
   */
  @kotlin.Deprecated(message = "")
  @Nullable
  public final Bitmap decodeBitmapRegion(
          @NotNull ContentResolver cr,
          @Nullable String imagePath,
          int maxFaceWidth,
          int originRatio,
          float faceLeft,
          float faceTop,
          float faceRight,
          float faceBottom
  ) {
    if (imagePath != null) {
      if (!Intrinsics.areEqual("", imagePath)) {
        File file = new File(imagePath);
        if (file.exists()) {
          Bitmap bitmap = null;
          InputStream inputStream = null;
          BitmapRegionDecoder decoder = null;

          try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            int sampleSize = 1;
            int width = options.outWidth;
            inputStream = cr.openInputStream(Uri.fromFile(file));
            Intrinsics.checkNotNull(inputStream);
            decoder = BitmapRegionDecoder.newInstance(inputStream, false);
            if (decoder == null) {
              return null;
            }

            // map the face rect from the reduced coordinates to the full image
            if (width > maxFaceWidth) {
              // Example: width 4000 and maxFaceWidth 1000 give rw 4, so a face from 100 to 300
              // becomes 400 to 1200, width 800; with originRatio 200 the sample size is 4. An
              // originRatio of zero throws ArithmeticException, which is caught below as a null
              // result.
              float rw = (float)width / (float)maxFaceWidth;
              faceLeft *= rw;
              faceTop *= rw;
              faceRight *= rw;
              faceBottom *= rw;

              int w = (int)(faceRight - faceLeft);
              sampleSize = w / originRatio;

              if (sampleSize < 1) {
                sampleSize = 1;
              }
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize;
            Rect rect = new Rect((int)faceLeft, (int)faceTop, (int)faceRight, (int)faceBottom);
            bitmap = decoder.decodeRegion(rect, opts);
          } catch (Throwable ex) {
            ex.printStackTrace();
            if (ex instanceof OutOfMemoryError) {
              System.gc();
            }
          } finally {
            // The decoder and stream are released on every path, including the early return when
            // no decoder could be made.
            if (decoder != null) decoder.recycle();
            if (inputStream != null) try { inputStream.close(); } catch (IOException ignored) { }
          }

          return bitmap;
        }
      }
    }

    return null;
  }

  /**
   * Reads only the header; the returned options carry outWidth and outHeight, which stay -1 when
   * the file cannot be decoded.
   */
  @NotNull
  public final BitmapFactory.Options decodeBounds(@Nullable String imagePath) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(imagePath, options);
    return options;
  }

  /**
   * Picks 720x720 when the image is wider than tall and 640x800 otherwise, square images included;
   * for example, 3000x2000 gives 720x720. If the Uri cannot be opened or read, the portrait
   * default is kept.
   */
  @NotNull
  public final ImageUtils.ImageSize getTargetSize(
          @NotNull Context context,
          @NotNull Uri source_uri
  ) {
    ImageUtils.ImageSize targetSize = new ImageUtils.ImageSize(PORTRAIT_WIDTH, PORTRAIT_HEIGHT);

    try {
      ParcelFileDescriptor pfd = context.getContentResolver()
              .openFileDescriptor(source_uri, "r");
      if (pfd == null) {
        return targetSize;
      }

      FileDescriptor fd = pfd.getFileDescriptor();
      BitmapFactory.Options options;
      try (FileInputStream boundsStream = new FileInputStream(fd)) {
        options = decodeStreamBounds(boundsStream);
      } finally {
        // The descriptor is closed on every path after the bounds are read.
        pfd.close();
      }
      if (options.outWidth > options.outHeight) {
        targetSize.setWidth(LANDSCAPE_WIDTH);
        targetSize.setHeight(LANDSCAPE_HEIGHT);
      } else {
        targetSize.setWidth(PORTRAIT_WIDTH);
        targetSize.setHeight(PORTRAIT_HEIGHT);
      }
    } catch (IOException e1) {
      e1.printStackTrace();
    }

    return targetSize;
  }


  /**
   * Builds a path of the form Pictures/<dir_name>/GIF_<timestamp>_<add_name>.gif, or returns null
   * when the directory cannot be created. The timestamp has one-second resolution, so two calls in
   * the same second with the same add_name give the same path. Nothing is written to the file.
   */
  @Nullable
  public final String makeGifPath(
          @Nullable String dir_name,
          @Nullable Context context,
          @NotNull String add_name
  ) {
    File dir = getOrCreatePicturesDir(dir_name);
    if (dir == null) {
      return null;
    }
    // SimpleDateFormat prints the full year for a three-letter year field, followed by month, day,
    // hour, minute and second.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.KOREAN);
    String target_name = dateFormat.format(new Date());
    String file_name = target_name + "_" + add_name;
    String path = dir.getPath() + File.separator + "GIF_" + file_name + ".gif";
    return path;
  }

  /**
   * Returns the named folder under the shared Pictures directory, creating it and its parents if
   * needed, or null when creation fails. A null dirName makes the File constructor throw
   * NullPointerException.
   */
  @Nullable
  public final File getOrCreatePicturesDir(@Nullable String dirName) {
    File dir = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            dirName
    );
    if (!dir.exists() && !dir.mkdirs()) {
      return null;
    }

    return dir;
  }

  /**
   * When makeImagePath returns null, the File constructor throws NullPointerException instead of
   * returning a file.
   */
  @NotNull
  public final File makeImageFile(
          @Nullable String dir_name,
          @Nullable Context context,
          @NotNull String add_name
  ) {
    return new File(makeImagePath(dir_name, context, add_name));
  }

  /**
   * Uses the same scheme as makeGifPath, with the IMG_ prefix and a .jpg extension.
   */
  @Nullable
  public final String makeImagePath(
          @Nullable String dir_name,
          @Nullable Context context,
          @NotNull String add_name
  ) {
    File dir = getOrCreatePicturesDir(dir_name);
    if (dir == null) {
      return null;
    }
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.KOREAN);
    String target_name = dateFormat.format(new Date());
    String file_name = target_name + "_" + add_name;
    String path = dir.getPath() + File.separator + "IMG_" + file_name + ".jpg";
    return path;
  }

  /**
   * The name is fixed, so every call for the same dir_name returns the same path, and a file saved
   * there replaces the previous one.
   */
  @Nullable
  public final String makeSharePath(@Nullable String dir_name, @Nullable Context context) {
    File dir = getOrCreatePicturesDir(dir_name);
    String path = null;
    if (dir == null) {
      return null;
    } else {
      String share_name = "IMG_SHARE";
      path = dir.getPath() + File.separator + share_name + ".jpg";
      return path;
    }
  }

  /**
   * Uses the Video/FaceWarp folder under the external storage root rather than Pictures, with no
   * prefix and an .h264 extension; returns null when the folder cannot be created.
   */
  @Nullable
  public final String makeVideoPath(@Nullable Context context, @NotNull String add_name) {
    File dir = new File(Environment.getExternalStorageDirectory(), "Video/FaceWarp");
    if (!dir.exists() && !dir.mkdirs()) {
      return null;
    }

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyMMdd_HHmmss", Locale.KOREAN);
    String target_name = dateFormat.format(new Date());
    String file_name = target_name + "_" + add_name;
    String path = dir.getPath() + File.separator + file_name + ".h264";
    return path;
  }

  /**
   * Shrinks width and height so the longer side equals fitWidth, keeping the aspect ratio. Sizes
   * already within fitWidth, or a fitWidth of zero, come back unchanged. Example: 3000x2000 with
   * fitWidth 1000 gives 1000x666, with the short side truncated.
   */
  @NotNull
  public static final Point scaleToFit(int width, int height, int fitWidth) {
    Point retVal = new Point(width, height);
    if (fitWidth == 0) {
      return retVal;
    }

    int longTarget = Math.max(width, height);
    if (longTarget > fitWidth) {
      if (width >= height) {
        retVal.x = fitWidth;
        retVal.y = (int)((float)fitWidth * (float)height / (float)width);
      } else {
        retVal.x = (int)((float)fitWidth * (float)width / (float)height);
        retVal.y = fitWidth;
      }
    }

    return retVal;
  }

  /**
   * Returns a copy of crop kept inside a width by height area, at least one pixel on each side;
   * left and top stop at size-2, right and bottom at size-1. Example: (-5, 10, 120, 5) in 100x50
   * becomes (0, 10, 99, 11).
   */
  @NotNull
  public static Rect clampRect(int width, int height, @NotNull Rect crop) {
    Rect clampRect = new Rect(crop);
    if (clampRect.left < 0) {
      clampRect.left = 0;
    }

    if (clampRect.left >= width - 1) {
      clampRect.left = width - 2;
    }

    if (clampRect.top < 0) {
      clampRect.top = 0;
    }

    if (clampRect.top >= height - 1) {
      clampRect.top = height - 2;
    }

    // keep the rect at least one pixel wide and tall
    if (clampRect.right <= clampRect.left) {
      // Each end edge is moved only after its start edge is fixed, so a collapsed or inverted crop
      // still ends one pixel wide or tall.
      clampRect.right = clampRect.left + 1;
    }

    if (clampRect.right >= width) {
      clampRect.right = width - 1;
    }

    if (clampRect.bottom <= clampRect.top) {
      clampRect.bottom = clampRect.top + 1;
    }

    if (clampRect.bottom >= height) {
      clampRect.bottom = height - 1;
    }

    return clampRect;
  }

  /**
   * On API 30 and up the size is the window bounds minus the system bar insets, counted even while
   * the bars are hidden; older versions report the default display metrics as they are.
   */
  @NotNull
  public static final Size getWindowSize(@NotNull Activity activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();

      Insets insets = windowMetrics.getWindowInsets()
              .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

      return new Size(
              windowMetrics.getBounds().width() - insets.left - insets.right,
              windowMetrics.getBounds().height() - insets.top - insets.bottom
      );
    } else {
      DisplayMetrics displayMetrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

      return new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }
  }

  /**
   * Decodes only the header, which consumes the stream, so a later pixel decode needs a fresh
   * stream.
   */
  @NotNull
  public final BitmapFactory.Options decodeStreamBounds(@Nullable InputStream is) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeStream(is, null, options);

    return options;
  }

  /**
   * Scales with filtering to the exact size given, so the aspect ratio changes if the caller's
   * sizes do not match it. When a new bitmap is made, the input is recycled and must not be used
   * again. createBitmap can hand back the source itself, so recycling only on a different instance
   * keeps the result usable. On OutOfMemoryError the unscaled input is returned; a null bitmap
   * throws NullPointerException.
   */
  @Nullable
  public final Bitmap scaleBitmap(@Nullable Bitmap bitmap, int dstWidth, int dstHeight) {
    Bitmap resultBitmap;
    try {
      Matrix matrix = new Matrix();
      Intrinsics.checkNotNull(bitmap);
      matrix.postScale((float)dstWidth / (float)bitmap.getWidth(), (float)dstHeight / (float)bitmap.getHeight());
      resultBitmap =
              Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      if (!Intrinsics.areEqual(bitmap, resultBitmap)) {
        bitmap.recycle();
        bitmap = resultBitmap;
      }
    } catch (OutOfMemoryError ignored) {
    }

    return bitmap;
  }

  /**
   * Rotates about the centre, and createBitmap sizes the result to the rotated bounds, so 90 or
   * 270 degrees swaps width and height. A zero angle or null input is returned as is, and on
   * OutOfMemoryError the input comes back unrotated. The input is recycled when a new bitmap is
   * made.
   */
  @Nullable
  public final Bitmap rotateBitmap(@Nullable Bitmap bitmap, int rotateDegree) {
    if (rotateDegree != 0 && bitmap != null) {
      Matrix matrix = new Matrix();
      matrix.setRotate((float)rotateDegree, (float)bitmap.getWidth() / 2.0F, (float)bitmap.getHeight() / 2.0F);
      try {
        Bitmap resultBitmap = Bitmap.createBitmap(
                bitmap, 0, 0,
                bitmap.getWidth(),
                bitmap.getHeight(),
                matrix,
                true
        );
        if (!Intrinsics.areEqual(bitmap, resultBitmap)) {
          bitmap.recycle();
          bitmap = resultBitmap;
        }
      } catch (OutOfMemoryError ignored) {
      }
    }
    return bitmap;
  }

  /**
   * The rotation is set first and the mirror is appended after it, so the bitmap is turned and
   * then flipped about its centre. isHorizontal mirrors left to right, otherwise top to bottom.
   * Recycling and OutOfMemoryError work as in rotateBitmap.
   */
  @Nullable
  public final Bitmap flipBitmap(@Nullable Bitmap bitmap, boolean isHorizontal, int rotateDegree) {
    if (bitmap != null) {
      Matrix matrix = new Matrix();
      if (rotateDegree != 0) {
        matrix.setRotate((float)rotateDegree, (float)bitmap.getWidth() / 2.0F, (float)bitmap.getHeight() / 2.0F);
      }

      if (isHorizontal) {
        matrix.postScale(-1.0F, 1.0F, (float)bitmap.getWidth() / 2.0F, (float)bitmap.getHeight() / 2.0F);
      } else {
        matrix.postScale(1.0F, -1.0F, (float)bitmap.getWidth() / 2.0F, (float)bitmap.getHeight() / 2.0F);
      }

      try {
        Bitmap resultBitmap = Bitmap.createBitmap(
                bitmap, 0, 0,
                bitmap.getWidth(),
                bitmap.getHeight(),
                matrix,
                true
        );
        if (!Intrinsics.areEqual(bitmap, resultBitmap)) {
          bitmap.recycle();
          bitmap = resultBitmap;
        }
      } catch (OutOfMemoryError ignored) {
      }
    }
    return bitmap;
  }

  static {
    INSTANCE = new ImageUtils();
    TAG = AppUtil.INSTANCE.tagFor(ImageUtils.class);
  }

  /**
   * A mutable width and height pair; getTargetSize starts it at the portrait size and may
   * overwrite both fields.
   */
  public static final class ImageSize {
    public int width;
    public int height;

    public ImageSize(int w, int h) {
      this.width = w;
      this.height = h;
    }

    public int getHeight() {
      return this.height;
    }

    public int getWidth() {
      return this.width;
    }

    public void setHeight(int height) {
      this.height = height;
    }

    public void setWidth(int width) {
      this.width = width;
    }
  }
}
