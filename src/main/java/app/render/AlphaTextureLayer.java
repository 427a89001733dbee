/*
 * Draws one bitmap-backed mesh as a translucent overlay with OpenGL ES 2.0. After construction,
 * initProgram must run with a current GL context to link the program and cache its locations.
 * loadBitmap then builds the BackgroundMorphRenderer holding texture and geometry, and updateSize
 * resizes its matrix. Each draw checks the program id and the model's background flag, enables
 * blending and passes the renderer and its MVP matrix to drawTexture. release deletes the program
 * and the renderer so the layer can be initialized and loaded again.
 */
package app.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

public final class AlphaTextureLayer extends ShaderProgram {
   public final String vertexShaderSource = "uniform mat4 uMVPMatrix;\nattribute vec4 vPosition;\nattribute vec2 aTexCoord;\nvarying vec2 vTexCoord;\nvoid main() {\n   vTexCoord = aTexCoord;\n   gl_Position = uMVPMatrix * vPosition;\n}\n";
   /**
    * The output keeps the texel's colour and multiplies only its alpha by the alpha of
    * vAlphaColor; the uniform's rgb is never read.
    */
   public final String fragmentShaderSource = "precision mediump float;\nvarying vec2 vTexCoord;\nuniform sampler2D sTexture0;\nuniform vec4 vAlphaColor;\nvoid main() {\n   vec4 texColor = texture2D(sTexture0, vTexCoord);\n   gl_FragColor = vec4(texColor.rgb, texColor.a*vAlphaColor.a);\n}\n";
   public BackgroundMorphRenderer texture;
   public final ProcessViewModel model;

   /**
    * Only a call made while texture is null builds a renderer; any later call recycles the passed
    * bitmap and keeps the current texture, so the caller must not use that bitmap again.
    */
   public final void loadBitmap(int w, int h, Bitmap bmp) {
      if (this.texture == null) {
         // Kotlin default-argument constructor: mask 16 leaves the fifth argument at its default
         this.texture = new BackgroundMorphRenderer(w, h, bmp, this.model, null, 16, null);
      } else {
         bmp.recycle();
      }
   }

   public final void drawTexture(BackgroundMorphRenderer data, float[] mat) {
      // Strides are component count times four bytes per float, so 12 for positions and 8 for
      // texture coordinates; the caller must already have the program in use, as draw does.
      GLES20.glVertexAttribPointer(this.getPositionLocation(), this.getPositionSize(), GLES20.GL_FLOAT, false, this.getPositionSize() * 4, data.getVertexBuffer());
      GLES20.glEnableVertexAttribArray(this.getPositionLocation());
      GLES20.glVertexAttribPointer(this.getTexCoordLocation(), this.getTexCoordSize(), GLES20.GL_FLOAT, false, this.getTexCoordSize() * 4, data.getTexCoordBuffer());
      GLES20.glEnableVertexAttribArray(this.getTexCoordLocation());
      // Only the 0.8 alpha matters to the shader, so a fully opaque texel is written with alpha
      // 0.8.
      GLES20.glUniform4fv(this.getAlphaLocation(), 1, new float[]{1.0F, 1.0F, 1.0F, 0.8F}, 0);
      float[] tmpMat = new float[16];
      Matrix.multiplyMM(tmpMat, 0, mat, 0, data.getModelMatrix(), 0);
      GLES20.glUniformMatrix4fv(this.getMvpLocation(), 1, false, mat, 0);
      // Sampler unit 0 matches the GL_TEXTURE0 unit activated and bound next.
      GLES20.glUniform1i(this.getTextureLocation(), 0);
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, data.getTextureId());
      GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, data.getVertexCount());
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
      GLES20.glDisableVertexAttribArray(this.getPositionLocation());
      GLES20.glDisableVertexAttribArray(this.getTexCoordLocation());
   }

   public final BackgroundMorphRenderer getTexture() {
      return this.texture;
   }

   public final ProcessViewModel getModel() {
      return this.model;
   }

   public final void setTexture(BackgroundMorphRenderer texture) {
      this.texture = texture;
   }

   public final void updateSize(int width, int height) {
      BackgroundMorphRenderer current = this.texture;
      if(current != null) {
         current.recomputeMatrix(width, height);
      }
   }

   public AlphaTextureLayer(ProcessViewModel model) {
      super();
      this.model = model;
   }

   /**
    * The base initProgram is not called, since these shaders declare neither a_vtxalpha nor
    * u_texLut; the vertex-alpha and LUT locations keep whatever values they held.
    */
   @Override
   public void initProgram() {
      ShaderProgram.Companion shaderCompanion = ShaderProgram.companion;
      int vertex = shaderCompanion.compileShader(GLES20.GL_VERTEX_SHADER, this.vertexShaderSource);
      int frag = shaderCompanion.compileShader(GLES20.GL_FRAGMENT_SHADER, this.fragmentShaderSource);
      this.setProgramId(GLES20.glCreateProgram());
      GLES20.glAttachShader(this.getProgramId(), vertex);
      GLES20.glAttachShader(this.getProgramId(), frag);
      GLES20.glLinkProgram(this.getProgramId());
      GLES20.glDeleteShader(vertex);
      GLES20.glDeleteShader(frag);
      this.setPositionLocation(GLES20.glGetAttribLocation(this.getProgramId(), "vPosition"));
      this.setTexCoordLocation(GLES20.glGetAttribLocation(this.getProgramId(), "aTexCoord"));
      this.setMvpLocation(GLES20.glGetUniformLocation(this.getProgramId(), "uMVPMatrix"));
      this.setTextureLocation(GLES20.glGetUniformLocation(this.getProgramId(), "sTexture0"));
      this.setAlphaLocation(GLES20.glGetUniformLocation(this.getProgramId(), "vAlphaColor"));
   }

   @Override
   public void release() {
      super.release();
      // Deleting only when the id is positive and then zeroing it makes a second release skip the
      // program and stops draw from using it.
      if(this.getProgramId() > 0) {
         GLES20.glUseProgram(0);
         GLES20.glDeleteProgram(this.getProgramId());
         this.setProgramId(0);
      }

      Releasable releasable = this.texture;
      if(releasable != null) {
         releasable.release();
      }

      // Clearing the field lets a later loadBitmap build a fresh renderer instead of recycling its
      // bitmap.
      this.texture = null;
   }

   @Override
   public void draw(float[] mat) {
      // Nothing is drawn before initProgram has linked a program, or while the model's
      // use-background-image flag is off.
      if(this.getProgramId() != 0 && this.model.getUseBackgroundImage()) {
         BackgroundMorphRenderer current = this.texture;
         if(current != null) {
            GLES20.glUseProgram(this.getProgramId());
            GLES20.glEnable(GLES20.GL_BLEND);
            // Colour blends straight-alpha over the target, while alpha becomes src plus dst times
            // one minus src: drawing alpha 0.8 over 0.5 gives 0.8 + 0.5 * 0.2 = 0.9.
            GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            float[] mvpMatrix = current.computeMvp(mat);
            this.drawTexture(current, mvpMatrix);
            GLES20.glDisable(GLES20.GL_BLEND);
         }
      }
   }
}
