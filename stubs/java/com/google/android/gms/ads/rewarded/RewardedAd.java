// Stand-in for Google Mobile Ads' RewardedAd. load answers on the main looper, after "ads.loadSeconds", as
// "ads.load" in stubs/data/ads.properties says (fill: an ad; nofill: LoadAdError code 3; error: code 0). show plays
// the ad on the main looper as "ads.show" says: reward (shown, impression, paid event, reward,
// dismissed), dismiss (the same without the reward) or fail (failed to show).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.AdsStandInSettings;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd {
    private static final String TAG = "RewardedAd";
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        String result = AdsStandInSettings.get("ads.load", "fill");
        Log.i(TAG, "load " + adUnitId + ": " + result);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (result.equals("fill"))
                callback.onAdLoaded(new RewardedAd(adUnitId));
            else if (result.equals("nofill"))
                callback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            else
                callback.onAdFailedToLoad(new LoadAdError(0, "Internal error."));
        }, Long.parseLong(AdsStandInSettings.get("ads.loadSeconds", "0")) * 1000);
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        String result = shown ? "fail" : AdsStandInSettings.get("ads.show", "reward");
        shown = true;
        Log.i(TAG, "show " + adUnitId + ": " + result);
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (result.equals("fail")) {
                if (callback != null)
                    callback.onAdFailedToShowFullScreenContent(new AdError(0, "The ad could not be shown."));
                return;
            }
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (onPaidEventListener != null)
                onPaidEventListener.onPaidEvent(new AdValue("USD",
                        Math.round(Double.parseDouble(AdsStandInSettings.get("ads.revenue", "0.01")) * 1000000)));
            if (result.equals("reward"))
                rewardListener.onUserEarnedReward(new RewardItem("Reward", 1));
            if (callback != null)
                callback.onAdDismissedFullScreenContent();
        });
    }

    /**
     * Fixed values in this stub, whatever ad was loaded; Google Mobile Ads reports the adapter
     * that actually filled the request.
     */
    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(new AdapterResponseInfo("AdMob Network"), "com.google.ads.mediation.admob.AdMobAdapter");
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /**
     * Ignored in this stub; Google Mobile Ads calls this listener when the ad's metadata changes.
     */
    public void setOnAdMetadataChangedListener(OnAdMetadataChangedListener listener) {
    }
}
