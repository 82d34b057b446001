/*
 * Routes rewarded-ad requests and the Google UMP consent flow between the game and one ad network
 * handler chosen at construction. onCreateAdapter runs the initial consent update, may show the
 * consent form, and then starts the ad SDK through onCreateAdsSdk. showConsentForm reuses the same
 * entry point to show the privacy options form without starting the SDK. Package-level methods
 * LoadRewardedAd_Begin, CallAdLoaded, CallAdFailedToLoad and ShowRewardedAd_Begin track a
 * load-and-show cycle through shared loading, showing, cancel and timestamp fields. Results reach
 * the game as BigFishNativeBridge notifications, and outcomes are logged as EVENT_AD_PLACEMENT
 * analytics events.
 */
package com.ralverex.advertisement;

import android.app.Activity;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import app.bridge.PlatformServices;
import app.util.StringHelper;
import app.util.MiscHelper;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import logging.Logger2;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

@Keep
public final class FriendsAdvertisementAdapter implements AdvertisementHandler
{
	private static final Logger2 _log = Logger2.getLogger("FriendsAdvertisementAdapter");
	private static final String TAG = "FriendsAdvertisementAdapter";
	private static final String REWARDED_AD_BEGIN_LOADING = "REWARDED_AD_BEGIN_LOADING";
	public static final String ERROR_REWARDED_AD_DEBUG_MODE = "REWARDED_AD_DEBUG_MODE";
	private static final String ERROR_REWARDED_AD_FAILED = "REWARDED_AD_FAILED";
	static final String ERROR_REWARDED_AD_NO_ADS_TO_SHOW = "REWARDED_AD_NO_ADS_TO_SHOW";
	
	/**
	 * Level and placement from the last showRewardedAd call, read whenever an analytics event is
	 * reported, so each event describes the most recent request.
	 */
	private String mCurrAdLevel;
	private String mCurrAdPlace;
	/**
	 * Stays UNKNOWN until the initial consent update finishes; only the initial path writes it,
	 * and the button path reads it through isConsentFormRequiredByButton.
	 */
	private ConsentInformation.PrivacyOptionsRequirementStatus mConsentFormStatus = ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN;
	
	/**
	 * Must be initialized before _adHandler, because field initializers run in order and
	 * CreateAdProvider passes this activity to the handler's constructor.
	 */
	private final Activity _activity = Cocos2dxActivity.getInstance();
	private final AdNetworkHandler _adHandler = CreateAdProvider();
	/**
	 * _isAdLoadingNow makes show requests fail while a load is in flight; _isAdShowingNow refuses
	 * a second show until SetIsAdShowingNow(false) runs.
	 */
	private boolean _isAdLoadingNow;
	private boolean _isAdShowingNow;
	/**
	 * Times are in milliseconds; zero means no load or error has been recorded yet, which turns
	 * off the staleness check and the back-off check.
	 */
	private long _lastAdLoadedTime;
	private long _lastAdLoadingErrorTime;	
	/**
	 * Set by CancelAdLoading and consumed by CheckIfAdLoadingCancelledByUser, so one cancel stops
	 * at most one pending show or failure report.
	 */
	private boolean _isAdLoadingCancelledByUser;
	
	
	/**
	 * Emulators get DebugAdProvider regardless of config. Otherwise the configured type picks
	 * AdMob or AppLovin, and None or any other type throws, so construction fails rather than
	 * leaving the adapter without a handler.
	 */
	private AdNetworkHandler CreateAdProvider()
	{
		if (MiscHelper.isEmulator())
			return new DebugAdProvider(this, _activity);
		
		AdProvider providerType = FriendsApplication.getConfig().getAdProviderType();
		if (providerType == AdProvider.None)
        {
            _log.error("_currentAdProviderType == None");
            throw new RuntimeException("_currentAdProviderType == None");
        }
        else if (providerType == AdProvider.AdMob)
		{
			return new AdMobHandler(this, _activity);
		}
		else if (providerType == AdProvider.AppLovin)
			return new AppLovinHandler(this, _activity);
        else
		{
			_log.error("_currentAdProviderType == None");
			throw new RuntimeException("_currentAdProviderType == None");
		}
	}
	
    /**
     * Read-and-clear under the object lock: it returns the cancel flag and resets it, so a second
     * call returns false unless CancelAdLoading ran in between.
     */
    private synchronized boolean CheckIfAdLoadingCancelledByUser()
    {
        boolean res = _isAdLoadingCancelledByUser;
        _isAdLoadingCancelledByUser = false;
        return res;
    }
    
