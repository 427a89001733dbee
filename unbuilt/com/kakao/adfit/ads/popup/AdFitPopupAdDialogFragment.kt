/*
 * Shows a popup ad as a full-screen translucent dialog that animates in and out and reports one
 * outcome event to its parent fragment manager. The ad comes from the constructor or the Builder
 * and is parked in a ViewModel so that a recreated fragment can bind it again; bar colors come
 * from the arguments bundle. Clicks in the ad view record an event and call dismiss, which fades
 * out (CENTER position) or slides down (any other position) and sends the event near the end of
 * that animation. cancelAndDismiss is the abrupt path: it stops all animations, sends the pending
 * event and closes at once.
 */
package com.kakao.adfit.ads.popup

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import com.kakao.adfit.lifecycle.AdFitLogger
import com.kakao.adfit.lifecycle.Interpolations
import com.kakao.adfit.popup.AdFitPopupAdViewModel

import java.lang.ref.WeakReference

/**
 * The no-argument constructor is the one used when the system recreates the fragment, so the ad is
 * then taken from the ViewModel rather than from a constructor argument.
 */
class AdFitPopupAdDialogFragment() : DialogFragment() {

    /**
     * Holds the host activity's bar colors and light-appearance flags, captured in onAttach and
     * written back by restoreSystemBarStyle.
     */
    internal class SystemBarStyle(
        val statusBarColor: Int,
        val navigationBarColor: Int,
        val lightStatusBar: Boolean,
        val lightNavigationBar: Boolean
    )

    /**
     * Tags log messages with the instance identity so that several popups can be told apart.
     */
    private val name = "$TAG@${hashCode()}"
    private var ad: AdFitPopupAd? = null
    /**
     * Non-null only when the ad is an AdFitPopupAdImpl; every view and animation path depends on
     * this typed reference, not on ad.
     */
    private var popupAd: AdFitPopupAdImpl? = null
    private var position = PopupPosition.default

    /**
     * Set on the first onStart so that the enter animation plays once, even after the dialog is
     * stopped and started again.
     */
    private var started = false
    /**
     * dismissed means closing has begun without animation, so later dismiss calls skip the
     * animation. dismissing blocks a second exit animation.
     */
    private var dismissed = false
    private var dismissing = false

    /**
     * Only the first recorded event is kept. It waits here until sendPendingEvent delivers it, and
     * sentEvent then blocks any further delivery.
     */
    private var pendingEvent: String? = null
    private var sentEvent: String? = null

    private lateinit var viewModel: AdFitPopupAdViewModel

    private var savedBarStyle: SystemBarStyle? = null

    /**
     * The animators are kept so that cancelAndDismiss can stop them before closing.
     */
    private var enterAnimator: ValueAnimator? = null
    private var exitAnimator: ValueAnimator? = null

