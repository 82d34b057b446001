/*
 * Static helpers that turn consent decisions into Firebase Analytics consent settings and keep two
 * flags in the consent_info preferences. applyConsent maps four booleans to GRANTED or DENIED and
 * can enable analytics collection; setAllConsent and enableConsentForUsa build those booleans.
 * setSafeRegion and setEeaConsentFormShown write the flags that restoreConsentState reads to
 * reapply consent before a fresh consent update.
 */
package com.ralverex.advertisement;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.MiscHelper;

import com.ralverex.FriendsApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

import logging.Logger2;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class FriendsConsentHelper
{
	private static final Logger2 logger = Logger2.getLogger("FriendsConsentHelper");
	
	/**
	 * Sets all four Firebase consent types in one call; collection is enabled only when asked, so
	 * a deny-all call without it leaves the collection setting as it was.
	 */
	private static void applyConsent(ConsentState consent, boolean enableCollection)
	{
		logger.info("EnableConsentInFirebaseManually. ConsentStatus = " + consent);

		final Context context = Cocos2dxActivity.getContext();
		Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> params = new HashMap<>();
		params.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, consent.getAnalyticsStorage());
		params.put(FirebaseAnalytics.ConsentType.AD_STORAGE, consent.getAdStorage());
		params.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, consent.getAdUserData());
		params.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, consent.getAdPersonalization());
		FirebaseAnalytics.getInstance(context).setConsent(params);
		if (enableCollection)
			enableAnalyticsCollection();
	}
	public static void setAllConsent(boolean value, boolean enableCollection)
	{
		// ConsentState is abstract, so an anonymous subclass with an instance initializer sets the
		// four flags; a value of false maps every type to DENIED.
		applyConsent(new ConsentState() {{
			analyticsStorage = value;
			adStorage = value;
			adUserData = value;
			adPersonalization = value;
		}}, enableCollection);
	}
	
	/**
	 * True for a US privacy signal or for a country code equal to us in any letter case; any
	 * exception, including one from a null country code, yields false.
	 */
	public static boolean isUsOrExempt()
	{
		try
		{
			final FriendsApplication application = FriendsApplication.getInstance();
            if (UsaConsentHelper.hasUsPrivacySignal(application))
                return true;

            final String countryCode = MiscHelper.getCountryCode(application);
			if (countryCode.equalsIgnoreCase("us"))
				return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}
	public static void enableConsentForUsa(boolean isAllowSharingOfMyData)
	{
		// Returns early on false, so whenever consent is applied here both ad data flags are true.
		if (!isAllowSharingOfMyData)
			return;
		
		logger.info("EnableConsentInFirebaseManuallyForUSA. IsAllowSharingOfMyData = " + isAllowSharingOfMyData);
		applyConsent(new ConsentState() {{
			analyticsStorage = true;
			adStorage = true;
			adUserData = isAllowSharingOfMyData;
			adPersonalization = isAllowSharingOfMyData;
		}}, true);

		clearConsentState();
	}

	public static void onConsentLoadError(String error)
	{
        // A load error grants all consent and enables collection before the error is logged.
        setAllConsent(true, true);
        ConsentEventLogger.logFormShowError(error);
    }
    public static void onConsentFormShown()
	{
        enableAnalyticsCollection();
        // Records that the form was shown, which restoreConsentState checks for EU users.
        setEeaConsentFormShown(true);
        ConsentEventLogger.logFormShowFinished(UsaConsentHelper.getConsentStatus());
    }
    public static void onPrivacyOptionsShown()
	{
		final ConsentStatus usaConsentStatus = UsaConsentHelper.getUsaConsentStatus(true);
		// The USA status is used unless it is NoData, in which case the general status is logged
		// instead.
		final ConsentStatus consentStatus = usaConsentStatus == ConsentStatus.NoData
			? UsaConsentHelper.getConsentStatus()
			: usaConsentStatus;
		ConsentEventLogger.logPrivacyFormShowFinished(consentStatus);
	}
    private static void enableAnalyticsCollection()
	{
		FirebaseAnalytics.getInstance(Cocos2dxActivity.getContext()).setAnalyticsCollectionEnabled(true);
	}
    public static void setSafeRegion(boolean isSafeRegion)
	{
		SharedPreferences prefs = FriendsApplication.getInstance().getApplicationContext().getSharedPreferences("consent_info", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("is_safe_region", isSafeRegion).apply();
	}
	private static void setEeaConsentFormShown(boolean isEeaConsentFormShown)
	{
		SharedPreferences prefs = FriendsApplication.getInstance().getApplicationContext().getSharedPreferences("consent_info", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("is_eea_consent_form_shown", isEeaConsentFormShown).apply();
	}
	private static void clearConsentState()
	{
	}
	public static void restoreConsentState()
	{
		final Context context = FriendsApplication.getInstance().getApplicationContext();
		SharedPreferences prefs = context.getSharedPreferences("consent_info", Context.MODE_PRIVATE);
		// Missing flags read as false, so before any consent update a device is treated as not
		// being a safe region.
		boolean isSafeRegion = prefs.getBoolean("is_safe_region", false);

		// Example: an EU device outside a safe region that has not seen the form gets every type
		// denied without enabling collection; if it has seen the form, nothing is applied here; a
		// device outside the EU gets every type granted.
		if (isSafeRegion)
		{
			setAllConsent(true, true);
		}
		else
			{
			clearConsentState();

			boolean isEeaConsentFormShown = prefs.getBoolean("is_eea_consent_form_shown", false);
			if (MiscHelper.isEuCountry(context))
			{
				if (!isEeaConsentFormShown)
					setAllConsent(false, false);
			}
			else
				setAllConsent(true, true);
		}
	}
	public enum ConsentStatus
	{
		NoData,
		HasConsent,
		HasNoConsent,
	}
	public abstract static class ConsentState
	{
		/**
		 * Unset flags default to false, which maps to DENIED.
		 */
		public boolean analyticsStorage = false;
		public boolean adStorage = false;
		public boolean adUserData = false;
		public boolean adPersonalization = false;

		public FirebaseAnalytics.ConsentStatus getAdPersonalization() { return toGrantedStatus(adPersonalization); }
		public FirebaseAnalytics.ConsentStatus getAdStorage() { return toGrantedStatus(adStorage); }
		public FirebaseAnalytics.ConsentStatus getAdUserData() { return toGrantedStatus(adUserData); }
		public FirebaseAnalytics.ConsentStatus getAnalyticsStorage() { return toGrantedStatus(analyticsStorage); }
		private FirebaseAnalytics.ConsentStatus toGrantedStatus(boolean granted)
		{
			return granted ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;
		}
		
		@Override
		public String toString()
		{
			return String.format(
					"{AnalyticsStorage=%s, AdStorage=%s, AdUserData=%s, AdPersonalization=%s}",
					analyticsStorage, adStorage, adUserData, adPersonalization);
		}
	}
}
