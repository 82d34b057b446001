// Stand-in for AppLovin MAX's MaxRewardedAd: one per ad unit id. loadAd answers on the main looper, after
// "ads.loadSeconds", as "ads.load" in stubs/data/ads.properties says (fill: loaded; nofill: error 204;
// error: -1); showAd plays the ad on the main looper as "ads.show" says: reward (displayed, revenue, reward, hidden),
// dismiss (the same without the reward) or fail (display failed).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdExpirationListener;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.google.android.gms.ads.AdsStandInSettings;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final String TAG = "MaxRewardedAd";
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdRequestListener requestListener;
    private MaxAd loadedAd;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void setRequestListener(MaxAdRequestListener listener) {
        this.requestListener = listener;
    }

    /**
     * The listener is dropped, so onCreativeIdGenerated never fires in this stub; AppLovin's SDK
     * calls it with the creative id of a displayed ad.
     */
    public void setAdReviewListener(MaxAdReviewListener listener) {
    }

    /**
     * Ignored in this stub; AppLovin's SDK tells this listener when it replaces an expired loaded
     * ad.
     */
    public void setExpirationListener(MaxAdExpirationListener listener) {
    }

    public void loadAd() {
        String result = AdsStandInSettings.get("ads.load", "fill");
        Log.i(TAG, "loadAd " + adUnitId + ": " + result);
        if (requestListener != null)
            requestListener.onAdRequestStarted(adUnitId);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (result.equals("fill")) {
                loadedAd = new MaxAd(adUnitId, MaxAdFormat.REWARDED,
                        Double.parseDouble(AdsStandInSettings.get("ads.revenue", "0.01")));
                listener.onAdLoaded(loadedAd);
            } else {
                loadedAd = null;
                listener.onAdLoadFailed(adUnitId, result.equals("nofill") ? new MaxError(204, "No Fill") : new MaxError(-1, "Unspecified error"));
            }
        }, Long.parseLong(AdsStandInSettings.get("ads.loadSeconds", "0")) * 1000);
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd(Activity activity) {
        MaxAd ad = loadedAd;
        loadedAd = null;
        String result = ad == null ? "fail" : AdsStandInSettings.get("ads.show", "reward");
        Log.i(TAG, "showAd " + adUnitId + ": " + result);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result.equals("fail")) {
                listener.onAdDisplayFailed(ad, new MaxError(-23, "Ad display failed"));
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null)
                revenueListener.onAdRevenuePaid(ad);
            if (result.equals("reward"))
                listener.onUserRewarded(ad, new MaxReward("Reward", 1));
            listener.onAdHidden(ad);
        });
    }
}
