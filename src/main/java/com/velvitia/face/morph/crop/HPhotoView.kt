/*
 * Shows a bitmap fitted to the view through drawMatrix and lets the user edit either a crop
 * rectangle or a landmark set, with all geometry kept in bitmap pixels. Touches are mapped back
 * through inverseMatrix and routed by mode to the crop or face handlers, and every event ends in a
 * redraw. The step that setImage picks in face mode depends on faceInfoMod, so setFaceInfoCompact
 * called before setImage decides it. drag, downPoint, downRect, anchor and selectedMarker carry
 * one gesture from touch-down to touch-up, where they are reset.
 */
package com.velvitia.face.morph.crop

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.ads.DimensionUtils
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import face.landmark.FaceLandmarks
import face.landmark.PatternView
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * The photo of PhotosActivity, in two modes.
 * - Mode 1, crop: the bitmap with a crop rectangle of ratio ratioX:ratioY (free when a ratio is
 *   not positive). A drag inside moves it, a drag at a corner resizes it against the opposite
 *   corner; selectAll takes the whole photo. mCropRectInfo holds it in bitmap pixels.
 * - Mode 2, face: the (cropped) bitmap with its 75 landmarks. A detected face opens on the point
 *   step: a drag on a landmark moves it (PatternView) and re-fits its feature (FaceContours). The
 *   template of an undetected face opens on the arrange step first: five handles (the two eyes,
 *   nose, mouth, chin) place the whole template, then showNextStep goes on to the point step.
 * The landmarks are kept in bitmap pixels; faceInfoMod is the edited set.
 */
class HPhotoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** The crop rectangle in bitmap pixels; toRectF gives a copy the caller may change. */
    class CropRectInfo(val rect: RectF) {
        fun toRectF(): RectF = RectF(rect)
    }

    /**
     * Null until setImage runs in crop mode and again after release; cropMove edits its rect in
     * place rather than replacing it.
     */
    var mCropRectInfo: CropRectInfo? = null
        private set
    /** The landmarks as given to setFaceInfoCompact (template or detection). */
    private var faceInfo: FaceLandmarks? = null
    /** The landmarks as edited by the user. */
    var faceInfoMod: PatternView? = null
        private set
    /**
     * Set by setImage; while null, selectAll and cropMove return without doing anything.
     */
    var bitmapWidth: Int? = null
        private set
    var bitmapHeight: Int? = null
        private set

    private var bitmap: Bitmap? = null
    private var originalSize: Point? = null
    /**
     * Chooses both the draw path and the touch handlers; with MODE_NONE, onTouchEvent falls back
     * to View's default handling.
     */
    private var mode = MODE_NONE
    private var step = STEP_POINTS
    /**
     * -1 means a free ratio; initialCropRect and cropMove treat any non-positive value in either
     * field as free.
     */
    private var ratioX = -1
    private var ratioY = -1

    /** Bitmap pixels to view pixels (fit centre), its inverse, and its scale. */
    private val drawMatrix = Matrix()
    private val inverseMatrix = Matrix()
    /**
     * Bitmap-to-view factor; dpInBitmap divides by it so handles, strokes and touch reach keep
     * their on-screen size at any zoom.
     */
    private var scale = 1f

    private var drag = DRAG_NONE
    /**
     * Touch-down position in bitmap pixels; each move is measured from here rather than from the
     * previous move, so the result depends only on where the finger is now.
     */
    private val downPoint = PointF()
    /**
     * The crop rectangle as it was at touch-down; a move drag offsets a fresh copy of it on every
     * move event.
     */
    private val downRect = RectF()
    /**
     * For a resize, the corner opposite the grabbed one, which stays fixed; in the arrange step,
     * the grabbed marker's position at touch-down.
     */
    private val anchor = PointF()
    /** Arrange step: eye centres, nose, mouth and chin, in bitmap pixels. */
    private val markers = Array(5) { PointF() }
    /**
     * -1 when no arrange handle is held.
     */
    private var selectedMarker = -1

    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val dimPaint = Paint().apply { color = Color.argb(140, 0, 0, 0) }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }
    private val segmentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val segmentShadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.argb(150, 0, 0, 0)
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val segmentDotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.rgb(255, 200, 0)
    }

    /** Shows bitmap in the given mode (1 crop, 2 face) with the crop ratio ratioX:ratioY. */
    fun setImage(bitmap: Bitmap, mode: Int, ratioX: Int, ratioY: Int) {
        this.bitmap = bitmap
        this.mode = mode
        this.ratioX = ratioX
        this.ratioY = ratioY
        bitmapWidth = bitmap.width
        bitmapHeight = bitmap.height
        // A new image drops any gesture still in progress.
        drag = DRAG_NONE
        // The crop rectangle is rebuilt on each call, so an earlier rectangle is discarded.
        if (mode == MODE_CROP) {
            mCropRectInfo = CropRectInfo(initialCropRect(bitmap.width.toFloat(), bitmap.height.toFloat()))
        } else if (mode == MODE_FACE) {
            // An enabled landmark set opens on the point step; otherwise, including when no
            // landmarks were given, the arrange step.
            step = if (faceInfoMod?.isEnabled() == true) STEP_POINTS else STEP_ARRANGE
        }
        // updateMatrix does nothing while the view has no size yet; onSizeChanged computes the
        // matrix once it does.
        updateMatrix()
    }

    /** Takes a copy of the landmarks to show and edit in mode 2. */
    fun setFaceInfoCompact(info: FaceLandmarks) {
        // Two separate copies: faceInfo stays as given and is the template alignToMarkers maps
        // from on every move, so repeated handle drags never compound; faceInfoMod is the set
        // being edited.
        faceInfo = FaceLandmarks().apply { copyFrom(info) }
        faceInfoMod = PatternView().apply { copyFrom(info) }
        placeMarkers()
    }

    /** Crop mode: the rectangle becomes the whole photo. */
    fun selectAll() {
        // Returns quietly when no image has been set.
        val w = bitmapWidth ?: return
        val h = bitmapHeight ?: return
        if (mode != MODE_CROP) return
        mCropRectInfo = CropRectInfo(RectF(0f, 0f, w.toFloat(), h.toFloat()))
        invalidate()
    }

    /** Face mode: from the arrange step to the point step. */
    fun showNextStep() {
        if (mode != MODE_FACE) return
        step = STEP_POINTS
        faceInfoMod?.let {
            // Clears any selection so the point step starts with no landmark picked.
            it.selectedIndex = -1
            it.updateState()
        }
        invalidate()
    }

    /** The size of the photo that the shown bitmap was scaled from. */
    fun setOriginalSize(size: Point) {
        originalSize = size
    }

    /**
     * Crop mode: looks for faces in the shown bitmap and centres the crop rectangle on the first
     * one found (keeping its size), then calls onDone on the main thread.
     */
    fun detectFaces(activity: Activity, onDone: () -> Unit) {
        // With no bitmap the callback still runs at once, so the caller gets onDone on every path.
        val bmp = bitmap ?: return onDone()
        // A new detector with default options per call; both listeners close it.
        val detector = FaceDetection.getClient(FaceDetectorOptions.Builder().build())
        detector.process(InputImage.fromBitmap(bmp, 0))
            .addOnSuccessListener(activity) { faces ->
                val rect = mCropRectInfo?.rect
                if (faces.isNotEmpty() && rect != null) {
                    val box = faces[0].boundingBox
                    val dx = min(max(box.exactCenterX() - rect.centerX(), -rect.left), bmp.width - rect.right)
                    val dy = min(max(box.exactCenterY() - rect.centerY(), -rect.top), bmp.height - rect.bottom)
                    rect.offset(dx, dy)
                }
                detector.close()
                onDone()
            }
            .addOnFailureListener(activity) {
                detector.close()
                onDone()
            }
    }

    /**
     * Recomputes the fit and redraws, for use when the view or image size has changed.
     */
    fun refreshView() {
        updateMatrix()
        invalidate()
    }

    /**
     * After this, onDraw draws nothing and touches fall back to default handling, since bitmap is
     * null and mode is MODE_NONE.
     */
    fun release() {
        bitmap = null
        faceInfo = null
        faceInfoMod = null
        mCropRectInfo = null
        mode = MODE_NONE
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateMatrix()
    }

    /**
     * Fit-centre: the smaller ratio wins. Example: view 1080x1920, bitmap 1000x1250: scale =
     * min(1.08, 1.536) = 1.08, the image is 1080x1350 and is moved down (1920 - 1350) / 2 = 285
     * pixels.
     */
    private fun updateMatrix() {
        val bmp = bitmap ?: return
        if (width == 0 || height == 0) return
        scale = min(width.toFloat() / bmp.width, height.toFloat() / bmp.height)
        drawMatrix.reset()
        drawMatrix.postScale(scale, scale)
        drawMatrix.postTranslate((width - bmp.width * scale) / 2f, (height - bmp.height * scale) / 2f)
        drawMatrix.invert(inverseMatrix)
    }

    /** The largest rectangle of the crop ratio, centred; the whole photo when the ratio is free. */
    private fun initialCropRect(w: Float, h: Float): RectF {
        if (ratioX <= 0 || ratioY <= 0) return RectF(0f, 0f, w, h)
        var cw = w
        var ch = w * ratioY / ratioX
        if (ch > h) {
            ch = h
            cw = h * ratioX / ratioY
        }
        return RectF((w - cw) / 2f, (h - ch) / 2f, (w + cw) / 2f, (h + ch) / 2f)
    }

    /** A length of dp on screen, in bitmap pixels. */
    private fun dpInBitmap(dp: Int): Float = DimensionUtils.INSTANCE.dpToPx(context, dp) / scale

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bmp = bitmap ?: return
        // Drawing a recycled bitmap throws, so nothing is drawn then.
        if (bmp.isRecycled) return
        canvas.save()
        // From here on everything is drawn in bitmap pixels, the same space as the crop rect and
        // landmarks.
        canvas.concat(drawMatrix)
        canvas.drawBitmap(bmp, 0f, 0f, bitmapPaint)
        if (mode == MODE_CROP) drawCrop(canvas, bmp) else if (mode == MODE_FACE) drawFace(canvas)
        canvas.restore()
    }

    private fun drawCrop(canvas: Canvas, bmp: Bitmap) {
        val r = mCropRectInfo?.rect ?: return
        val w = bmp.width.toFloat()
        val h = bmp.height.toFloat()
        // Four non-overlapping bands (above, below, left, right) shade everything outside the
        // rectangle without darkening any area twice.
        canvas.drawRect(0f, 0f, w, r.top, dimPaint)
        canvas.drawRect(0f, r.bottom, w, h, dimPaint)
        canvas.drawRect(0f, r.top, r.left, r.bottom, dimPaint)
        canvas.drawRect(r.right, r.top, w, r.bottom, dimPaint)
        // Widths are recomputed on every draw because scale changes with the view size.
        framePaint.strokeWidth = dpInBitmap(2)
        canvas.drawRect(r, framePaint)
        // Rule-of-thirds lines.
        framePaint.strokeWidth = dpInBitmap(1) / 2f
        for (i in 1..2) {
            val x = r.left + r.width() * i / 3f
            val y = r.top + r.height() * i / 3f
            canvas.drawLine(x, r.top, x, r.bottom, framePaint)
            canvas.drawLine(r.left, y, r.right, y, framePaint)
        }
        val hr = dpInBitmap(6)
        for (c in corners(r)) canvas.drawCircle(c.x, c.y, hr, handlePaint)
    }

    private fun drawFace(canvas: Canvas) {
        val face = faceInfoMod ?: return
        // A set without the full landmark count is not drawn; the touch handlers use the same
        // guard.
        if (face.getLandmarks().size != FaceLandmarks.landmarkCount) return
        if (step == STEP_ARRANGE) {
            face.drawDots(canvas, -1, REBUILT_POINTS, true, true, true, true, true)
            segmentPaint.strokeWidth = dpInBitmap(2)
            segmentShadowPaint.strokeWidth = dpInBitmap(4)
            val dot = dpInBitmap(5)
            face.drawSegmentTop(canvas, dot, segmentPaint, segmentShadowPaint, segmentDotPaint)
            face.drawSegmentLeft(canvas, dot, segmentPaint, segmentShadowPaint, segmentDotPaint)
            face.drawSegmentRight(canvas, dot, segmentPaint, segmentShadowPaint, segmentDotPaint)
            face.drawSegmentMiddle(canvas, dot, segmentPaint, segmentShadowPaint, segmentDotPaint)
            face.drawSegmentBottom(canvas, dot, segmentPaint, segmentShadowPaint, segmentDotPaint)
            // Handles are drawn last so they sit on top of the dots and segments.
            for (m in markers) canvas.drawCircle(m.x, m.y, dot, handlePaint)
        } else {
            face.drawDots(canvas, face.getSelectedIndex(), REBUILT_POINTS, true, true, true, true, true)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (bitmap == null || mode == MODE_NONE) return super.onTouchEvent(event)
        val pts = floatArrayOf(event.x, event.y)
        // Converts view pixels into bitmap pixels, the space every handler works in.
        inverseMatrix.mapPoints(pts)
        val x = pts[0]
        val y = pts[1]
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking over the gesture once it starts on this
                // view.
                parent?.requestDisallowInterceptTouchEvent(true)
                if (mode == MODE_CROP) cropDown(x, y) else faceDown(x, y)
            }
            MotionEvent.ACTION_MOVE -> if (mode == MODE_CROP) cropMove(x, y) else faceMove(x, y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (mode == MODE_FACE && step == STEP_POINTS) faceInfoMod?.snapToSelected()
                drag = DRAG_NONE
                selectedMarker = -1
            }
        }
        invalidate()
        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true
    }

    /**
     * Order is top-left, top-right, bottom-right, bottom-left, so (i + 2) % 4 is always the
     * diagonally opposite corner.
     */
    private fun corners(r: RectF) = arrayOf(
        PointF(r.left, r.top), PointF(r.right, r.top), PointF(r.right, r.bottom), PointF(r.left, r.bottom)
    )

    private fun cropDown(x: Float, y: Float) {
        val r = mCropRectInfo?.rect ?: return
        downPoint.set(x, y)
        downRect.set(r)
        drag = DRAG_NONE
        val reach = dpInBitmap(24)
        val cs = corners(r)
        // Only corners within 24 dp count; with <= and a shrinking best, the nearest corner wins,
        // and on a tie the later corner.
        var best = reach
        for (i in cs.indices) {
            val d = hypot(cs[i].x - x, cs[i].y - y)
            if (d <= best) {
                best = d
                val opposite = cs[(i + 2) % 4]
                anchor.set(opposite.x, opposite.y)
                drag = DRAG_RESIZE
            }
        }
        // A touch inside but away from the corners moves the rectangle; a touch outside both
        // leaves DRAG_NONE, so later moves do nothing.
        if (drag == DRAG_NONE && r.contains(x, y)) drag = DRAG_MOVE
    }

    private fun cropMove(x: Float, y: Float) {
        val info = mCropRectInfo ?: return
        val bw = bitmapWidth?.toFloat() ?: return
        val bh = bitmapHeight?.toFloat() ?: return
        val r = info.rect
        if (drag == DRAG_MOVE) {
            // Example: downRect 100..900 on a 1000-pixel-wide photo allows dx from -100 to 100, so
            // the rectangle can slide to either edge and no further.
            val dx = (x - downPoint.x).coerceIn(-downRect.left, bw - downRect.right)
            val dy = (y - downPoint.y).coerceIn(-downRect.top, bh - downRect.bottom)
            r.set(downRect)
            r.offset(dx, dy)
        } else if (drag == DRAG_RESIZE) {
            // The dragged corner may cross the anchor; the directions flip so the rectangle then
            // grows from the anchor the other way.
            val dirX = if (x >= anchor.x) 1f else -1f
            val dirY = if (y >= anchor.y) 1f else -1f
            // Room from the anchor to the photo's edge in the drag direction.
            val roomX = if (dirX > 0) bw - anchor.x else anchor.x
            val roomY = if (dirY > 0) bh - anchor.y else anchor.y
            // 32 dp, but never more than the photo's shorter side, so a tiny photo can still hold
            // the minimum.
            val minSide = min(dpInBitmap(32), min(bw, bh))
            var w = abs(x - anchor.x).coerceAtMost(roomX)
            var h = abs(y - anchor.y).coerceAtMost(roomY)
            // k is height over width. Example at 4:5, anchor (100, 100) on a 1000x1000 photo,
            // finger at (500, 400): w = 400, h = 300; w stays max(400, 240) = 400, under min(900,
            // 720), so h = 500 and the rectangle is (100, 100, 500, 600).
            if (ratioX > 0 && ratioY > 0) {
                val k = ratioY.toFloat() / ratioX
                w = max(w, h / k)
                w = min(w, min(roomX, roomY / k))
                h = w * k
                // When the ratio leaves the height below the minimum, the height is raised to the
                // minimum (within the room) and the width follows from the ratio.
                if (h < minSide) {
                    h = min(minSide, roomY)
                    w = h / k
                }
            } else {
                // A free rectangle keeps each side at least minSide, unless the room on that side
                // is smaller.
                w = max(w, min(minSide, roomX))
                h = max(h, min(minSide, roomY))
            }
            val ex = anchor.x + dirX * w
            val ey = anchor.y + dirY * h
            r.set(min(anchor.x, ex), min(anchor.y, ey), max(anchor.x, ex), max(anchor.y, ey))
        }
    }

    private fun faceDown(x: Float, y: Float) {
        val face = faceInfoMod ?: return
        if (face.getLandmarks().size != FaceLandmarks.landmarkCount) return
        downPoint.set(x, y)
        if (step == STEP_ARRANGE) {
            selectedMarker = -1
            // Picks the nearest of the five handles within 24 dp, or none.
            var best = dpInBitmap(24)
            for (i in markers.indices) {
                val d = hypot(markers[i].x - x, markers[i].y - y)
                if (d <= best) {
                    best = d
                    selectedMarker = i
                }
            }
            if (selectedMarker >= 0) anchor.set(markers[selectedMarker])
        } else {
            // In the point step, finding and selecting the touched landmark is left to the
            // landmark set.
            face.hitTest(context, x, y, scale, REBUILT_POINTS)
        }
    }

    private fun faceMove(x: Float, y: Float) {
        val face = faceInfoMod ?: return
        if (face.getLandmarks().size != FaceLandmarks.landmarkCount) return
        val dx = x - downPoint.x
        val dy = y - downPoint.y
        if (step == STEP_ARRANGE) {
            if (selectedMarker < 0) return
            // The handle goes to its touch-down position plus the whole drag so far.
            markers[selectedMarker].set(anchor.x + dx, anchor.y + dy)
            // Every move rebuilds all landmarks from the template, so the face always follows the
            // five handles as they stand now.
            alignToMarkers()
        } else {
            if (face.getSelectedIndex() <= 0) return
            face.moveSelected(dx, dy)
            face.notifyState()
        }
    }

    /** Markers from the current landmarks: eye centres 39 and 40, nose and mouth centres, chin 7. */
    private fun placeMarkers() {
        val face = faceInfoMod ?: return
        if (face.getLandmarks().size != FaceLandmarks.landmarkCount) return
        markers[0].set(face.getLandmark(39))
        markers[1].set(face.getLandmark(40))
        markers[2].set(centroid(face, NOSE))
        markers[3].set(centroid(face, MOUTH))
        markers[4].set(face.getLandmark(CHIN))
    }

    /**
     * Places the template on the markers: scaled, turned and moved so its eye centres sit on the
     * eye markers, then its nose and mouth moved onto their markers and its chin pulled onto the
     * chin marker, the outline following less the farther a point is from the chin.
     */
    private fun alignToMarkers() {
        val template = faceInfo ?: return
        val face = faceInfoMod ?: return
        val t0 = template.getLandmark(39)
        val t1 = template.getLandmark(40)
        val templateSpan = hypot(t1.x - t0.x, t1.y - t0.y)
        val markerSpan = hypot(markers[1].x - markers[0].x, markers[1].y - markers[0].y)
        // Coincident eyes give no scale or angle; the landmarks are then left as they were.
        if (templateSpan <= 0f || markerSpan <= 0f) return
        // The turn from the template's eye line to the handles' eye line, in degrees as
        // Matrix.postRotate takes it.
        val angle = Math.toDegrees(
            (atan2(markers[1].y - markers[0].y, markers[1].x - markers[0].x) -
                    atan2(t1.y - t0.y, t1.x - t0.x)).toDouble()
        ).toFloat()
        val m = Matrix()
        // Order matters: the template's eye midpoint goes to the origin, is scaled by the span
        // ratio (eyes 100 apart, handles 150 apart gives 1.5), turned, then moved to the handles'
        // midpoint.
        m.postTranslate(-(t0.x + t1.x) / 2f, -(t0.y + t1.y) / 2f)
        m.postScale(markerSpan / templateSpan, markerSpan / templateSpan)
        m.postRotate(angle)
        m.postTranslate((markers[0].x + markers[1].x) / 2f, (markers[0].y + markers[1].y) / 2f)
        val pts = FloatArray(FaceLandmarks.landmarkCount * 2)
        for (i in 0 until FaceLandmarks.landmarkCount) {
            val p = template.getLandmarks()[i]
            pts[i * 2] = p.x
            pts[i * 2 + 1] = p.y
        }
        m.mapPoints(pts)
        for (i in 0 until FaceLandmarks.landmarkCount) face.getLandmarks()[i].set(pts[i * 2], pts[i * 2 + 1])

        // Nose and mouth are moved after the eye fit, so their centroids land exactly on their
        // handles.
        offsetGroup(face, NOSE, markers[2])
        offsetGroup(face, MOUTH, markers[3])
        val chin = face.getLandmark(CHIN)
        val cx = markers[4].x - chin.x
        val cy = markers[4].y - chin.y
        // Outline points 1 to 13 follow the chin with weight 1 - |i - 7| / 6: point 7 moves fully,
        // points 4 and 10 half, points 1 and 13 not at all.
        for (i in 1..13) {
            val weight = max(0f, 1f - abs(i - CHIN) / 6f)
            face.getLandmark(i).offset(cx * weight, cy * weight)
        }
    }

    /**
     * Mean of the group's points; NOSE and MOUTH are never empty, so n is never zero.
     */
    private fun centroid(face: FaceLandmarks, group: IntRange): PointF {
        var sx = 0f
        var sy = 0f
        for (i in group) {
            sx += face.getLandmark(i).x
            sy += face.getLandmark(i).y
        }
        val n = group.count()
        return PointF(sx / n, sy / n)
    }

    /**
     * Shifts the whole group rigidly by one offset, keeping its shape.
     */
    private fun offsetGroup(face: FaceLandmarks, group: IntRange, target: PointF) {
        val c = centroid(face, group)
        for (i in group) face.getLandmark(i).offset(target.x - c.x, target.y - c.y)
    }

    companion object {
        const val MODE_NONE = 0
        const val MODE_CROP = 1
        const val MODE_FACE = 2

        const val STEP_ARRANGE = 0
        const val STEP_POINTS = 1

        private const val DRAG_NONE = 0
        private const val DRAG_MOVE = 1
        private const val DRAG_RESIZE = 2

        /** 1-based landmark ranges of the 75-point layout (see FaceLandmarks). */
        private val NOSE = 49..55
        private val MOUTH = 56..73
        private const val CHIN = 7
        /**
         * Points that FaceContours' warp* methods rebuild from their block's other points after a drag.
         * The eyes' middle points 33, 37, 43 and 47 stay handles: their height sets the ring's.
         */
        private val REBUILT_POINTS = intArrayOf(2, 4, 6, 8, 10, 12, 14, 15, 17, 18, 19, 20, 22, 23, 26, 27, 29, 30,
            32, 34, 36, 38, 39, 40, 42, 44, 46, 48, 52, 54, 57, 59, 61, 63, 65, 66, 68, 69, 70, 72, 73)
    }
}
