/*
 * Draws one or two warped face meshes with one shader program. Each face's texture on unit 0 is
 * combined with a 256x1 RGBA lookup texture on unit 1. initProgram creates the lookup texture and
 * loads the reset table, and uploadLut refills it later. draw picks one of four phase routines
 * from the model's frame step. Each phase is a clock-driven sequence: it holds the previous face
 * (index 0), morphs it while the current face (index 1) fades in, then fades the previous face
 * out. The objectDraw helpers choose a matrix and optionally blend landmarks before calling
 * drawFace. release frees the program, every face and the texture.
 */
package app.render;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import kotlin.collections.CollectionsKt;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class FaceRenderer extends ShaderProgram {

    /**
     * The lookup texture is a single row of 256 RGBA texels. createTexture allocates it at this
     * size and uploadLut overwrites the whole row.
     */
    public final int lutWidth = 256;
    public final int lutHeight = 1;

    /**
     * This direct buffer holds 256 * 4 = 1024 bytes, four bytes per RGBA texel, so glTexSubImage2D
     * can read it from native memory. It holds exactly one row because lutHeight is 1.
     */
    @org.jetbrains.annotations.NotNull
    public ByteBuffer lutBuffer = ByteBuffer.allocateDirect(lutWidth * 4);

    /**
     * The phase methods treat index 0 as the previous face and index 1 as the current face. draw
     * enters them only when exactly two faces are held.
     */
    @org.jetbrains.annotations.NotNull
    public ArrayList<FaceWarpRenderer> listFace = new ArrayList<>();
    /**
     * Zero means no lookup texture exists. In that case uploadLut returns at once and drawFace
     * skips binding unit 1.
     */
    public int textureId = 0;
    /**
     * Zero selects the reset table, and any positive value n fills table n - 1 through LutPacker.
     */
    public int lutIndex = 0;

    public final float threshold = .93f;

    /**
     * The corners of the unit square are ordered (0,0), (0,1), (1,0), (1,1), so a four-vertex
     * triangle strip covers it. The buffer is 8 floats (32 bytes) in native order, rewound to
     * position 0 so GL reads from the first float. drawPreview uses it for both positions and
     * texture coordinates.
     */
    public final Buffer texCoords = ((Buffer) ByteBuffer.allocateDirect(8 * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .put(
            new float[]{
                0f, 0f,
                0f, 1f,
                1f, 0f,
                1f, 1f
            }
        )).position(0);

    @org.jetbrains.annotations.NotNull
    public final ProcessViewModel model;

    public FaceRenderer(@org.jetbrains.annotations.NotNull ProcessViewModel vm) {
        super();
        model = vm;
    }

    // maps src from [offset, 1] onto [0, 1]
    public final float remapClamped(float src, float offset) {
        // Values below offset give 0, and larger results are clamped to 1. For example, with
        // offset 0.55, src 0.775 gives 0.225 / 0.45 = 0.5, and src 1 gives 1.
        if (src < offset)
            return 0f;
        else {
            float r = (src - offset) / (1f - offset);
            return Math.max(0f, Math.min(1f, r)); //clump with lower bound 0.0 and higher bound 1.0
        }
    }

    /**
     * Generates one texture name on the given unit. If the name comes back as 0, textureId keeps
     * its old value and nothing is allocated. Nearest filtering and edge clamping keep each of the
     * 256 entries separate, so a lookup never mixes neighbouring entries. Storage is allocated
     * with null data, and uploadLut fills it later.
     */
    public final void createTexture(int textureSlot) {
        int[] tex = new int[1];
        GLES20.glActiveTexture(textureSlot);
        GLES20.glGenTextures(1, tex, 0);
        if (tex[0] > 0) {
            this.textureId = tex[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST
            );
            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_NEAREST
            );
            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE
            );
            GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE
            );
            // An alignment of 4 matches the 4-byte RGBA texels, so rows carry no padding.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
            GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D,
                0,
                GLES20.GL_RGBA,
                lutWidth,
                lutHeight,
                0,
                GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE,
                null
            );
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    /**
     * createTexture must run first. Until then textureId is 0 and this call does nothing, not even
     * recording lutIndex.
     */
    public final void uploadLut(int lutIndex) {
        if (this.textureId == 0)
            return;
        this.lutIndex = lutIndex;
        if (lutIndex == 0)
            LutPacker.INSTANCE.reset(lutBuffer);
        else
            LutPacker.INSTANCE.fill(lutBuffer, lutIndex - 1);
        // This is unit 1, the same unit drawFace and drawPreview bind the table to. The full 256x1
        // row is replaced from lutBuffer in one call.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexSubImage2D(
            GLES20.GL_TEXTURE_2D,
            0,
            0,
            0,
            lutWidth,
            lutHeight,
            GLES20.GL_RGBA,
            GLES20.GL_UNSIGNED_BYTE,
            lutBuffer
        );
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void initProgram() {
        // The superclass must build the shader program before the lookup texture is created and
        // loaded with table index 0.
        super.initProgram();
        createTexture(GLES20.GL_TEXTURE1);
        uploadLut(0);
    }

    @Override
    public void release() {
        super.release();
        // The id check and the reset to 0 make a second release skip deletion. They also make draw
        // return early afterwards.
        if (getProgramId() > 0) {
            GLES20.glUseProgram(0);
            GLES20.glDeleteProgram(getProgramId());
            setProgramId(0);
        }
        // Each face frees its own resources before the list is emptied, so faces added later start
        // from an empty list.
        for (FaceWarpRenderer face : listFace)
            face.release();

        listFace.clear();
        if (textureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }

    /**
     * Position and texture-coordinate arrays come from the face's client buffers, with a stride of
     * 4 bytes per component. The per-vertex alpha comes from the VBO passed as vboAlphaIndex.
     * Callers pass either the face's getOnesBuffer or its getWeightBuffer, which decides how the
     * face's vertices fade.
     */
    public final void drawFace(@org.jetbrains.annotations.NotNull FaceWarpRenderer data, @org.jetbrains.annotations.NotNull float[] mvpMatrix, float morphValue, int vboAlphaIndex) {
        GLES20.glVertexAttribPointer(getPositionLocation(), getPositionSize(), GLES20.GL_FLOAT, false, 4 * getPositionSize(), data.getVertexBuffer() /*positionAttribute*/);
        GLES20.glEnableVertexAttribArray(getPositionLocation());
        GLES20.glVertexAttribPointer(getTexCoordLocation(), getTexCoordSize(), GLES20.GL_FLOAT, false, 4 * getTexCoordSize(), data.getTexCoordBuffer() /*texCoordsAttribute*/);
        GLES20.glEnableVertexAttribArray(getTexCoordLocation());
        // The fourth component carries morphValue as the overall alpha. The phases pass fade
        // values here, such as 1 - p for the outgoing previous face.
        GLES20.glUniform4fv(getAlphaLocation(), 1, new float[]{1f, 1f, 1f, morphValue}, 0);
        float[] combinedMatrix = new float[16];
        Matrix.multiplyMM(combinedMatrix, 0, mvpMatrix, 0, data.getModelMatrix(), 0);
        GLES20.glUniformMatrix4fv(getMvpLocation(), 1, false, mvpMatrix, 0);
        // Unit 1 is bound only when the lookup texture exists, and the sampler uniform is set to 1
        // to match it.
        if (textureId > 0) {
            GLES20.glUniform1i(getLutLocation(), 1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }
        GLES20.glUniform1i(getTextureLocation(), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, data.getTextureId());
        // The alpha attribute reads one float per vertex, tightly packed, from the bound VBO at
        // offset 0. The VBO is unbound again after the draw.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboAlphaIndex);
        GLES20.glEnableVertexAttribArray(getVertexAlphaLocation());
        GLES20.glVertexAttribPointer(getVertexAlphaLocation(), 1, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, data.getVertexCount());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        //draw model (debug)
        if (model.getReady()) {
            GLES20.glLineWidth(3f);
            int uColorLocation = GLES20.glGetUniformLocation(getProgramId(), "vColor");
            float[] uColor = new float[]{1f, 0f, 0f, 1f};
            GLES20.glUniform4fv(uColorLocation, 1, uColor, 0);
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, data.getVertexCount());
        }
        // Only the position and texture-coordinate arrays are disabled here, and the alpha
        // attribute array stays enabled.
        GLES20.glDisableVertexAttribArray(getPositionLocation());
        GLES20.glDisableVertexAttribArray(getTexCoordLocation());
    }

    @Override
    public void draw(@org.jetbrains.annotations.NotNull float[] mvpMatrix) {
        // Nothing is drawn without a program or a face. A single face is drawn at full alpha with
        // its own computed MVP. Two faces go through the phase chosen by the model's frame step,
        // and unknown steps fall back to phase 1. With three or more faces, neither branch draws.
        if (getProgramId() == 0 || listFace == null || listFace.isEmpty())
            return;
        // Use the shader program
        GLES20.glUseProgram(getProgramId());
        //draw face
        GLES20.glEnable(GLES20.GL_BLEND);
        // Colour is blended by source alpha. The destination alpha becomes src + dst * (1 -
        // srcAlpha), so stacked layers build up coverage.
        GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        if (listFace.size() == 1)
            drawFace(listFace.get(0), listFace.get(0).computeMvp(mvpMatrix), 1f, listFace.get(0).getOnesBuffer());
        else if (listFace.size() == 2) {
            switch (model.getFrameStep()) {
                case 1:
                    drawPhase1(mvpMatrix);
                    break;
                case 2:
                    drawPhase2(mvpMatrix);
                    break;
                case 3:
                    drawPhase3(mvpMatrix);
                    break;
                case 4:
                    drawPhase4(mvpMatrix);
                    break;
                default:
                    drawPhase1(mvpMatrix);
                    break;
            }
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }


    /**
     * Draws frameTexture on the unit square. The square is scaled by drawRect.right and bottom,
     * then moved by left and top, so right and bottom act as width and height. For example, rect
     * (10, 20, 100, 50) covers x 10..110 and y 20..70.
     */
    public final void drawPreview(int frameTexture, @org.jetbrains.annotations.NotNull RectF drawRect, @org.jetbrains.annotations.NotNull float[] matrixProj, int vboAlphaIndex) {
        GLES20.glUseProgram(getProgramId());
        GLES20.glVertexAttribPointer(getPositionLocation(), 2, GLES20.GL_FLOAT, false, 0, texCoords /*positionAttribute*/);
        GLES20.glEnableVertexAttribArray(getPositionLocation());
        GLES20.glVertexAttribPointer(getTexCoordLocation(), 2, GLES20.GL_FLOAT, false, 0, texCoords /*texCoordsAttribute*/);
        GLES20.glEnableVertexAttribArray(getTexCoordLocation());
        GLES20.glUniform4fv(getAlphaLocation(), 1, new float[]{1f, 1f, 1f, 1f}, 0);
        float[] mtxdraw = new float[16];
        Matrix.setIdentityM(mtxdraw, 0);
        Matrix.translateM(mtxdraw, 0, drawRect.left, drawRect.top, 0f);
        Matrix.scaleM(mtxdraw, 0, drawRect.right, drawRect.bottom, 1f);
        float[] matrix = new float[16];
        Matrix.multiplyMM(matrix, 0, matrixProj, 0, mtxdraw, 0);
        GLES20.glUniformMatrix4fv(getMvpLocation(), 1, false, matrix, 0);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        //input lut
        GLES20.glUniform1i(getLutLocation(), 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GLES20.glUniform1i(getTextureLocation(), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
        // The alpha VBO must hold at least four floats, one for each strip vertex.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboAlphaIndex);
        GLES20.glEnableVertexAttribArray(getVertexAlphaLocation());
        GLES20.glVertexAttribPointer(getVertexAlphaLocation(), 1, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glDisableVertexAttribArray(getPositionLocation());
        GLES20.glDisableVertexAttribArray(getTexCoordLocation());
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Uses the given matrix unchanged for both faces. When generateNormal is set, blendGap first
     * moves the landmarks toward the previous landmarks by morphValue. Its last argument is true
     * for the non-current face and false for the current one.
     */
    public final void objectDrawTargetBase(boolean isCurrent, FaceWarpRenderer faceTarget, float morphValue, float alpha, float[] faceProjMatrixCurrent, int vboAlphaIndex, boolean generateNormal) {
        if (!isCurrent) {
            if (generateNormal)
                faceTarget.blendGap(morphValue, faceTarget.getFaceInfo().getPrevLandmarks(), true);
            drawFace(faceTarget, faceProjMatrixCurrent, alpha, vboAlphaIndex);
        }
        else {
            if (generateNormal)
                faceTarget.blendGap(morphValue, faceTarget.getFaceInfo().getPrevLandmarks(), false);
            drawFace(faceTarget, faceProjMatrixCurrent, alpha, vboAlphaIndex);
        }
    }

    /**
     * The non-current face uses the given matrix. The current face also gets its modelMatrix2
     * multiplied on the right, so it is placed relative to the matrix the caller built from the
     * previous face.
     */
    public final void objectDrawNormal(boolean isCurrent, FaceWarpRenderer faceTarget, float morphValue, float alpha, float[] faceProjMatrixCurrent, int vboAlphaIndex, boolean generateNormal) {
        if (!isCurrent) {
            if (generateNormal)
                faceTarget.blendGap(morphValue, faceTarget.getFaceInfo().getPrevLandmarks(), true);
            drawFace(faceTarget, faceProjMatrixCurrent, alpha, vboAlphaIndex);
        }
        else {
            float[] mat = new float[16];
            Matrix.multiplyMM(mat, 0, faceProjMatrixCurrent, 0, faceTarget.getModelMatrix2(), 0);
            if (generateNormal)
                faceTarget.blendGap(morphValue, faceTarget.getFaceInfo().getPrevLandmarks(), false);
            drawFace(faceTarget, mat, alpha, vboAlphaIndex);
        }
    }

    /**
     * Both faces get their own face matrix multiplied onto the given projection. Each is therefore
     * placed independently, whichever side it is on.
     */
    public final void objectDrawFaceCenter(boolean isCurrent, FaceWarpRenderer faceTarget, float morphValue, float alpha, float[] faceProjMatrixCurrent, int vboAlphaIndex, boolean generateNormal) {
        float[] mat = new float[16];
        Matrix.multiplyMM(mat, 0, faceProjMatrixCurrent, 0, faceTarget.getFaceMatrix(), 0);
        if (!isCurrent) {
            if (generateNormal)
                faceTarget.blendGap(morphValue, faceTarget.getFaceInfo().getPrevLandmarks(), true);
            drawFace(faceTarget, mat, alpha, vboAlphaIndex);
        }
        else {
            if (generateNormal)
                faceTarget.blendGap(morphValue, faceTarget.getFaceInfo().getPrevLandmarks(), false);
            drawFace(faceTarget, mat, alpha, vboAlphaIndex);
        }
    }

    /**
     * Both faces start from the previous face's model matrix. objectDrawNormal then adds the
     * current face's modelMatrix2.
     */
    public final void drawPhase1(@org.jetbrains.annotations.NotNull float[] mvpMatrixProj) {
        float[] faceProjMatrixPrev = new float[16];
        Matrix.multiplyMM(faceProjMatrixPrev, 0, mvpMatrixProj, 0, listFace.get(0).getModelMatrix(), 0);
        // Clock steps: 0 shows the previous face unmorphed until the percent rises above 0; 1
        // morphs it by the morph-time percent while the current face fades in; 2 fades the
        // previous face out by 1 - p; after that only the current face is drawn, with no landmark
        // blending.
        switch (getClock().getStep()) {
            case 0: {
                getClock().setSavedPercent(getClock().computePercent(model.getHoldTime()));
                objectDrawNormal(false, listFace.get(0), 0f, 1f, faceProjMatrixPrev, listFace.get(0).getOnesBuffer(), false);
                if (getClock().getSavedPercent() > 0f)
                    getClock().nextStep();
                break;
            }
            case 1: {
                getClock().setSavedPercent(getClock().computePercent(model.getMorphTime()));
                // The extra pass of the current face appears once p exceeds 0.55, with alpha
                // rising from 0 to 1 over the rest of the range. For example, p 0.775 gives 0.225
                // / 0.45 = 0.5. This matches remapClamped without the clamp.
                final float offsetMorph = 0.55f;
                objectDrawNormal(false, listFace.get(0), getClock().getSavedPercent(), 1f, faceProjMatrixPrev, listFace.get(0).getOnesBuffer(), true);
                if (getClock().getSavedPercent() > offsetMorph) //!100%
                    objectDrawNormal(true, listFace.get(1), getClock().getSavedPercent(), (getClock().getSavedPercent() - offsetMorph) / (1 - offsetMorph), faceProjMatrixPrev, listFace.get(1).getOnesBuffer(), true);
                // The weight-buffer pass is drawn last with alpha p, so during the whole morph the
                // current face fades in through its per-vertex weights.
                objectDrawNormal(true, listFace.get(1), getClock().getSavedPercent(), getClock().getSavedPercent(), faceProjMatrixPrev, listFace.get(1).getWeightBuffer(), true);
                if (getClock().getSavedPercent() >= 1f)
                    getClock().nextStep();
                break;
            }
            case 2: {
                getClock().setSavedPercent(getClock().computePercent(model.getHoldTime()));
                objectDrawNormal(false, listFace.get(0), 1f, 1f - getClock().getSavedPercent(), faceProjMatrixPrev, listFace.get(0).getOnesBuffer(), true);
                objectDrawNormal(true, listFace.get(1), 1f, 1f, faceProjMatrixPrev, listFace.get(1).getOnesBuffer(), true);
                if (getClock().getSavedPercent() >= 1f)
                    getClock().nextStep(true);
                break;
            }
            default: {
                objectDrawNormal(true, listFace.get(1), 1f, 1f, faceProjMatrixPrev, listFace.get(1).getOnesBuffer(), false);
                break;
            }
        }
    }

    /**
     * objectDrawTargetBase uses matrices as given, so this method builds the current face's
     * placement itself. During the morph it is the previous projection times the current face's
     * modelMatrix2. During the fade it comes from getDestMatrix at p. Afterwards it uses the
     * current face's own model matrix.
     */
    public final void drawPhase2(@org.jetbrains.annotations.NotNull float[] mvpMatrixProj) {
        float[] faceProjMatrixPrev = new float[16];
        Matrix.multiplyMM(faceProjMatrixPrev, 0, mvpMatrixProj, 0, listFace.get(0).getModelMatrix(), 0);
        switch (getClock().getStep()) {
            case 0: {
                getClock().setSavedPercent(getClock().computePercent(model.getHoldTime()));
                objectDrawTargetBase(false, listFace.get(0), 0f, 1f, faceProjMatrixPrev, listFace.get(0).getOnesBuffer(), false);
                if (getClock().getSavedPercent() > 0f)
                    getClock().nextStep();
                break;
            }
            case 1: {
                getClock().setSavedPercent(getClock().computePercent(model.getMorphTime()));
                float[] faceProjMatrixCurrent = new float[16];
                Matrix.multiplyMM(faceProjMatrixCurrent, 0, faceProjMatrixPrev, 0, listFace.get(1).getModelMatrix2(), 0);
                // The extra pass uses alpha p - 0.8, which reaches only 0.2 at p = 1. Step 2 then
                // starts its matching pass at 0.2 + 0 * 0.8 = 0.2, so the alpha carries on without
                // a jump.
                final float offsetMorph = 0.8f;
                objectDrawTargetBase(false, listFace.get(0), getClock().getSavedPercent(), 1f, faceProjMatrixPrev, listFace.get(0).getOnesBuffer(), true);
                if (getClock().getSavedPercent() > offsetMorph) //!100%
                    objectDrawTargetBase(true, listFace.get(1), getClock().getSavedPercent(), getClock().getSavedPercent() - offsetMorph, faceProjMatrixCurrent, listFace.get(1).getOnesBuffer(), true);
                objectDrawTargetBase(true, listFace.get(1), getClock().getSavedPercent(), getClock().getSavedPercent(), faceProjMatrixCurrent, listFace.get(1).getWeightBuffer(), true);
                if (getClock().getSavedPercent() >= 1f)
                    getClock().nextStep();
                break;
            }
            case 2: {
                getClock().setSavedPercent(getClock().computePercent(model.getHoldTime()));
                // The current face's matrix is rebuilt each frame from p through getDestMatrix.
                // The previous face keeps faceProjMatrixPrev while it fades by 1 - p.
                float[] faceProjMatrixCurrent = getDestMatrix(getClock().getSavedPercent(), mvpMatrixProj, faceProjMatrixPrev, listFace.get(1), true, false);
                objectDrawTargetBase(false, listFace.get(0), 1f, 1f - getClock().getSavedPercent(), faceProjMatrixPrev, listFace.get(0).getOnesBuffer(), true);
                objectDrawTargetBase(true, listFace.get(1), 1f, .2f + getClock().getSavedPercent() * .8f, faceProjMatrixCurrent, listFace.get(1).getOnesBuffer(), true);
                objectDrawTargetBase(true, listFace.get(1), 1f, 1f, faceProjMatrixCurrent, listFace.get(1).getWeightBuffer(), true);
                if (getClock().getSavedPercent() >= 1f)
                    getClock().nextStep();
                break;
            }
            case 3: {
                // This step's percent is computed against one fifth of the model hold time, not the
                // full hold time.
                getClock().setSavedPercent(getClock().computePercent(model.getHoldTime() / 5.0f));
                float[] mat = new float[16];
                // Only the current face is drawn, now placed by its own model matrix instead of
                // the previous face's.
                Matrix.multiplyMM(mat, 0, mvpMatrixProj, 0, listFace.get(1).getModelMatrix(), 0);
                objectDrawTargetBase(true, listFace.get(1), 1f, 1f, mat, listFace.get(1).getOnesBuffer(), true);
                if (getClock().getSavedPercent() >= 1f)
                    getClock().nextStep(true);
                break;
            }
            default: {
                float[] mat = new float[16];
                Matrix.multiplyMM(mat, 0, mvpMatrixProj, 0, listFace.get(1).getModelMatrix(), 0);
                objectDrawTargetBase(true, listFace.get(1), 1f, 1f, mat, listFace.get(1).getOnesBuffer(), false);
                break;
            }
        }
    }

    /**
     * Works straight from the projection with objectDrawFaceCenter, so each face is placed by its
     * own face matrix. The offset of 0.7 gives an extra-pass alpha of p - 0.7, which reaches 0.3
     * at p = 1. Step 2 continues from there with 0.3 + p * 0.7.
     */
    public final void drawPhase3(@org.jetbrains.annotations.NotNull float[] mvpMatrixProj) {
        switch (getClock().getStep()) {
            case 0: {
                getClock().setSavedPercent(getClock().computePercent(model.getHoldTime()));
                objectDrawFaceCenter(false, listFace.get(0), 0f, 1f, mvpMatrixProj, listFace.get(0).getOnesBuffer(), false);
                if (getClock().getSavedPercent() > 0f)
                    getClock().nextStep();
                break;
            }
            case 1: {
                getClock().setSavedPercent(getClock().computePercent(model.getMorphTime()));
                final float offsetMorph = 0.7f;
                objectDrawFaceCenter(false, listFace.get(0), getClock().getSavedPercent(), 1f, mvpMatrixProj, listFace.get(0).getOnesBuffer(), true);
                if (getClock().getSavedPercent() > offsetMorph) //!100%
                    objectDrawFaceCenter(true, listFace.get(1), getClock().getSavedPercent(), getClock().getSavedPercent() - offsetMorph, mvpMatrixProj, listFace.get(1).getOnesBuffer(), true);
                objectDrawFaceCenter(true, listFace.get(1), getClock().getSavedPercent(), getClock().getSavedPercent(), mvpMatrixProj, listFace.get(1).getWeightBuffer(), true);
                if (getClock().getSavedPercent() >= 1f)
                    getClock().nextStep();
                break;
            }
            case 2: {
                getClock().setSavedPercent(getClock().computePercent(model.getHoldTime()));
                objectDrawFaceCenter(false, listFace.get(0), 1f, 1f - getClock().getSavedPercent(), mvpMatrixProj, listFace.get(0).getOnesBuffer(), true);
                objectDrawFaceCenter(true, listFace.get(1), 1f, .3f + getClock().getSavedPercent() * .7f, mvpMatrixProj, listFace.get(1).getOnesBuffer(), true);
                objectDrawFaceCenter(true, listFace.get(1), 1f, 1f, mvpMatrixProj, listFace.get(1).getWeightBuffer(), true);
                if (getClock().getSavedPercent() >= 1f)
                    getClock().nextStep(true);
                break;
            }
            default:
                // Unlike the other phases, landmark blending stays on in this final state.
                objectDrawFaceCenter(true, listFace.get(1), 1f, 1f, mvpMatrixProj, listFace.get(1).getOnesBuffer(), true);
                break;
        }
    }

    /**
     * Works like phase 2, except that the previous face is placed by its face matrix. The current
     * face's matrix comes from getDestMatrix with a last flag of true. The final state uses the
     * current face's face matrix.
     */
    public final void drawPhase4(@org.jetbrains.annotations.NotNull float[] mvpMatrixProj) {
        float[] faceProjMatrixPrev = new float[16];
        Matrix.multiplyMM(faceProjMatrixPrev, 0, mvpMatrixProj, 0, listFace.get(0).getFaceMatrix(), 0);
        switch (getClock().getStep()) {
            case 0: {
                getClock().setSavedPercent(getClock().computePercent(model.getHoldTime()));
                objectDrawTargetBase(false, listFace.get(0), 0f, 1f, faceProjMatrixPrev, listFace.get(0).getOnesBuffer(), false);
                if (getClock().getSavedPercent() > 0f)
                    getClock().nextStep();
                break;
            }
            case 1: {
                getClock().setSavedPercent(getClock().computePercent(model.getMorphTime()));
                // A fixed 0 is passed here, while step 2 passes p. The current face's percent
                // argument therefore stays constant throughout the morph.
                float[] faceProjMatrixCurrent = getDestMatrix(0f, mvpMatrixProj, faceProjMatrixPrev, listFace.get(1), true, true);
                final float offsetMorph = 0.8f;
                objectDrawTargetBase(false, listFace.get(0), getClock().getSavedPercent(), 1f, faceProjMatrixPrev, listFace.get(0).getOnesBuffer(), true);
                if (getClock().getSavedPercent() > offsetMorph) //!100%
                    objectDrawTargetBase(true, listFace.get(1), getClock().getSavedPercent(), getClock().getSavedPercent() - offsetMorph, faceProjMatrixCurrent, listFace.get(1).getOnesBuffer(), true);
                objectDrawTargetBase(true, listFace.get(1), getClock().getSavedPercent(), getClock().getSavedPercent(), faceProjMatrixCurrent, listFace.get(1).getWeightBuffer(), true);
                if (getClock().getSavedPercent() >= 1f)
                    getClock().nextStep();
                break;
            }
            case 2: {
                getClock().setSavedPercent(getClock().computePercent(model.getHoldTime()));
                float[] faceProjMatrixCurrent = getDestMatrix(getClock().getSavedPercent(), mvpMatrixProj, faceProjMatrixPrev, listFace.get(1), true, true);
                objectDrawTargetBase(false, listFace.get(0), 1f, 1f - getClock().getSavedPercent(), faceProjMatrixPrev, listFace.get(0).getOnesBuffer(), true);
                objectDrawTargetBase(true, listFace.get(1), 1f, .2f + getClock().getSavedPercent() * .8f, faceProjMatrixCurrent, listFace.get(1).getOnesBuffer(), true);
                objectDrawTargetBase(true, listFace.get(1), 1f, 1f, faceProjMatrixCurrent, listFace.get(1).getWeightBuffer(), true);
                if (getClock().getSavedPercent() >= 1f)
                    getClock().nextStep(true);
                break;
            }
            default: {
                float[] mat = new float[16];
                Matrix.multiplyMM(mat, 0, mvpMatrixProj, 0, listFace.get(1).getFaceMatrix(), 0);
                objectDrawTargetBase(true, listFace.get(1), 1f, 1f, mat, listFace.get(1).getOnesBuffer(), false);
                break;
            }
        }
    }

    /**
     * Replacing the id does not delete the old texture, because release deletes only the id held
     * at that moment.
     */
    public final void setTextureId(int value) {
        textureId = value;
    }

    public final void setLutIndex(int value) {
        lutIndex = value;
    }

    public final int getTextureId() {
        return textureId;
    }

    public final int getLutIndex() {
        return lutIndex;
    }

    public final float getThreshold() {
        return threshold;
    }

    @org.jetbrains.annotations.NotNull
    public final ArrayList<FaceWarpRenderer> getListFace() {
        return listFace;
    }

    /**
     * Faces in a replaced list are not released here. release frees only the faces in the list it
     * finds.
     */
    public final void setListFace(@org.jetbrains.annotations.NotNull ArrayList<FaceWarpRenderer> value) {
        listFace = value;
    }

    /**
     * Returns null for an empty list, otherwise the most recently added face, which the phases
     * treat as current when two are held.
     */
    @org.jetbrains.annotations.Nullable
    public final FaceWarpRenderer getLastFace() {
        return listFace.isEmpty() ? null : CollectionsKt.last(listFace);
    }

    /**
     * draw branches on this count: 1 draws a single face and 2 runs a phase.
     */
    public final int getFaceCount() {
        return listFace.size();
    }

    public final int getLutWidth() {
        return lutWidth;
    }

    public final int getLutHeight() {
        return lutHeight;
    }

    @org.jetbrains.annotations.NotNull
    public final ProcessViewModel getModel() {
        return model;
    }

    @org.jetbrains.annotations.NotNull
    public final ProcessViewModel getAppModel() {
        return model;
    }

    /**
     * Returns the same list object as getListFace, so any change made through it affects what draw
     * renders.
     */
    @org.jetbrains.annotations.NotNull
    public final ArrayList<FaceWarpRenderer> getFaces() {
        return listFace;
    }

    @org.jetbrains.annotations.NotNull
    public final ByteBuffer getLutBuffer() {
        return lutBuffer;
    }

    /**
     * uploadLut reads lutWidth * lutHeight * 4 bytes from this buffer, so a replacement must be at
     * least that large.
     */
    public final void setLutBuffer(@org.jetbrains.annotations.NotNull ByteBuffer value) {
        lutBuffer = value;
    }

}