	/**
	 * Logs failed_no_ads under the current level and placement, then tells the game that no ad is
	 * ready.
	 */
	private void NativeOnRewardedAdFailed_NoAdsToShow()
    {
        _log.info("AdMob_SDK: unable to show any ads - no ads are ready!");
        ReportEventOnShowRewardedAd("failed_no_ads");
        BigFishNativeBridge.notifyRewardedAdFailed(ERROR_REWARDED_AD_NO_ADS_TO_SHOW);
    }
    
	synchronized void SetIsAdShowingNow(boolean value)
	{
		_isAdShowingNow = value;
	}
	
	private void onCreateAdsSdk()
	{
		_adHandler.onCreateAds();
	}
	
	/**
	 * Both paths first refresh consent info with default request parameters. The initial path
	 * (true) ends each branch in onCreateAdsSdk, either directly or through the form load and
	 * dismiss handlers; the button path (false) never starts the ad SDK.
	 */
	private void requestUserConsentAndInitAdsSdk(boolean isCalledForTheFirstTime)
	{
		ConsentRequestParameters debugParams = new ConsentRequestParameters.Builder().build();
		
		// Check if the user can request pubs.
		ConsentInformation consentInfo = UserMessagingPlatform.getConsentInformation(_activity);
		
		// Check an initial screen in the game of receiving the consent form.
		if (isCalledForTheFirstTime)
		{
			Logger2.log(TAG, "GoogleUMP: Initial call.");

            consentInfo.requestConsentInfoUpdate(
                    _activity,
                    debugParams,
                    () -> {
                        // The consent information state was updated.
                        mConsentFormStatus = consentInfo.getPrivacyOptionsRequirementStatus();
                        _log.log(true, "GoogleUMP: mConsentFormStatus = " + mConsentFormStatus);

                        boolean canRequestAds = consentInfo.canRequestAds();
                        boolean isConsentFormAvailable = consentInfo.isConsentFormAvailable();
                        Logger2.log(
                                TAG,
                                String.format(
                                        "GoogleUMP. isConsentFormAvailable = %s, canRequestAds = %s",
                                        isConsentFormAvailable ? "YES" : "NO",
                                        canRequestAds ? "YES" : "NO"));

                        // Persists whether consent is not required; restoreConsentState reads this
                        // flag on later launches to grant all consent early.
                        FriendsConsentHelper.setSafeRegion(
                                mConsentFormStatus == ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED);

                        // NOT_REQUIRED grants every consent type and enables collection; REQUIRED
                        // applies only the US opt-out, and only when ads can already be requested.
                        if (mConsentFormStatus == ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED)
                            FriendsConsentHelper.setAllConsent(true, true);
                        else if (mConsentFormStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED)
                        {
                            if (canRequestAds)
                                UsaConsentHelper.applyUsOptOutIfNeeded();
                        }

                        // The form is loaded only when ads cannot be requested yet and a form
                        // exists, and in that case starting the SDK waits for
                        // consentFormLoadHandler or formErrorHandler; otherwise the SDK starts
                        // now.
                        if (!canRequestAds && isConsentFormAvailable)
                        {
                            ConsentEventLogger.logFormShowStarting();
                            UserMessagingPlatform.loadConsentForm(
                                    _activity,
                                    consentFormLoadHandler,
                                    formErrorHandler
                            );
                        }
                        else
                        {
                            Logger2.log(TAG, "GoogleUMP: Privacy options form was displayed before or not required.");
                            onCreateAdsSdk();
                        }
                    },
                    updateError -> {
                        // A failed update still starts the SDK, after onConsentLoadError grants
                        // all consent; the status is read again so the button check reflects
                        // whatever UMP holds.
                        Logger2.error(TAG, "GoogleUMP: Update consent info failed: " + updateError.getMessage());
                        FriendsConsentHelper.onConsentLoadError("requestConsentInfoUpdate error");
                        mConsentFormStatus = consentInfo.getPrivacyOptionsRequirementStatus();

                        onCreateAdsSdk();
                    }
			);
		}
		// Invoke the consent form because of the corresponding button in the game.
		else
		{
			Logger2.log(TAG, "GoogleUMP: Entry point call...");

			consentInfo.requestConsentInfoUpdate(
				_activity,
				debugParams,
				() -> {
					// The consent information state was updated.
					if (isConsentFormRequiredByButton()) {
						ConsentEventLogger.logPrivacyFormShowStarting();
						UserMessagingPlatform.showPrivacyOptionsForm(_activity, formEntryError -> {
							boolean isError = formEntryError != null;
							// Consent is reapplied from preferences whether or not the form
							// showed; the flag tells the applier that an error occurred.
							ConsentSettingsApplier.applyConsentFromPreferences(isError);
							if (isError) {
								Logger2.error(TAG, "GoogleUMP: Failed to show privacy options form: " + formEntryError.getMessage());
								ConsentEventLogger.logPrivacyFormShowFailed();
							} else {
								Logger2.log(TAG, "GoogleUMP: Privacy options form shown successfully.");
								FriendsConsentHelper.onPrivacyOptionsShown();
							}
						});
					} else {
						Logger2.log(TAG, "GoogleUMP: Privacy options form not required.");
					}
				},
				formError -> {
					// Handle the error.
					Logger2.error(TAG, "GoogleUMP: Consent info update failed: " + formError.getMessage());
				}
			);
		}
	}
	
