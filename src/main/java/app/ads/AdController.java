/*
 * Creates a banner in the given container at construction. Loads and shows one rewarded
 * interstitial at a time for this page's ad unit. loadRewardedWithCallback stores the callback
 * that later load failures, show failures, dismissals and rewards report to.
 * showRewardedInterstitial takes the loaded ad and forgets it, so a new load is needed before the
 * next show. A reward sets a flag that the caller clears and a timestamp that isRewardGranted
 * measures against the period. Without consent, every request is skipped.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

/**
 * Banner and rewarded-interstitial ads of one ad page. A reward lasts REWARD_PERIOD_NANOS; while
 * it lasts, isRewardGranted is true and no new ad is due.
 */
public final class AdController {
    /** As long as the face slots a reward adds (30 minutes). */
    public static final long REWARD_PERIOD_NANOS = 1800L * 1000000000L;

    /**
     * Events of the rewarded ad. Only the callback most recently given to loadRewardedWithCallback
     * receives them.
     */
    public interface RewardCallback {
        void onRewarded();

        void onLoadFailed();

        void onShowFailed();

        void onDismissed();
    }

    private final Activity activity;
    private final Context context;
    /**
     * The page number is appended to both ad unit ids. For example, page 2 requests "banner_2" and
     * "rewarded_2".
     */
    private final int adPage;
    /** Ads are requested only with the user's consent outcome allowing them. */
    private final boolean consentAllowed;
    private AdView bannerView;
    private RewardedInterstitialAd rewardedAd;
    /**
     * Null until loadRewardedWithCallback is first called. Until then, every event is dropped.
     * Each later call replaces the callback.
     */
    private RewardCallback rewardCallback;
    /**
     * True from the request until either load callback runs, so repeated calls start only one
     * request.
     */
    private boolean loading;
    /**
     * Kept until clearRewardEarned, whatever the reward period says.
     */
    private boolean rewardEarned;
    /** System.nanoTime() of the last reward; 0 when none was earned. */
    private long rewardTime;

    /** adsAllowed (personalised ads) makes no difference to the requests of the ad stand-in. */
    public AdController(Activity activity, Context context, LinearLayout adContainer, int adPage,
                        boolean consentAllowed, boolean adsAllowed) {
        this.activity = activity;
        this.context = context;
        this.adPage = adPage;
        this.consentAllowed = consentAllowed;
        // Without consent or a container no banner exists, and every banner method returns at
        // once.
        if (consentAllowed && adContainer != null) {
            bannerView = new AdView(context);
            bannerView.setAdSize(AdSize.BANNER);
            bannerView.setAdUnitId("banner_" + adPage);
            adContainer.addView(bannerView);
            bannerView.loadAd(new AdRequest.Builder().build());
        }
    }

    public void loadRewardedWithCallback(RewardCallback callback) {
        rewardCallback = callback;
        loadRewardedInterstitial();
    }

    /** Requests a rewarded interstitial unless one is loaded or loading. */
    public void loadRewardedInterstitial() {
        // Consent is checked here as well, so without it the caller gets no callback at all, not
        // even onLoadFailed.
        if (!consentAllowed || rewardedAd != null || loading) return;
        loading = true;
        RewardedInterstitialAd.load(context, "rewarded_" + adPage, new AdRequest.Builder().build(),
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        loading = false;
                        rewardedAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        loading = false;
                        // A failed load leaves rewardedAd null, so the next
                        // loadRewardedInterstitial call tries again.
                        if (rewardCallback != null) rewardCallback.onLoadFailed();
                    }
                });
    }

    /** Shows the loaded ad; false when none is loaded, so nothing is shown. */
    public boolean showRewardedInterstitial() {
        RewardedInterstitialAd ad = rewardedAd;
        if (ad == null) return false;
        // The ad is forgotten before it is shown, so it is never shown twice, and a new load may
        // start while it is on screen.
        rewardedAd = null;
        // The callback is set before show, so a failure to show is reported even if it happens at
        // once.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                if (rewardCallback != null) rewardCallback.onShowFailed();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (rewardCallback != null) rewardCallback.onDismissed();
            }
        });
        // The listener runs only when the reward is earned. A dismissal without a reward still
        // reaches onDismissed, so callers tell the two apart with isRewarded.
        ad.show(activity, reward -> {
            rewardEarned = true;
            // nanoTime is monotonic, so changes to the wall clock do not shorten or lengthen the
            // reward. The value is only meaningful within this process.
            rewardTime = System.nanoTime();
            if (rewardCallback != null) rewardCallback.onRewarded();
        });
        return true;
    }

    /** Whether the last ad shown earned its reward (until clearRewardEarned). */
    public boolean isRewarded() {
        return rewardEarned;
    }

    public void clearRewardEarned() {
        rewardEarned = false;
    }

    public boolean isRewardGranted() {
        // rewardTime of 0 means no reward yet. The subtraction form works even when nanoTime
        // values are negative. For example, 10 minutes after the reward the difference is 6e11 ns,
        // below the 1.8e12 ns period, so the reward is granted; after 31 minutes it is not.
        return rewardTime != 0 && System.nanoTime() - rewardTime < REWARD_PERIOD_NANOS;
    }

    public boolean isRewardExpired() {
        return !isRewardGranted();
    }

    /** A new ad is due once no reward is in force. */
    public boolean isReloadDue() {
        return isRewardExpired();
    }

    public void showBanner() {
        if (bannerView == null) return;
        bannerView.setVisibility(android.view.View.VISIBLE);
        // resume restarts the banner paused by pauseOrHideBanner.
        bannerView.resume();
    }

    public void pauseOrHideBanner(boolean hide) {
        if (bannerView == null) return;
        // The banner is paused whether or not hide is set. Hide also takes it out of the layout
        // with GONE.
        bannerView.pause();
        if (hide) bannerView.setVisibility(android.view.View.GONE);
    }

    public void destroyBanners(boolean keep) {
        if (bannerView == null) return;
        bannerView.destroy();
        // Without keep, the reference is dropped, so later banner calls return at once.
        if (!keep) bannerView = null;
    }

    /**
     * resume, pause and destroy are lifecycle-named forms of the banner methods; none of them
     * touches the rewarded ad.
     */
    public void resume() {
        showBanner();
    }

    public void pause(boolean hide) {
        pauseOrHideBanner(hide);
    }

    public void destroy(boolean keep) {
        destroyBanners(keep);
    }
}
