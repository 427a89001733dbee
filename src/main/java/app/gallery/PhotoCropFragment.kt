/*
 * Shows a photo scaled to fit the screen, lets the user choose a crop region, then reloads the
 * source at a size matched to that region, cuts the region out, saves it as a temporary JPEG and
 * runs ML Kit face detection on it. Loading starts in onCreateView through checkImageSize. That
 * method reads the image dimensions, falling back to a Glide decode in loadImageSize, and hands
 * them to loadScaledBitmap. originalSize and loadedSize are shared state: the first holds the
 * source dimensions and the second the on-screen bitmap dimensions, and crop rectangles are mapped
 * between them. saveFaceResult moves the temporary crop to the save path, records it in the
 * database and returns the results to the calling activity.
 */
package app.gallery

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import app.ads.FileUtil
import app.ads.ImageUtils
import app.render.DBAdapter
import com.velvitia.face.morph.R
import com.velvitia.face.morph.crop.HPhotoView
import com.velvitia.face.morph.util.AppUtil
import face.landmark.FaceGeometry
import face.landmark.FaceLandmarks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Runs a crop stage and then a face stage on one photo view. Select-all, edit, next-face and
 * confirm all return early while the photo params report busy or the fragment is being removed;
 * cancel has no such guard.
 */
class PhotoCropFragment : BaseGalleryListFragment() {
    val logTag = " [ FragmentPhotos ] "

    /**
     * Null until onCreateView finds the view, so later methods either use safe calls or return
     * early when it is missing.
     */
    var photoView: HPhotoView? = null // 크롭 중심 이미지뷰
    /**
     * Holds 1024x1024 until loadScaledBitmap records the real dimensions; loadCroppedBitmap and
     * computeScaledSize scale against it, so a crop should only run after the display load.
     */
    var originalSize = Point(1024, 1024) // 원본 이미지 크기
    /**
     * Set from the bitmap actually decoded for display, not from the requested size; crop
     * rectangles from the photo view are treated as coordinates in this space.
     */
    var loadedSize = Point(1024, 1024) // 로딩된 이미지 크기

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        inflateContentView(inflater, container, R.layout.fragment_hg_photos)

