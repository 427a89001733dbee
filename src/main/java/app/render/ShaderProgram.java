/*
 * Base for the GLES 2.0 programs of the morph renderer: it holds a program id and cached attribute
 * and uniform locations, a default shader pair, helpers that blend two model-view-projection
 * matrices by a percent, a MorphClock that turns elapsed time into that percent, and a companion
 * that compiles shaders. Subclasses override initProgram, draw and release; the base draw and
 * release do nothing. A typical frame reads the clock's percent, passes it to getDestMatrix or
 * getDestMatrixTargetBase, and draws with the resulting matrix using the locations initProgram
 * stored.
 */
package app.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velvitia.face.morph.util.AppUtil;
import app.ads.GlUtil;
import kotlin.ranges.RangesKt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class ShaderProgram {
   /**
    * Step values stored in MorphClock.step; nextStep(true) resets to the first one and any other
    * nextStep adds one.
    */
   public static final int MORPH_STEP_FIRST = 30009;
   public static final int MORPH_STEP_SECOND = 30010;
   public static final Companion companion = new Companion();
   /**
    * Shared by every instance; Companion.getTag and setTag read and replace it.
    */
   public static String tag = AppUtil.INSTANCE.tagFor(ShaderProgram.class);
   /**
    * Floats per vertex position and per texture coordinate; subclasses multiply them by four bytes
    * for attribute strides.
    */
   public final int positionSize = 3;
   public final int texCoordSize = 2;
   public final String vertexCode = "uniform mat4 uMVPMatrix;\nattribute vec4 vPosition;\nattribute vec2 aTexCoord;\nattribute float a_vtxalpha;\nvarying vec2 vTexCoord;\nvarying float v_vtxalpha;\nvoid main() {\n   vTexCoord = aTexCoord;\n   v_vtxalpha = a_vtxalpha;\n   gl_Position = uMVPMatrix * vPosition;\n}\n";
   /**
    * Each colour channel goes through u_texLut twice at y 0.5: a red of 0.25 reads the LUT's red
    * at x 0.25, and that value is the x at which the LUT's alpha becomes the output red. Output
    * alpha is the uniform's alpha times the per-vertex alpha.
    */
   public final String fragmentCode = "precision mediump float;\nvarying vec2 vTexCoord;\nvarying float v_vtxalpha;\nuniform sampler2D sTexture0;\nuniform sampler2D u_texLut;\nuniform vec4 vAlphaColor;\nvoid main() {\n   float r, g, b;\n   vec4 texColor = texture2D(sTexture0, vTexCoord);\n   r = texture2D(u_texLut, vec2(texture2D(u_texLut, vec2(texColor.r, 0.5)).r, 0.5)).a;\n   g = texture2D(u_texLut, vec2(texture2D(u_texLut, vec2(texColor.g, 0.5)).g, 0.5)).a;\n   b = texture2D(u_texLut, vec2(texture2D(u_texLut, vec2(texColor.b, 0.5)).b, 0.5)).a;\n   gl_FragColor = vec4(r, g, b, vAlphaColor.a*v_vtxalpha);\n}\n";
   /**
    * Zero until initProgram creates a program; subclasses treat zero as nothing to draw or delete.
    */
   public int programId;
   public int positionLocation;
   public int texCoordLocation;
   public int vertexAlphaLocation;
   public int textureLocation;
   public int mvpLocation;
   public int alphaLocation;
   public int lutLocation;
   public MorphClock clock = new MorphClock();

   public ShaderProgram() {
   }

   public final void setTextureLocation(int textureLocation) {
      this.textureLocation = textureLocation;
   }

   public final void setVertexAlphaLocation(int vertexAlphaLocation) {
      this.vertexAlphaLocation = vertexAlphaLocation;
   }

   public final MorphClock getClock() {
      return this.clock;
   }

   public final void setClock(MorphClock clock) {
      this.clock = clock;
   }

   /**
    * Needs a current GL context. glGetAttribLocation and glGetUniformLocation return -1 for names
    * the linked program does not use, so a missing name leaves that location at -1.
    */
   public void initProgram() {
      ShaderProgram.Companion shaderCompanion = companion;
      int vertex = shaderCompanion.compileShader(GLES20.GL_VERTEX_SHADER, this.vertexCode);
      int frag = shaderCompanion.compileShader(GLES20.GL_FRAGMENT_SHADER, this.fragmentCode);
      this.programId = GLES20.glCreateProgram();
      GLES20.glAttachShader(this.programId, vertex);
      GLES20.glAttachShader(this.programId, frag);
      GLES20.glLinkProgram(this.programId);
      // Deleting the shaders right after linking only flags them; GL frees them once the program
      // they are attached to is deleted.
      GLES20.glDeleteShader(vertex);
      GLES20.glDeleteShader(frag);
      this.positionLocation = GLES20.glGetAttribLocation(this.programId, "vPosition");
      this.texCoordLocation = GLES20.glGetAttribLocation(this.programId, "aTexCoord");
      this.vertexAlphaLocation = GLES20.glGetAttribLocation(this.programId, "a_vtxalpha");
      this.mvpLocation = GLES20.glGetUniformLocation(this.programId, "uMVPMatrix");
      this.textureLocation = GLES20.glGetUniformLocation(this.programId, "sTexture0");
      this.alphaLocation = GLES20.glGetUniformLocation(this.programId, "vAlphaColor");
      this.lutLocation = GLES20.glGetUniformLocation(this.programId, "u_texLut");
   }

   public void release() {
   }

   public void draw(float[] mat) {
   }

   public final int getPositionSize() {
      return this.positionSize;
   }

   public final int getTexCoordSize() {
      return this.texCoordSize;
   }

   // Kotlin default-argument bridge: isDestMatrix defaults to true, isTonePickMatrix to false.
   public static float[] getDestMatrixWithDefaults(ShaderProgram program, float percent, float[] m1, float[] m2, FaceWarpRenderer data, boolean isDestMatrix, boolean isTonePickMatrix, int mask, Object marker) {
      if(marker != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getDestMatrix");
      } else {
         if((mask & 16) != 0) {
            isDestMatrix = true;
         }

         if((mask & 32) != 0) {
            isTonePickMatrix = false;
         }

         return program.getDestMatrix(percent, m1, m2, data, isDestMatrix, isTonePickMatrix);
      }
   }

   // Interpolates element-wise between the two combined matrices by percent.
   public final float[] getDestMatrix(float percent, float[] m1, float[] m2, FaceWarpRenderer data, boolean isDestMatrix, boolean isTonePickMatrix) {
      // With isDestMatrix true the start is m2 times modelMatrix2 and the end is m1 times the face
      // matrix (tone-pick) or modelMatrix; with it false the two ends swap. Each of the 16
      // elements moves linearly, so percent 0 returns the start, 1 the end, and a start element of
      // 2, end of 6 and percent 0.25 give 2 + 4 * 0.25 = 3.
      float[] srcMat = new float[16];
      float[] destMat = new float[16];
      if(isDestMatrix) {
         Matrix.multiplyMM(srcMat, 0, m2, 0, data.getModelMatrix2(), 0);
         if(isTonePickMatrix) {
            Matrix.multiplyMM(destMat, 0, m1, 0, data.getFaceMatrix(), 0);
         } else {
            Matrix.multiplyMM(destMat, 0, m1, 0, data.getModelMatrix(), 0);
         }
      } else {
         if(isTonePickMatrix) {
            Matrix.multiplyMM(srcMat, 0, m1, 0, data.getFaceMatrix(), 0);
         } else {
            Matrix.multiplyMM(srcMat, 0, m1, 0, data.getModelMatrix(), 0);
         }

         Matrix.multiplyMM(destMat, 0, m2, 0, data.getModelMatrix2(), 0);
      }

      float[] result = new float[16];

      for(int i = 0; i < 16; ++i) {
         float src = srcMat[i];
         result[i] = src + (destMat[i] - src) * percent;
      }

      return result;
   }

   // Kotlin default-argument bridge: isDestMatrix defaults to true, isTonePickMatrix to false.
   public static float[] getDestMatrixTargetBaseWithDefaults(ShaderProgram program, float percent, float[] m1, float[] m2, FaceWarpRenderer data, boolean isDestMatrix, boolean isTonePickMatrix, int mask, Object marker) {
      if(marker != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getDestMatrixTargetBase");
      } else {
         if((mask & 16) != 0) {
            isDestMatrix = true;
         }

         if((mask & 32) != 0) {
            isTonePickMatrix = false;
         }

         return program.getDestMatrixTargetBase(percent, m1, m2, data, isDestMatrix, isTonePickMatrix);
      }
   }

   /**
    * Same linear blend as getDestMatrix, but m1 is always paired with getModelMatrix and m2 with
    * getModelMatrix2; isDestMatrix alone decides which pair is the start.
    */
   public final float[] getDestMatrixTargetBase(float percent, float[] m1, float[] m2, FaceWarpRenderer data, boolean isDestMatrix, boolean isTonePickMatrix) {
      float[] srcMat = new float[16];
      float[] destMat = new float[16];
      if(!isDestMatrix) {
         Matrix.multiplyMM(srcMat, 0, m1, 0, data.getModelMatrix(), 0);
         Matrix.multiplyMM(destMat, 0, m2, 0, data.getModelMatrix2(), 0);
      } else {
         Matrix.multiplyMM(srcMat, 0, m2, 0, data.getModelMatrix2(), 0);
         Matrix.multiplyMM(destMat, 0, m1, 0, data.getModelMatrix(), 0);
      }

      float[] result = new float[16];

      for(int i = 0; i < 16; ++i) {
         float src = srcMat[i];
         result[i] = src + (destMat[i] - src) * percent;
      }

      return result;
   }

   public final int getAlphaLocation() {
      return this.alphaLocation;
   }

   public final int getLutLocation() {
      return this.lutLocation;
   }

   public final int getMvpLocation() {
      return this.mvpLocation;
   }

   public final int getPositionLocation() {
      return this.positionLocation;
   }

   public final int getProgramId() {
      return this.programId;
   }

   public final int getTexCoordLocation() {
      return this.texCoordLocation;
   }

   public final int getTextureLocation() {
      return this.textureLocation;
   }

   public final int getVertexAlphaLocation() {
      return this.vertexAlphaLocation;
   }

   public final void setAlphaLocation(int alphaLocation) {
      this.alphaLocation = alphaLocation;
   }

   public final void setLutLocation(int lutLocation) {
      this.lutLocation = lutLocation;
   }

   public final void setMvpLocation(int mvpLocation) {
      this.mvpLocation = mvpLocation;
   }

   public final void setPositionLocation(int positionLocation) {
      this.positionLocation = positionLocation;
   }

   public final void setProgramId(int programId) {
      this.programId = programId;
   }

   public final void setTexCoordLocation(int texCoordLocation) {
      this.texCoordLocation = texCoordLocation;
   }

   /**
    * Times are System.nanoTime values, duration is in milliseconds, stepIndex is -1 before the
    * first scheduleStep, and a negative savedPercent means no position has been saved.
    */
   public static class MorphClock {
      public long startTime;
      public long endTime;
      public int step;
      public int stepIndex = -1;
      public boolean paused;
      public float duration = 1200.0F;
      public float savedPercent = -1.0F;

      // Kotlin default-argument bridge: duration defaults to 1200 ms.
      public static float currentMorphPercentWithDefaults(ShaderProgram.MorphClock clock, float duration, int mask, Object marker) {
         // A non-null marker is rejected; mask bit 1 selects the 1200 ms default duration.
         if(marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: currentMorphPercent");
         } else {
            if((mask & 1) != 0) {
               duration = 1200.0F;
            }

            return clock.computePercent(duration);
         }
      }

      // Elapsed fraction of the morph in [0, 1]; while paused it is measured up to endTime.
      public final float computePercent(float duration) {
         // Storing the duration here is what restoreTime later uses to turn savedPercent back into
         // a start time.
         this.duration = duration;
         float ret;
         if(this.paused) {
            // Both branches truncate elapsed nanoseconds to whole milliseconds before dividing:
            // 600 ms between start and end while paused, with a 1200 ms duration, gives 0.5.
            ret = Math.min(1.0F, Math.max(0.0F, (float)((this.endTime - this.startTime) / 1000000L) / duration));
         } else {
            long now = System.nanoTime();
            float elapsed = (float)((now - this.startTime) / 1000000L) / duration;
            // The clamps keep the result in range: a start time in the future gives 0 and anything
            // past the duration gives 1.
            ret = RangesKt.coerceAtMost(elapsed, 1.0F);
            ret = Math.max(0.0F, ret);
         }

         return ret;
      }

      public final int getStep() {
         return this.step;
      }

      public final long getEndTime() {
         return this.endTime;
      }

      public final int getStepIndex() {
         return this.stepIndex;
      }

      public final boolean isPaused() {
         return this.paused;
      }

      public final float getDuration() {
         return this.duration;
      }

      public final long getStartTime() {
         return this.startTime;
      }

      public final float getSavedPercent() {
         return this.savedPercent;
      }

      /**
       * Each call moves endTime one more endOffset milliseconds past startTime. After a paused
       * restart stepIndex is -1, so the first call gives index 0 and endTime equal to startTime;
       * with endOffset 300 the third call gives 600 ms, which computePercent reads as 0.5 of a
       * 1200 ms morph while paused.
       */
      public final void scheduleStep(int endOffset) {
         this.stepIndex = this.stepIndex + 1;
         int index = this.stepIndex < 0 ? 0 : this.stepIndex;
         this.endTime = this.startTime + endOffset * index * 1000000L;
      }

      // Kotlin default-argument bridge: resetStep defaults to false.
      public static void nextStepWithDefaults(ShaderProgram.MorphClock clock, boolean resetStep, int mask, Object marker) {
         if(marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: increaseMorphStep");
         } else {
            if((mask & 1) != 0) {
               resetStep = false;
            }

            clock.nextStep(resetStep);
         }
      }

      public final void nextStep() {
         this.nextStep(false);
      }

      /**
       * restart also resets startTime, so every step change begins its percent from 0.
       */
      public final void nextStep(boolean resetStep) {
         this.step = resetStep?MORPH_STEP_FIRST:this.step + 1;
         this.restart();
      }

      public final void restoreTime() {
         if(this.savedPercent < 0.0F) {
            return;
         }

         // Setting the start back by duration times savedPercent makes computePercent resume at
         // the saved point: 1200 ms at 0.25 puts startTime 300 ms before now, and the unpaused
         // percent reads 0.25.
         this.startTime = System.nanoTime() - (long)(this.duration * this.savedPercent) * 1000000;
      }

      public final void setStep(int step) {
         this.step = step;
      }

      public final void setEndTime(long endTime) {
         this.endTime = endTime;
      }

      public final void setStepIndex(int stepIndex) {
         this.stepIndex = stepIndex;
      }

      public final void setPaused(boolean paused) {
         this.paused = paused;
      }

      public final void setDuration(float duration) {
         this.duration = duration;
      }

      public final void setStartTime(long startTime) {
         this.startTime = startTime;
      }

      public final void setSavedPercent(float savedPercent) {
         this.savedPercent = savedPercent;
      }

      public final void restart() {
         // When paused, endTime collapses to the new start and stepIndex returns to -1, so the
         // paused percent stays 0 until scheduleStep advances it.
         long now = this.startTime = System.nanoTime();
         if(this.paused) {
            this.endTime = now;
            this.stepIndex = -1;
         }

      }
   }

   public static final class Companion {
      public final String getTag() {
         return ShaderProgram.tag;
      }

      public final void setTag(String tag) {
         ShaderProgram.tag = tag;
      }

      /**
       * Returns the shader handle, or 0 after deleting a shader whose compile status is 0; no
       * compile log is read. The type name only labels the GL error check after creation.
       */
      public final int compileShader(int type, String shaderCode) {
         int shader = GLES20.glCreateShader(type);
         // A direct, native-order four-byte buffer receives the single status int from
         // glGetShaderiv.
         IntBuffer shaderHandleBuffer = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
         String typeStr = type == GLES20.GL_VERTEX_SHADER?"Vertex":(type == GLES20.GL_FRAGMENT_SHADER?"Fragment":"Unknown");
         GlUtil.INSTANCE.checkGlError("glCreateShader type=" + typeStr);
         GLES20.glShaderSource(shader, shaderCode);
         GLES20.glCompileShader(shader);
         // Zero means the compile failed.
         GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, shaderHandleBuffer);
         if(shaderHandleBuffer.get(0) == 0) {
            GLES20.glDeleteShader(shader);
            shader = 0;
         }

         return shader;
      }

      public Companion() {
      }
   }
}
