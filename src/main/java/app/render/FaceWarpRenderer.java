/*
 * Warps a face image on the GPU by moving the vertices of a mesh taken from a landmark solver.
 * Each solver group lists vertex indices, and the vertex buffer holds three floats per vertex. A
 * vertex's x, y and z therefore sit at index*3, index*3+1 and index*3+2, and uploadLandmarks,
 * blendGap, setVertex, setDepth and setDepthForIndices all write through this mapping.
 * Construction creates two per-vertex GL buffers (group weights and all ones) and a horizontal
 * flip matrix, so it needs a current GL context. recomputeMatrix adds faceMatrix, which centers
 * the nose tip, on top of the base matrix, and release frees the GL objects this class owns.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;

import face.landmark.FaceLandmarks;
import face.landmark.LandmarkSolver.LandmarkGroup;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

public final class FaceWarpRenderer extends TexturedQuad {
   @NotNull
   public float[] modelMatrix2;
   @NotNull
   public FaceLandmarks faceInfo;
   /**
    * Mirrors x across the image width, so x maps to width - x. It is set once by initFlipMatrix.
    */
   @NotNull
   public float[] flipMatrix;
   /**
    * Maps face coordinates so that the nose tip lands at the bitmap center; recomputeFace rebuilds
    * it.
    */
   @NotNull
   public float[] faceMatrix;
   @NotNull
   public float[] outputMatrix;
   public float scale;
   public float offset;
   /**
    * GL buffer name returned by createWeightBuffer; 0 means none was made or it has been released.
    */
   public int weightBuffer;
   public int onesBuffer;
   /**
    * When false, release leaves the texture in place for whoever else holds it.
    */
   public boolean ownsTexture;

   @NotNull
   public final float[] getFlipMatrix() {
      return this.flipMatrix;
   }

   public final float getOffset() {
      return this.offset;
   }

   @NotNull
   public final float[] getOutputMatrix() {
      return this.outputMatrix;
   }

   /**
    * Takes the smaller of the two ratios so the whole face rect fits inside the bitmap. Example: a
    * bitmap of 800x600 and a face of 200x300 give ratios 4 and 2, so the result is 2. A zero face
    * width or height makes that ratio infinite in float, so the other ratio is used.
    */
   public final float computeScale(int bmpWidth, int bmpHeight, int faceWidth, int faceHeight) {
      float scale1 = (float)bmpWidth / (float)faceWidth;
      float scale2 = (float)bmpHeight / (float)faceHeight;
      float scale = RangesKt.coerceAtMost(scale1, scale2);
      return scale;
   }

   @NotNull
   public final float[] getModelMatrix2() {
      return this.modelMatrix2;
   }

   public final boolean isOwnsTexture() {
      return this.ownsTexture;
   }

   /**
    * Applied to a point, the translation comes first and the rotation second, so x becomes -(x -
    * width) = width - x and z is negated. With width 500, x 0 goes to 500 and x 500 goes to 0. It
    * reads getImageSize from the base class, which is why it runs last in the constructor.
    */
   public final void initFlipMatrix() {
      Matrix.setIdentityM(this.flipMatrix, 0);
      Matrix.rotateM(this.flipMatrix, 0, 180.0F, 0.0F, 1.0F, 0.0F);
      Matrix.translateM(this.flipMatrix, 0, -((float)this.getImageSize().x), 0.0F, 0.0F);
   }

   /**
    * The matrix is a translate followed by a scale, so a point p maps to scale*p + (dx, dy) and
    * the nose tip maps to the bitmap center. Example: bitmap 800x600, scale 2, nose tip (150, 100)
    * gives dx = 400 - 300 = 100 and dy = 300 - 200 = 100. The nose tip then lands at (400, 300).
    */
   public final void recomputeFace(int bmpWidth, int bmpHeight) {
      Rect faceRect = this.faceInfo.getCropRect();
      PointF noseTip = this.faceInfo.getNoseTip();
      float scale = this.computeScale(bmpWidth, bmpHeight, faceRect.width(), faceRect.height());
      float dx = (float)bmpWidth / 2.0F - noseTip.x * scale;
      float dy = (float)bmpHeight / 2.0F - noseTip.y * scale;
      Matrix.setIdentityM(this.faceMatrix, 0);
      Matrix.translateM(this.faceMatrix, 0, dx, dy, 0.0F);
      Matrix.scaleM(this.faceMatrix, 0, scale, scale, 1.0F);
   }

   /**
    * Landmark i is written to every vertex of solver group i, so the solver needs at least as many
    * groups as there are landmarks or the list get throws. Only x and y change; z keeps its value.
    * offset is reset to 0 afterwards.
    */
   public final void uploadLandmarks() {
      ArrayList landmarks = this.faceInfo.getLandmarks();
      int size = landmarks.size();

      for(int i = 0; i < size; ++i) {
         ArrayList indices = ((LandmarkGroup)this.faceInfo.getSolver().getGroups().get(i)).getIndices();
         int count = indices.size();

         for(int j = 0; j < count; ++j) {
            this.getVertexBuffer().put((Integer)indices.get(j) * 3, ((PointF)landmarks.get(i)).x);
            this.getVertexBuffer().put((Integer)indices.get(j) * 3 + 1, ((PointF)landmarks.get(i)).y);
         }
      }

      this.offset = 0.0F;
   }

   public final void setScale(float scale) {
      this.scale = scale;
   }

   public final void setWeightBuffer(int weightBuffer) {
      this.weightBuffer = weightBuffer;
   }

   public final void setOnesBuffer(int onesBuffer) {
      this.onesBuffer = onesBuffer;
   }

   public final void setFaceInfo(@NotNull FaceLandmarks faceInfo) {
      this.faceInfo = faceInfo;
   }

   public final void setFaceMatrix(@NotNull float[] faceMatrix) {
      this.faceMatrix = faceMatrix;
   }

   public final void setFlipMatrix(@NotNull float[] flipMatrix) {
      this.flipMatrix = flipMatrix;
   }

   public final void setOffset(float offset) {
      this.offset = offset;
   }

   public final void setOwnsTexture(boolean ownsTexture) {
      this.ownsTexture = ownsTexture;
   }

   public final void setOutputMatrix(@NotNull float[] outputMatrix) {
      this.outputMatrix = outputMatrix;
   }

   public final void setModelMatrix2(@NotNull float[] modelMatrix2) {
      this.modelMatrix2 = modelMatrix2;
   }

   /**
    * Each id is set to 0 after it is deleted, so a second call deletes nothing. The texture is
    * deleted only when ownsTexture is true.
    */
   @Override
   public void release() {
      if(this.getTextureId() > 0 && this.ownsTexture) {
         GLES20.glDeleteTextures(1, new int[]{this.getTextureId()}, 0);
         this.setTextureId(0);
      }

      if(this.weightBuffer > 0) {
         GLES20.glDeleteBuffers(1, new int[]{this.weightBuffer}, 0);
         this.weightBuffer = 0;
      }

      if(this.onesBuffer > 0) {
         GLES20.glDeleteBuffers(1, new int[]{this.onesBuffer}, 0);
         this.onesBuffer = 0;
      }

   }

   /**
    * The base matrix is computed first, then faceMatrix for the same bitmap size.
    */
   @Override
   public void recomputeMatrix(int bmpWidth, int bmpHeight) {
      super.recomputeMatrix(bmpWidth, bmpHeight);
      this.recomputeFace(bmpWidth, bmpHeight);
   }

   // Vertices of groups 0..17 keep weight 0, vertices of all other groups get weight 1.
   public final int createWeightBuffer() {
      int vertexCount = this.getVertexCount();
      float[] weights = new float[vertexCount];
      int i = 0;

      int i1;
      for(i1 = vertexCount; i < i1; ++i) {
         weights[i] = 0.0F;
      }

      // A vertex listed in no group stays at 0. A vertex listed in both an excluded group and an
      // included group ends at 1, because the loop only ever writes 1.
      int[] excluded = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
      ArrayList groups = this.faceInfo.getSolver().getGroups();
      int count = groups.size();

      for(i1 = 0; i1 < count; ++i1) {
         if(!ArraysKt.contains(excluded, i1)) {
            LandmarkGroup group = (LandmarkGroup)groups.get(i1);
            int size = group.getIndices().size();

            for(int j = 0; j < size; ++j) {
               weights[((Integer)group.getIndices().get(j)).intValue()] = 1.0F;
            }
         }
      }

      FloatBuffer buffer = TexturedQuad.Companion.toFloatBuffer(weights);
      int[] ids = new int[1];
      GLES20.glGenBuffers(1, ids, 0);
      int id = ids[0];
      if(id > 0) {
         GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, id);
         // The size is one 4-byte float per vertex. Unbinding afterwards leaves no array buffer
         // bound for later calls.
         GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, this.getVertexCount() * 4, buffer, GLES20.GL_STATIC_DRAW);
         GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
      }

      // Returns 0 when glGenBuffers produced no name, and in that case nothing is uploaded.
      return ids[0];
   }

   /**
    * Same size and upload steps as createWeightBuffer, but every vertex gets the value 1; returns
    * 0 if no buffer name was generated.
    */
   public final int createOnesBuffer() {
      int vertexCount = this.getVertexCount();
      float[] ones = new float[vertexCount];
      int i = 0;

      int i1;
      for(i1 = vertexCount; i < i1; ++i) {
         ones[i] = 1.0F;
      }

      FloatBuffer buffer = TexturedQuad.Companion.toFloatBuffer(ones);
      int[] ids = new int[1];
      GLES20.glGenBuffers(1, ids, 0);
      int id = ids[0];
      if(id > 0) {
         GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, id);
         GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, this.getVertexCount() * 4, buffer, GLES20.GL_STATIC_DRAW);
         GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
      }

      return ids[0];
   }

   public final float getScale() {
      return this.scale;
   }

   public final int getWeightBuffer() {
      return this.weightBuffer;
   }

   public final int getOnesBuffer() {
      return this.onesBuffer;
   }

   @NotNull
   public final FaceLandmarks getFaceInfo() {
      return this.faceInfo;
   }

   @NotNull
   public final float[] getFaceMatrix() {
      return this.faceMatrix;
   }

   /**
    * Sets only the x coordinate of each vertex in group 55 to 0, leaving y and z as they are. The
    * solver must have at least 56 groups or get throws.
    */
   public final void zeroIndex55() {
      ArrayList indices = ((LandmarkGroup)this.faceInfo.getSolver().getGroups().get(55)).getIndices();
      int size = indices.size();

      for(int i = 0; i < size; ++i) {
         this.getVertexBuffer().put((Integer)indices.get(i) * 3, 0.0F);
      }

   }

   /**
    * Writes z for groups 0 up to the smaller of the landmark count and the group count, so any
    * groups past the landmarks keep their depth. Example: 68 landmarks and 70 groups update groups
    * 0 to 67.
    */
   public final void setDepth(float z) {
      int landmarkCount = this.faceInfo.getLandmarks().size();

      for(int index = 0; index < landmarkCount && index >= 0 && index < this.faceInfo.getSolver().getGroups().size(); ++index) {
         ArrayList indices = ((LandmarkGroup)this.faceInfo.getSolver().getGroups().get(index)).getIndices();
         int count = indices.size();

         for(int j = 0; j < count; ++j) {
            this.getVertexBuffer().put((Integer)indices.get(j) * 3 + 2, z);
         }
      }

   }

   /**
    * Moves each landmark by part of its gap vector: forward scales the gap by offset, backward by
    * 1 - offset. Example: gap (8, -4) with offset 0.25 adds (2, -1) forward and (6, -3) backward.
    * The parameter hides the offset field, which stays unchanged. gapLandmark and the group list
    * must each hold at least as many entries as there are landmarks.
    */
   public final void blendGap(float offset, @NotNull ArrayList<PointF> gapLandmark, boolean forward) {
      Intrinsics.checkNotNullParameter(gapLandmark, "gapLandmark");
      int groupCount = this.faceInfo.getLandmarks().size();

      for(int i = 0; i < groupCount; ++i) {
         float x = ((PointF)this.faceInfo.getLandmarks().get(i)).x;
         float y = ((PointF)this.faceInfo.getLandmarks().get(i)).y;
         if(forward) {
            x += gapLandmark.get(i).x * offset;
            y += gapLandmark.get(i).y * offset;
         } else {
            x += gapLandmark.get(i).x * (1.0F - offset);
            y += gapLandmark.get(i).y * (1.0F - offset);
         }

         ArrayList indices = ((LandmarkGroup)this.faceInfo.getSolver().getGroups().get(i)).getIndices();
         int count = indices.size();

         for(int j = 0; j < count; ++j) {
            this.getVertexBuffer().put((Integer)indices.get(j) * 3, x);
            this.getVertexBuffer().put((Integer)indices.get(j) * 3 + 1, y);
         }
      }

   }

   /**
    * An index outside the group list is ignored without an error, and z is never changed.
    */
   public final void setVertex(int index, float x, float y) {
      if(index >= 0 && index < this.faceInfo.getSolver().getGroups().size()) {
         ArrayList indices = ((LandmarkGroup)this.faceInfo.getSolver().getGroups().get(index)).getIndices();
         int count = indices.size();

         for(int j = 0; j < count; ++j) {
            this.getVertexBuffer().put((Integer)indices.get(j) * 3, x);
            this.getVertexBuffer().put((Integer)indices.get(j) * 3 + 1, y);
         }
      }

   }

   // Indices are 1-based; stops at the first index outside the group list.
   public final void setDepthForIndices(float depth, @NotNull int... idx) {
      Intrinsics.checkNotNullParameter(idx, "idx");
      int length = idx.length;
      int k = 0;

      int end;
      for(end = length; k < end; ++k) {
         // Example: idx (1, 3, 0, 5) sets groups 0 and 2. The 0 then maps to -1 and ends the loop,
         // so 5 is never reached.
         int groupIndex = idx[k] - 1;
         if(groupIndex < 0 || groupIndex >= this.faceInfo.getSolver().getGroups().size()) {
            break;
         }

         ArrayList indices = ((LandmarkGroup)this.faceInfo.getSolver().getGroups().get(groupIndex)).getIndices();
         int count = indices.size();

         for(int j = 0; j < count; ++j) {
            this.getVertexBuffer().put((Integer)indices.get(j) * 3 + 2, depth);
         }
      }

   }

   /**
    * The base class receives the solver's vertices before the null checks run, so a null faceInfo
    * fails in that call. faceInfo is assigned before the two buffers are created because
    * createWeightBuffer reads its groups.
    */
   public FaceWarpRenderer(@NotNull FaceLandmarks faceInfo, @NotNull Bitmap bmp, @NotNull ProcessViewModel model) {
      super(faceInfo.getSolver().getVertices(), bmp, model);
      Intrinsics.checkNotNullParameter(faceInfo, "faceInfo");
      Intrinsics.checkNotNullParameter(bmp, "bmp");
      Intrinsics.checkNotNullParameter(model, "model");
      this.modelMatrix2 = new float[16];
      this.flipMatrix = new float[16];
      this.faceMatrix = new float[16];
      this.outputMatrix = new float[16];
      this.faceInfo = faceInfo;
      this.scale = 1.0F;
      this.offset = 0.0F;
      this.ownsTexture = true;
      this.weightBuffer = this.createWeightBuffer();
      this.onesBuffer = this.createOnesBuffer();
      this.initFlipMatrix();
   }
}
