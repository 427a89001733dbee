/*
 * Morphs a list of saved faces in a loop. onCreate reads each face's row from the database into
 * the ProcessViewModel, then sets up the GLSurfaceView and queues two faces on one background
 * loader thread. Loaded faces pass to the GL thread through a concurrent queue, and the renderer
 * adds at most one per frame. When a pair is complete it aligns the pair by eye landmarks and
 * restarts the morph clock. Each frame whose clock step equals MORPH_STEP_FIRST advances the step
 * and requests one more face, so loading stays one face ahead. The settings controls write
 * straight into the model.
 */
package com.velvitia.face.morph

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import app.morph.process.AdvanceSettingsHelper
import app.morph.process.EditSettings
import app.morph.process.GlUiUtil
import app.render.AlphaTextureLayer
import app.render.DBAdapter
import app.render.FaceLoader
import app.render.FaceMeshRenderer
import app.render.FaceQueue
import app.render.FaceWarpRenderer
import app.render.ProcessViewModel
import app.render.ShaderProgram
import com.bumptech.glide.signature.ObjectKey
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * The morph screen: the faces whose uids come in "po_list" are morphed pair by pair on a
 * GLSurfaceView, looping over the list, with the advanced settings below.
 */
class ProcessActivity : AppCompatActivity() {
    /**
     * viewModels keeps the model across re-creation, which is why onCreate reads the faces only
     * while frames is empty.
     */
    val model: ProcessViewModel by viewModels()
    /**
     * A working copy, filled from the model by readFromModel and written back after every change.
     */
    val settings = EditSettings()
    lateinit var renderer: MorphRenderer
    /** Faces loaded off the GL thread; the renderer takes one per frame. */
    val loadedFaces = ConcurrentLinkedQueue<FaceLoader.FaceLoadResult>()
    /** The blurred background made from the first face, until the renderer takes it. */
    @Volatile var pendingBackground: Bitmap? = null
    /**
     * One thread, so faces decode one at a time and reach loadedFaces in the order they were
     * requested.
     */
    private val loader = Executors.newSingleThreadExecutor()
    /**
     * Counts every request. Taken modulo the frame count it cycles the faces: with 3 frames the
     * indices run 0, 1, 2, 0 and so on.
     */
    private var loadIndex = 0
    private lateinit var glView: GLSurfaceView