	/**
	 * After successfully loading the privacy form, immediately display it before the player sees the main game screen,
	 * display it using the `form. Show()` method.
	 */
	private final UserMessagingPlatform.OnConsentFormLoadSuccessListener consentFormLoadHandler = consentForm ->
	{
		Logger2.log(TAG, "GoogleUMP: Consent form loaded -> stop game screen and display the form.");
		// Pauses the game screen before the form appears; the dismiss callback sends HIDE to
		// resume it.
		BigFishNativeBridge.notifyConsentFormMessage("SHOW");

		consentForm.show(
				_activity,
				dismissError -> {
					if (dismissError != null)
						Logger2.error(TAG, "GoogleUMP: Dismiss form error happened: " + dismissError.getMessage());
					else
						Logger2.log(TAG, "GoogleUMP: Consent form shown successfully.");

					Logger2.log(TAG, "GoogleUMP: Run game screen after the form.");
					BigFishNativeBridge.notifyConsentFormMessage("HIDE");

					// Stored consent is applied before the SDK starts, so the ads initialize under
					// the user's answer; a dismiss error is passed on as a flag.
					ConsentSettingsApplier.applyStoredConsent(dismissError != null);
					FriendsConsentHelper.onConsentFormShown();

					onCreateAdsSdk();
				});
	};
	
	/** Handler from the form request error. */
	private final UserMessagingPlatform.OnConsentFormLoadFailureListener formErrorHandler = formError ->
	{
		// A load failure is handled like an update failure: all consent is granted, the error is
		// logged, and the SDK starts anyway.
		Logger2.error(TAG, "GoogleUMP: Load consent form failed: " + formError.getMessage());
		FriendsConsentHelper.onConsentLoadError("loadConsentForm error");

		onCreateAdsSdk();
	};
    
