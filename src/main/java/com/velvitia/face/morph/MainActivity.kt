/*
 * Drives the main face-collection screen: on start it loads ad and intro configuration from a
 * cached JSON string in prefs or from a network fetch, then sets up consent, ads, the crash-report
 * prompt and the views. The user adds faces from the camera or the gallery. Each image goes
 * through PhotosActivity for cropping, and the cropped file joins both the main face list and the
 * recent list, which is backed by a DBAdapter history table. How many faces fit depends on slot
 * counts. Installed companion packages raise them, and so do rewarded-ad slots, whose expiry times
 * live in adSlotTimes and are saved to prefs as CSV. The start button passes face uids to
 * ProcessActivity, sometimes after an ad-gate dialog. Calls run in order: onCreate →
 * loadIntroOrFetch → initAfterIntro → hideSplash → initViews, which runs at once only when
 * checkMediaImagePermission passes and otherwise from the permission callbacks.
 */
package com.velvitia.face.morph

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.format.DateUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.MobileAds
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.velvitia.face.morph.util.AppUtil
import app.ads.AdController
import common.AdDialogFragment
import app.ads.ConsentManager
import app.ads.DialogUtil
import app.ads.FileUtil
import app.ads.GalleryIntents
import app.ads.MarketUtil
import app.ads.Prefs
import recycler.RecyclerHolder
import app.list.RecyclerTouchListener
import app.moreapp.MoreApp
import app.render.DBAdapter
import app.render.ImageInfo
import app.render.MorphViewModel
import network.ItemParser
import network.NetworkLifecycleScope
import network.RequestHeaders
import adapter.MainFaceAdapter
import adapter.RecentFaceAdapter
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Relies on BaseActivity for checkMediaImagePermission and for the
 * onPermissionGranted/onPermissionDenied callbacks overridden below.
 */
class MainActivity : BaseActivity() {
    val debugMode = true;
    private val MODE_CAMERA = 1
    private val MODE_GALLERY = 2

    /**
     * The viewModels() delegate keeps this across configuration changes, so adPages (ad and intro
     * config) and the camera input/output URIs outlive activity recreation.
     */
    val viewModel: MorphViewModel by viewModels()
    /**
     * Assigned in initConsentManager; initAdSlotView dereferences it with !!, so ad setup depends
     * on this being set before the consent callback runs.
     */
    var consentManager: ConsentManager? = null
    /**
     * Stays null unless initAdSlotView finds a nonzero adPage1; every use goes through ?., so
     * lifecycle and slot code still work when no ads are configured.
     */
    private var adController: AdController? = null
    val tag = AppUtil.tagFor(MainActivity::class.java)

    private val REQUEST_CODE_CAMERA = 3008
    private val REQUEST_CODE_CROP = 3009

    /**
     * Set by checkVelvitiaApps; each true flag adds SLOT_STEP to both getTotalSlots and
     * getSlotCapacity.
     */
    private var hasSurgeryApp = false    // AppUtil.surgeryPackage
    private var hasFollowApp = false    // AppUtil.followPackage
    /**
     * Guards initViews against running twice, since hideSplash and both permission callbacks can
     * all reach it.
     */
    private var viewsInitialized = false
    // 마지막으로 광고 안내 다이얼로그를 띄운 시각 (nanoTime)
    private var lastAdDialogTime = 0L
    private val ANIMATION_DURATION = 200L
    // 슬롯 관련 상수
    private val BASE_SLOTS = 14
    /**
     * With both companion packages installed, capacity is 8+4+4 = 16 and total slots are 14+4+4 =
     * 22, plus ADDED_ADS_SLOT for each unexpired ad slot.
     */
    private val MIN_SLOTS = 8
    private val SLOT_STEP = 4
    private val ADDED_ADS_SLOT = 4


    private val MAX_AD_SLOTS = 5           // 리워드 광고로 추가 최대 등록 슬롯
    private val SLOT_EXPIRE_SECONDS = 1800L  // 리워드 광고로 추가된 슬롯 만료 시간 (30분 = 1800초)


    // 리사이클러뷰 홀더
    private val mainFacesHolder = RecyclerHolder<MainFaceAdapter>()
    /**
     * Shared by reference with MainFaceAdapter and always holds one empty-path placeholder entry
     * (the add-face cell), so size is one more than the real face count; that is why displayed
     * counts and limits subtract 1.
     */
    private val mainFaces = ArrayList<ImageInfo>()
    private val recentFacesHolder = RecyclerHolder<RecentFaceAdapter>()
    /**
     * Shared by reference with RecentFaceAdapter and filled from the history table in
     * setupRecyclerViews.
     */
    private val recentFaces = ArrayList<ImageInfo>()

    /**
     * True until hideSplash; click handlers, setCameraGalleryVisible and openInformation return
     * early while it is set.
     */
    private var splashShowing = true

    // 리워드 광고 슬롯 추적 - 최대MAX_AD_SLOTS개, SLOT_EXPIRE_SECONDS 초 유지
    // 시청 시 시간 저장 → prefs에 CSV 저장/복원
    private val adSlotTimes = ArrayList<Long>()
    /**
     * Chooses what happens after a rewarded ad closes. showAdGate sets it true, meaning continue
     * to ProcessActivity. showAdWatchDialog sets it false, meaning the ad was watched for extra
     * slots, so a slot-added dialog is shown instead.
     */
    private var processReady = true

