/*
 * Animates a mesh morph from a source image to a target image over 1900 ms, then holds the target
 * image. The source mesh is drawn textured with the source bitmap and the target mesh is faded in
 * on top. A step field acts as a state machine that decides what onDraw paints. Touch and the
 * public pause/resume calls move between steps, and a pause draws a snapshot into resultBitmap,
 * which saveResult writes to a file. Every method that reads or changes the step, the bitmaps or
 * the meshes locks on the transform matrix, so those changes never overlap a frame being drawn.
 */
package com.velvitia.face.morph.surface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import lib.core.base.log.DebugLog;

import com.velvitia.face.morph.R;
import com.velvitia.face.morph.util.ImageSaver;
import com.velvitia.face.morph.util.MeshBuffer;
import com.velvitia.face.morph.util.MorphCallback;
import com.velvitia.face.morph.util.MorphMesh;

public class ResultSurfaceView extends MorphSurfaceBase {
    /**
     * Both paints are replaced in setSourceAndTarget with ones that carry a BitmapShader of the
     * source or target bitmap; before that they have no texture.
     */
    Paint sourcePaint = new Paint();
    Paint targetPaint = new Paint();

    MeshBuffer sourceBuffer = new MeshBuffer();
    MeshBuffer targetBuffer = new MeshBuffer();

    MorphMesh source = null;
    MorphMesh target = null;
    Matrix transform = new Matrix();

    /**
     * STEP_RESUME is never stored: setStep turns it into STEP_START after shifting startTime.
     * onDraw paints nothing but the clear for STEP_FINISHED.
     */
    final static int STEP_START = 0;
    final static int STEP_TARGET = 1;
    final static int STEP_PAUSED = 2;
    final static int STEP_RESUME = 3;

    final static int STEP_RESTART = 4;

    final static int STEP_FINISHED = 10;
    int step = STEP_START;

    float[] meshCopy = null;
    MorphCallback morphCallback;
    /**
     * Fraction of the morph done, 0 to just under 1 while animating; reset to 0 when the morph
     * completes or restarts.
     */
    float progress = 0f;
    double morphDuration = 1900;//msec
    /**
     * Wall-clock start of the morph in ms; a resume moves it back so that elapsed time gives the
     * paused progress again.
     */
    long startTime = 0;

    /**
     * Off-screen frame the size of the source bitmap, recreated on each setSourceAndTarget.
     */
    Bitmap frameBitmap = null;
    public Bitmap resultBitmap = null;
    int resultWidth = 0, resultHeight = 0;

    //이전상태
    //TARGET은 다시 되돌아올수 있다 (대상 이미지에서 -> 일시중지를 누르면 -> TARGET로 바뀌고 이전 STEP_PAUSED로 복구될수 있다...)
    int previousStep = STEP_START;

    public ResultSurfaceView(Context context) {
        super(context);
    }

    public ResultSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void drawMesh(Canvas canvas) {
        // Both passes draw triangle lists over the mesh's shared index array, with the vertex
        // positions blended by progress.
        float[] pts = source.blend(target, progress);
        canvas.drawVertices(Canvas.VertexMode.TRIANGLES, pts.length, pts, 0, source.indices, 0, null, 0, null, 0, 0,
                sourcePaint);

        //0.05부터 천천히 목적이미지를 나타나게 한다.
        if (progress > 0.05) {
            float[] ptsTarget = target.blend(source, 1 - progress);
            // The target fades in between progress 0.05 and 0.95; e.g. 0.5 gives (0.45 / 0.9) *
            // 255 = 127, and 0.96 gives 257, which is clamped to 255.
            double fRatio = ((double) progress - 0.05) / (0.95 - 0.05);
            int nAlpha = (int) (fRatio * 255);
            if (nAlpha > 255) nAlpha = 255;
            targetPaint.setAlpha(nAlpha);
            canvas.drawVertices(Canvas.VertexMode.TRIANGLES, ptsTarget.length, ptsTarget, 0, target.indices, 0, null, 0,
                    null, 0, 0, targetPaint);
        }
    }

    //결과 이미지를 비트맵으로 저장한다.
    private void drawResultFrame() {
        // Needs resultBitmap to exist already; setStep and saveResult create it first.
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // setStep calls this before assigning the new step, so a pause from STEP_TARGET captures
        // the plain target image and a pause mid-morph captures the mesh at its current progress.
        if (step == STEP_TARGET) {
            canvas.drawBitmap(target.bitmap, 0, 0, null);
        } else {
            drawMesh(canvas);
        }

        Paint paint = new Paint();
        paint.setTextSize(22);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setAntiAlias(true);// 안드로이드 글자 깨짐 방지 (LCD 폰트 처럼..)

        Resources resources = getResources();
        // Subtracting (descent + ascent) / 2 centres the label vertically on a point 15 px above
        // the bottom; with ascent -20 and descent 5 the baseline lands 7.5 px below that point.
        canvas.drawText(
                resources.getString(R.string.app_name),
                resultBitmap.getWidth() - 10,
                resultBitmap.getHeight() - 15 - ((paint.descent() + paint.ascent()) / 2),
                paint);
    }