    /**
     * Always clears the loading flag and stamps the error time that LoadRewardedAd_Begin uses for
     * its one-minute back-off. The game is notified only when ignoreOldError is true and no user
     * cancel is pending, and a pending cancel is consumed here.
     */
    void CallAdFailedToLoad(boolean ignoreOldError, boolean isAppLevelError)
	{
		_isAdLoadingNow = false;
        _lastAdLoadingErrorTime = System.currentTimeMillis();
		
        if (ignoreOldError)
        {
            if (CheckIfAdLoadingCancelledByUser())
                return;
			if (isAppLevelError)
				NativeOnRewardedAdFailed_NoAdsToShow();
			else
				NativeOnRewardedAdFailed_Generic();
        }
	}
	/**
	 * The optional runnable runs before the flags change, so it still sees _isAdLoadingNow as
	 * true. The load time starts the 20-minute staleness window in ShowRewardedAd_Begin, and with
	 * ignoreOldError the handler shows the ad right away.
	 */
	void CallAdLoaded(boolean ignoreOldError, @Nullable Runnable runnable)
	{
		if (runnable != null)
			runnable.run();
		
		_isAdLoadingNow = false;
		_lastAdLoadedTime = System.currentTimeMillis();
			
		if (ignoreOldError)
			_adHandler.showRewardedAd();
	}
    @Override
    public synchronized void CancelAdLoading()
    {
        _isAdLoadingCancelledByUser = true;
    }
    @Override
    public synchronized boolean IsAdShowingNow() { return _isAdShowingNow; }
    @Override
    public boolean IsAdvertisementDevMode() { return _adHandler.isDevBuild(); }
    /**
     * Back-off example: with an error stamped at time t, a call at t plus 30 s gives 30000 <
     * 60000, so the game gets REWARDED_AD_NO_ADS_TO_SHOW and the call returns false; at t plus 61
     * s the load goes ahead. The error time is never set back to zero, so this check applies after
     * any recorded error.
     */
    boolean LoadRewardedAd_Begin(boolean notifyBigFish)
    {
        // Don't try to load an ad again within a minute after the last failed load.
        if (_lastAdLoadingErrorTime > 0)
        {
            long timeSinceLastError = System.currentTimeMillis() - _lastAdLoadingErrorTime;
            if (timeSinceLastError < 60000)
            {
                NativeOnRewardedAdFailed_NoAdsToShow();
                return false;
            }
        }

        // The begin-loading signal travels through the failure channel under its own code, so the
        // game tells it apart by that string.
        if (notifyBigFish)
            BigFishNativeBridge.notifyRewardedAdFailed(REWARDED_AD_BEGIN_LOADING);
        
        _isAdLoadingNow = true;
        // Clears any earlier cancel so that it cannot stop this new load.
        _isAdLoadingCancelledByUser = false;
        return true;
    }
    void NativeOnRewardedAdFailed_Generic()
	{
		BigFishNativeBridge.notifyRewardedAdFailed(ERROR_REWARDED_AD_FAILED);
	}
    void ReportEventOnShowRewardedAd(String status)
    {
        String levelName = mCurrAdLevel;
        final String placement = mCurrAdPlace;
        // Each event carries level_name, ad_status and placement, taken from the values stored by
        // showRewardedAd, which are null before its first call.
        Map<String, String> eventParams = StringHelper.pairsToMap("level_name", levelName, "ad_status", status);
        eventParams.put("placement", placement);
        PlatformServices.getAnalyticsManager().logEvent("EVENT_AD_PLACEMENT", eventParams, false);
    }
    /**
     * Returns true only when a ready ad may be shown now. The showing flag set here is cleared when
     * the ad rewards, is closed or fails to show.
     */
    boolean ShowRewardedAd_Begin()
	{
		String tag = _adHandler.getProvider().toString();
		
        // A show request made during a load fails at once with the no-ads code instead of waiting
        // for the load.
        if (_isAdLoadingNow)
        {
            ReportEventOnShowRewardedAd("ad_loading_is_too_long");
            BigFishNativeBridge.notifyRewardedAdFailed(ERROR_REWARDED_AD_NO_ADS_TO_SHOW);

            return false;
        }
			
		// A second show while one is already on screen is refused without any notification.
		if (IsAdShowingNow())
			return false;
		
		_log.info(tag + ": showRewardedAd call");
		// Cancel is checked both before and after the readiness work, so a cancel that arrives in
		// between still stops the show.
		if (CheckIfAdLoadingCancelledByUser())
			return false;

		// When no ad is ready, a load starts with ignorePreviousError true and this call returns
		// false.
		if (!_adHandler.isRewardedAdReady())
		{
            _adHandler.loadRewardedAd(true);
            return false;
		}
		
		long currTime = System.currentTimeMillis();
		// Ads older than 20 minutes are discarded: 20 * 60000 = 1,200,000 ms, so an ad loaded 25
		// minutes ago (1,500,000 ms) is destroyed and reloaded instead of shown.
		if (_adHandler.isRewardedAdReady() && _lastAdLoadedTime > 0 && (currTime - _lastAdLoadedTime) > 20/*min*/ * 60000)
		{
			_log.info(tag + ": reset old ad.");

            _adHandler.destroyRewardedAd();
            _adHandler.loadRewardedAd(true);
			
			return false;
		}

		if (CheckIfAdLoadingCancelledByUser())
			return false;
		
		SetIsAdShowingNow(true);

		return true;
	}
    void ShowRewardedAd_OnShowedSuccess()
	{
		// The showing flag is cleared before the game is notified, so the next show request is
		// accepted.
		SetIsAdShowingNow(false);

		ReportEventOnShowRewardedAd("success_shown");
		BigFishNativeBridge.notifyRewardedAdShown("REWARDED_AD_SHOWN");
	}	
	
    @Override
    public boolean isConsentFormRequiredByButton()
    {
        Logger2.verbose(TAG, "isConsentFormRequiredByButton() call");

        // The switch only logs. The result depends on REQUIRED alone, so UNKNOWN (before the
        // initial update) and NOT_REQUIRED both return false.
        switch (mConsentFormStatus)
        {
            case UNKNOWN:
                Logger2.log(TAG, "ConsentStatus: UNKNOWN");
                break;
            case NOT_REQUIRED:
                Logger2.log(TAG, "ConsentStatus: NOT_REQUIRED");
                break;
            case REQUIRED:
                Logger2.log(TAG, "ConsentStatus: REQUIRED");
                break;
            default:
                break;
        }
        return mConsentFormStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
    @Override
    public void onCreateAdapter()
    {
        requestUserConsentAndInitAdsSdk(true);
    }
    @Override
    public void showConsentForm()
    {
        Logger2.log(TAG, "GoogleUMP: showConsentForm() call");
        requestUserConsentAndInitAdsSdk(false);
    }
    @Override
    public void showMediationDebugger()
    {
        Logger2.verbose(TAG, "showMediationDebugger() call");
		
		_adHandler.openDebugger();
    }
    @Override
    public void showRewardedAd(String levelName, String placement)
    {
		// Stored before delegating so that analytics events from this show attempt carry this
		// level and placement.
		mCurrAdLevel = levelName;
		mCurrAdPlace = placement;

		_adHandler.showRewardedAd();
    }
}
