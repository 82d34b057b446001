/*
 * Drives AppLovin MAX rewarded ads for the shared advertisement adapter, and is itself the ad,
 * revenue and reward listener. onCreateAds resolves test mode through AdHelper,
 * AppLovinInitConsumer passes it to applyDevBuild, and the SDK is initialized. The SDK's callback
 * sets sdkInitialized and replaces the test flag with the SDK's own; until then, load and show
 * fail at once through the adapter. One MaxRewardedAd is created lazily and reused, and the
 * isRewarded flag of the latest load is kept so the asynchronous load callbacks report against it.
 */
package com.ralverex.advertisement;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import app.bridge.PlatformServices;

import logging.Logger2;

public class AppLovinHandler extends AdNetworkHandler implements MaxRewardedAdListener, MaxAdRevenueListener {
	private static final Logger2 logger = Logger2.getLogger("AppLovinHandler");
	private MaxRewardedAd rewardedAd;
	/**
	 * Incremented on each load failure and reset on each successful load.
	 */
	private int consecutiveFailures;
	private boolean isTestMode = false;
	private boolean sdkInitialized;
	/**
	 * Holds isRewarded from the latest load. The load callbacks pass it to the adapter because
	 * they carry no such flag themselves.
	 */
	private boolean isRewardedRequest;
	/**
	 * Set by destroyRewardedAd to force the next load even when an ad is already ready.
	 */
	private boolean needsReload;

	public AppLovinHandler(FriendsAdvertisementAdapter helper, Activity activity) {
		super(helper, activity);
	}

	public static void onTestModeResolved(AppLovinHandler handler, Boolean testMode) {
		handler.applyDevBuild(testMode);
	}

	private void initAppLovinSdk() {
		logger.info("OnCreateAdsSdkReal");
		String sdkKey = "YOUR_APPLOVIN_SDK_KEY";
		Activity activity = this.activity;
		AppLovinSdkInitializationConfiguration.Builder builder = AppLovinSdkInitializationConfiguration.builder(sdkKey, activity);
		AppLovinSdkInitializationConfiguration.Builder configBuilder = builder.setMediationProvider("max");
		// Test device ids from AdHelper are registered only when test mode was resolved for this
		// device.
		if (this.isTestMode) {
			configBuilder.setTestDeviceAdvertisingIds(AdHelper.getTestDeviceIds());
		}

		AppLovinSdkInitializationConfiguration initConfig = configBuilder.build();
		// Verbose SDK logging is turned on in every build.
		AppLovinSdk.getInstance(this.activity).getSettings().setVerboseLogging(true);
		AppLovinSdk.getInstance(this.activity).initialize(initConfig, this::onSdkInitialized);
	}

	private static void onAdRequestStarted2(String adUnitId) {
		logger.info("AppLovin_SDK: onAdRequestStarted() call");
	}

	private static void onAdReview2(String adUnitId, MaxAd ad) {
		logger.info("AppLovin_SDK: onAdReview() call");
	}

	private static void onAdExpired2(MaxAd ad, MaxAd nextAd) {
		logger.info("AppLovin_SDK: onAdExpired() call");
	}

	private void applyDevBuild(Boolean testMode) {
		this.isTestMode = testMode;
		logger.info("OnCreateAdsSdk. IsDevBuild = " + this.isTestMode);
		this.initAppLovinSdk();
	}

	/**
	 * The SDK's own test-mode setting overwrites the flag resolved earlier, so isDevBuild reports
	 * what the SDK decided.
	 */
	private void onSdkInitialized(AppLovinSdkConfiguration config) {
		this.sdkInitialized = true;
		boolean isTestModeEnabled = config.isTestModeEnabled();
		this.isTestMode = isTestModeEnabled;
		String mode = isTestModeEnabled ? "YES" : "NO";
		String countryCode = config.getCountryCode();
		logger.log(true, String.format("AppLovin_SDK: initialized! IsTestModeEnabled = %s. CountryCode = %s", mode, countryCode));
	}

	@Override
	public AdProvider getProvider() {
		return AdProvider.AppLovin;
	}

	@Override
	public boolean isDevBuild() {
		return this.isTestMode;
	}

	@Override
	public boolean isRewardedAdReady() {
		// Ready only when the ad object exists and MAX reports a loaded ad.
		return rewardedAd == null ? false : rewardedAd.isReady();
	}