    constructor(ad: AdFitPopupAd) : this() {
        setAd(ad)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(AdFitPopupAdViewModel::class.java)
        // On a first creation the constructor's ad is stored for later recreations. On a restore,
        // the constructor did not run, so the ad is read back from the ViewModel.
        if (savedInstanceState == null) {
            viewModel.ad = this.ad
        } else {
            setAd(viewModel.ad)
        }
        // Without a usable ad there is nothing to show, so the cancel event is sent at once and
        // the dialog closes before any view is made.
        if (popupAd == null) {
            AdFitLogger.error("\"AdFitPopupAd\" is null. $name cannot be created.")
            recordEvent(EVENT_POPUP_CANCELED, true)
            cancelAndDismiss()
            return
        }
        val configuration = resources.configuration
        // The popup is only shown in portrait; in landscape it closes at creation with a cancel
        // event.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recordEvent(EVENT_POPUP_CANCELED, true)
            cancelAndDismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = object : Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar) {
            override fun dismiss() {
                val activity = this@AdFitPopupAdDialogFragment.activity
                // The plain dialog close is used when the activity is null, finishing or
                // destroyed, or closing has already begun. Otherwise the close goes through the
                // fragment's dismiss, so that outside touches and other cancels also get the exit
                // animation and event.
                if (activity?.isFinishing != false || activity.isDestroyed || dismissed) {
                    super.dismiss()
                } else {
                    this@AdFitPopupAdDialogFragment.dismiss()
                }
            }
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The window is made edge to edge: the bars are transparent or colored from arguments, the
        // content draws behind them, and short-edge cutout mode lets it reach into a display
        // cutout.
        dialog.window?.let { window ->
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            @Suppress("DEPRECATION")
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            window.statusBarColor = Color.TRANSPARENT
            // Uses black and dark bar icons when the Builder did not set a color, because the
            // Builder only writes keys it was given.
            window.navigationBarColor = arguments?.getInt("nav_bar_color", Color.BLACK) ?: Color.BLACK
            // 255 * 0.75 = 191.25 becomes an alpha of 191, a 75% black backdrop behind the ad.
            val dimColor = Color.argb((255 * 0.75f).toInt(), 0, 0, 0)
            window.setBackgroundDrawable(ColorDrawable(dimColor))
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val controller = WindowCompat.getInsetsController(window, window.decorView)
            controller.isAppearanceLightStatusBars = false
            controller.isAppearanceLightNavigationBars = arguments?.getBoolean("is_light_nav_bar", false) ?: false
            // 시스템 애니메이션 대신 자체 fade-in/fade-out 사용.
            window.setWindowAnimations(0)
        }
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Back is consumed on both down and up so that the default cancel never runs. Only the up
        // event records the back-pressed event and starts the animated dismiss.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    recordEvent(EVENT_BACK_PRESSED)
                    dismiss()
                }
                true
            } else {
                false
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns no view when there is no typed ad. onCreate has already started closing in that
        // case.
        val ad = popupAd ?: return null
        return AdFitPopupAdView(inflater.context).apply {
            bind(ad, object : AdFitPopupAdView.Listener {

                override fun onAdClicked(v: View) {
                    // The click event is sent at once, not at the end of the exit animation, and
                    // the dismiss waits 200 ms. The delayed close runs only if the activity is
                    // still alive and the fragment is still attached, and any exception it throws
                    // is swallowed.
                    recordEvent(EVENT_AD_CLICKED, true)
                    v.postDelayed({
                        val fragment = this@AdFitPopupAdDialogFragment
                        val activity = fragment.activity
                        if (activity?.isFinishing == false && !activity.isDestroyed &&
                            fragment.isAdded && !fragment.isRemoving
                        ) {
                            runCatching { fragment.dismiss() }
                        }
                    }, 200L)
                }

                override fun onButtonClicked(id: String, action: String) {
                    // Checks run in this order, so an exit id or action wins over the others. A
                    // button that matches none of them does nothing and leaves the popup open.
                    when {
                        id == "exit_click" || action == "#exit" -> {
                            recordEvent(EVENT_EXIT_CONFIRMED)
                            dismiss()
                        }
                        id == "dismiss_today_click" -> {
                            // The ad's dismissToday runs before the event is recorded and the exit
                            // animation starts.
                            ad.dismissToday()
                            recordEvent(EVENT_TODAY_DISMISSED)
                            dismiss()
                        }
                        id == "close_click" -> {
                            recordEvent(EVENT_POPUP_DISMISSED)
                            dismiss()
                        }
                        id == "cancel_click" || action == "#cancel" -> {
                            recordEvent(EVENT_POPUP_CANCELED)
                            dismiss()
                        }
                    }
                }

                // Returns false for every URL.
                override fun onUrlLoading(url: String): Boolean {
                    return false
                }

                override fun onCustomUrl(buttonId: String, url: String): Boolean {
                    return !(url.startsWith("https://", true) || url.startsWith("http://", true))
                }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Because the decor no longer fits system windows, the bar insets become padding so the ad
        // stays clear of the bars. Consuming the insets stops them from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun onStart() {
        super.onStart()
        val activity = this.activity
        // If the host is going away, the popup closes without playing the enter animation.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            cancelAndDismiss()
            return
        }
        if (started) {
            return
        }
        started = true
        if (position == PopupPosition.CENTER) {
            fadeInDialog()
        } else {
            slideInFromBottom()
        }
    }

    override fun onStop() {
        val activity = this.activity
        // A stop caused by the activity finishing closes the dialog at once, because an exit
        // animation could not finish.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            cancelAndDismiss()
        }
        super.onStop()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The bar style is captured from the activity's window before this dialog's window changes
        // the bars.
        saveSystemBarStyle()
    }

    override fun onDestroyView() {
        // Stops any running animation and sends a still-pending event before the view is released.
        cancelAndDismiss()
        // Every way of closing the popup ends here, a dialog cancel too.
        (view as? AdFitPopupAdView)?.release()
        super.onDestroyView()
        restoreSystemBarStyle()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }

    override fun dismiss() {
        // The saved bar style is written to the dialog window before the exit animation starts.
        restoreSystemBarStyle()
        val activity = this.activity
        // Once the activity is gone or closing has begun, the popup closes at once with no
        // animation. The dismissing flag then ignores repeated calls while an exit animation is
        // running.
        if (activity == null || activity.isFinishing || activity.isDestroyed || dismissed) {
            cancelAndDismiss()
            return
        }
        if (dismissing) {
            return
        }
        dismissing = true
        if (position == PopupPosition.CENTER) {
            fadeOutAndDismiss()
        } else {
            slideOutAndDismiss()
        }
    }

    private fun setAd(ad: AdFitPopupAd?) {
        this.ad = ad
        if (ad is AdFitPopupAdImpl) {
            this.popupAd = ad
            this.position = ad.position
        } else {
            this.popupAd = null
            this.position = PopupPosition.default
        }
    }

    /**
     * Only the first event is kept. If a button click records EVENT_EXIT_CONFIRMED, the
     * outside-touch dismiss that follows cannot replace it with another event. With send set, the
     * event goes out at once instead of during the exit animation.
     */
    private fun recordEvent(event: String, send: Boolean = false) {
        if (pendingEvent != null || sentEvent != null) {
            return
        }
        pendingEvent = event
        if (send) {
            sendPendingEvent()
        }
    }

    private fun sendPendingEvent() {
        val event = pendingEvent ?: return
        if (sentEvent != null) {
            return
        }
        // A detached or removing fragment cannot reach its parent fragment manager. The event then
        // stays pending, and sentEvent is left unset so that a later call can still deliver it.
        if (!isAdded || isRemoving) {
            return
        }
        sentEvent = event
        runCatching {
            val result = Bundle().apply {
                putString(BUNDLE_KEY_EVENT_TYPE, event)
            }
            // Listeners registered for REQUEST_KEY_POPUP_AD read the event string under
            // BUNDLE_KEY_EVENT_TYPE. Any exception from delivery is swallowed, and sentEvent is
            // already set either way.
            parentFragmentManager.setFragmentResult(REQUEST_KEY_POPUP_AD, result)
        }
    }

    private fun fadeInDialog() {
        val decorView = dialog?.window?.decorView ?: return
        // The decor starts invisible so that no frame is drawn before the fade begins.
        decorView.alpha = 0f
        val run = {
            val fragment = this@AdFitPopupAdDialogFragment
            val activity = fragment.activity
            if (activity?.isFinishing == false && !activity.isDestroyed && isAdded) {
                decorView
                    .animate()
                    .alpha(1f)
                    .setDuration(180L)
                    .start()
            }
        }
        // The fade starts now if layout is complete. Otherwise it waits for the first layout
        // change, and the listener removes itself so the fade runs only once.
        if (ViewCompat.isLaidOut(decorView) && !decorView.isLayoutRequested) {
            run()
        } else {
            decorView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    run()
                }
            })
        }
    }

    private fun fadeOutAndDismiss() {
        val decorView = dialog?.window?.decorView ?: return
        decorView
            .animate()
            .alpha(0f)
            .setDuration(140L)
            .setUpdateListener { animation ->
                if (animation.animatedFraction >= 0.8f) {
                    sendPendingEvent()
                }
            }
            .withEndAction {
                dismissSafely()
            }
            .start()
    }

    private fun slideInFromBottom() {
        val decorView = dialog?.window?.decorView
        val container = this.view
        // Without a window or view there is nothing to animate, so the dialog closes right away
        // with no event sent here.
        if (decorView == null || container == null) {
            dismissSafely()
            return
        }
        decorView.alpha = 0f
        // Starts the container one screen height below its top. With a 2000 px screen and a top of
        // 0, it starts at 2000 px and slides to 0.
        container.translationY = (resources.displayMetrics.heightPixels - container.top).toFloat()
        // Weak references let the running animator skip frames once the views are gone, instead of
        // keeping them alive.
        val decorViewRef = WeakReference(decorView)
        val containerRef = WeakReference(container)
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 220L
        animator.interpolator = AccelerateInterpolator()
        val animationStartTranslation = container.translationY
        animator.addUpdateListener { animation ->
            val decor = decorViewRef.get() ?: return@addUpdateListener
            val containerView = containerRef.get() ?: return@addUpdateListener
            // This progress is linear play time, not the interpolated fraction. At 40 ms it is
            // 40/220 ≈ 0.18, and dividing by 80/220 gives an alpha of 0.5.
            val progress = animation.currentPlayTime.toFloat() / animation.duration
            // 전체 220ms 중 처음 80ms 동안 fade-in.
            if (animator.currentPlayTime < 80) {
                decor.alpha = (progress / 0.36363637f).coerceAtMost(1f)
            } else {
                decor.alpha = 1f
            }
            // The slide follows the accelerating fraction, so it starts slowly and reaches 0 at
            // 220 ms.
            containerView.translationY = Interpolations.lerp(
                animationStartTranslation,
                0f,
                animation.animatedFraction
            )
        }
        animator.start()
        enterAnimator = animator
    }

    private fun slideOutAndDismiss() {
        val decorView = dialog?.window?.decorView
        val container = this.view
        if (decorView == null || container == null) {
            dismissSafely()
            return
        }
        val decorViewRef = WeakReference(decorView)
        val containerRef = WeakReference(container)
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.interpolator = DecelerateInterpolator()
        animator.duration = 220L
        // The end offset is one screen height below the container's top, the same distance the
        // enter slide started from.
        val containerTop = resources.displayMetrics.heightPixels - container.top
        animator.addUpdateListener { animation ->
            val decor = decorViewRef.get() ?: return@addUpdateListener
            val containerView = containerRef.get() ?: return@addUpdateListener
            val fragment = this
            val progress = animation.animatedFraction
            // The event is sent from 80% of the interpolated fraction onward, while the fragment
            // is still attached. sentEvent makes the repeat calls on later frames do nothing.
            if (progress >= 0.8f) {
                fragment.sendPendingEvent()
            }
            decor.alpha = 1f - progress
            containerView.translationY = Interpolations.lerp(0f, containerTop.toFloat(), progress)
        }
        // Only the end callback acts. A cancelled animator still reports its end, so
        // cancelAndDismiss's cancel also reaches dismissSafely.
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                this@AdFitPopupAdDialogFragment.dismissSafely()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}

        })
        animator.start()
        exitAnimator = animator
    }

    private fun dismissSafely() {
        // Setting dismissed first sends any dismiss call that comes back through the dialog
        // override straight to the plain dialog close.
        dismissed = true
        runCatching {
            // dismissAllowingStateLoss is used only while attached and not removing; otherwise
            // only the dialog is closed. Any exception either way is swallowed.
            if (isAdded && !isRemoving) {
                dismissAllowingStateLoss()
            } else {
                dialog?.dismiss()
            }
        }
    }

    private fun cancelAndDismiss() {
        // Both flags are set first so that the dismiss calls made by the dialog override and by
        // dismiss() take the immediate path instead of starting an animation.
        dismissing = true
        dismissed = true
        dialog?.window?.decorView?.animate()?.cancel()
        enterAnimator?.cancel()
        enterAnimator = null
        exitAnimator?.cancel()
        exitAnimator = null
        // Any event still pending is delivered before closing, because no exit animation will
        // reach its 80% point.
        sendPendingEvent()
        runCatching {
            if (isAdded && !isRemoving) {
                dismissAllowingStateLoss()
            } else {
                dialog?.dismiss()
            }
        }
    }

    private fun saveSystemBarStyle() {
        // Does nothing when not attached to an activity, which leaves savedBarStyle null so that a
        // later restore is skipped.
        val window = activity?.window ?: return
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        savedBarStyle = SystemBarStyle(
            statusBarColor = window.statusBarColor,
            navigationBarColor = window.navigationBarColor,
            lightStatusBar = controller.isAppearanceLightStatusBars,
            lightNavigationBar = controller.isAppearanceLightNavigationBars
        )
    }

    private fun restoreSystemBarStyle() {
        val saved = savedBarStyle ?: return
        // The saved values are written to the dialog's window, and only when the dialog still
        // exists.
        val window = dialog?.window ?: return
        window.statusBarColor = saved.statusBarColor
        window.navigationBarColor = saved.navigationBarColor
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.isAppearanceLightStatusBars = saved.lightStatusBar
        controller.isAppearanceLightNavigationBars = saved.lightNavigationBar
    }

    /**
     * Builds the fragment with its ad and an optional bar style. Unset values are left out of the
     * arguments so that onCreateDialog falls back to its defaults.
     */
    class Builder(private val ad: AdFitPopupAd) {

        private var navBarColor: Int? = null
        private var lightNavBar: Boolean? = null

        fun setNavigationBarColor(
            @ColorInt color: Int,
            lightBar: Boolean
        ): Builder {
            this.navBarColor = color
            this.lightNavBar = lightBar
            return this
        }

        fun build(): AdFitPopupAdDialogFragment {
            return AdFitPopupAdDialogFragment(ad).apply {
                arguments = Bundle().apply {
                    // Values go into the arguments bundle, which the fragment keeps through
                    // recreation, unlike the constructor's ad.
                    navBarColor?.let { putInt("nav_bar_color", it) }
                    lightNavBar?.let { putBoolean("is_light_nav_bar", it) }
                }
            }
        }
    }

    companion object {
        const val TAG = "AdFitPopupAdDialogFragment"

        /**
         * These are the fragment result key and bundle key under which the single outcome event is
         * delivered.
         */
        const val REQUEST_KEY_POPUP_AD = "request_popup_ad"
        const val BUNDLE_KEY_EVENT_TYPE = "popup_ad_event_type"

        /**
         * Possible values of that event. At most one is ever delivered per popup.
         */
        const val EVENT_POPUP_CANCELED = "event_popup_canceled"
        const val EVENT_POPUP_DISMISSED = "event_popup_dismissed"
        const val EVENT_BACK_PRESSED = "event_back_pressed"
        const val EVENT_AD_CLICKED = "event_ad_clicked"
        const val EVENT_TODAY_DISMISSED = "event_today_dismissed"
        const val EVENT_EXIT_CONFIRMED = "event_exit_confirmed"
    }

}
