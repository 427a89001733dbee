/*
 * An Android image view that fits a photo to the view and overlays draggable markers for the eyes,
 * mouth, chin and nose, placed from a template face landmark set. setFaceInfo copies the template
 * into faceInfo and adjustedFaceInfo, prepares marker bitmaps and creates one FacePoint per
 * feature at landmark positions. onLayout and setImageBitmap both recompute imageMatrix and its
 * inverse, which drawing and hit testing depend on. A touch picks a marker and drags it in image
 * coordinates with a magnifier shown, and ending the gesture runs alignPointsToFace so
 * adjustedFaceInfo follows the markers.
 */
package com.velvitia.face.morph.facepoint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.ads.DimensionUtils;

import com.velvitia.face.morph.R;
import face.landmark.FaceShape;

import java.util.ArrayList;
import java.util.List;

public class FacePointImageView extends ImageView {
	/**
	 * Feature tags stored in FacePoint.type; findPointByType searches on them and onDraw picks
	 * each marker's rotation by them.
	 */
	final static int TYPE_LEFT_EYE = 0;
	final static int TYPE_RIGHT_EYE = 1;
	final static int TYPE_NOSE = 2;
	final static int TYPE_MOUTH = 3;
	final static int TYPE_CHIN = 4;
	final static int TYPE_EXTRA = 5;

	/**
	 * A marker held in image pixel coordinates, drawn with its bitmap centred on (x, y);
	 * downPosition keeps the raw view touch at drag start and origin keeps the marker position at
	 * that moment.
	 */
	public static class FacePoint {
		public float x;
		public float y;
		public int type;
		public Bitmap bitmap;

		public PointF downPosition = new PointF();
		public PointF origin = new PointF();

		public void init(Bitmap bitmap, PointF point, int type) {
			this.type = type;
			this.x = point.x;
			this.y = point.y;
			this.bitmap = bitmap;
		}

		public void saveOrigin() {
			origin.set(x, y);
		}

		/**
		 * Both the start touch and the current touch are mapped into image space, and only their
		 * difference moves the marker from origin, so dragging tracks the finger at any fit scale:
		 * at scale 0.5 a 100 px finger move becomes 200 image pixels.
		 */
		public void dragTo(float x, float y, Matrix inverseMatrix) {
			float[] pts = new float[2];
			pts[0] = downPosition.x;
			pts[1] = downPosition.y;

			inverseMatrix.mapPoints(pts);

			float x0 = pts[0];
			float y0 = pts[1];

			pts[0] = x;
			pts[1] = y;

			inverseMatrix.mapPoints(pts);

			float x1 = pts[0];
			float y1 = pts[1];

			float dx = x0 - x1;
			float dy = y0 - y1;

			this.x = origin.x - dx;
			this.y = origin.y - dy;
		}

		public PointF getPosition() {
			return new PointF(x, y);
		}

		/**
		 * The bitmap is centred on (x, y) and rotated about that centre; save and restore keep the
		 * rotation from carrying over to the next marker.
		 */
		public void draw(Canvas canvas, float faceAngle) {
			if (bitmap == null)
				return;

			float left = x - bitmap.getWidth() / 2;
			float top = y - bitmap.getHeight() / 2;

			canvas.save();
			canvas.rotate(faceAngle, x, y);
			canvas.drawBitmap(bitmap, left, top, null);
			canvas.restore();
		}

		/**
		 * The touch is mapped into image space and tested against the unrotated bitmap box, so the
		 * angle used in draw plays no part in picking.
		 */
		public boolean hitTest(float x, float y, Matrix inverseMatrix) {
			float[] pts = new float[2];
			pts[0] = x;
			pts[1] = y;

			inverseMatrix.mapPoints(pts);

			Rect r = new Rect();
			r.left = (int) (this.x - bitmap.getWidth() / 2);
			r.top = (int) (this.y - bitmap.getHeight() / 2);
			r.right = (int) (this.x + bitmap.getWidth() / 2);
			r.bottom = (int) (this.y + bitmap.getHeight() / 2);
			return r.contains((int)pts[0], (int)pts[1]);
		}

