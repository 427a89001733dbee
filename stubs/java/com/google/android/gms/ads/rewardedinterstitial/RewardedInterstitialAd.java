// Stand-in for Google Mobile Ads' RewardedInterstitialAd (play-services-ads is not served). Ads
// are not rebuilt: a load reports "no fill" unless a test's own call to setFillForTest(true) made
// it fill; a filled ad, when shown, grants its reward and is dismissed. Callbacks run on the main
// thread, as the real SDK's do.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardedInterstitialAd {
    private static boolean fill;
    private FullScreenContentCallback fullScreenContentCallback;

    /** For tests only: whether later loads fill. */
    public static void setFillForTest(boolean fillAds) {
        fill = fillAds;
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedInterstitialAdLoadCallback callback) {
        // The flag is read when load is called, so setFillForTest does not change a load that is
        // already posted. No request is made, unlike the SDK.
        boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (filled) callback.onAdLoaded(new RewardedInterstitialAd());
            else callback.onAdFailedToLoad(new LoadAdError());
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onUserEarnedReward(new RewardItem() {
            });
            // The activity argument is ignored: no ad screen opens, and
            // onAdShowedFullScreenContent is never sent before the dismissal, unlike the SDK.
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
        });
    }
}
