/*
 * Draws a title text sprite as a translucent overlay, using its own GLSL program and the attribute
 * and uniform slots kept by ShaderProgram. initProgram compiles and links the two shader strings
 * and caches the locations of vPosition, aTexCoord, uMVPMatrix, sTexture0 and vAlphaColor.
 * createTitleSprite builds the sprite from the model, and draw then binds the program, turns on
 * blending and passes the sprite's matrix to drawSprite. draw does nothing while the program id is
 * 0 or no sprite exists, and release deletes both the program and the sprite.
 */
package app.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FaceMeshRenderer extends ShaderProgram {
    @NotNull public final ProcessViewModel model;
    @NotNull
    public final String vertexShaderSource;
    @NotNull
    public final String fragmentShaderSource;
    @Nullable public TextSprite titleSprite;

    public FaceMeshRenderer(@NotNull ProcessViewModel model) {
        Intrinsics.checkNotNullParameter(model, "model");
        this.model = model;
        this.vertexShaderSource = "uniform mat4 uMVPMatrix;\nattribute vec4 vPosition;\nattribute vec2 aTexCoord;\nvarying vec2 vTexCoord;\nvoid main() {\n   vTexCoord = aTexCoord;\n   gl_Position = uMVPMatrix * vPosition;\n}\n";
        // Texels whose red channel is under 0.1 get alpha 0, so dark parts of the sprite texture
        // drop out; every other texel keeps its own alpha times the alpha of vAlphaColor, whose
        // rgb is not used.
        this.fragmentShaderSource = "precision mediump float;\nvarying vec2 vTexCoord;\nuniform sampler2D sTexture0;\nuniform vec4 vAlphaColor;\nvoid main() {\n   vec4 texColor = texture2D(sTexture0, vTexCoord);\n   float mod_alpha = texColor.a;\n   if( texColor.r < 0.1 ) mod_alpha = 0.0;\n   gl_FragColor = vec4(texColor.rgb, mod_alpha*vAlphaColor.a);\n}\n";
    }

    /**
     * Builds the sprite from the model's title and title text size as they are at this call; until
     * it runs, draw shows nothing.
     */
    public final void createTitleSprite(int width, int height) {
        this.titleSprite = new TextSprite(this.model.getTitleTextSize(), width, height, this.model.getTitle(), this.model, null, null, 96, null);
    }

    /**
     * Expects the program to be in use already, as draw arranges before calling it; the strides
     * are the component count times 4 bytes per float, so 3 position components give a 12-byte
     * stride.
     */
    public final void drawSprite(@NotNull TextSprite data, @NotNull float[] mvpMatrix) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(mvpMatrix, "mvpMatrix");
        GLES20.glVertexAttribPointer(getPositionLocation(), getPositionSize(), GLES20.GL_FLOAT, false, getPositionSize() * 4, data.getVertexBuffer());
        GLES20.glEnableVertexAttribArray(getPositionLocation());
        GLES20.glVertexAttribPointer(getTexCoordLocation(), getTexCoordSize(), GLES20.GL_FLOAT, false, getTexCoordSize() * 4, data.getTexCoordBuffer());
        GLES20.glEnableVertexAttribArray(getTexCoordLocation());
        // Only the 0.55 alpha reaches the output, scaling every visible texel to 55% of its own
        // alpha.
        float[] alphaColor = {1.0f, 1.0f, 1.0f, 0.55f};
        GLES20.glUniform4fv(getAlphaLocation(), 1, alphaColor, 0);
        float[] finalMatrix = new float[16];
        Matrix.multiplyMM(finalMatrix, 0, mvpMatrix, 0, data.getModelMatrix(), 0);
        GLES20.glUniformMatrix4fv(getMvpLocation(), 1, false, mvpMatrix, 0);
        // The sampler reads texture unit 0, which matches the GL_TEXTURE0 unit activated on the
        // next line.
        GLES20.glUniform1i(getTextureLocation(), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, data.getTextureId());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, data.getVertexCount());
        // Unbinding the texture and disabling both attribute arrays afterwards keeps this sprite's
        // buffers out of later draws that share these attribute slots.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glDisableVertexAttribArray(getPositionLocation());
        GLES20.glDisableVertexAttribArray(getTexCoordLocation());
    }

    @NotNull
    public final ProcessViewModel getModel() {
        return this.model;
    }

    @Nullable
    public final TextSprite getTitleSprite() {
        return this.titleSprite;
    }

    public final void setTitleSprite(@Nullable TextSprite textSprite) {
        this.titleSprite = textSprite;
    }

    @Override
    public void initProgram() {
        int vertexShader = ShaderProgram.companion.compileShader(GLES20.GL_VERTEX_SHADER, this.vertexShaderSource);
        int fragmentShader = ShaderProgram.companion.compileShader(GLES20.GL_FRAGMENT_SHADER, this.fragmentShaderSource);
        setProgramId(GLES20.glCreateProgram());
        GLES20.glAttachShader(getProgramId(), vertexShader);
        GLES20.glAttachShader(getProgramId(), fragmentShader);
        GLES20.glLinkProgram(getProgramId());
        // Deleting the shaders right after linking is allowed: GL keeps them alive until the
        // program they are attached to is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        // The cached locations are read by drawSprite; a name that the linker drops yields -1.
        setPositionLocation(GLES20.glGetAttribLocation(getProgramId(), "vPosition"));
        setTexCoordLocation(GLES20.glGetAttribLocation(getProgramId(), "aTexCoord"));
        setMvpLocation(GLES20.glGetUniformLocation(getProgramId(), "uMVPMatrix"));
        setTextureLocation(GLES20.glGetUniformLocation(getProgramId(), "sTexture0"));
        setAlphaLocation(GLES20.glGetUniformLocation(getProgramId(), "vAlphaColor"));
    }

    @Override
    public void release() {
        super.release();
        // Only a positive id is deleted, and the id is then reset to 0, so draw returns early and
        // a second release skips the delete.
        if (getProgramId() > 0) {
            GLES20.glUseProgram(0);
            GLES20.glDeleteProgram(getProgramId());
            setProgramId(0);
        }
        TextSprite textSprite = this.titleSprite;
        if (textSprite != null) {
            textSprite.release();
        }
        // Cleared so a later createTitleSprite starts from nothing, and draw() skips the sprite until
        // then.
        this.titleSprite = null;
    }

    @Override
    public void draw(@NotNull float[] matrix) {
        Intrinsics.checkNotNullParameter(matrix, "mvpMatrix");
        if (getProgramId() == 0) {
            return;
        }
        TextSprite textSprite = this.titleSprite;
        if (textSprite != null) {
            GLES20.glUseProgram(getProgramId());
            GLES20.glEnable(GLES20.GL_BLEND);
            // RGB is mixed by source alpha, while the alpha channel becomes srcA + dstA*(1-srcA),
            // so the target's alpha reflects the combined coverage.
            GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            float[] finalMatrix = textSprite.computeMvp(matrix);
            drawSprite(textSprite, finalMatrix);
        }
        // Blending is switched off after every call, even when there is no sprite, so later passes
        // start with it disabled.
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