    init {
        // Runs when the activity object is constructed, before onCreate. Later loads of the same
        // library in the process return at once.
        System.loadLibrary("native-lib")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process)
        // po_list must hold Long uids, because readFaces casts each element.
        if (model.frames.isEmpty()) readFaces(intent.getSerializableExtra("po_list") as ArrayList<*>)
        glView = findViewById(R.id.process_glview)
        renderer = MorphRenderer()
        glView.setEGLContextClientVersion(2)
        // The faces' textures live in the context, so it is kept while paused.
        glView.preserveEGLContextOnPause = true
        glView.setRenderer(renderer)
        initAdvanceSettings()
        // Two faces are queued at the start, because the clock only starts once the first pair
        // exists.
        loadNextFace()
        loadNextFace()
    }

    override fun onResume() {
        super.onResume()
        glView.onResume()
    }

    override fun onPause() {
        // The GL view is paused and resumed with the activity, and its render thread does not draw
        // while it is paused.
        glView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // After shutdown no new loads are accepted; a load already running still completes.
        loader.shutdown()
        super.onDestroy()
    }

    private fun readFaces(uids: ArrayList<*>) {
        val db = DBAdapter(this).open()
        for (uid in uids) {
            // Columns: 1 path, 2 reg_date, 3 landmarks, 4 width, 5 height, 6 euler.
            val cursor = db.queryByUid(uid as Long)
            if (cursor.moveToFirst())
                model.addFrame(cursor.getLong(2), cursor.getString(1), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getString(6))
            cursor.close()
        }
        db.close()
    }

    /** Loads the next face of the loop on the loader thread. */
    private fun loadNextFace() {
        // Needs at least one frame. The fourth request with 3 frames loads index 0 again.
        val index = loadIndex++ % model.frames.size
        loader.execute {
            val face = FaceLoader.INSTANCE.loadFace(this, ObjectKey(model.frames[index].path), model, index)
            // Only the first face builds the background, and only while no background texture
            // exists, so later laps skip it. The bitmap is handed over through the volatile field,
            // because the texture can only be created on the GL thread.
            if (index == 0 && renderer.background.texture == null) {
                val size = model.previewSize
                pendingBackground = GlUiUtil.INSTANCE.createBlurredBitmap(face.bitmap, size.x, size.y, size.x / 2)
            }
            loadedFaces.add(face)
        }
    }

    private fun initAdvanceSettings() {
        val panel = findViewById<View>(R.id.process_advance)
        val helper = AdvanceSettingsHelper.INSTANCE
        // The settings are read from the model first, so the panel and the bars start from the
        // model's values.
        settings.readFromModel(model)
        helper.setAdvanceBackgroundColor(panel, settings.backgroundColor)
        helper.setUseBgImageChecked(panel, settings.useBackgroundImage)
        helper.setCurrentGraphLabel(this, panel, settings.graphIndex)
        // Each bar has its own mapping between percent and milliseconds. The lambda stores the
        // mapped time and returns it for the label.
        bindTime(R.id.advance_sb_morph_time, R.id.advance_tv_morph_time, settings.morphTime, helper::mapMorphTimeToPercent) {
            settings.morphTime = helper.mapPercentToMorphTime(it).toFloat()
            settings.morphTime
        }
        bindTime(R.id.advance_sb_hold_time, R.id.advance_tv_hold_time, settings.holdTime, helper::mapHoldTimeToPercent) {
            settings.holdTime = helper.mapPercentToHoldTime(it).toFloat()
            settings.holdTime
        }
        findViewById<CheckBox>(R.id.advance_cb_use_bgimage).setOnCheckedChangeListener { _, checked ->
            settings.useBackgroundImage = checked
            settings.writeToModel(model)
        }
    }

    /** Shows the time in seconds; a move of the bar sets it through setTime and writes the model. */
    private fun bindTime(barId: Int, textId: Int, timeMs: Float, toPercent: (Int) -> Int, setTime: (Int) -> Float) {
        val text = findViewById<TextView>(textId)
        // timeMs is in milliseconds and is truncated to an int for formatting.
        text.text = AdvanceSettingsHelper.INSTANCE.formatSeconds(timeMs.toInt())
        val bar = findViewById<SeekBar>(barId)
        // The progress is set before the listener exists, so this first position writes nothing to
        // the model.
        bar.progress = toPercent(timeMs.toInt())
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                text.text = AdvanceSettingsHelper.INSTANCE.formatSeconds(setTime(progress).toInt())
                // Every change writes all the settings back to the model, not only this time.
                settings.writeToModel(model)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Draws background, faces and watermark into an off-screen frame of the model's preview
     * size, then the frame letterboxed into the view.
     */
    inner class MorphRenderer : GLSurfaceView.Renderer {
        /**
         * The background, the faces and the watermark all draw into the off-screen frame with
         * frameProjection, in that order.
         */
        val faces = FaceQueue(model)
        val background = AlphaTextureLayer(model)
        val watermark = FaceMeshRenderer(model)
        /**
         * The off-screen framebuffer and its texture, allocated at the preview size in
         * onSurfaceCreated.
         */
        val frame = GlUiUtil.FrameData()
        /**
         * Where the preview lands in the view; it is replaced on every size change.
         */
        var previewRect = RectF()
        private var viewProjection = FloatArray(16)
        private val frameProjection = FloatArray(16)
        private var viewWidth = 0
        private var viewHeight = 0

        /**
         * Runs on the GL thread whenever a context is created. The programs, the title sprite and
         * the frame buffers are built again with it, because they belong to that context.
         */
        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
            val size = model.previewSize
            faces.initProgram()
            background.initProgram()
            watermark.initProgram()
            watermark.createTitleSprite(size.x, size.y)
            GlUiUtil.INSTANCE.allocateFrameBuffers(frame, size.x, size.y)
            // y grows upward in the frame, so its texture reads top side up in drawPreview.
            Matrix.orthoM(frameProjection, 0, 0f, size.x.toFloat(), 0f, size.y.toFloat(), -1f, 1f)
        }

        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            viewWidth = width
            viewHeight = height
            previewRect = GlUiUtil.INSTANCE.computeFitRect(width, height, model.previewSize.x, model.previewSize.y)
            // A projection in view pixels, used only for the final preview draw.
            viewProjection = GlUiUtil.INSTANCE.createOrthoMatrix(width, height)
        }

        override fun onDrawFrame(gl: GL10?) {
            val size = model.previewSize
            // Uploaded here because only the GL thread can create textures. The field is cleared
            // afterwards, so the bitmap is uploaded once.
            pendingBackground?.let {
                background.loadBitmap(size.x, size.y, it)
                pendingBackground = null
            }
            // At most one face per frame, so the uploads are spread over several frames.
            loadedFaces.poll()?.let { addFace(it) }
            // The pair's last phase ended: MORPH_STEP_SECOND marks the next face as asked for.
            if (faces.clock.step == ShaderProgram.MORPH_STEP_FIRST) {
                // The step is advanced at once, so this branch does not fire again on the next
                // frame and only one face is requested for the pair.
                faces.clock.nextStep()
                loadNextFace()
            }
            // The first pass draws into the off-screen frame at the preview size, so the picture
            // does not depend on the view's size.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frame.framebuffer)
            GLES20.glViewport(0, 0, size.x, size.y)
            // An opaque clear in the model's background colour, with 8-bit channels scaled to
            // 0..1; for example, red 255 becomes 1.0.
            val color = model.backgroundColor
            GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
            background.draw(frameProjection)
            faces.draw(frameProjection)
            watermark.draw(frameProjection)
            // The second pass draws to the window. It is cleared to black, so the areas around the
            // fitted preview rect stay black.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            GLES20.glViewport(0, 0, viewWidth, viewHeight)
            GLES20.glClearColor(0f, 0f, 0f, 1f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            // Nothing reaches the screen until a face exists. The frame texture is drawn into
            // previewRect using the last face's onesBuffer.
            faces.listFace.lastOrNull()?.let { faces.drawPreview(frame.texture, previewRect, viewProjection, it.onesBuffer) }
        }

        private fun addFace(loaded: FaceLoader.FaceLoadResult) {
            val size = model.previewSize
            // The face that heads the next pair stays where this pair drew it, laid over the head.
            if (faces.listFace.size == 2)
                // alignPair set modelMatrix2 to map the second face onto the first. Multiplying it
                // by the first face's modelMatrix gives the second face's placement in frame
                // coordinates, and that product is stored as its own matrix.
                Matrix.multiplyMM(faces.listFace[1].modelMatrix, 0, faces.listFace[0].modelMatrix, 0, faces.listFace[1].modelMatrix2, 0)
            faces.addFace(loaded.faceInfo, loaded.bitmap).recomputeMatrix(size.x, size.y)
            // Only two faces form a pair. Alignment happens then, and the clock is reset to step 0
            // and restarted, so the morph begins from its start.
            if (faces.listFace.size == 2) {
                alignPair(faces.listFace[0], faces.listFace[1])
                faces.clock.step = 0
                faces.clock.restart()
            }
        }
    }

    companion object {
        /**
         * Sets next.modelMatrix2 to the similarity that lays next's eye centres (landmarks 39
         * and 40) on prev's, and each face's prevLandmarks to the gaps from its landmarks to the
         * other face's, in its own image.
         */
        fun alignPair(prev: FaceWarpRenderer, next: FaceWarpRenderer) {
            val pl = prev.faceInfo.getLandmark(39)
            val pr = prev.faceInfo.getLandmark(40)
            val nl = next.faceInfo.getLandmark(39)
            val nr = next.faceInfo.getLandmark(40)
            // The ratio of the eye distances: eyes 100 px apart on prev and 50 px apart on next
            // give a scale of 2.
            val scale = hypot(pr.x - pl.x, pr.y - pl.y) / hypot(nr.x - nl.x, nr.y - nl.y)
            // The angle between the two eye lines, converted to degrees for rotateM. atan2 keeps
            // the correct sign in every quadrant.
            val angle = Math.toDegrees(atan2(pr.y - pl.y, pr.x - pl.x) - atan2(nr.y - nl.y, nr.x - nl.x).toDouble()).toFloat()
            val m = next.modelMatrix2
            // The matrix applies to a point from the last step back to the first. It moves next's
            // landmark 39 to the origin, scales, rotates, then moves it onto prev's landmark 39.
            // With a scale of 2, nr at 50 px from nl lands 100 px along prev's eye line, which is
            // exactly on pr.
            Matrix.setIdentityM(m, 0)
            Matrix.translateM(m, 0, pl.x, pl.y, 0f)
            Matrix.rotateM(m, 0, angle, 0f, 0f, 1f)
            Matrix.scaleM(m, 0, scale, scale, 1f)
            Matrix.translateM(m, 0, -nl.x, -nl.y, 0f)
            val inverse = FloatArray(16)
            // The inverse maps prev's image into next's, and is used for next's gaps.
            Matrix.invertM(inverse, 0, m, 0)
            // prev's gaps are next's landmarks mapped into prev's image, minus prev's own
            // landmarks.
            prev.faceInfo.prevLandmarks = gaps(prev.faceInfo.landmarks, next.faceInfo.landmarks, m)
            next.faceInfo.prevLandmarks = gaps(next.faceInfo.landmarks, prev.faceInfo.landmarks, inverse)
        }

        /** For each landmark, the other face's landmark mapped by m, less this face's. */
        private fun gaps(own: ArrayList<PointF>, other: ArrayList<PointF>, m: FloatArray): ArrayList<PointF> {
            // out is reused for every point. w is 1, so the matrix's translation applies.
            val out = FloatArray(4)
            val gaps = ArrayList<PointF>()
            // other is indexed by own's indices, so both faces need the same number of landmarks.
            for (i in own.indices) {
                Matrix.multiplyMV(out, 0, m, 0, floatArrayOf(other[i].x, other[i].y, 0f, 1f), 0)
                gaps.add(PointF(out[0] - own[i].x, out[1] - own[i].y))
            }
            return gaps
        }
    }
}