        val view = getRootView()
        if (view != null) {
            photoView = view.findViewById(R.id.hp_pview_crop)

            view.findViewById<View>(R.id.hp_linbtn_crop_cancel).setOnClickListener {
                /*================================================================
        	        크롭작업 취소 버튼
        	    =================================================================*/
                onCancelClick(it)
            }

            view.findViewById<View>(R.id.hp_linbtn_crop_selectall).setOnClickListener {
                /*================================================================
        	        사진 전체 선택 버튼
        	    =================================================================*/
                onSelectAllClick(it)
            }

            view.findViewById<View>(R.id.hp_linbtn_crop_edit).setOnClickListener {
                /*================================================================
        	        사진 편집 버튼
        	    =================================================================*/
                onEditClick(it)
            }

            view.findViewById<View>(R.id.hp_linbtn_face_next).setOnClickListener {
                /*================================================================
        	        다음 얼굴 버튼
        	    =================================================================*/
                onFaceNextClick(it)
            }

            view.findViewById<View>(R.id.hp_linbtn_face_ok).setOnClickListener {
                /*================================================================
        	        얼굴 선택완료 버튼
        	    =================================================================*/
                onFaceOkClick(it)
            }
        }
        // The loading state is turned on before the size check so the default bitmap and indicator
        // show while the source is measured; the display callbacks turn it off.
        prepareLoading(setDefaultBitmap = true, showLoading = true)
        // 이미지 URI 유효성 검사
        val imageUri = getPhotoParams().getSourceUri()
        // Without a source URI, only the error is shown and no load is started.
        if (imageUri == null) {
            getHostActivity()?.showError("Failed to load image")
        } else {
            checkImageSize(imageUri)
        }
        // Returns the root even when it is null, matching the case where no listeners were
        // attached.
        return getRootView()
    }

    private fun onCancelClick(view: View) {
        // 취소버튼 클릭
        getHostActivity()?.cancelCrop()
    }

    private fun onSelectAllClick(view: View) {
        // 모두선택 버튼 클릭
        selectAllCrop()
    }

    private fun onEditClick(view: View) {
        // 편집 버튼 클릭
        cropSelectedRegion()
    }

    private fun onFaceNextClick(view: View) {
        // 다음얼굴 버튼 클릭
        switchToFaceOk()
    }

    private fun onFaceOkClick(view: View) {
        // 얼굴:선택 완료 버튼 클릭
        saveFaceResult()
    }

    /**
     * Fallback path: decodes the whole image with Glide only to learn its width and height, then
     * passes those to loadScaledBitmap, which decodes again at display size.
     */
    fun loadImageSize(uri : Uri) {
        val requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .skipMemoryCache(true)
            .downsample(DownsampleStrategy.AT_MOST)

        Glide.with(requireContext())
            .asBitmap()
            .load(uri)
            .apply(requestOptions)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    loadScaledBitmap(resource.width, resource.height, uri)
                }

                // On failure, loadScaledBitmap is never called, so originalSize and loadedSize
                // keep their previous values.
                override fun onLoadFailed(drawable: Drawable?) {
                    getHostActivity()?.showError("Failed to load image info.")
                    super.onLoadFailed(drawable)
                }

                override fun onLoadCleared(drawable: Drawable?) {
                    // 정리할 필요 없음
                }
            })
    }

    /**
     * Converts a size measured in crop-rect units into source pixels, clamped to the original
     * size. Example: loadedSize 972x729 with a 486x364.5 rect gives scaleX = scaleY = 2, so
     * modRectSize 400x300 becomes 800x600, unless originalSize is smaller in either dimension.
     */
    fun computeScaledSize(
        rect: RectF, modRectSize: Point
    ): Point {
        /*================================================================
            크롭 영역의 비율을 유지하면서 최대 크기 제한

            Parameters:
                - rect: 현재 크롭 영역
                - modRectSize: 현재 크롭 영역의 크기

            Returns:
                - maxModSize: 비율 유지를 위한 조정된 크기
        =================================================================*/
        val scaleX = loadedSize.x / rect.width()
        val scaleY = loadedSize.y / rect.height()

        // 원본 크기로 스케일 업
        val maxModSize = Point(
            min(originalSize.x, (modRectSize.x * scaleX).toInt()),
            min(originalSize.y, (modRectSize.y * scaleY).toInt())
        )

        return maxModSize
    }

    private fun loadScaledBitmap(width: Int, height: Int, uri : Uri) {
        // The decode callback and requireActivity below need a live, attached fragment, so a
        // detached or leaving fragment stops here.
        if (isRemoving || activity == null) {
            return
        }
        val photoView = photoView ?: return
        // Recorded before the decode, so the source size is known even if the display load later
        // fails.
        originalSize.set(width, height)

        val windowSize = ImageUtils.getWindowSize(requireActivity())
        // 화면 너비의 90%, 높이의 75%
        val screenSize = Size(
            (windowSize.width * 0.9F).toInt(),
            ((windowSize.height * 0.75F)).toInt()
        )
        // Only the larger side is fitted, and a square image takes the height branch. Example: a
        // 1080x2340 window gives a 972x1755 box; a 4000x3000 image scales by 972/4000 = 0.243 to
        // 972x729.
        val scaleScreen = if (width > height) screenSize.width.toFloat() / width else screenSize.height.toFloat() / height
        // Clamping to 1 keeps an image smaller than the box at its own size instead of enlarging
        // it.
        val scale = if (scaleScreen > 1f) 1f else scaleScreen
        // 원본 이미지 화면에 맞게 처리
        val bmpSize = Point((width * scale).toInt(), (height * scale).toInt())
        " @@ screenSize : ${screenSize}, scaleScreen : ${scale}, bmpSize : ${bmpSize}"

        // The override is only a target; the decoded bitmap can differ, which is why loadedSize is
        // taken from the delivered bitmap.
        val requestOptions = RequestOptions()
            .override(bmpSize.x, bmpSize.y)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .skipMemoryCache(true)


        Glide.with(requireContext())
            .asBitmap()
            .load(uri)
            .apply(requestOptions)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(loadedBitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    logTag
                    val bitmapWidth = loadedBitmap.width
                    val bitmapHeight = loadedBitmap.height
                    // 화면사이즈에 맞게 로드된 원본 이미지 (변형된 이미지)
                    " ========== Glide resource : ${bitmapWidth}, ${bitmapHeight}"

                    // Re-checked because the decode finishes asynchronously, after the fragment
                    // may have been removed.
                    if (!this@PhotoCropFragment.isRemoving && this@PhotoCropFragment.activity != null) {
                        loadedSize.set(loadedBitmap.width, loadedBitmap.height)
                        try {
                            // Copies Glide's bitmap into one this fragment allocates, so the image
                            // shown does not depend on Glide later clearing or reusing its own
                            // bitmap.
                            val bitmap = Bitmap.createBitmap(
                                loadedBitmap.width,
                                loadedBitmap.height,
                                Bitmap.Config.ARGB_8888
                            )
                            Canvas(bitmap).drawBitmap(loadedBitmap, 0F, 0F, null)

                            photoView.setImage(
                                bitmap,
                                1,
                                getPhotoParams().getRatioX(),
                                getPhotoParams().getRatioY()
                            )

                            photoView.setOriginalSize(originalSize)

                            // The loading indicator is cleared only once the view's face detection
                            // calls back, and only if the fragment is still attached.
                            photoView.detectFaces(requireActivity()) {
                                if (!this@PhotoCropFragment.isRemoving && this@PhotoCropFragment.activity != null) {

                                    photoView.refreshView()
                                    photoView.invalidate()
                                    setLoading(false)
                                }
                            }
                        } catch (e: OutOfMemoryError) {
                            getHostActivity()?.showError("Low memory. Please exit and relaunch the app.")
                        }
                    }
                }

                // A failed display decode only clears the loading state; no error message is
                // shown.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    // 에러시 설정
                    setLoading(false)
                }

                override fun onLoadCleared(drawable: Drawable?) {
                    // 정리할 필요 없음
                }
            })
    }

    /**
     * 실제 이미지 크기 확인 후 최적의 로딩 수행
     */

    fun checkImageSize(uri: Uri) {
        // Runs on the main dispatcher, so the size lookups below execute in this coroutine on that
        // thread.
        lifecycleScope.launch(Dispatchers.Main) {

            // 코루틴 시작
            val context = requireActivity().applicationContext
            // This local shadows the field of the same name; the field itself is only updated
            // inside loadScaledBitmap.
            val originalSize = ImageSizeUtil.getImageSizeFromUri(context, uri)

            if (originalSize != null) {
                // The oriented width and height, not the raw ones, become the dimensions that
                // loadScaledBitmap records and fits to the screen.
                val bmpSize = ImageSizeUtil.getOrientedSize(
                    requireActivity().applicationContext, uri,
                    originalSize.first, originalSize.second
                )
                logTag
                val orgWidth = originalSize.first
                val orgHeight = originalSize.second
                val rotWidth = bmpSize.first
                val rotHeight = bmpSize.second
                " ======> getImageSizeFromUri : ${orgWidth}, ${orgHeight}, rotSize : ${rotWidth}, ${rotHeight}"

                // 회전된 크기로 로딩
                loadScaledBitmap(bmpSize.first, bmpSize.second, uri)
            } else {
                // When the size cannot be read directly, Glide decodes the image once to learn it.
                loadImageSize(uri)
            }


        }
    }

    /**
     * Reloads the source so the chosen region comes out near the grid-fit size. It then cuts the
     * region out, writes it to the temporary crop path and passes it to face detection.
     * rect_original is in loadedSize coordinates.
     */
    fun loadCroppedBitmap(rect_original: RectF) {
        if (isRemoving || getPhotoParams().isBusy()) {
            return
        }

        val context = requireContext()
        val savePath = FileUtil.getTempCropImagePath(context)

        // 이미지 URI 유효성 검사 및 크기 계산
        val sourceUri = getPhotoParams().getSourceUri()
        // Both a source URI and a non-empty temporary path are required, since the crop is written
        // to that path.
        if (sourceUri == null || savePath == null || savePath.isEmpty()) {
            getHostActivity()?.showError("Original image load failed. Please try again")
            return
        }
        val space = AppUtil.computeGridWidth(requireActivity())

        var scaleCalc : Float
        // Starts as the source fitted to the grid width and is enlarged below by the inverse of
        // the crop scale.
        var modImageSize = ImageUtils.scaleToFit(originalSize.x, originalSize.y, space)
        var modRectSize = Point()
        // The crop's larger side as a fraction of the displayed size. Example: a 486x300 rect on a
        // 972x729 display gives 486/972 = 0.5.
        scaleCalc = (if (rect_original.width() > rect_original.height())
            rect_original.width() / loadedSize.x else
            rect_original.height() / loadedSize.y).toFloat()
        // A zero-width or zero-height rect gives 0, which would make the division below blow up.
        if (scaleCalc <= 0f) {
            // 오류 발생, 최소치인 원본의 10% 로 설정함
            scaleCalc = 0.1f
        }

        var scale = scaleCalc
        val minScaleX = modImageSize.x.toFloat()/originalSize.x
        val minScaleY = modImageSize.y.toFloat()/originalSize.y
        // The larger of the two fit ratios bounds how far the request can be enlarged. Example:
        // fitting 4000x3000 to 800x600 gives max(0.2, 0.2) = 0.2, and 800/0.2 = 4000, the original
        // width.
        val minScale = if (minScaleX >= minScaleY) minScaleX else minScaleY
        if (scale < minScale) {
            scale = minScale
        }
        // Continuing the example, 800x600 divided by 0.5 requests 1600x1200, so the half-width
        // crop comes out about 800 pixels wide.
        modImageSize.set(
            (modImageSize.x / scale).toInt(),
            (modImageSize.y / scale).toInt()
        )

        // 1600/972 ≈ 1.646, so the 486x300 rect maps to about 800x493 in the requested image.
        scaleCalc = modImageSize.x.toFloat() / loadedSize.x
        modRectSize = Point(
            (rect_original.width() * scaleCalc).toInt(),
            (rect_original.height() * scaleCalc).toInt()
        )

        " loaded Bitmap : ${loadedSize}, rect : ${rect_original}"
        " modImageSize : ${modImageSize}, modRect: ${modRectSize}"
        " orgImageSize : ${originalSize}"

        var request: RequestBuilder<Bitmap>

        // modImageSize is only a requested size; the callback derives its scale from the bitmap
        // Glide actually delivers.
        request = Glide.with(requireContext())
            .asBitmap()
            .load(getPhotoParams().getSourceUri())
            .override(modImageSize.x, modImageSize.y)

        request.apply {

            // The loading state goes on before the request starts; the failure callback and
            // showFaceInfo turn it off.
            prepareLoading(setDefaultBitmap = true, showLoading = true)

            // 이미지 로딩 및 크롭 처리
            request.into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(loadedBitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    logTag
                    val bitmapWidth = loadedBitmap.width
                    val bitmapHeight = loadedBitmap.height
                    "  s3 modRectSize : ${modRectSize}, modImageSize: $modImageSize, loaded size: $bitmapWidth, $bitmapHeight"

                    // Per-axis factors from display space to the decoded bitmap. Example: a
                    // 1600x1200 decode over a 972x729 display gives about 1.646 on both axes.
                    val s1 = loadedBitmap.width.toFloat() / loadedSize.x
                    val s2 = loadedBitmap.height.toFloat() / loadedSize.y
                    val dst_rect =
                        Rect(
                            (rect_original.left * s1).toInt(),
                            (rect_original.top * s2).toInt(),
                            (rect_original.right * s1).toInt(),
                            (rect_original.bottom * s2).toInt()
                        )
                    // The crop is drawn into its own bitmap rather than kept as a region of the
                    // large decode.
                    val croppedBitmap =
                        Bitmap.createBitmap(
                            dst_rect.width(),
                            dst_rect.height(),
                            Bitmap.Config.ARGB_8888
                        )
                    Canvas(croppedBitmap).drawBitmap(
                        loadedBitmap,
                        dst_rect,
                        Rect(0, 0, dst_rect.width(), dst_rect.height()),
                        null
                    )

                    // The temporary JPEG written here is what saveFaceResult later moves to the
                    // save path.
                    FileUtil.saveBitmapJpeg(savePath, croppedBitmap)

                    parseFace(croppedBitmap)

                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    setLoading(false)
                }

                override fun onLoadCleared(drawable: Drawable?) {
                    // 정리할 필요 없음
                }
            })
        }
    }

    /**
     * Detects faces in the cropped bitmap with accurate mode, full contours and a 0.15 minimum
     * face size, and always ends in showFaceInfo, either with real landmarks or with a disabled
     * default face.
     */
    private fun parseFace(bitmap: Bitmap) {
        val highAccuracyOpts = FaceDetectorOptions.Builder().setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
            .setMinFaceSize(0.15f)
            .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL) // 윤곽선 모드: 전체
            .build()

        val startTime = System.nanoTime()
        val image = InputImage.fromBitmap(bitmap, 0)
        val detector = FaceDetection.getClient(highAccuracyOpts)

        // The detector is closed in both the success and failure paths, since each call creates a
        // new client.
        detector.process(image).addOnSuccessListener { facesResult ->
            detector.close()

            var fl: FaceLandmarks

            // No faces found falls back to the default 75-point-named face shape sized to the
            // image, marked disabled.
            if (facesResult == null || facesResult.size == 0) {
                fl = FaceGeometry.getDefaultFace75(image.width, image.height)
                fl.setEnabled(false)
            } else {

                // 이미지의 중심점 계산
                val imageCenter: PointF =
                    PointF(image.width.toFloat() / 2, image.height.toFloat() / 2)

                // 이미지 면적 계산
                val imageArea = image.width.toDouble() * image.height

                // 각 얼굴의 점수를 저장할 변수
                var minScore = imageArea
                // minScore starts at the image area, which is larger than any centre distance in
                // an image of ordinary size, so the first face checked always replaces it.
                var minIndex = 0

                // 얼굴 중심점 임시 변수
                val temp = PointF()

                // 모든 얼굴을 순회하면서 점수 계산
                for (i in facesResult.indices) {
                    val iface: Face = facesResult.get(i)
                    temp.set(iface.boundingBox.centerX().toFloat(), iface.boundingBox.centerY().toFloat())

                    // 중심점과의 거리 계산
                    val distanceScore = sqrt(
                        (imageCenter.x.toDouble() - temp.x).pow(2.0) +
                                (imageCenter.y.toDouble() - temp.y).pow(2.0)
                    )

                    // 가장 작은 점수를 가진 얼굴 선택
                    if (minScore > distanceScore) {
                        minIndex = i
                        minScore = distanceScore
                    }
                }
                // 최종 선택된 얼굴
                val selectedFace = facesResult[minIndex]

                // A face without a usable contour gets the same disabled default as the no-face
                // case.
                val contour = FaceGeometry.buildContour(selectedFace)
                if (null == contour) {
                    fl = FaceGeometry.getDefaultFace75(image.width, image.height)
                    fl.setEnabled(false)
                } else {
                    fl = FaceLandmarks(contour, image.width, image.height)
                    fl.setEnabled(true)
                }
            }

            showFaceInfo(bitmap, fl)
        }.addOnFailureListener { e ->
            onFaceDetectFailure(image, detector, bitmap, e)
        }

    }

    /**
     * Detection errors are not reported; the crop continues with a disabled default face, exactly
     * like the no-face case.
     */
    private fun onFaceDetectFailure(image: InputImage, detector : FaceDetector, bitmap: Bitmap, e: Exception) {
        /*================================================================
            얼굴검출 에러 처리
        =================================================================*/

        val fl = FaceGeometry.getDefaultFace75(image.width, image.height)
        detector.close()
        fl.setEnabled(false)
        showFaceInfo(bitmap, fl)

    }

    /**
     * Ends the crop stage: clears the loading state, switches the buttons by whether a real face
     * was found, and puts the cropped bitmap and its landmarks into the photo view.
     */
    private fun showFaceInfo(bitmap : Bitmap, fl: FaceLandmarks) {
        setLoading(false)
        updateButtons(fl.isEnabled())
        photoView?.setFaceInfoCompact(fl)
        // The cropped bitmap replaces the screen-sized image, so later view state, such as
        // bitmapWidth used in saveFaceResult, refers to the crop.
        photoView?.setImage(
            bitmap,
            2,
            getPhotoParams().getRatioX(),
            getPhotoParams().getRatioY()
        )
        // 최종 업데이트
        photoView?.refreshView()
        photoView?.invalidate()
    }

    /**
     * Sends the view's current crop rectangle to loadCroppedBitmap; the edit button reaches this
     * method.
     */
    private fun cropSelectedRegion() {
        if (getPhotoParams().isBusy() || isRemoving) {
            return
        }
        // The result is null when either the view or its crop rect info is missing.
        val cropRectInfo = photoView?.mCropRectInfo?.toRectF()
        if (cropRectInfo == null) {
            getHostActivity()?.showError("Couldn't find rect information. Please try again")
            return
        }
        loadCroppedBitmap(cropRectInfo)
    }

    /*================================================================
        사진의 모든 영역 선택
    =================================================================*/
    private fun selectAllCrop() {
        if (getPhotoParams().isBusy() || isRemoving) {
            return
        }

        photoView?.selectAll()

    }

    /*================================================================
        얼굴정보 변경 처리 : 다음얼굴
    =================================================================*/
    private fun switchToFaceOk() {
        // Advances the view to its next step and ends in the same button state that
        // updateButtons(true) produces.
        if (getPhotoParams().isBusy() || isRemoving) {
            return
        }
        val linView = getRootView() ?: return
        photoView?.showNextStep()
        linView.findViewById<View>(R.id.hp_linbtn_face_next).visibility = View.GONE
        linView.findViewById<View>(R.id.hp_linbtn_face_ok).visibility = View.VISIBLE
    }

    /*================================================================
        얼굴정보 변경 처리 : 선택완료
    =================================================================*/
    private fun saveFaceResult() {
        // Completes the flow: moves the temporary crop into place, stores its landmarks in the
        // database and hands the results back to the host activity.
        if (getPhotoParams().isBusy() || isRemoving) {
            return
        }
        // Any previous file at the save path is deleted first, so the renamed crop takes its
        // place.
        FileUtil.deleteFile(getPhotoParams().getSavePath())
        File(FileUtil.getTempCropImagePath(requireContext())).renameTo(
            File(getPhotoParams().getSavePath())
        )
        // These returns run after the file move, so they only skip the database record and the
        // result.
        val photoView = photoView ?: return
        val faceInfoMod = photoView.faceInfoMod ?: return
        val bitmapWidth = photoView.bitmapWidth ?: return
        val bitmapHeight = photoView.bitmapHeight ?: return
        val appContext = requireActivity().getApplicationContext()

        val db = DBAdapter(appContext)
        val frontRaw = faceInfoMod.getLandmarks()
        val size = frontRaw.size
        val sbPoly = faceInfoMod.serialize()
        val sb = StringBuilder()
        sb.append("======processFaceOk : ").append(size).append(", ").append(sbPoly)
        // The database is opened just for the save and the uid lookup, then closed before the
        // result is built.
        db.open()

        db.saveLocalHist(
            getPhotoParams().getSavePath(),
            faceInfoMod.serialize(),
            bitmapWidth,
            bitmapHeight,
            faceInfoMod.getEulerString()
        )
        // The uid is read back by path after the save, so it belongs to the record just written
        // under that path.
        val uid = db.getUidByPath(getPhotoParams().getSavePath())
        db.close()

        val activity = getHostActivity()
        // The caller receives the save path, the uid, the bitmap size and the euler string
        // under these keys.
        activity?.setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("gSavePath", getPhotoParams().getSavePath())
            putExtra("goCropped", true)
            putExtra("goUid", uid)
            putExtra("goWidth", bitmapWidth)
            putExtra("goHeight", bitmapHeight)
            putExtra("goEuler", faceInfoMod.getEulerString())
        })

        // Finishing right after setResult delivers the extras to the activity that started the
        // host.
        getHostActivity()?.finish()
    }

    /**
     * Hides the crop-stage buttons for good. A detected face shows the confirm button directly,
     * while a disabled default face shows the next-face button first.
     */
    private fun updateButtons(faceAvailable: Boolean) {
        val linView = getRootView() ?: return

        linView.findViewById<View>(R.id.hp_linbtn_crop_selectall).visibility = View.GONE
        linView.findViewById<View>(R.id.hp_linbtn_crop_edit).visibility = View.GONE

        if (faceAvailable) {
            linView.findViewById<View>(R.id.hp_linbtn_face_next).visibility = View.GONE
            linView.findViewById<View>(R.id.hp_linbtn_face_ok).visibility = View.VISIBLE
        } else {
            linView.findViewById<View>(R.id.hp_linbtn_face_next).visibility = View.VISIBLE
            linView.findViewById<View>(R.id.hp_linbtn_face_ok).visibility = View.GONE
        }
    }

}
