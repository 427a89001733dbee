/*
 * Shows a picked image for cropping, saves the crop and runs face detection on it before returning
 * the result to the caller. The image URI and options arrive in the intent. Glide first reads only
 * the original dimensions into imageSize, then decodes a preview at previewSize for HPhotoView. On
 * Edit, the crop rectangle is mapped from preview coordinates to a save-sized decode, cropped and
 * written to a temp JPEG, and ML Kit finds faces in it. On OK, the temp file moves to savePath, a
 * history row is stored through DBAdapter and the extras are returned. The progress flag in
 * CropViewModel is shared by all steps and makes clicks wait while work runs.
 */
package com.velvitia.face.morph

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.snackbar.Snackbar
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.velvitia.face.morph.crop.HPhotoView
import com.velvitia.face.morph.utilglide.Size2
import com.velvitia.face.morph.util.AppUtil
import app.ads.AdController
import app.ads.ConsentManager
import app.ads.FileUtil
import app.ads.ImageUtils
import app.ads.Prefs
import app.ads.ViewAnimator
import cropmodel.CropViewModel
import app.render.DBAdapter
import face.landmark.FaceGeometry
import face.landmark.FaceLandmarks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutionException

/**
 * Registers itself as the click listener for the five buttons wired in bindViews, so onClick
 * dispatches on the view id.
 */
class PhotosActivity : BaseActivity(), View.OnClickListener {
    init {
        // Runs for every instance, but once a library is loaded in the process, later loadLibrary
        // calls for it do nothing.
        System.loadLibrary("native-lib")
    }

    /**
     * Stays null until the consent callback runs setupAdView, so the lifecycle methods call it
     * through ?. and do nothing before then.
     */
    var adHelper: AdController? = null
    /**
     * Replaced from the "adpage2" preference in onCreate; a value of 0 turns ads off in
     * setupAdView.
     */
    var adPage = 11
    var photoView: HPhotoView? = null
    /**
     * Size the preview was decoded at, in pixels; saveCroppedImage divides imageSize by it to map
     * the crop rect back to original coordinates.
     */
    var previewSize = Point(1024, 1024)
    /**
     * Original pixel size of the image, set from the Size2 probe before any preview is decoded.
     */
    var imageSize = Point(1024, 1024)
    /**
     * -1 when the caller passes no ratio; both values go unchanged to HPhotoView.setImage.
     */
    var ratioX = -1
    var ratioY = -1
    var savePath = ""
    var consentManager: ConsentManager? = null
    var imageUri: Uri? = null

