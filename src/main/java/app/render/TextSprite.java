/*
 * Draws a text label as a textured quad. TextBitmapFactory renders the string into an outlined
 * bitmap sized to the text, and the default-argument constructor chain builds quad vertices from
 * that bitmap. recomputeMatrix then places the quad inset from the output's maximum x and y.
 * loadTexture uploads the bitmap with its own sampling settings. The main constructor recycles the
 * bitmap once the matrix is set, so its pixels are gone after construction.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class TextSprite extends TexturedQuad {
   @NotNull
   public Bitmap bitmap;
   @NotNull
   public final float[] vertices;
   /**
    * Shared instance the default-argument constructor uses to draw text bitmaps.
    */
   @NotNull
   public static final TextSprite.TextBitmapFactory factory = new TextSprite.TextBitmapFactory((DefaultConstructorMarker)null);

   @Override
   public void loadTexture(@NotNull Bitmap image) {
      Intrinsics.checkNotNullParameter(image, "image");
      int[] ids = new int[1];
      GLES20.glGenTextures(1, ids, 0);
      int id = ids[0];
      if(id > 0) {
         // Minification uses nearest sampling, magnification uses linear sampling, and both axes
         // repeat. If no id was generated, the texture id is left unchanged.
         GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
         GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
         GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
         GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
         GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
         GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, image, 0);
         GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
         this.setTextureId(ids[0]);
      }

   }

   /**
    * Moves the quad so it ends 0.1 of its own width before the output width and starts 1.3 of its
    * own height back from the output height. Example: output 1000x800 and label 200x50 give x =
    * 1000 - 220 = 780, so the label spans 780 to 980. y = 800 - 65 = 735, so it spans 735 to 785.
    */
   @Override
   public void recomputeMatrix(int bmpWidth, int bmpHeight) {
      float x = (float)bmpWidth - (float)this.getImageSize().x * 1.1F;
      float height = (float)bmpHeight;
      float yOffset = (float)this.getImageSize().y * 1.3F;
      Matrix.setIdentityM(this.getModelMatrix(), 0);
      Matrix.translateM(this.getModelMatrix(), 0, x, height - yOffset, 0.0F);
   }

   /**
    * textSize and text matter only on the default-argument path that builds the bitmap. Here the
    * bitmap is recycled right after the matrix is set, so its pixels cannot be read afterwards.
    */
   public TextSprite(int textSize, int bmpWidth, int bmpHeight, @NotNull String text, @NotNull ProcessViewModel model, @NotNull Bitmap bmp, @NotNull float[] vertices) {
      super(vertices, bmp, model);
      Intrinsics.checkNotNullParameter(text, "text");
      Intrinsics.checkNotNullParameter(model, "model");
      Intrinsics.checkNotNullParameter(bmp, "bmp");
      Intrinsics.checkNotNullParameter(vertices, "vertices");
      this.bitmap = bmp;
      this.vertices = vertices;
      this.recomputeMatrix(bmpWidth, bmpHeight);
      this.bitmap.recycle();
   }

   // Default-argument constructor: bit 0x20 draws the bitmap from the text, bit 0x40 builds the vertices from the bitmap size.
   public TextSprite(int textSize, int bmpWidth, int bmpHeight, String text, ProcessViewModel model, Bitmap bmp, float[] vertices, int mask, DefaultConstructorMarker marker) {
      this(textSize, bmpWidth, bmpHeight, text, model,
            (mask & 0x20) != 0 ? TextSprite.TextBitmapFactory.createTextBitmapStatic(factory, textSize, bmpWidth, bmpHeight, text) : bmp,
            vertices, mask);
   }

   /**
    * Runs after the bitmap has been chosen, so with bit 0x40 the vertices follow the generated
    * bitmap's size. Example: mask 0x60 builds both the bitmap and its matching quad.
    */
   private TextSprite(int textSize, int bmpWidth, int bmpHeight, String text, ProcessViewModel model, Bitmap bmp, float[] vertices, int mask) {
      this(textSize, bmpWidth, bmpHeight, text, model, bmp,
            (mask & 0x40) != 0 ? TexturedQuad.Companion.quadVertices(bmp.getWidth(), bmp.getHeight()) : vertices);
   }

   public static final class TextBitmapFactory {
      public TextBitmapFactory() {
      }

      /**
       * Font size scales with the output width against an 800-pixel reference, capped at textSize
       * and raised to at least 9. Example with textSize 40: width 400 gives 20, width 1600 gives
       * 80 capped to 40, and width 100 gives 5 raised to 9. Integer division truncates, and
       * bmpHeight is not used.
       */
      public final Bitmap createTextBitmap(int textSize, int bmpWidth, int bmpHeight, String text) {
         int scaledSize = bmpWidth * textSize / 800;
         int size;
         if(scaledSize > textSize) {
            size = textSize;
         } else {
            size = scaledSize;
         }

         int fontSize = size;
         if(size < 9) {
            fontSize = 9;
         }

         Paint paint = new Paint();
         paint.setTextSize((float)fontSize);
         paint.setTextAlign(Align.LEFT);
         paint.setAntiAlias(true);
         paint.setStyle(Style.FILL_AND_STROKE);
         paint.setStrokeWidth(4.0F);
         // Style 1 is Typeface.BOLD.
         paint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
         Rect bounds = new Rect();
         paint.getTextBounds(text, 0, text.length(), bounds);
         int width;
         // Each side is rounded up to an even number and then padded by 14. Example: bounds of
         // 101x31 give a 116x46 bitmap.
         if(bounds.width() % 2 != 0) {
            width = bounds.width() + 1;
         } else {
            width = bounds.width();
         }

         width += 14;
         int height;
         if(bounds.height() % 2 != 0) {
            height = bounds.height() + 1;
         } else {
            height = bounds.height();
         }

         height += 14;
         Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
         Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(modWidth, m\u2026 Bitmap.Config.ARGB_8888)");
         Canvas canvas = new Canvas(bitmap);
         bitmap.eraseColor(0);
         // A dark gray outline is drawn first, then the white fill at the same spot on top of it.
         // Both use x 0 and a baseline at the bounds height.
         paint.setARGB(240, 64, 64, 64);
         paint.setStyle(Style.STROKE);
         canvas.drawText(text, 0.0F, (float)bounds.height(), paint);
         paint.setARGB(240, 255, 255, 255);
         paint.setColor(Color.argb(240, 255, 255, 255));
         paint.setStyle(Style.FILL);
         canvas.drawText(text, 0.0F, (float)bounds.height(), paint);
         return bitmap;
      }

      /**
       * Static bridge for the default-argument constructor; it only delegates to createTextBitmap.
       */
      public static final Bitmap createTextBitmapStatic(TextSprite.TextBitmapFactory instance, int textSize, int bmpWidth, int bmpHeight, String text) {
         return instance.createTextBitmap(textSize, bmpWidth, bmpHeight, text);
      }

      public TextBitmapFactory(DefaultConstructorMarker marker) {
         this();
      }
   }
}