	@Override
	public void loadRewardedAd(boolean isRewarded) {
		logger.info("LoadRewardedAd Start");
		if (!this.sdkInitialized) {
			this.adapter.NativeOnRewardedAdFailed_Generic();
		} else {
			// A ready ad makes the load do nothing unless destroyRewardedAd asked for a reload;
			// that request is consumed here.
			if (this.isRewardedAdReady()) {
				if (!needsReload) {
					return;
				}

				needsReload = false;
			}
			// The adapter may refuse the load. In that case no request is sent, and the reload
			// flag stays cleared.
			if (!this.adapter.LoadRewardedAd_Begin(isRewarded)) {
				return;
			}

			logger.info("LoadRewardedAd 2");
			String adUnitId = FriendsApplication.getConfig().getAppLovinRewardedAdUnitId();
			// The ad object and its listeners are set up once and reused for every later load.
			if (rewardedAd == null) {
				rewardedAd = MaxRewardedAd.getInstance(adUnitId, this.activity.getApplicationContext());
				rewardedAd.setListener(this);
				rewardedAd.setRevenueListener(this);
				rewardedAd.setRequestListener(adUnitId1 -> onAdRequestStarted2(adUnitId1));
				rewardedAd.setAdReviewListener((adUnitId1, maxAd) -> onAdReview2(adUnitId1, maxAd));
				rewardedAd.setExpirationListener((ad, nextAd) -> onAdExpired2(ad, nextAd));
			}
			// Stored before loadAd, so the asynchronous callbacks report with this request's flag.
			isRewardedRequest = isRewarded;
			rewardedAd.loadAd();
		}
	}

	@Override
	public void onCreateAds() {
		logger.info("OnCreateAdsSdk");
		AdHelper.checkAdvertisingTestMode(new AppLovinInitConsumer(this));
	}

	@Override
	public void destroyRewardedAd() {
		needsReload = true;
	}

	@Override
	public void openDebugger() {
		AppLovinSdk.getInstance(this.activity).showMediationDebugger();
	}

	@Override
	public void showRewardedAd() {
		logger.info("ShowRewardedAd. Start");
		if (!this.sdkInitialized) {
			this.adapter.NativeOnRewardedAdFailed_Generic();
		} else {
			logger.info("ShowRewardedAd. 2");
			// Once the adapter allows a show, the absence of a ready ad is reported to the adapter
			// and the game bridge as a no-ads event, not as a generic failure.
			if (this.adapter.ShowRewardedAd_Begin()) {
				if (rewardedAd.isReady()) {
					logger.info("AppLovin_SDK: ad is ready -> to show");
					rewardedAd.showAd(this.activity);
				} else {
					logger.info("AppLovin_SDK: unable to show any ads - no ads is ready!");
					this.adapter.SetIsAdShowingNow(false);
					this.adapter.ReportEventOnShowRewardedAd("failed_no_ads");
					BigFishNativeBridge.notifyCallGameFunction("REWARDED_AD_NO_ADS_TO_SHOW");
				}
			}
		}
	}

	@Override
	public void onAdClicked(MaxAd ad) {
		logger.info("AppLovin_SDK: onAdClicked() call");
	}

	@Override
	public void onAdDisplayFailed(MaxAd ad, MaxError error) {
		logger.info("AppLovin_SDK: onAdDisplayFailed() call");
		this.adapter.SetIsAdShowingNow(false);
		this.adapter.ReportEventOnShowRewardedAd("failed_to_show");
		this.adapter.NativeOnRewardedAdFailed_Generic();
	}

	@Override
	public void onAdDisplayed(MaxAd ad) {
		logger.info("AppLovin_SDK: onAdDisplayed() call");
	}

	@Override
	public void onAdHidden(MaxAd ad) {
		logger.info("AppLovin_SDK: onAdHidden() call");
		// Hiding the ad only clears the showing flag; onUserRewarded reports the reward
		// separately.
		this.adapter.SetIsAdShowingNow(false);
	}

	@Override
	public void onAdLoadFailed(String adUnitId, MaxError error) {
		logger.info("AppLovin_SDK: onAdLoadFailed() call");
		consecutiveFailures++;
		// noFill is true only for error code 204, and it is forwarded with the stored request
		// flag.
		boolean noFill = error.getCode() == 204;
		this.adapter.CallAdFailedToLoad(this.isRewardedRequest, noFill);
	}

	@Override
	public void onAdLoaded(MaxAd ad) {
		logger.info("AppLovin_SDK: Ad loaded. AppLovin Exchange DSP name: " + ad.getDspName());
		this.consecutiveFailures = 0;
		// The runnable is null because the ad already lives in the shared MaxRewardedAd object.
		this.adapter.CallAdLoaded(this.isRewardedRequest, null);
	}

	@Override
	public void onAdRevenuePaid(MaxAd ad) {
		logger.info("AppLovin_SDK: onAdRevenuePaid() call");
		String adSourceName = ad.getNetworkName();
		String adFormat = ad.getFormat().getLabel();
		String adUnitId = ad.getAdUnitId();
		double value = ad.getRevenue();

		// Revenue goes to analytics tagged with network, format and unit id, with the currency
		// fixed as USD.
		PlatformServices.getAnalyticsManager().logAdRevenue("appLovin", adSourceName, adFormat, adUnitId, "USD", value);
	}

	@Override
	public void onUserRewarded(MaxAd ad, MaxReward reward) {
		logger.info("AppLovin_SDK: Reward is: " + reward.getAmount() + " " + reward.getLabel());
		this.adapter.ShowRewardedAd_OnShowedSuccess();
	}
}
