/*
 * Records one image's id, file path and pixel size. The second constructor copies all four fields
 * from another instance and shares the same path string.
 */
package app.render;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ImageInfo {
   /**
    * A caller-supplied id; nothing in this class makes it unique.
    */
   public long uid;
   @NotNull
   public String filePath;
   public int width;
   public int height;

   @NotNull
   public final String getFilePath() {
      return this.filePath;
   }

   public final int getHeight() {
      return this.height;
   }

   public final long getUid() {
      return this.uid;
   }

   public final int getWidth() {
      return this.width;
   }

   public final void setFilePath(@NotNull String filePath) {
      Intrinsics.checkNotNullParameter(filePath, "<set-?>");
      this.filePath = filePath;
   }

   public final void setHeight(int height) {
      this.height = height;
   }

   public final void setUid(long uid) {
      this.uid = uid;
   }

   public final void setWidth(int width) {
      this.width = width;
   }

   /**
    * Stores the values as given; width and height are not checked against the file.
    */
   public ImageInfo(long uid, @NotNull String pFilePath, int width, int height) {
      Intrinsics.checkNotNullParameter(pFilePath, "pFilePath");
      this.uid = uid;
      this.filePath = pFilePath;
      this.width = width;
      this.height = height;
   }

   public ImageInfo(@NotNull ImageInfo data) {
      Intrinsics.checkNotNullParameter(data, "data");
      this.uid = data.uid;
      this.filePath = data.filePath;
      this.width = data.width;
      this.height = data.height;
   }
}