		/**
		 * Must run before dragTo, which measures every move against downPosition and origin.
		 */
		public void startDrag(float x, float y) {
			downPosition.set(x, y);
			origin.set(this.x, this.y);
		}
	}

    /**
     * Marker bitmaps are cached across setFaceInfo calls; both eye markers share eyeBitmap.
     */
    Bitmap eyeBitmap = null;
    Bitmap mouthBitmap = null;
    Bitmap chinBitmap = null;
    Bitmap noseBitmap = null;
    Bitmap spareBitmap = null;
	/**
	 * faceInfo stays the template as given; adjustedFaceInfo is rebuilt from it on each alignment.
	 */
	FaceShape faceInfo = new FaceShape();
	public FaceShape adjustedFaceInfo = new FaceShape();
	/**
	 * Degrees, first the template tilt, then the eye-line angle from alignPointsToFace.
	 */
	float faceAngle = 0;

	List< FacePoint > facePoints = new ArrayList<>();
	FacePoint selectedPoint = null;

	/**
	 * Stay -1 until the first layout, and updateImageMatrix does nothing until all four are set.
	 */
	int viewLeft = -1;
	int viewRight = -1;
	int viewTop = -1;
	int viewBottom = -1;

	Bitmap imageBitmap = null;

	/**
	 * imageMatrix maps image pixels to the view and inverseMatrix maps back; updateImageMatrix
	 * keeps the pair in step.
	 */
	Matrix imageMatrix = new Matrix();
	Matrix inverseMatrix = new Matrix();