    /**
     * Built once per instance from the current time, so every Glide request here shares one cache
     * key, and a new activity instance does not reuse entries cached under an earlier key.
     */
    var signature: Key = ObjectKey(SimpleDateFormat("yyyMMdd_HHmmss",Locale.KOREAN).format(Date()))
    /**
     * DATA keeps the unmodified source data in the disk cache; it is applied only to the size
     * probe in loadOriginalImage.
     */
    private val glideOptions by lazy { RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA) }
    private val intentSenderLiveData = MutableLiveData<IntentSender>()
    val intentSender: LiveData<IntentSender> = intentSenderLiveData
    /**
     * Registered as a property initializer so registration happens before the activity is started,
     * as the result API requires; results go to onCropResult.
     */
    private val intentSenderResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onCropResult(result) }

    val viewModel: CropViewModel
        get() {
            // The viewModels delegate resolves through the activity's ViewModelStore, so every
            // access returns the same CropViewModel, and it survives configuration changes.
            val model: CropViewModel by viewModels()
            return model
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photos)
        run {
            imageUri = intent.data
            // Missing extras fall back to -1 for the ratios and to an empty path.
            ratioX = intent.getIntExtra(EXTRA_RATIO_X, -1)
            ratioY = intent.getIntExtra(EXTRA_RATIO_Y, -1)
            savePath = intent.getStringExtra(EXTRA_SAVE_PATH) ?: ""
        }
        // Returns before the consent and ad setup, so a call with no data URI creates no ad
        // controller.
        if(imageUri == null) {
            finishWithToast("Photo error : path not found!")
            return
        }

        adPage = Prefs(applicationContext).getIntPrefOrDefault("adpage2", 11)

        // The callback sets up ads whatever isUserLicensed is; setupAdView reads consent from the
        // manager itself.
        consentManager = ConsentManager(this,this, object : ConsentManager.ConsentCallback {
            override fun onConsentResult(isUserLicensed: Boolean) { setupAdView() }
        },false)

        // If the check returns false, initialize waits for onPermissionGranted.
        if(checkMediaImagePermission()) {
            initialize()
        }
    }

    private fun initialize() {
        // bindViews must run first because loadOriginalImage returns at once while photoView is
        // null.
        bindViews()
        setCropVisible(true)
        loadOriginalImage()
    }
    private fun bindViews() {
        photoView = findViewById(R.id.hp_pview_crop)
        findViewById<View>(R.id.hp_linbtn_crop_cancel).setOnClickListener(this)
        findViewById<View>(R.id.hp_linbtn_crop_selectall).setOnClickListener(this)
        findViewById<View>(R.id.hp_linbtn_crop_edit).setOnClickListener(this)
        findViewById<View>(R.id.hp_linbtn_face_next).setOnClickListener(this)
        findViewById<View>(R.id.hp_linbtn_face_ok).setOnClickListener(this)
    }

    private fun setupAdView() {
        if (adPage == 0) return

        // With no consent manager, consent defaults to false and ads to allowed.
        adHelper = AdController(this, this,
                            findViewById(R.id.hp_lin_advertise),
                            adPage,
                            consentManager?.isConsentAllowed() ?: false,
                            consentManager?.isAdsAllowed() ?: true)
    }

    private fun setCropVisible(visible: Boolean) {
        val v = if (visible) View.VISIBLE else View.GONE
        findViewById<View>(R.id.hp_lin_crop).visibility = v
    }

    override fun onDestroy() {
        adHelper?.destroy(false)
        adHelper = null
        // Ads and the photo view are released before super.onDestroy tears down the activity.
        photoView?.release()
        super.onDestroy()
    }

    override fun onPause() {
        adHelper?.pause(true)
        super.onPause()
    }

    override fun onResume() {
        // The load state lives in the view model, so a finished load clears a progress overlay
        // that is still showing.
        viewModel.also { if (it.isLoadDone()) setProgressVisible(false) }
        adHelper?.resume()
        super.onResume()
    }

    override fun onClick(view: View) {
        // Ignores every button while a load or crop is running, so a second Edit cannot start
        // another crop in the meantime.
        if (viewModel.isProgressShowing()) return

        when (view.id) {
            R.id.hp_linbtn_crop_cancel -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            R.id.hp_linbtn_crop_edit -> startCropEdit()
            R.id.hp_linbtn_crop_selectall -> selectAllCrop()
            R.id.hp_linbtn_face_next -> goToFaceNext()
            R.id.hp_linbtn_face_ok -> processFaceOk()
            else -> { /* 기본 처리 없음 */
            }
        }
    }

    private fun startCropEdit() {
        // A new RectF is made here, so the in-place scaling in saveCroppedImage does not touch the
        // view's own crop info.
        val rect = photoView?.mCropRectInfo?.toRectF()
        if (rect == null) {
            finishWithToast("Couldn't find rect information. Please try again")
            return
        }
        saveCroppedImage(rect)
    }

    private fun selectAllCrop() {
        photoView?.selectAll()
    }

    private fun goToFaceNext() {
        // Swaps Next for OK once the view has moved on; used when no face was found.
        photoView?.showNextStep()
        findViewById<View>(R.id.hp_linbtn_face_next).visibility = View.GONE
        findViewById<View>(R.id.hp_linbtn_face_ok).visibility = View.VISIBLE
    }

    private fun processFaceOk() {
        // The old file is deleted first so the rename can take the temp crop's place at savePath.
        FileUtil.deleteFile(savePath)
        File(FileUtil.getTempCropImagePath(this)).renameTo(File(savePath))

        // If the view has no face info or size, the method returns here without setting a result,
        // after the file has already moved.
        val info = photoView?.faceInfoMod ?: return
        val w = photoView?.bitmapWidth ?: return
        val h = photoView?.bitmapHeight ?: return

        // The history row is written before getUidByPath, so the uid returned belongs to the row
        // just saved for this path.
        val dba = DBAdapter(applicationContext).apply {
            open()
            saveLocalHist(savePath, info.serialize(), w, h,info.getEulerString())
        }
        val uid = dba.getUidByPath(savePath)
        dba.close()

        // Returns the path, database uid, bitmap size and Euler text; the keys are the companion's
        // EXTRA_ constants.
        val data = Intent()
            .putExtra(EXTRA_SAVE_PATH, savePath)
            .putExtra(EXTRA_UID, uid)
            .putExtra(EXTRA_WIDTH, w)
            .putExtra(EXTRA_HEIGHT, h)
            .putExtra(EXTRA_EULER,info.getEulerString())

        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onPermissionGranted(requestCode: Int) {
        // Runs the same setup whatever the request code is.
        initialize()
    }

    override fun onPermissionDenied(requestCode: Int) { }

    private fun onStatusText(message: String) { }
    private fun loadOriginalImage() {
        // Sizes are read in two passes: the Size2 probe decodes only dimensions, and loadImage
        // then decodes pixels at the fitted size.
        if (photoView == null) return

        setProgressVisible(true)
        // Stays false until loadImage finishes; onResume reads it to decide whether to hide
        // progress.
        viewModel.setLoadDone(false)
        Glide.with(baseContext)
            .`as`(Size2::class.java)
            .apply(glideOptions)
            .signature(signature)
            .load(imageUri)
            .into(object : CustomTarget<Size2>() {
                override fun onResourceReady(resource: Size2, transition: Transition<in Size2>?) {
                    val maxSize = AppUtil.getMaxImageSize(this@PhotosActivity)
                    imageSize.set(resource.width, resource.height)
                    // previewSize is whatever scaleToFit returns for the original size and the
                    // maximum size; the crop mapping later depends on it.
                    previewSize = ImageUtils.scaleToFit(resource.width, resource.height, maxSize)
                    loadImage(previewSize) /* Glide로 지정된 사이즈로 이미지 로드 */
                }
                override fun onLoadCleared(placeholder: Drawable?) {}
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // A failed probe finishes with RESULT_CANCELED, so loadImage never runs.
                    finishWithToast("Image load failed! Please try again.")
                    super.onLoadFailed(errorDrawable)
                }
            })
    }

    /**
     * cropRect is scaled in place, so the caller's RectF is changed.
     */
    private fun saveCroppedImage(cropRect: RectF) {
        // Checked before the progress overlay is shown, so an early exit leaves no progress state.
        val tempCropPath = FileUtil.getTempCropImagePath(this)
        if (imageUri == null || tempCropPath.isNullOrEmpty()) {
            finishWithToast("Original image load failed. Please try again")
            return
        }
        // Deleting the old temp crop first means a failed decode below cannot leave a stale crop
        // for processFaceOk to move.
        FileUtil.deleteFile(tempCropPath)
        setProgressVisible(true)


        // Default dispatcher because the scaling math and the blocking futureTarget.get run here.
        lifecycleScope.launch(Dispatchers.Default) {
            val saveMaxSize = AppUtil.getMaxImageSize(this@PhotosActivity)
            // One factor, from the widths, is applied to both axes, so the y mapping is only
            // correct if previewSize keeps the original's aspect ratio. Example: original
            // 4000x3000, preview 2000x1500, factor 2; crop (100,100,600,400) becomes
            // (200,200,1200,800).
            val wScale = imageSize.x.toFloat() / previewSize.x
            cropRect.left *= wScale
            cropRect.top *= wScale
            cropRect.right *= wScale
            cropRect.bottom *= wScale

            val wSiz: Float
            val hSiz: Float
            val scale: Float
            // The longer side of the crop is scaled to saveMaxSize. Example: image 4000x3000, crop
            // 1000x800, max 1024: wSiz = 4000*1024/1000 = 4096, hSiz = 3072, scale 1.024, so the
            // crop becomes about 1024x819.
            if (cropRect.width() >= cropRect.height()) {
                /* width 기준 */
                wSiz = imageSize.x.toFloat() * saveMaxSize / cropRect.width()
                hSiz = imageSize.y * wSiz / imageSize.x

                scale = wSiz / imageSize.x
            } else {
                /* height 기준 */
                hSiz = imageSize.y.toFloat() * saveMaxSize / cropRect.height()
                wSiz = imageSize.x * hSiz / imageSize.y

                scale = hSiz / imageSize.y
            }
            // Second scaling maps original coordinates into the decode size wSiz x hSiz requested
            // below.
            cropRect.left *= scale
            cropRect.top *= scale
            cropRect.right *= scale
            cropRect.bottom *= scale

            // Coordinates are truncated toward zero, then trimmed to even width and height.
            val rect = makeEvenRect(cropRect.left.toInt(), cropRect.top.toInt(), cropRect.right.toInt(), cropRect.bottom.toInt())

            //원본 크로핑 후 naming을 save로
            val futureTarget = Glide.with(baseContext).asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .signature(signature)
                .load(imageUri)
                .submit(wSiz.toInt(), hSiz.toInt())
            try {
                // Blocks this coroutine until Glide has decoded the bitmap.
                val bitmap = futureTarget.get()

                // The decoded size can differ from the requested size, so the rect is limited to
                // the real bitmap bounds before createBitmap.
                val savedR = ImageUtils.clampRect(bitmap!!.width, bitmap.height, rect)
                val cropBmp = Bitmap.createBitmap(
                    bitmap,
                    savedR.left, savedR.top, savedR.width(), savedR.height()
                )
                // This temp JPEG is the file processFaceOk later moves to savePath.
                FileUtil.saveBitmapJpeg(tempCropPath, cropBmp)

                // ML Kit listeners run on the main thread by default, and showFaceResult updates
                // views from them.
                withContext(Dispatchers.Main) {
                    detectFaces(cropBmp)
                }
            } catch (e: OutOfMemoryError) {
                withContext(Dispatchers.Main) {
                    setProgressVisible(false)
                }
            } catch (e: ExecutionException) {
                withContext(Dispatchers.Main) {
                    setProgressVisible(false)
                }
            }
            // Runs after either branch, so the future's resource goes back to Glide on success and
            // failure alike.
            Glide.with(baseContext).clear(futureTarget)
        }
    }

    private fun loadImage(size: Point) {
        val view =  photoView ?: return

        lifecycleScope.launch(Dispatchers.Default) {
            withContext(Dispatchers.IO) {
                //Glide를 get하면 다운로드(캐시) 내부적으로 해 놓고 여기서 physical에 로드(RGBA, size변경 등)함
                val bmp: Bitmap?
                val futureTarget = Glide.with(baseContext)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .signature(signature)
                    .load(imageUri)
                    .submit(size.x, size.y)
                // get() blocks until Glide has decoded the bitmap, which is why this runs on IO.
                // The preview is shown for cropping; faces are detected on the crop (edit).
                // A failed decode gives no bitmap, and the activity finishes with a toast.
                bmp = try { futureTarget.get() } catch (e: ExecutionException) { null } catch (e: OutOfMemoryError) { null }
                // Progress is hidden and the load is marked done even when decoding failed, just
                // before the activity finishes.
                withContext(Dispatchers.Main) {
                    setProgressVisible(false)
                    viewModel.setLoadDone(true)
                    bmp?.let { view.setImage(it, 1, ratioX, ratioY); view.refreshView() } ?: finishWithToast("Image load failed! Please try again.")
                }
            }
        }
    }

    private fun onImagePicked(data: Intent?) {
    }


    private fun detectFaces(bitmap: Bitmap) {
        // Contours are turned on and landmarks off; faces smaller than 0.15 of the image are not
        // reported.
        val options: FaceDetectorOptions = FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
            .setMinFaceSize(0.150f)
            .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
            .build()
        val now = System.nanoTime()
        val image  = InputImage.fromBitmap(bitmap,0)
        // A new detector is made for each call; both callbacks close it.
        val detector = FaceDetection.getClient(options)
        detector.process(image)
            .addOnSuccessListener {faces -> onFacesDetected(faces, detector, now,bitmap) }
            .addOnFailureListener { e -> onFaceDetectFailed(image, detector, bitmap, e) }
    }
    /**
     * Runs on success even when the list is empty; FaceGeometry.make gets the list as it is.
     */
    private fun onFacesDetected(faces: List<Face>, detector: FaceDetector, now : Long, bitmap:Bitmap) {

        detector.close()
        val end = System.nanoTime()
        // Nanoseconds to milliseconds; the log line divides again to show seconds.
        val dur = (end - now).toFloat() / 1000000
        println("FaceDetect Success : ${dur/1000f}sec Face Num : ${faces.size}")
        for(i in faces.indices) {
            val eulerY = faces[i].headEulerAngleY
            val eulerZ = faces[i].headEulerAngleZ
            // Each box is shifted by its head angles, taken as a fraction of 90 degrees and
            // multiplied by the original imageSize, not by the crop bitmap. Example: Z = 9, Y =
            // -18 on 4000x3000 gives an offset of (+400, +600).
            val nX = -eulerZ/90
            val nY = eulerY/90
            val x = -(imageSize.x * nX)
            val y = -(imageSize.y * nY)
            faces[i].let {
                it.boundingBox.offset(x.toInt(), y.toInt())
            }
        }



        val faceInfo = FaceGeometry.make(faces,bitmap.width,bitmap.height,true)
        showFaceResult(bitmap,faceInfo)
    }
    private fun onFaceDetectFailed (image : InputImage, detector  : FaceDetector,bitmap: Bitmap, e:Exception){
        // When detection fails, a default face sized to the input image is shown, marked as not
        // detected.
        val faceInfo = FaceGeometry.getDefaultFace75(image.width,image.height)
        detector.close()
        // A disabled face makes updateButtons show Next instead of OK.
        faceInfo.setEnabled(false)
        showFaceResult(bitmap,faceInfo)
    }

    private fun showFaceResult(bitmap: Bitmap, faceInfoM: FaceLandmarks) {
        setProgressVisible(false)
        updateButtons(faceInfoM.isEnabled())
        // Face info is set before the bitmap so the view has both when it refreshes.
        photoView?.setFaceInfoCompact(faceInfoM)
        photoView?.setImage(bitmap, 2,ratioX,ratioY)
        photoView?.refreshView()
        photoView?.invalidate()
    }
    private fun onCropResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK is handled; a result with no data URI shows a snackbar and otherwise
            // does nothing.
            if(result.data?.data == null) {
                Snackbar.make(findViewById<View>(R.id.main_coordinator),"Error! Please try later.", Snackbar.LENGTH_SHORT)
                    .setAction("Action", null).show()
            }else {
                onImagePicked(result.data)
            }
        }
    }

    private fun updateProgressVisibility() {
        // Reads the view-model flag, so it matches whatever setProgressVisible stored last.
        findViewById<View>(R.id.hp_lin_progress).visibility =
            if (viewModel.isProgressShowing()) View.VISIBLE else View.GONE
    }

    private fun updateButtons(faceDetected: Boolean) {
        val hideAll = View.GONE
        val show = View.VISIBLE

        // After detection the crop controls are hidden, and exactly one of OK or Next is shown.
        findViewById<View>(R.id.hp_linbtn_crop_selectall).visibility = hideAll

        findViewById<View>(R.id.hp_linbtn_face_ok).visibility =
            if (faceDetected) show else hideAll
        findViewById<View>(R.id.hp_linbtn_crop_edit).visibility = hideAll
        findViewById<View>(R.id.hp_linbtn_face_next).visibility =
            if (faceDetected) hideAll else show
    }

    private fun setViewVisible(id: Int, visible: Boolean) {
        val v = findViewById<View>(id)
        // Fades the view in or out; setViewVisibilityById below slides it instead.
        ViewAnimator.fadeToggle(v, applicationContext, visible)
    }

    private fun setViewVisibilityById(id: Int, visible: Boolean) {
        ViewAnimator.slideUpToggle(findViewById<View>(id), applicationContext, visible)
    }

    private fun setProgressVisible(visible: Boolean) {
        // The flag is stored before the overlay is updated, because updateProgressVisibility and
        // onClick both read it.
        viewModel.setProgressShowing(visible)
        updateProgressVisibility()
    }

    private fun finishWithToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        // The caller always receives RESULT_CANCELED with no data on these error paths.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun makeEvenRect(left: Int, top: Int, right: Int, bottom: Int): Rect {
        var rect = Rect(left, top, right, bottom)
        // Only a remainder of exactly 1 is handled, so an odd width on a reversed rect (negative)
        // is left as it is. Example: (10,10,111,60) has width 101 and becomes (10,10,110,60).
        if ((rect.width() % 2) == 1) rect.right-- // width가 odd면 1 빼서 even으로
        if ((rect.height() % 2) == 1) rect.bottom-- // height가 odd면 1 빼서 even으로
        return rect
    }

    companion object {

        /**
         * Request codes for callers; this class does not read them.
         */
        const val REQUEST_CODE = 4147
        const val SUB_CODE = 20

        // Keys & constants kept in companion object
        const val EXTRA_SAVE_PATH = "gSavePath"
        const val EXTRA_RATIO_X = "gRatioX"
        const val EXTRA_RATIO_Y = "gRatioY"
        const val EXTRA_UID = "goUid"
        const val EXTRA_WIDTH = "goWidth"
        const val EXTRA_HEIGHT = "goHeight"
        const val EXTRA_EULER = "goEuler"

        var TAG: String = AppUtil.tagFor(PhotosActivity::class.java)

        /**
         * Returns null for a null activity; ext is appended as is, so ".jpg" gives
         * "<cache>/_tmp_cropsave.jpg".
         */
        fun buildTempPath(activity: Activity?, ext: String): String? {
            if (activity == null) return null
            val cacheDir = FileUtil.getCacheDirectory(activity.applicationContext)
            return "$cacheDir${File.separator}_tmp_cropsave$ext"
        }
    }
}
