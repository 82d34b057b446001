/*
 * Drives AdMob rewarded ads for the shared advertisement adapter. onCreateAds resolves test mode
 * through AdHelper, and AdMobInitConsumer then hands the answer to initAdsSdk, which starts the
 * Mobile Ads SDK. Only the SDK's completion callback sets sdkInitialized, and until then load and
 * show requests fail at once through the adapter. loadRewardedAd requests an ad only when none is
 * held, and the loaded ad is stored only when the adapter runs the runnable it is given.
 * showRewardedAd presents the held ad on the UI thread; dismissing the ad or failing to show it
 * clears the reference, so the next load fetches a new ad.
 */
package com.ralverex.advertisement;

import android.app.Activity;

import com.ralverex.FriendsApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import logging.Logger2;

import java.util.Map;

public class AdMobHandler extends AdNetworkHandler {
    private static final Logger2 logger = Logger2.getLogger("AdMobHandler");
    /**
     * Null while no ad is held. A non-null value marks an ad as ready to show, and loadRewardedAd
     * requests nothing while it is set.
     */
    private RewardedAd rewardedAd;
    /**
     * Reset to zero whenever a loaded ad is applied.
     */
    private int retryCount;
    /**
     * Set only by the SDK initialization callback. While it is false, load and show report a
     * generic failure.
     */
    private boolean sdkInitialized;
    /**
     * When true, loadRewardedAd uses the fixed unit id literal instead of the configured one.
     */
    private boolean devBuild = false;

    public AdMobHandler(FriendsAdvertisementAdapter helper, Activity activity) {
        super(helper, activity);
    }

    /**
     * Reward callback passed to show. Success is reported to the adapter when the SDK grants the
     * reward, independently of when the ad is dismissed.
     */
    private void onUserEarnedReward2(RewardItem rewardItem) {
        logger.info("AdMob_SDK: onUserEarnedReward() call");
        logger.info("Currency: " + rewardItem.getType() + ", amount: " + rewardItem.getAmount());
        this.adapter.ShowRewardedAd_OnShowedSuccess();
    }

    /**
     * Must run on the UI thread; showRewardedAd schedules it with runOnUiThread.
     */
    private void showRewardedAdOnUi() {
        logger.info("AdMob_SDK: run() call to show ads");
        this.rewardedAd.show(this.activity, this::onUserEarnedReward2);
    }

    private static void onPaidEvent2(RewardedAd adRef, AdValue adValue) {
        logger.info("AdMob_SDK: onPaidEvent() call");
        ResponseInfo responseInfo = adRef.getResponseInfo();
        if (responseInfo != null) {
            AdapterResponseInfo loadedAdapterResponseInfo = responseInfo.getLoadedAdapterResponseInfo();
            if (loadedAdapterResponseInfo != null && loadedAdapterResponseInfo.getAdSourceName() != null) {
                loadedAdapterResponseInfo.getAdSourceName();
            } else if (responseInfo.getMediationAdapterClassName() != null) {
                responseInfo.getMediationAdapterClassName();
            }
        }
        adRef.getAdUnitId();
        adValue.getCurrencyCode();
        adValue.getValueMicros();
    }

    private static void onAdMetadataChanged2() {
        logger.info("AdMob_SDK: onAdMetadataChanged() call");
    }

    /**
     * Entry point for AdMobInitConsumer once test mode is known; it starts SDK initialization with
     * that flag.
     */
    public static void onTestModeResolved(AdMobHandler handler, Boolean devBuild) {
        handler.initAdsSdk(devBuild);
    }

    /**
     * These static setters and the getter let the anonymous SDK callbacks below reach the
     * handler's private state.
     */
    static void setRetryCount(AdMobHandler handler, int count) {
        handler.retryCount = count;
    }

    static void setRewardedAd(AdMobHandler handler, RewardedAd rewardedAdRef) {
        handler.rewardedAd = rewardedAdRef;
    }

    static void attachRewardedAd(AdMobHandler handler, RewardedAd rewardedAdRef) {
        handler.setupRewardedAdCallbacks(rewardedAdRef);
    }

    static Logger2 getLogger() {
        return logger;
    }

    private void prepareAdMobInit() {
    }

    /**
     * Hooks the full-screen, paid-event and metadata listeners onto a freshly loaded ad before it
     * is stored, so its show lifecycle reports back to the adapter.
     */
    private void setupRewardedAdCallbacks(RewardedAd rewardedAd) {
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                AdMobHandler.getLogger().info("AdMob_SDK: onAdClicked() call");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AdMobHandler.getLogger().info("AdMob_SDK: onAdDismissedFullScreenContent() call");
                // Dismissal clears the showing flag and drops the ad, so isRewardedAdReady turns
                // false and the next load requests a new ad.
                AdMobHandler.this.adapter.SetIsAdShowingNow(false);
                AdMobHandler.setRewardedAd(AdMobHandler.this, null);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                AdMobHandler.getLogger().info("AdMob_SDK: onAdFailedToShowFullScreenContent() call. Error: " + adError);
                // A failed show is reported as an event and as a generic failure, and the ad is
                // dropped the same way as on dismissal.
                AdMobHandler.this.adapter.SetIsAdShowingNow(false);
                AdMobHandler.this.adapter.ReportEventOnShowRewardedAd("failed_to_show");
                AdMobHandler.this.adapter.NativeOnRewardedAdFailed_Generic();
                AdMobHandler.setRewardedAd(AdMobHandler.this, null);
            }