    /**
     * Runs when the instance is constructed, so a missing native library makes creating the
     * activity throw UnsatisfiedLinkError.
     */
    init {
        System.loadLibrary("native-lib")
    }

    /**
     * Builds the AdController with the consent flags and registers one rewarded callback that ties
     * ad outcomes to slot recording and to starting ProcessActivity. It does nothing when adPage1
     * is 0.
     */
    private fun initAdSlotView() {
        if(viewModel.adPages.adPage1==0) return
        val linadv = this.findViewById<LinearLayout>(R.id.main_lin_advertise)!!
        adController = AdController(this, this, linadv, viewModel.adPages.adPage1, consentManager!!.consentAllowed, consentManager!!.adsAllowed)
        adController?.loadRewardedWithCallback(object : AdController.RewardCallback {
            override fun onRewarded() {
                // Records a slot when the list is under capacity, and again when the ad came from
                // showAdWatchDialog; recordAdSlot itself adds nothing unless the controller
                // reports a reward.
                if(mainFaces.size<getSlotCapacity()) recordAdSlot()
                if(!processReady) recordAdSlot()
            }
            override fun onLoadFailed() {
                if (BuildConfig.DEBUG) Log.e(tag, "RewardedAds un-loaded")
            }
            override fun onShowFailed() {
                if (BuildConfig.DEBUG) Log.e(tag, "RewardedAds show fail")
                // The dialog's OK continues only in the process-start flow; in the extra-slot flow
                // the list and slots stay unchanged.
                val build = AlertDialog.Builder(this@MainActivity)
                build.setMessage(R.string.ads_show_fail)
                build.setPositiveButton(android.R.string.ok) { _, _ ->
                    if (processReady) startProcessActivity()
                }
                build.show()
            }
            override fun onDismissed() {
                // In the extra-slot flow the confirmation appears only if a reward was earned, and
                // OK refreshes the slot text so the new total shows.
                if (processReady) {
                    startProcessActivity()
                } else if (adController?.isRewarded() == true) {
                    val build = AlertDialog.Builder(this@MainActivity)
                    build.setMessage(resources.getString(R.string.slot_added, ADDED_ADS_SLOT))
                    build.setPositiveButton(android.R.string.ok) { _, _ -> updateSlotText() }
                    build.show()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // MobileAds is initialized before loadIntroOrFetch, which can reach initAfterIntro and ad
        // setup synchronously when cached intro data is valid.
        MobileAds.initialize(this)
        loadIntroOrFetch()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_scrolling, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns openInformation's result, which is false while the splash shows, so the item is
        // only consumed once the screen can open.
        return if (item.itemId == R.id.action_information) openInformation() else super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        // The banner is shown on resume, paused or hidden on pause, and destroyed with the
        // activity, so ads follow the activity lifecycle.
        adController?.showBanner();
        super.onResume()
    }
    override fun onPause() {
        adController?.pauseOrHideBanner(true)
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        adController?.destroyBanners(false)
    }

    private fun isSlotNumber(sval: String): Boolean
    {
        // Matches only whole strings of digits and commas: "123" passes, while "-5", "12a" and the
        // empty string fail, so loadAdSlots skips negative or malformed CSV entries.
        val regex = Regex("[0-9,]+")
        return regex.matches(sval)
    }

    /**
     * Decides whether starting goes straight to ProcessActivity or through a dialog. Example:
     * capacity 8 with 10 entries means the ad is required, and the message quotes 7 free faces.
     * When it is not required, the dialog is skipped if one was shown under 300 seconds ago or all
     * MAX_AD_SLOTS slots are held.
     */
    private fun showAdGate() {
        val adRequired = mainFaces.size > getSlotCapacity()
        val msg = if(adRequired) resources.getString(R.string.ads_require_slot, getSlotCapacity()-1)
        else resources.getString(R.string.ads_exp_slot, ADDED_ADS_SLOT)

        if(!adRequired)
        {
            removeExpiredAdSlots()
            // 최근 5분 안에 안내했거나 광고 슬롯이 가득 차면 광고 없이 바로 시작
            val lapse_sec = (System.nanoTime() - lastAdDialogTime) / 1000000000.0
            if (lapse_sec < 300 || adSlotTimes.size >= MAX_AD_SLOTS) {
                startProcessActivity()
                return
            }
        }
        // Marks this as the process-start flow for onDismissed and clears any earlier reward, so
        // only an ad watched from this dialog counts.
        processReady = true
        adController?.clearRewardEarned()
        AdDialogFragment.newInstance(msg).also {
            it.callback = object : AdDialogFragment.Callback {
                override fun onConfirm() {
                    // If the ad cannot be shown (false, or no controller), processing starts at
                    // once so the user is not left waiting.
                    if (adController?.showRewardedInterstitial() != true) {
                        startProcessActivity()
                    }
                }

                override fun onCancel() {
                    startProcessActivity()
                }
            }
            // Only the optional dialog stamps the time, so the mandatory one appears on every
            // start attempt.
            if (!adRequired) lastAdDialogTime = System.nanoTime()
        }.show(supportFragmentManager, "AdDialogFragment")
    }
    // 리워드 광고 시청 후 슬롯 기록을 추가한다.
    private fun recordAdSlot() {
        if (adController?.isRewarded() != true) return
        removeExpiredAdSlots()
        // Stores the expiry time rather than the watch time: now plus 1800 s, which is 1.8e12 ns.
        // The whole list is then rewritten under "ads_extslot" as a comma-joined string of these
        // numbers.
        adSlotTimes.add(System.nanoTime() + SLOT_EXPIRE_SECONDS * 1000000000)
        val csv = adSlotTimes.joinToString(",")
        Prefs(this@MainActivity.applicationContext).saveStringPref("ads_extslot", csv)
    }
    //
    // 저장된 CSV 문자열에서 광고 슬롯 시간 목록을 로딩(최대 5개)
    // 5개 이상은 무시
    private fun loadAdSlots() {
        val prefs = Prefs(applicationContext)
        val sval = prefs.getStringPref("ads_extslot") ?: ""
        adSlotTimes.clear()
        if (sval.length > 0)
        {
            val entries = sval.split(",")
            // Here "now" is the latest expiry a fresh slot could have; any stored value at or
            // beyond it is dropped as out of range.
            val now = System.nanoTime() + SLOT_EXPIRE_SECONDS * 1000000000  //초->나노
            var icount = 0
            for (entry in entries) {
                if(!isSlotNumber(entry)) continue
                try {
                    val itime = entry.toLong()
                    if (itime < now) adSlotTimes.add(itime)
                } catch (e: NumberFormatException) {e.printStackTrace()}
                // Counts every entry that passed the format check, including unparsable or dropped
                // ones, so at most MAX_AD_SLOTS entries are examined.
                icount += 1
                if(icount>=MAX_AD_SLOTS) break
            }
            // Entries that already lapsed are removed after loading, leaving only live slots.
            removeExpiredAdSlots()
        }
    }
    /**
     * Total slots including ad extras. Example: no companion packages and two unexpired ad slots
     * gives 14+4+4 = 22.
     */
    private fun getTotalSlots(): Int {
        var slotnum = BASE_SLOTS
        if(hasSurgeryApp) slotnum += SLOT_STEP
        if(hasFollowApp) slotnum += SLOT_STEP
        if(adSlotTimes.size>0) {
            removeExpiredAdSlots()
            val now = System.nanoTime()
            var icount = 0
            for (itime in adSlotTimes) {
                if(itime>now) slotnum += ADDED_ADS_SLOT // 만료 안 된 것만 추가
                icount += 1
                if(icount>MAX_AD_SLOTS) break
            }
        }
        return slotnum
    }
    /**
     * The free limit without ads: 8, 12 or 16. It drives the ad-gate test, the rewarded preload
     * point and how many uids ProcessActivity gets without a reward.
     */
    private fun getSlotCapacity(): Int {
        var itot = MIN_SLOTS
        if(hasSurgeryApp) itot += SLOT_STEP
        if(hasFollowApp) itot += SLOT_STEP
        return itot
    }
    /**
     * Checks both companion packages and shows one snackbar if either is installed, since each
     * raises the slot counts.
     */
    private fun checkVelvitiaApps()
    {
        hasFollowApp = FileUtil.isPackageInstalled(AppUtil.followPackage, packageManager)
        hasSurgeryApp = FileUtil.isPackageInstalled(AppUtil.surgeryPackage,packageManager)
        if(hasFollowApp||hasSurgeryApp) {
            Snackbar.make(findViewById(R.id.main_coordinator), R.string.added_slot_velvitia_app, Snackbar.LENGTH_LONG).setAction("Action", null).show()
        }
    }
    private fun updateSlotText() {
        // Example: 5 entries (4 faces plus placeholder) with 14 total slots shows 4 of 13; the ads
        // hint appears only when entries exceed the free capacity.
        val tv = this.findViewById<TextView>(R.id.main_tv_ads)
        val tvs = this.findViewById<TextView>(R.id.main_tv_slots)
        tv.visibility = if(mainFaces.size>getSlotCapacity()) VISIBLE else GONE
        tvs.text = resources.getString(R.string.slot_count,(mainFaces.size-1), getTotalSlots()-1)
    }
    /**
     * 이전 슬롯 만료시간을 정리한다.
     */
    private fun removeExpiredAdSlots() {
        if (adSlotTimes.isEmpty()) return
        val iterator = adSlotTimes.iterator()
        val now = System.nanoTime()
        while (iterator.hasNext()) {
            val itime = iterator.next()
            if (itime < now) iterator.remove()
        }
    }
    /**
     * Removal goes through the adapter, which holds the same mainFaces list, so the slot text is
     * recomputed right after.
     */
    private fun removeMainFaceAt(idx: Int) {
        val rcv = mainFacesHolder.bindRecyclerView
        val adt = rcv?.adapter ?: return
        if(adt is MainFaceAdapter) adt.removeAt(idx)
        updateSlotText()
    }
    private fun removeRecentFaceAt(idx: Int) {
        val rcv = recentFacesHolder.bindRecyclerView
        val adt = rcv?.adapter ?: return
        if(adt is RecentFaceAdapter) {
            adt.removeAt(idx)
            updateRecentVisibility()
        }
    }
    /**
     * delete All history
     */
    private fun resetAllFaces() {
        viewModel.deleteAll(applicationContext)
        this.mainFaces.clear()
        this.mainFaces.add(ImageInfo(0L, "", 0, 0))
        this.recentFaces.clear()
        this.mainFacesHolder.bindRecyclerView?.adapter?.notifyDataSetChanged()
        this.recentFacesHolder.bindRecyclerView?.adapter?.notifyDataSetChanged()
        updateRecentVisibility()
        updateSlotText()
    }
    /**
     * 최근사진정보에서 잘못된 파일 지우기
     */
    private fun deleteRecentFace(fpath: String?)
    {
        val dbadapt = DBAdapter(applicationContext)
        dbadapt.open()
        dbadapt.deleteLocalHist(fpath)
        dbadapt.close()
        val rcv = recentFacesHolder.bindRecyclerView
        if (rcv != null && rcv.adapter != null) {
            val adt = rcv.adapter
            if (adt is RecentFaceAdapter) {
                adt.removeByPath(fpath)
                updateRecentVisibility()
            }
        }
    }
    /**
     * Inserts through the adapter, then scrolls to position 0 so the new entry is in view.
     */
    private fun addRecentFace(it: ImageInfo)
    {
        val rcv = recentFacesHolder.bindRecyclerView
        if (rcv != null && rcv.adapter != null) {
            val adt = rcv.adapter
            if(adt is RecentFaceAdapter) {
                adt.addItem(it)
                updateRecentVisibility()
                recentFacesHolder.scrollToPosition(0)
            }
        }
    }
    /**
     * The file check runs first, and it may purge a stale history entry. isSlotsFull runs next,
     * and it may show the ad dialog. When the adapter's addItem rejects the image, the
     * same_face_last message is shown instead.
     */
    private fun addFace(iInfo: ImageInfo) {
        if (!isValidFile(iInfo.filePath)) return
        val rcv = mainFacesHolder.bindRecyclerView ?: return
        val rcv_adapt = rcv.adapter ?: return
        if (rcv_adapt is MainFaceAdapter && !isSlotsFull()) {
            val faceAdapter = rcv_adapt
            if (faceAdapter.addItem(iInfo, false)) {
                // 마지막 항목으로 스크롤
                if (faceAdapter.itemCount > 2) rcv.smoothScrollToPosition(faceAdapter.itemCount - 1)
                // The inserted position is itemCount - 2, i.e. just before the last cell.
                rcv_adapt.notifyItemInserted(faceAdapter.itemCount - 2)
                // Preloads the rewarded interstitial one step before the free capacity is reached;
                // with capacity 8 the preload starts when itemCount becomes 7, so the ad is ready
                // for the gate.
                if(faceAdapter.itemCount+1==getSlotCapacity())
                    adController?.loadRewardedInterstitial()
                updateSlotText()
            } else {
                Snackbar.make(findViewById(R.id.main_coordinator), R.string.same_face_last, Snackbar.LENGTH_LONG).show()
            }
        }
    }
    /**
     * Reached from the cached-intro path, from a successful fetch and from a failed fetch, so the
     * app continues with or without fresh config. Consent comes first because its callback sets up
     * ads and the crash prompt.
     */
    private fun initAfterIntro() {
        initConsentManager()
        hideSplash()
        showAddFaceButton()
        checkAppUpdate()
    }
    /**
     * Registered as property initializers, i.e. during construction and before STARTED, as the
     * Activity Result API requires.
     */
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onCameraResult(result) }
    val galleryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onGalleryResult(result) }
    private val cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onCropResult(result) }
    private fun onCameraResult(result: androidx.activity.result.ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // The "yyyyMMdd_HHmmss" pattern yields a 15-character timestamp that serves as the
            // file name; putCropExtras derives the crop output path from it.
            val dateTaken = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.KOREAN).format(Date())
            startPhotosActivity(viewModel.getInputUri(), dateTaken)
        }
    }
    private val uiHandler: Handler = object : Handler(Looper.getMainLooper()) {}
    private fun onCropResult(result: androidx.activity.result.ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) saveCroppedResult(result)
    }
    /**
     * Handles three outcomes: the picker already cropped (goCropped) and the result is saved
     * directly; there is no URI, so the panel closes with an error; or the display name is
     * resolved and the image is sent to PhotosActivity for cropping.
     */
    private fun onGalleryResult(result: androidx.activity.result.ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            var imageUri = result.data?.getData()
            val cropped = result.data?.getBooleanExtra("goCropped", false)
            if (cropped == true) saveCroppedResult(result) else if (imageUri == null) {
                setCameraGalleryVisible(false, true)
                Snackbar.make(findViewById(R.id.main_coordinator), "Error! Please try later.", Snackbar.LENGTH_SHORT).setAction("Action", null).show()
            } else {
                try {
                    val fileName = FileUtil.getFileName(this, imageUri)
                    if(fileName == null) {
                        setCameraGalleryVisible(false, true)
                        Snackbar.make(findViewById(R.id.main_coordinator), R.string.error_fileload, Snackbar.LENGTH_SHORT).setAction("Action", null).show()
                    } else {
                        startPhotosActivity(imageUri, fileName)
                    }
                } catch (e: FileNotFoundException) {
                    Snackbar.make(findViewById(R.id.main_coordinator), "Error: File not found", Snackbar.LENGTH_SHORT).setAction("Action", null).show()
                }
            }
        }
    }
    private fun bindCameraGalleryClicks() {
        // Tapping the panel background hides it.
        this.findViewById<View>(R.id.main_lin_cameragallery).setOnClickListener { setCameraGalleryVisible(false) }
        this.findViewById<View>(R.id.main_lin_camera).setOnClickListener {
            val takePicIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The camera writes to a local file. The file URI is kept as input (and in
            // "cam_lastpath") for onCameraResult. A FileProvider content URI is handed to the
            // camera app, and its authority, packageName + ".provider", must match the manifest
            // provider declaration.
            val fCam = viewModel.getCameraFile(this)
            viewModel.setInputUri(null)
            if (fCam != null) viewModel.setInputUri(Uri.fromFile(fCam))
            if (fCam == null || viewModel.getInputUri() == null) {
                DialogUtil.showAlert(this, R.string.app_name, R.string.um_error_camera_storage, android.R.string.ok)
                return@setOnClickListener
            }
            Prefs(this.applicationContext).saveStringPref("cam_lastpath", viewModel.getInputUri()?.getPath());
            viewModel.setOutputUri(FileProvider.getUriForFile(this, this.applicationContext.packageName + ".provider", fCam))
            takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, viewModel.getOutputUri())
            val resInfoList: List<ResolveInfo>
            // From API 33 the ResolveInfoFlags overload is used; older levels take the int flag.
            resInfoList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.packageManager.queryIntentActivities(takePicIntent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong()))
            } else {
                this.packageManager.queryIntentActivities(takePicIntent, PackageManager.MATCH_DEFAULT_ONLY)
            }
            // Every activity that can handle the capture intent gets read/write permission on the
            // content URI, since the app that opens is not known in advance.
            for (resInfo in resInfoList) {
                val packageName = resInfo.activityInfo.packageName
                this.grantUriPermission(packageName, viewModel.getOutputUri(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            try {
                cameraLauncher.launch(takePicIntent)
            } catch (e: ActivityNotFoundException) {
                val build = AlertDialog.Builder(this)
                build.setMessage("No suitable camera app found. Please set the default camera app.")
                build.setPositiveButton(android.R.string.ok, null)
                build.show()
            }
        }
        // GalleryIntents.chooseIntent returns the picker intent and a flag. When the flag is true,
        // crop extras are added so the picker can return an already-cropped result. Any
        // ActivityNotFoundException from the extras step or the launch leads to the no-gallery
        // dialog below.
        this.findViewById<View>(R.id.main_lin_gallery).setOnClickListener {
            var cropExcept = false
            val choice = GalleryIntents.chooseIntent(this)
            val pickPhoto = choice.first
            if (choice.second == true) try {
                putCropExtras(pickPhoto, true)
            } catch (e: ActivityNotFoundException) {
                cropExcept = true;
            }
            if (!cropExcept) try {
                galleryLauncher.launch(pickPhoto)
                return@setOnClickListener;
            } catch (e: ActivityNotFoundException) {
            }
            val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
            builder.setMessage("No suitable gallery app found. Please set the default gallery.")
            builder.setPositiveButton(android.R.string.ok) { dialog, which ->
            }
            builder.show()
        }
    }

    /**
     * Does nothing during the splash or when isSlotsFull reports full, which also shows the
     * ad-watch dialog. Showing collapses the app bar before the panel appears.
     */
    fun setCameraGalleryVisible(bVisible: Boolean = true, bNoAni: Boolean = false) {
        if (splashShowing) return
        if (isSlotsFull()) return // 자동으로 광고보기 유도.
        val panel = this.findViewById<View>(R.id.main_lin_cameragallery)
        if (bVisible) {
            val appBar = this.findViewById<AppBarLayout>(R.id.app_bar)
            appBar.setExpanded(false, true)
            if (bNoAni) panel.visibility = VISIBLE
            else {
                // Alpha is set to 0 before VISIBLE so the panel does not flash at full opacity
                // before the fade starts.
                panel.alpha = 0f
                panel.visibility = VISIBLE
                panel.animate().alpha(1f).setDuration(ANIMATION_DURATION).setListener(null);
            }
        } else {
            if (bNoAni) panel.visibility = GONE
            else {
                // The panel becomes GONE only when the fade ends, so it stays visible while fading
                // out.
                panel.animate().alpha(0f).setDuration(ANIMATION_DURATION).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        panel.visibility = GONE
                    }
                })
            }
        }
    }
    /**
     * start_mode is 0 for gallery and 1 otherwise; the 1024×1280 target is a 4:5 ratio. Any old
     * file at the hashed output path is deleted first, so the later existence check in
     * saveCroppedResult only passes for freshly written output.
     */
    fun putCropExtras(intent: Intent, bFromGallery: Boolean, fileName: String? = null) {
        var _start_mode = 1
        if (bFromGallery) _start_mode = 0
        intent.putExtra("start_mode", _start_mode).putExtra("gRatioX", RATIO_X).putExtra("gRatioY", RATIO_Y)
        if (fileName != null) {
            val fileOut = FileUtil.getHashedImagePath(fileName, this)
            FileUtil.deleteFile(fileOut)
            intent.putExtra("gSavePath", fileOut)
        }
    }
    /**
     * Reads the crop outputs gSavePath, goUid, goWidth and goHeight. The typed getters fall back
     * to -1 or 0, so the null cases arise only when result.data is null. On success the same image
     * goes into both the main and recent lists.
     */
    fun saveCroppedResult(result: ActivityResult) {
        val filePath = result.data?.getStringExtra("gSavePath")
        val uid = result.data?.getLongExtra("goUid", -1L)
        val width = result.data?.getIntExtra("goWidth", 0)
        val height = result.data?.getIntExtra("goHeight", 0)
        val bfexist = FileUtil.fileExists(filePath)
        if(filePath == null || !bfexist || width == null || height == null  || uid == null) {
            Snackbar.make(findViewById(R.id.main_coordinator), "Failed to save image file. Please try later", Snackbar.LENGTH_SHORT).setAction("Action", null).show()
        } else {
            setCameraGalleryVisible(false, true)
            addFace(ImageInfo(uid, filePath, width, height))
            addRecentFace(ImageInfo(uid, filePath, width, height))
        }
    }
    /**
     * start_page picks the InformationActivity page; the gallery-change button passes 1. Returns
     * false while the splash shows.
     */
    fun openInformation(start_page: Int = 0): Boolean {
        if(splashShowing) return false
        val intent = Intent(this@MainActivity, InformationActivity::class.java)
        intent.putExtra(InformationActivity.extraKey, start_page)
        startActivity(intent)
        return true;
    }
    private fun initViews() {
        // Binds every click handler once and loads slots and history.
        if (viewsInitialized) return
        viewsInitialized = true;
        val toolBarLayout = this.findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
        toolBarLayout.title = title
        val fab = this.findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener { setCameraGalleryVisible() }
        this.findViewById<View>(R.id.main_lin_add_face).setOnClickListener { setCameraGalleryVisible() }
        this.findViewById<View>(R.id.main_lin_start).setOnClickListener startProcess@{
            if (splashShowing) return@startProcess;
            // Three entries means two real faces plus the placeholder, the minimum for processing.
            if (mainFaces.size < 3) {
                Snackbar.make(it, R.string.need_more_face, Snackbar.LENGTH_LONG).setAction("Action", null).show()
                return@startProcess
            }
            val controller = adController
            // The gate appears only when the controller reports a reload is due; the rewarded ad
            // is requested first so it can be loading while the dialog is read.
            if (controller != null && controller.isReloadDue()) {
                controller.loadRewardedInterstitial()
                showAdGate()
            } else {
                startProcessActivity()
            }
        }
        this.findViewById<View>(R.id.main_btn_delete_all).setOnClickListener {
            if (splashShowing) return@setOnClickListener;
            DialogUtil.showConfirmDialog(this@MainActivity,
                    R.string.delete, R.string.delete_all_recent, android.R.string.ok, true,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            when (which) {
                                DialogInterface.BUTTON_POSITIVE -> resetAllFaces()
                            }
                        }
                    }
            )
        }
        this.findViewById<View>(R.id.main_lin_gallery_change).setOnClickListener {
            openInformation(1)
        }
        bindCameraGalleryClicks()
        setupRecyclerViews()
        setupMoreApps()
        // The order matters: ad slots and companion-app flags must be loaded before updateSlotText
        // computes totals from them.
        loadAdSlots()
        checkVelvitiaApps()
        updateSlotText()
    }

    private fun setupMoreApps() {
        // The container is hidden when the config has no market ads. Otherwise a MoreApp grid
        // fills it, limited by the argument 12 and drawn on a #eeeeee background.
        if (viewModel.adPages.getMarketAds() == null || viewModel.adPages.getMarketAds()!!.isEmpty()) {
            this.findViewById<View>(R.id.main_lin_moreapp).visibility = GONE
        } else {
            val moreAppContainer = this.findViewById<LinearLayout>(R.id.main_lin_moreapp) ?: return
            val moreApp = MoreApp(this, baseContext, 1, -1, 1.0f);
            moreApp.setListener(MoreAppListener())
            moreApp.populateGrid(moreAppContainer, viewModel.adPages.getMarketAds(), 12, true, Color.parseColor("#eeeeee"))
        }
    }
    /**
     * The "launch" counter comes from loadIntroOrFetch, so the question waits until the second
     * launch. "isFirst" records that it was answered either way, and "sendcrash" re-enables
     * Crashlytics collection on later launches after acceptance.
     */
    private fun checkCrashReport() {
        if (isFinishing) return
        val prefs = Prefs(applicationContext)
        // 실행 2회 이상일때부터 동의체크
        if (prefs.getLongPref("launch") < 2) return;
        if (!prefs.getBooleanPref("isFirst")) {
            val alert = AlertDialog.Builder(this)
            alert.setCancelable(false)
            alert.setTitle(R.string.crash_send_title)
            alert.setMessage(R.string.crash_send_msg)
            alert.setNegativeButton(R.string.donotaccept) { dialog, which -> prefs.saveBooleanPref("isFirst", true) }
            alert.setPositiveButton(R.string.accept) { dialog, which ->
                prefs.saveBooleanPref("isFirst", true)
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
                prefs.saveBooleanPref("sendcrash", true)
            }
            alert.create()
            alert.show()
        } else if (prefs.getBooleanPref("sendcrash")) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        }
    }

    /**
     * Both adapters receive the activity's lists by reference. The placeholder is added after the
     * main adapter is attached, and history rows with missing files are deleted only after the
     * cursor is closed, using a second DBAdapter.
     */
    private fun setupRecyclerViews() {
        mainFacesHolder.bindRecyclerView = findViewById(R.id.main_recycler_faces)
        mainFacesHolder.bindRecyclerView?.adapter = MainFaceAdapter(this, R.layout.list_item_mainfaces, R.id.item_main_face_iv, R.id.item_main_face_tv, mainFaces)
        mainFacesHolder.setup(windowManager, this)
        mainFacesHolder.bindRecyclerView?.addOnItemTouchListener(RecyclerTouchListener(this, mainFacesHolder.bindRecyclerView!!,
                object : RecyclerTouchListener.OnItemClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                        if(splashShowing) return
                        if (position >= 0 && position < mainFaces.size) {
                            val it = mainFaces[position]
                            if (it.filePath == null || it.filePath!!.length == 0) {
                                setCameraGalleryVisible()
                            } else {
                                removeMainFaceAt(position)
                            }
                        }
                    }

                    override fun onItemLongClick(view: View?, position: Int) {
                        if(splashShowing) return
                    }
                }))
        mainFaces.add(ImageInfo(0L, "", 0, 0))
        mainFacesHolder.bindRecyclerView?.adapter?.notifyDataSetChanged()
        recentFacesHolder.bindRecyclerView = findViewById(R.id.main_recycler_recent)
        recentFacesHolder.bindRecyclerView?.adapter = RecentFaceAdapter(this, R.layout.list_item_mainrecent, R.id.item_main_recent_iv, R.id.item_main_recent_tv, recentFaces)
        recentFacesHolder.setup(windowManager, this);
        recentFacesHolder.bindRecyclerView?.addOnItemTouchListener(RecyclerTouchListener(this, recentFacesHolder.bindRecyclerView!!,
                object : RecyclerTouchListener.OnItemClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                        if(splashShowing) return
                        if (position >= 0 && position < recentFaces.size) {
                            val it = recentFaces[position]
                            addFace(ImageInfo(it))
                        }
                    }
                    override fun onItemLongClick(view: View?, position: Int) {
                        if(splashShowing) return
                    }
                }))
        val dbadapt = DBAdapter(applicationContext)
        val invalid_files = ArrayList<String>()
        dbadapt.open()
        val cursor = dbadapt.queryAllLocalHist()
        val nCount = cursor.count
        if (nCount > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                // Columns read here: 0 holds the uid, 1 the file path, 4 the width and 5 the
                // height. Rows with a null path are skipped and not deleted.
                val uid = cursor.getLong(0)
                val filePath = cursor.getString(1)
                if (filePath == null) {
                    cursor.moveToNext()
                    continue
                }
                val width = cursor.getInt(4)
                val height = cursor.getInt(5)
                if (!FileUtil.fileExists(filePath)) {
                    invalid_files.add(filePath)
                }
                else recentFaces.add(ImageInfo(uid, filePath, width, height))
                cursor.moveToNext()
            }
        }
        cursor.close()
        dbadapt.close()
        val dbadapt2 = DBAdapter(applicationContext)
        dbadapt2.open()
        for (path in invalid_files) {
            dbadapt2.deleteLocalHist(path)
        }
        dbadapt2.close()
        updateRecentVisibility()
        recentFacesHolder.bindRecyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * The callback ignores the granted flag; initAdSlotView reads the consent and ads-allowed
     * flags from the manager instead.
     */
    private fun initConsentManager() {
        consentManager = ConsentManager(this, this, object : ConsentManager.ConsentCallback {
            override fun onConsentResult(granted: Boolean) {
                initAdSlotView()
                checkCrashReport()
            }
        }, false)
    }

    /**
     * Each call increments "launch". A gap of more than a day in either direction triggers a
     * fetch, so a clock set backwards also refetches. A fetch also happens when the cached JSON
     * fails to parse. When adPages is already loaded, as after recreation, it goes straight to
     * initAfterIntro.
     */
    private fun loadIntroOrFetch() {
        val prefs = Prefs(applicationContext)
        var intro_lastmilli = prefs.getLongPref("intro_date")
        prefs.saveLongPref("launch", prefs.getLongPref("launch") + 1)
        // 24시간이 지나면 인트로 정보를 다시 받는다.
        if (Math.abs(System.currentTimeMillis() - intro_lastmilli) > DateUtils.DAY_IN_MILLIS) {
            fetchIntroData();
        } else if (!viewModel.adPages.isLoaded()) {
            var jsobj: JSONObject
            var json_str = prefs.getStringPref("intro_data")
            try {
                jsobj = JSONObject(json_str)
                viewModel.adPages.parse(jsobj)
                viewModel.adPages.saveData(applicationContext)
                initAfterIntro();
            } catch (e: JSONException) {
                fetchIntroData()
            }
        } else initAfterIntro()
    }
    /**
     * On Android 10 and later the views start even without media permission; below that, a denial
     * leaves them uninitialized.
     */
    override fun onPermissionDenied(requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            initViews()
    }
    override fun onPermissionGranted(requestCode: Int) {
        initViews()
    }
    //
    private fun fetchIntroData() {
        val jsonItemParser = object : ItemParser(null) {
            override fun onParsed(jsobj: JSONObject?) {
                if (jsobj == null) throw java.lang.Exception("cannot get JSON object")
                val prefs = Prefs(applicationContext)
                prefs.saveLongPref("intro_date", System.currentTimeMillis())
                prefs.saveStringPref("intro_data", jsobj.toString())
                viewModel.adPages.parse(jsobj)
                viewModel.adPages.saveData(applicationContext)
                Log.e(tag, jsobj.toString());
                initAfterIntro()
            }
            override fun onFailed() {
                initAfterIntro();
            }
        }
        jsonItemParser.setHeader(RequestHeaders.create(RequestHeaders.Type.GET_HEADER))
        NetworkLifecycleScope(lifecycleScope, this.baseContext, jsonItemParser, getResources().getString(R.string.app_name)).execute()
    }
    private fun checkAppUpdate() {
        // Compares the config's new-version number with a fixed threshold and, when it is greater,
        // offers to open the store page for this package.
        if (viewModel.adPages.getNewVersion() > 1500146) {
            val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
            builder.setMessage(R.string.new_version)
            builder.setPositiveButton(android.R.string.ok) { dialogInterface, i -> MarketUtil.openMarketByPackage(this@MainActivity, packageName) }
            builder.setNegativeButton(android.R.string.cancel, null)
            builder.show()
            return
        }
    }
    private fun showAddFaceButton() {
        // Swaps the loading row for the add-face row once the intro config is handled.
        findViewById<View>(R.id.main_lin_load_face_data).visibility = GONE
        findViewById<View>(R.id.main_lin_add_face).visibility = VISIBLE
    }
    /**
     * When the file is missing, it also removes the matching history entry and shows an error
     * before returning false.
     */
    private fun isValidFile(fpath: String?): Boolean {
        val exist = FileUtil.fileExists(fpath)
        if (!exist) {
            deleteRecentFace(fpath)
            DialogUtil.showAlert(this, R.string.app_name, R.string.error_filenotfound, android.R.string.ok)
        }
        return exist
    }
    /**
     * Full when entries reach the total; with 14 total slots, 14 entries (13 faces plus
     * placeholder) count as full. Every check while full also shows the ad-watch dialog.
     */
    fun isSlotsFull(): Boolean
    {
        if (mainFaces.size >= getTotalSlots()) {
            showAdWatchDialog()
            return true;
        }
        return false;
    }

    /**
     * Has three branches. With all ad slots held, it shows only a snackbar. When the controller
     * says the reward expired, it offers an extra-slot ad with processReady false. Otherwise it
     * asks the user to wait.
     */
    private fun showAdWatchDialog() {
        removeExpiredAdSlots()
        if(adSlotTimes.size>=MAX_AD_SLOTS) {
            Snackbar.make(findViewById(R.id.main_coordinator), R.string.main_max_face_text, Snackbar.LENGTH_LONG).show()
        } else if(adController?.isRewardExpired() == true) {
            processReady = false
            adController?.clearRewardEarned()
            val msg = resources.getString(R.string.ads_exp_slot, ADDED_ADS_SLOT)
            AdDialogFragment.newInstance(msg).also {
                it.callback = object : AdDialogFragment.Callback {
                    override fun onConfirm() {
                        adController?.showRewardedInterstitial()
                    }

                    override fun onCancel() {
                    }
                }
            }.show(supportFragmentManager, "AdDialogFragment")
        } else {
            val build = AlertDialog.Builder(this)
            build.setMessage(R.string.ads_require_min_time)
            build.setPositiveButton(android.R.string.ok, null)
            build.show()
        }
    }
    private fun startProcessActivity() {
        val intent = Intent(this, ProcessActivity::class.java)
        // With a granted reward every face goes through; otherwise at most capacity minus one, so
        // capacity 8 sends up to 7 uids.
        val maxCount = if (adController?.isRewardGranted() == true) mainFaces.size else getSlotCapacity() - 1
        val uids = ArrayList<Long>()
        var count = 0
        // 빈 슬롯을 제외한 얼굴의 uid를 maxCount개까지 넘긴다.
        for (face in mainFaces) {
            if (face.filePath.isNullOrEmpty()) continue
            uids.add(face.uid)
            count += 1
            if (maxCount <= count) break
        }
        // The uids travel as the "po_list" extra, an ArrayList<Long>.
        intent.putExtra("po_list", uids)
        startActivity(intent)
    }
    private fun startPhotosActivity(imageUri: Uri?, fileName: String?) {
        // A null URI or an empty name gives an error snackbar; otherwise crop extras with the
        // derived save path are added before launching PhotosActivity.
        if (imageUri == null || fileName == null || fileName.length == 0) Snackbar.make(findViewById(R.id.main_coordinator), "Error image path. Please try later.", Snackbar.LENGTH_SHORT).setAction("Action", null).show() else {
            val cropintent = Intent(this, PhotosActivity::class.java).setData(imageUri)
            putCropExtras(cropintent, false, fileName);
            cropLauncher.launch(cropintent)
        }
    }
    private fun updateRecentVisibility() {
        var nvisible = VISIBLE
        if (this.recentFaces.isEmpty()) nvisible = GONE
        // Visibility is only written when it changes.
        if (nvisible != this.findViewById<View>(R.id.main_lin_recent_box).visibility) this.findViewById<View>(R.id.main_lin_recent_box).visibility = nvisible
    }
    private fun hideSplash() {
        // The flag is cleared before the crossfade so handlers respond at once; the splash becomes
        // GONE only when its fade ends.
        splashShowing = false
        val splash = this.findViewById<View>(R.id.main_lin_splash)
        splash.animate().alpha(0f).setDuration(ANIMATION_DURATION).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                splash.visibility = GONE
            }
        })

        val maincon = this.findViewById<View>(R.id.main_constraint)
        maincon.alpha = 0f
        maincon.visibility = VISIBLE;
        maincon.animate().alpha(1f).setDuration(ANIMATION_DURATION).setListener(null);
        // Views start here only if media permission is already held; otherwise the BaseActivity
        // permission callbacks start them.
        if (checkMediaImagePermission()) initViews();
    }

    // MoreApp itself opens the store page of a tapped app.
    private class MoreAppListener : MoreApp.OnItemClickListener {
        override fun onItemClick(source: String?, title: String?, url: String?) {}
    }

    /**
     * The crop aspect ratio passed to the crop screen as gRatioX and gRatioY.
     */
    companion object {
        const val RATIO_X = 1024
        const val RATIO_Y = 1280
    }
}
