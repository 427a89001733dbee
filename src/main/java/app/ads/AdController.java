package app.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

/**
 * Banner and rewarded-interstitial controller of one ad page.
 */
public final class AdController {
    public interface RewardCallback {
        void onRewarded();

        void onLoadFailed();

        void onShowFailed();

        void onDismissed();
    }

    public AdController(Activity activity, Context context, LinearLayout adContainer, int adPage,
                        boolean consentAllowed, boolean adsAllowed) {
    }

    public void loadRewardedWithCallback(RewardCallback callback) {
    }

    public void loadRewardedInterstitial2() {
    }

    public boolean showRewardedInterstitial() {
        return false;
    }

    public boolean isRewarded() {
        return false;
    }

    public void clearRewardEarned() {
    }

    public boolean isReloadDue() {
        return false;
    }

    public boolean isRewardExpired() {
        return true;
    }

    public boolean isRewardGranted() {
        return false;
    }

    public void showBanner() {
    }

    public void pauseOrHideBanner(boolean hide) {
    }

    public void destroyBanners(boolean keep) {
    }

    public void resume() {
    }

    public void pause(boolean hide) {
    }

    public void destroy(boolean keep) {
    }
}