	public FacePointImageView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
	}

	public FacePointImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public FacePointImageView(Context context) {
		super(context);
	}

	/**
	 * Runs inside onDraw after the image matrix is applied, so x and y are image pixels; the
	 * centre is clamped so the crop stays inside the bitmap, e.g. with size 120 and x 10, x
	 * becomes 61 and the crop starts at column 1.
	 */
	private void drawMagnifier(Canvas canvas, float x, float y) {
		if (imageBitmap == null)
			return;

		int size = DimensionUtils.INSTANCE.dpToPx(getContext(), 40);
		float half = size / 2.0f;

		if (x - half <= 0) 
			x = half + 1;

		if (x + half >= imageBitmap.getWidth()) 
			x = imageBitmap.getWidth() - half - 1;

		if (y - half <= 0)
			y = half + 1;

		if (y + half >= imageBitmap.getHeight())
			y = imageBitmap.getHeight() - half - 1;

		Bitmap cropped = Bitmap.createBitmap(imageBitmap, (int)(x - size/2), (int)(y - size/2), size, size);
		// The crop is doubled with filtering, then drawn with its top 1.2 heights above the point,
		// so its bottom edge sits 0.2 heights above the marker and the finger does not cover it.
		Bitmap bitmap = Bitmap.createScaledBitmap(cropped, size * 2, size * 2, true);
		cropped.recycle();

		RectF rectf = new RectF();
		rectf.left = x - bitmap.getWidth() / 2;
		rectf.top = y - bitmap.getHeight() * 1.2f;
		rectf.right = rectf.left + bitmap.getWidth();
		rectf.bottom = rectf.top + bitmap.getHeight();

		canvas.drawBitmap(bitmap, rectf.left, rectf.top, null);
		bitmap.recycle();

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setAlpha(180);

		canvas.drawRect(rectf, paint);
		// The crosshair arms each span 20 percent of the magnifier, centred on it.
		canvas.drawLine(rectf.centerX() - rectf.width() * 0.1f, rectf.centerY(), rectf.centerX() + rectf.width() * 0.1f, rectf.centerY(), paint);
		canvas.drawLine(rectf.centerX(), rectf.centerY() - rectf.height() * 0.1f, rectf.centerX(), rectf.centerY() + rectf.height() * 0.1f, paint);
	}

	/**
	 * Degrees of the vector from p1 to p0, from -180 to 180; p0 (0, 10) against p1 (0, 0) gives
	 * 90.
	 */
	private double angleBetween(PointF p0, PointF p1) {
		double dy = p0.y - p1.y;
		double dx = p0.x - p1.x;

		double angle = Math.atan2(dy, dx);

		return angle * 180 / Math.PI;
	}

	/**
	 * Alignment runs before the selection is cleared so the last dragged position is used.
	 */
	private void clearSelection() {
		alignPointsToFace();
		selectedPoint = null;
		invalidate();
	}

	/**
	 * Builds a fit-centre transform: the bitmap is centred, then scaled uniformly about the view
	 * centre by the smaller ratio. A 1000 x 500 view with a 2000 x 2000 bitmap translates by
	 * (-500, -750) and scales by 0.25.
	 */
	private void updateImageMatrix() {
		if (imageBitmap == null || imageBitmap.isRecycled())
			return;

		if (viewLeft < 0 || viewTop < 0 || viewRight < 0 || viewBottom < 0)
			return;

		float viewWidth = viewRight - viewLeft;
		float viewHeight = viewBottom - viewTop;

		imageMatrix.reset();

		imageMatrix.postTranslate(
				viewWidth / 2 - imageBitmap.getWidth() / 2.0f,
				viewHeight / 2 - imageBitmap.getHeight() / 2.0f);

		float scale = Math.min(viewWidth / imageBitmap.getWidth(), viewHeight / imageBitmap.getHeight());
		imageMatrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
		imageMatrix.invert(inverseMatrix);

		setImageMatrix(imageMatrix);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Markers and magnifier are drawn in image coordinates under imageMatrix; restore returns
		// the canvas to view space.
		canvas.save();
		canvas.concat(imageMatrix);

		// Chin and nose bitmaps are traced from faceInfo landmarks, so they already show the
		// template's tilt and only the difference is applied. The other markers are upright icons
		// and get the full faceAngle.
		for (int i=0; i<facePoints.size(); i++) {
			FacePoint facePoint = facePoints.get(i);
			if (facePoint.type == TYPE_NOSE ||
				facePoint.type == TYPE_CHIN) {
				facePoint.draw(canvas, (float)(faceAngle - faceInfo.tiltAngle));
			} else {
				facePoint.draw(canvas, faceAngle);
			}
		}

		if (selectedPoint != null) {
			drawMagnifier(canvas, selectedPoint.x, selectedPoint.y);
		}

		canvas.restore();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		viewLeft = left;
		viewTop = top;
		viewRight = right;
		viewBottom = bottom;

		updateImageMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();

		if (action == MotionEvent.ACTION_DOWN) {
			for (int i=0; i<facePoints.size(); i++) {
				// The first hit in list order wins, so where markers overlap the eyes beat mouth,
				// chin and nose.
				if (facePoints.get(i).hitTest((int)event.getX(), (int)event.getY(), inverseMatrix)) {
					selectedPoint = facePoints.get(i);
					selectedPoint.startDrag(event.getX(), event.getY());
					invalidate();
					break;
				}
			}
		} else if (action == MotionEvent.ACTION_MOVE && selectedPoint != null) {
			// Moves are ignored unless a marker was picked on the down event.
			selectedPoint.dragTo(event.getX(), event.getY(), inverseMatrix);
			invalidate();
		} else if (action == MotionEvent.ACTION_POINTER_DOWN ||
			action == MotionEvent.ACTION_POINTER_UP ||
            action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Lifting a finger, adding a second one or a cancelled gesture ends the drag and
            // re-fits the template.
            clearSelection();
        }

		return super.onTouchEvent(event);
	}

	/**
	 * Must be called before any alignment can happen, since facePoints stays empty until then. The
	 * stroke paint is used only to trace the chin and nose outlines.
	 */
	public void setFaceInfo(FaceShape faceInfo) {
		this.faceInfo.copyFrom(faceInfo);
		adjustedFaceInfo.copyFrom(faceInfo);

		this.faceAngle = (float)this.adjustedFaceInfo.tiltAngle;

		Paint paint = new Paint();
		paint.setStrokeWidth(3);
		paint.setColor(Color.WHITE);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setPathEffect(new CornerPathEffect(10));
		paint.setAntiAlias(true);

		// Marker bitmaps are built only when missing or recycled. Later calls reuse the chin and
		// nose outlines traced from the first face.
		if (eyeBitmap == null || eyeBitmap.isRecycled())
			eyeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_fp_eye);

		if (mouthBitmap == null || mouthBitmap.isRecycled())
			mouthBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_fp_mouth);

		if (chinBitmap == null || chinBitmap.isRecycled()) {
			// The chin outline uses landmarks 6 to 8 and its bitmap is at least 40 dp tall,
			// centred vertically on the landmark box; a 20 px box with a 120 px minimum grows 50
			// px above and below.
			int minSize = DimensionUtils.INSTANCE.dpToPx(getContext(), 40);

			Rect rect = faceInfo.getBounds(6, 8);
			rect.right += rect.left;
			rect.bottom += rect.top;

			int w = rect.width();
			int h = rect.height();
			int height = h < minSize ? minSize : h;

			rect.top = rect.centerY() - height / 2;
			rect.bottom = rect.top + height;

			chinBitmap = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(chinBitmap);

			// Path points are shifted by the box corner so the outline lands inside the bitmap.
			Path path = new Path();

			PointF p0 = faceInfo.getPoint(6);
			path.moveTo(p0.x - rect.left, p0.y - rect.top);

			PointF p = faceInfo.getPoint(7);
			path.lineTo(p.x - rect.left, p.y - rect.top);

			p = faceInfo.getPoint(8);
			path.lineTo(p.x - rect.left, p.y - rect.top);

			canvas.drawPath(path, paint);
		}

		// The nose outline follows landmarks 55 to 59 with the same 40 dp minimum height and
		// centring.
		if (noseBitmap == null || noseBitmap.isRecycled()) {
			int minSize = DimensionUtils.INSTANCE.dpToPx(getContext(), 40);
			Rect rect = faceInfo.getBounds(55, 59);
			rect.right += rect.left;
			rect.bottom += rect.top;
			int w = rect.width();
			int h = rect.height();
			int height = h < minSize ? minSize : h;
			rect.top = rect.centerY() - height / 2;
			rect.bottom = rect.top + height;
			noseBitmap = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(noseBitmap);
			Path path = new Path();

			PointF p0 = faceInfo.getPoint(55);
			path.moveTo(p0.x - rect.left, p0.y - rect.top);

			for (int i=56; i<=59; i++) {
				PointF p = faceInfo.getPoint(i);
				path.lineTo(p.x - rect.left, p.y - rect.top);
			}

			canvas.drawPath(path, paint);
		}

		// Markers are rebuilt on each call; the order added here is the hit-test priority in
		// onTouchEvent.
		facePoints.clear();

		FacePoint eyePoint = new FacePoint();
		eyePoint.init(eyeBitmap, faceInfo.getPoint(39), TYPE_LEFT_EYE);
		facePoints.add(eyePoint);

		eyePoint = new FacePoint();
		eyePoint.init(eyeBitmap, faceInfo.getPoint(40), TYPE_RIGHT_EYE);
		facePoints.add(eyePoint);

		FacePoint mouthPoint = new FacePoint();
		mouthPoint.init(mouthBitmap, faceInfo.midpoint(63, 75), TYPE_MOUTH);
		facePoints.add(mouthPoint);

		FacePoint chinPoint = new FacePoint();
		chinPoint.init(chinBitmap, faceInfo.getPoint(7), TYPE_CHIN);
		facePoints.add(chinPoint);

		FacePoint nosePoint = new FacePoint();
		nosePoint.init(noseBitmap, faceInfo.getCenter(), TYPE_NOSE);
		facePoints.add(nosePoint);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);

		imageBitmap = bm;

		updateImageMatrix();
	}

	/**
	 * Needs setImageBitmap to have run first; it limits adjustedFaceInfo to the bitmap's width and
	 * height.
	 */
	public void fitFaceInfoToImage() {
		adjustedFaceInfo.clampToBounds(imageBitmap.getWidth(), imageBitmap.getHeight());
	}

	/**
	 * Links landmarks startIndex to endIndex inclusive; the loop begins at startIndex, so the
	 * first segment has zero length, and close adds a final line back to the start, e.g. 0 to 2
	 * gives p0, p0, p1, p2, p0.
	 */
	public Path buildPath(FaceShape faceInfo, 
				  		  int startIndex, 
						  int endIndex, 
						  boolean close) {
		Path path = new Path();

		PointF p0 = faceInfo.getPoint(startIndex);
		path.moveTo(p0.x, p0.y);

		for (int i=startIndex; i<=endIndex; i++) {
			PointF p = faceInfo.getPoint(i);
			path.lineTo(p.x, p.y);
		}

		if (close) {
			PointF p = faceInfo.getPoint(startIndex);
			path.lineTo(p.x, p.y);
		}

		return path;
	}

    /**
     * Rebuilds adjustedFaceInfo from the template on every call. The order matters: scale, then
     * translate, then offset landmark groups to their markers, then rotate. Each rotation centre
     * is read from the points that were already moved. If the eye, mouth or chin marker is
     * missing, it returns before anything changes.
     */
    public void alignPointsToFace() {
		if (facePoints == null || facePoints.size() == 0) return;

		FacePoint leftEye = findPointByType(TYPE_LEFT_EYE);
		FacePoint rightEye = findPointByType(TYPE_RIGHT_EYE);
		FacePoint mouth = findPointByType(TYPE_MOUTH);
		FacePoint chin = findPointByType(TYPE_CHIN);
		FacePoint nose = findPointByType(TYPE_NOSE);

		if (leftEye == null || rightEye == null || mouth == null || chin == null)
			return;

		// Eye spacing and eye-to-chin length of the template and of the markers give the two scale
		// factors.
		double templateDistance = faceInfo.distance(39, 40);
		double templateEyeChinDistance = distance(faceInfo.midpoint(39, 40),
											   faceInfo.getPoint(7));

		double faceDistance = distance(leftEye.getPosition(), rightEye.getPosition());
		double faceEyeChinDistance = distance(midpoint(leftEye.getPosition(), rightEye.getPosition()),
											   chin.getPosition());

		adjustedFaceInfo.copyFrom(faceInfo);
		// x is scaled by eye spacing and y by the eye-to-chin distance. Template eyes 100 apart
		// with markers 150 apart give an x factor of 1.5.
		adjustedFaceInfo.scalePoints((float)(faceDistance / templateDistance),
						   (float)(faceEyeChinDistance / templateEyeChinDistance));

		PointF center = adjustedFaceInfo.midpoint(39, 40);

		PointF markerCenter = midpoint(leftEye.getPosition(), rightEye.getPosition());

		// The gap between the scaled template's eye midpoint and the markers' eye midpoint is cut
		// to whole pixels before translate.
		center = new PointF((int)(center.x - markerCenter.x), (int)(center.y - markerCenter.y));
		adjustedFaceInfo.translate(center);

		// Brows and eyes follow their own marker: groups 17-22 and 30-39 use the left eye and
		// landmark 39, groups 23-29 and 40-48 the right eye and landmark 40.
		adjustedFaceInfo.shiftRange(offsetBetween(leftEye.getPosition(), adjustedFaceInfo.getPoint(39)), 
						   17, 22);
		adjustedFaceInfo.shiftRange(offsetBetween(leftEye.getPosition(), adjustedFaceInfo.getPoint(39)), 
						   30, 39);
		adjustedFaceInfo.shiftRange(offsetBetween(rightEye.getPosition(), adjustedFaceInfo.getPoint(40)),
						   23, 29);
		adjustedFaceInfo.shiftRange(offsetBetween(rightEye.getPosition(), adjustedFaceInfo.getPoint(40)),
						   40, 48);

		// The nose group 49-59 follows the nose marker relative to the shape centre, and the mouth
		// group 60-77 follows the mouth marker relative to the midpoint of 63 and 75.
		PointF offset = adjustedFaceInfo.getCenter();
		offset = offsetBetween(nose.getPosition(), offset);
		adjustedFaceInfo.shiftRange(offset, 49, 59);

		offset = adjustedFaceInfo.midpoint(63, 75);
		offset = offsetBetween(mouth.getPosition(), offset);
		adjustedFaceInfo.shiftRange(offset, 60, 77);

		// Direction from the left eye marker to the right one; a right eye 10 px lower over 100 px
		// gives about 5.7 degrees.
		this.faceAngle = (float)angleBetween(rightEye.getPosition(), leftEye.getPosition());

		// Each group turns about its own anchor, read after the offsets above, so groups do not
		// drag each other.
		adjustedFaceInfo.rotatePoints(adjustedFaceInfo.getPoint(39),
						   faceAngle, 17, 22);
		adjustedFaceInfo.rotatePoints(adjustedFaceInfo.getPoint(39),
						   faceAngle, 30, 39);
		adjustedFaceInfo.rotatePoints(adjustedFaceInfo.getPoint(40),
						   faceAngle, 23, 29);
		adjustedFaceInfo.rotatePoints(adjustedFaceInfo.getPoint(40),
						   faceAngle, 40, 48);

		adjustedFaceInfo.rotatePoints(adjustedFaceInfo.getPoint(53),
						   faceAngle, 49, 59);
		adjustedFaceInfo.rotatePoints(adjustedFaceInfo.midpoint(63, 75),
						   faceAngle, 60, 77);

		// The chin direction is taken from the eye midpoint, and 90 is subtracted so a chin
		// straight below the midpoint gives 0. Screen y grows downward, so straight below is +90.
		float chinAngle = (float)angleBetween(chin.getPosition(), midpoint(leftEye.getPosition(), rightEye.getPosition())) - 90;
		// The jaw 1-16 turns about landmark 53; a chin 10 px right and 100 px below the eye
		// midpoint gives about 84.3 minus 90, so -5.7 degrees.
		adjustedFaceInfo.rotatePoints(adjustedFaceInfo.getPoint(53),
					   chinAngle, 1, 16);
    }

	/**
	 * Returns p1 minus p0 truncated toward zero, so (10.7, 3.2) becomes (10, 3).
	 */
	private PointF offsetBetween(PointF p0, PointF p1) {
		return new PointF((int)(p1.x - p0.x), (int)(p1.y - p0.y));
	}

	private PointF midpoint(PointF p0, PointF p1) {
		return new PointF((p0.x + p1.x) / 2, (p0.y + p1.y) / 2);
	}

	private double distance(PointF p0, PointF p1) {
		return Math.sqrt(Math.pow(p0.x - p1.x, 2) + Math.pow(p0.y - p1.y, 2));
	}

	private double distance(Point p0, Point p1) {
		return Math.sqrt(Math.pow(p0.x - p1.x, 2) + Math.pow(p0.y - p1.y, 2));
    }

	/**
	 * Returns the first marker with the tag, or null when none has it, such as before setFaceInfo.
	 */
	public FacePoint findPointByType(int type) {
		for (int i=0; i<facePoints.size(); i++) {
			if (facePoints.get(i).type == type) return facePoints.get(i);
		}
		return null;
	}
}