            @Override
            public void onAdImpression() {
                AdMobHandler.getLogger().info("AdMob_SDK: onAdImpression() call");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                AdMobHandler.getLogger().info("AdMob_SDK: onAdShowedFullScreenContent() call");
            }
        });
        // The listener captures this specific ad, so paid events read that ad's response info.
        rewardedAd.setOnPaidEventListener(adValue -> onPaidEvent2(rewardedAd, adValue));
        rewardedAd.setOnAdMetadataChangedListener(AdMobHandler::onAdMetadataChanged2);
    }

    /**
     * Completion callback of MobileAds.initialize. It logs each mediation adapter's state, then
     * marks the SDK ready, which unblocks load and show.
     */
    private void logAdapterStatuses(InitializationStatus initializationStatus) {
        for (Map.Entry<String, AdapterStatus> entry : initializationStatus.getAdapterStatusMap().entrySet()) {
            String adapter = entry.getKey();
            AdapterStatus status = entry.getValue();
            String msg = String.format("Adapter: %s, State: %s", adapter, status.getInitializationState().toString());
            logger.info(msg);
        }

        this.sdkInitialized = true;
        logger.info("AdMob_SDK: AdMob SDK has been initialized");
    }

    private void initAdsSdk(Boolean testMode) {
        // Auto-unboxing into the boolean field throws if testMode is null.
        this.devBuild = testMode;
        logger.info("OnCreateAdsSdk. IsDevBuild = " + this.devBuild);
        this.prepareAdMobInit();
        // Initialization completes asynchronously, and sdkInitialized stays false until
        // logAdapterStatuses runs.
        MobileAds.initialize(this.activity, this::logAdapterStatuses);
    }

    private static void logAdInspectorError(AdInspectorError error) {
        if (error != null) {
            logger.error("AdMob_SDK: Ad Inspector error: " + error);
        }

    }

    private void showAdInspector() {
        MobileAds.openAdInspector(this.activity, AdMobHandler::logAdInspectorError);
    }

    @Override
    public AdProvider getProvider() {
        return AdProvider.AdMob;
    }

    @Override
    public boolean isDevBuild() {
        return this.devBuild;
    }

    @Override
    public boolean isRewardedAdReady() {
        // Readiness is only a held reference; no SDK call is made to check it.
        return this.rewardedAd != null;
    }

    @Override
    public void loadRewardedAd(final boolean isRewarded) {
        // Before initialization finishes, the request fails at once through the adapter's generic
        // failure path.
        if (!this.sdkInitialized) {
            this.adapter.NativeOnRewardedAdFailed_Generic();
        } else if (this.rewardedAd == null) {
            logger.info("loadRewardedAd_AdMob. Begin");
            // The adapter may refuse the load; when it returns false, no request is sent.
            if (!this.adapter.LoadRewardedAd_Begin(isRewarded)) {
                return;
            }

            AdRequest adRequest = (new AdRequest.Builder()).build();
            String envAdUnitId = FriendsApplication.getConfig().getAdMobRewardedAdUnitId();
            // Dev builds load from the fixed unit id literal; other builds use the unit id from
            // the application config.
            String adUnitId = this.devBuild ? "ca-app-pub-3940256099942544/5224354917" : envAdUnitId;
            logger.info("AdMob_SDK: loadRewardedAd_AdMob(). IsDevBuild = " + this.devBuild);
            RewardedAd.load(this.activity, adUnitId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    AdMobHandler.getLogger().warn("AdMob_SDK: onAdFailedToLoad() call. Error: " + adError);
                    AdMobHandler.setRewardedAd(AdMobHandler.this, null);
                    // noFill is true only for error code 3, and it is forwarded together with the
                    // original isRewarded flag.
                    boolean noFill = adError.getCode() == 3;
                    AdMobHandler.this.adapter.CallAdFailedToLoad(isRewarded, noFill);
                }

                // The listeners are attached before the ad is stored, and the retry counter is
                // reset.
                private void applyLoadedAd(RewardedAd ad) {
                    AdMobHandler.attachRewardedAd(AdMobHandler.this, ad);
                    AdMobHandler.setRewardedAd(AdMobHandler.this, ad);
                    AdMobHandler.setRetryCount(AdMobHandler.this, 0);
                }

                @Override
                public void onAdLoaded(RewardedAd ad) {
                    AdMobHandler.getLogger().info("AdMob_SDK: onAdLoaded() call");
                    Runnable applyAd = () -> {
                        this.applyLoadedAd(ad);
                    };
                    // The adapter receives a runnable instead of the ad. The ad becomes visible to
                    // isRewardedAdReady and showRewardedAd only if the adapter runs it.
                    AdMobHandler.this.adapter.CallAdLoaded(isRewarded, applyAd);
                }
            });
        }
    }

    @Override
    public void onCreateAds() {
        logger.info("AdMob_SDK: OnCreateAdsSdk() call");
        // Initialization continues in AdMobInitConsumer once the test-mode answer arrives. On a
        // real device that happens later, on the main thread.
        AdHelper.checkAdvertisingTestMode(new AdMobInitConsumer(this));
    }

    @Override
    public void destroyRewardedAd() {
        RewardedAd ad = this.rewardedAd;
        if (ad != null) {
            // Detaching the callback first stops the discarded ad from reporting dismissal or show
            // failures back to the adapter.
            ad.setFullScreenContentCallback(null);
            this.rewardedAd = null;
        }
    }

    @Override
    public void openDebugger() {
        // The ad inspector is opened on the UI thread, and its callback logs only non-null errors.
        this.activity.runOnUiThread(this::showAdInspector);
    }

    @Override
    public void showRewardedAd() {
        if (!this.sdkInitialized) {
            this.adapter.NativeOnRewardedAdFailed_Generic();
        } else if (this.adapter.ShowRewardedAd_Begin()) {
            logger.info("AdMob_SDK: ad is ready -> to show");
            this.activity.runOnUiThread(this::showRewardedAdOnUi);
        }
    }
}