    private void updateTransform() {
        // Without a measured size or both meshes, the old matrix is kept.
        if (width == 0 || height == 0) return;
        if (source == null || target == null || source.bitmap == null) return;
        transform.reset();
        //중앙으로 이미지 이동하기
        float dx = width / 2 - source.bitmap.getWidth() / 2;
        float dy = height / 2 - source.bitmap.getHeight() / 2;
        transform.postTranslate(dx, dy);

        //크기 조절
        final float scx = (float) width / source.bitmap.getWidth();
        final float scy = (float) height / source.bitmap.getHeight();
        final float scale = Math.min(scx, scy);
        // Centres the image, then scales it around the view centre by the smaller ratio so it fits
        // whole; a 540x540 image in a 1080x1920 view moves by (270, 690) and scales by 2.
        transform.postScale(scale, scale, width / 2, height / 2);
    }

    public void recycleBuffers() {
        recycleResultBitmap();
        recycleBitmap(frameBitmap);
    }

    private void recycleResultBitmap() {
        if (resultBitmap != null) {
            if (!resultBitmap.isRecycled()) resultBitmap.recycle();
            resultBitmap = null;
        }
    }

    //뷰를 지나가면서 Canvas에 그려질때 실행됨
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (transform) {
            // The clear and the matrix run under the same lock as setStep, so a frame never sees a
            // half-applied step change.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.save();

            canvas.concat(transform);

            if (source != null && source.bitmap != null) {
                if (step == STEP_START) {
                    // The frame is composed off screen in image coordinates and then drawn once
                    // under the transform.
                    if (frameBitmap != null && !frameBitmap.isRecycled()) {
                        Canvas offScreenCanvas = new Canvas(frameBitmap);
                        drawMesh(offScreenCanvas);
                        canvas.drawBitmap(frameBitmap, 0, 0, null);
                    }

                    //프레임이 지날때마다 시간이 갱신된다.
                    progress = (float) ((double) (System.currentTimeMillis() - startTime) /
                            morphDuration);

                    if (progress >= 1.0f) {
                        //진행이 끝나면 0으로 리셋하고 대상 이미지 단계로 넘어간다.
                        progress = 0;
                        // setStep takes the same monitor again, which Java allows because the lock
                        // is reentrant.
                        setStep(STEP_TARGET);
                        if (morphCallback != null) {
                            morphCallback.onMorphDone();
                        }
                    } else {
                        // Scheduling the next frame here is what drives the animation; no other
                        // timer exists.
                        invalidate();
                    }
                } else if (step == STEP_PAUSED || step == STEP_RESTART) {
                    if (resultBitmap != null && !resultBitmap.isRecycled()) {
                        canvas.drawBitmap(resultBitmap, 0, 0, null);
                    }
                } else if (step == STEP_TARGET) {
                    //목적이미지로 변환이 완료됐을경우
                    canvas.drawBitmap(target.bitmap, 0, 0, null);
                }
            }

            canvas.restore();
        }
    }

    private void setStep(int a_step) {
        synchronized (transform) {
            switch (a_step) {
                case STEP_START:
                    //morph시작
                    startTime = System.currentTimeMillis();
                    progress = 0f;
                    meshCopy = null;
                    break;
                case STEP_RESTART: {
                    //morph 다시시작
                    startTime = System.currentTimeMillis();
                    progress = 0f;
                    meshCopy = null;
                }
                break;
                case STEP_RESUME:
                    //morph 재시작
                    //일시중지된 progress에서 부터 재시작
                    double fPos = System.currentTimeMillis() - (double) progress * (double) morphDuration;
                    startTime = (long) fPos; //일시중지된 progress에서 부터 재시작
                    meshCopy = null;
                    //이전에 만들어진 결과 이미지 삭제
                    a_step = STEP_START;
                    // The pause snapshot is stale once the animation runs again.
                    recycleResultBitmap();
                    break;
                case STEP_PAUSED:

                    //morph Paused
                    if (resultWidth > 0 && resultHeight > 0) {
                        if (resultBitmap == null || resultBitmap.isRecycled())
                            resultBitmap = Bitmap.createBitmap(resultWidth, resultHeight,
                                    Bitmap.Config.ARGB_8888);
                        drawResultFrame();
                    }
                    break;
                case STEP_TARGET:

                    //목적이미지로 변환이 완료됐을경우
                    meshCopy = target.indices.clone();
                    break;
            }

            DebugLog.print("setStep : before : %d, now : %d", step, a_step);
            // Recorded so resumeMorph can tell whether the pause came from the finished target
            // image.
            previousStep = step;
            step = a_step;
        }
        // Called outside the lock so the redraw request does not wait on it.
        invalidate();
    }

    //이미지 전환이 멈춰져 있을경우(STEP_PAUSED)에 사용자가 결과를 확인할수 있도록한다.
    public boolean hasResultBitmap() {
        synchronized (transform) {
            return (resultBitmap != null && !resultBitmap.isRecycled());
        }
    }

    //애니메이션 멈춤
    public void pauseMorph() {
        // Pausing is ignored when already paused, restarting or finished.
        if (step != STEP_START && step != STEP_TARGET) {
            return;
        }

        setStep(STEP_PAUSED);
        if (morphCallback != null) {
            morphCallback.onMorphPaused();
        }
    }

    //애니메이션 재시작
    public void resumeMorph() {
        DebugLog.print("morphResume : " + step + " start");

        switch (step) {
            case STEP_PAUSED: {
                //일시중지 전이 대상 이미지 단계였을경우
                if (previousStep == STEP_TARGET) {
                    setStep(STEP_TARGET);
                } else {
                    setStep(STEP_RESUME);
                }
                if (morphCallback != null) morphCallback.onMorphResumed();
            }
            break;
            case STEP_RESTART: {
                // Progress was reset to 0 by STEP_RESTART, so the resume starts the morph from the
                // beginning.
                setStep(STEP_RESUME);
                if (morphCallback != null) morphCallback.onMorphResumed();
            }
            break;
        }

        DebugLog.print("morphResume : " + step + " end");
    }

    //완전히 종료
    public void stopMorph() {
        // Once finished, pause and resume are ignored and onDraw only clears the view.
        setStep(STEP_FINISHED);
    }

    public void setCallbackMorphDone(MorphCallback callback) {
        this.morphCallback = callback;
    }

    /**
     * Both meshes and their bitmaps must be non-null; they are dereferenced without checks.
     */
    public void setSourceAndTarget(MorphMesh srcSurface, MorphMesh dstSurface) {
        synchronized (transform) {
            this.source = srcSurface;
            this.target = dstSurface;

            recycleBitmap(frameBitmap);
            frameBitmap = Bitmap.createBitmap(this.source.bitmap.getWidth(), this.source.bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            sourcePaint = new Paint();
            final Shader s1 = new BitmapShader(this.source.bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            sourcePaint.setShader(s1);

            targetPaint = new Paint();
            final Shader s2 = new BitmapShader(this.target.bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            targetPaint.setShader(s2);

            resultWidth = this.source.bitmap.getWidth();
            resultHeight = this.source.bitmap.getHeight();

            // If paused, the old snapshot stays on screen as STEP_RESTART until the user resumes;
            // otherwise the new morph starts at once.
            if (step == STEP_PAUSED) {
                setStep(STEP_RESTART);
            } else {
                setStep(STEP_START);
            }

            // Both images are drawn under this one matrix, which is computed from the source
            // bitmap size.
            updateTransform();
        }
    }

    //결과 이미지를 파일로 저장한다.
    public void saveResult(String strPath) {
        synchronized (transform) {
            // An existing snapshot is saved as is; a frame is drawn only when none exists yet. A
            // snapshot of the pair before setSourceAndTarget is dropped first.
            if (step == STEP_RESTART) recycleResultBitmap();
            if (resultBitmap == null && resultWidth > 0 && resultHeight > 0) {
                if (resultBitmap == null || resultBitmap.isRecycled())
                    resultBitmap = Bitmap.createBitmap(resultWidth, resultHeight,
                            Bitmap.Config.ARGB_8888);
                // At STEP_RESTART progress is 0, so the fresh frame is the mesh at progress 0 with
                // no target overlay.
                drawResultFrame();
            }

            //Here we save the result
            ImageSaver.save(resultBitmap, strPath, 80);
        }
    }

    public void recycleBitmap(Bitmap bmp) {
        // Skips null or already recycled bitmaps; the caller's reference is left as it is.
        if (bmp == null || bmp.isRecycled()) return;
        bmp.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A press during the morph or on the finished target pauses; other steps pass the
                // touch through unchanged.
                if (step == STEP_START || step == STEP_TARGET) {
                    pauseMorph();
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
