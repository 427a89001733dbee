/*
 * Keeps screen state that survives configuration changes: the image list, the current input and
 * output Uris, and one AdConfig created with the model and returned by getAdPages. It also builds
 * the camera capture file path. deleteAll wipes the local history by reading saved file paths
 * through DBAdapter, clearing the table and then deleting each file through FileUtil.
 */
package app.render;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.lifecycle.ViewModel;

import app.ads.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MorphViewModel extends ViewModel {
   @NotNull
   public ArrayList<ImageInfo> items;
   @Nullable
   public Uri inputUri;
   @Nullable
   public Uri outputUri;
   @NotNull
   public final AdConfig settings;

   @NotNull
   public final ArrayList<ImageInfo> getItems() {
      return this.items;
   }

   public final void setItems(@NotNull ArrayList<ImageInfo> items) {
      Intrinsics.checkNotNullParameter(items, "<set-?>");
      this.items = items;
   }

   @Nullable
   public final Uri getOutputUri() {
      return this.outputUri;
   }

   public final void setOutputUri(@Nullable Uri outputUri) {
      this.outputUri = outputUri;
   }

   @NotNull
   public final AdConfig getAdPages() {
      return this.settings;
   }

   /**
    * Returns null when FileUtil gives no files directory. Otherwise every call points at the same
    * IMG_CAMERA.jpg file.
    */
   @Nullable
   public final File getCameraFile(@NotNull Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      File dir = FileUtil.INSTANCE.getFilesDirectory(context);
      return dir == null?null:new File(dir.getPath() + File.separator + "IMG_CAMERA.jpg");
   }

   @Nullable
   public final Uri getInputUri() {
      return this.inputUri;
   }

   public final void setInputUri(@Nullable Uri inputUri) {
      this.inputUri = inputUri;
   }

   /**
    * Paths are copied out of column 1 before the table is cleared, because clearing first would
    * leave nothing to read. The cursor is closed before clearLocalHist runs. Files are deleted
    * only after the adapter is closed, so a failed file delete leaves no history row behind.
    */
   public final void deleteAll(@NotNull Context applicationContext) {
      Intrinsics.checkNotNullParameter(applicationContext, "applicationContext");
      ArrayList paths = new ArrayList();
      DBAdapter adapter = new DBAdapter(applicationContext);
      adapter.open();
      Cursor cursor = adapter.queryAllLocalHist();
      // moveToFirst is called only when rows exist; an empty result collects no paths.
      if(cursor.getCount() > 0) {
         cursor.moveToFirst();

         while(!cursor.isAfterLast()) {
            paths.add(cursor.getString(1));
            cursor.moveToNext();
         }
      }

      cursor.close();
      adapter.clearLocalHist();
      adapter.close();
      Iterator iterator = paths.iterator();

      while(iterator.hasNext()) {
         String path = (String)iterator.next();
         FileUtil.INSTANCE.deleteFile(path);
      }

   }

   public MorphViewModel() {
      this.items = new ArrayList();
      this.settings = new AdConfig();
   }
}
