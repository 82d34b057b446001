/*
 * Pushes the user's stored privacy choices into the ad SDKs. For US or exempt users, a do-not-sell
 * signal taken from the US Privacy and GPP strings goes to AppLovin, LevelPlay, Vungle and Unity
 * Ads metadata. For everyone else, a GDPR flag taken from the TCF purpose consents goes to Unity
 * Ads metadata. Both public entry points do nothing when their flag is true, and nothing is sent
 * when the stored status is NoData.
 */
package com.ralverex.advertisement;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.ralverex.FriendsApplication;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.mediation.LevelPlay;
import com.vungle.ads.VunglePrivacySettings;

import logging.Logger2;

public abstract class ConsentSettingsApplier {
	private static final Logger2 logger = Logger2.getLogger("ConsentFormHandler");

	/**
	 * set only stages the key; commit() is what stores gdpr.consent in the Unity Ads metadata.
	 */
	private static void applyGdprConsent(boolean purposeOneConsent) {
		FriendsApplication application = FriendsApplication.getInstance();
		MetaData gdprMetaData =  new MetaData(application);
		gdprMetaData.set("gdpr.consent", purposeOneConsent);
		gdprMetaData.commit();
	}

	/**
	 * Unlike applyConsentFromPreferences, this entry point has no region check and only takes the
	 * TCF path.
	 */
	public static void applyStoredConsent(boolean b2cConsent) {
		// Unless the flag is set, pass the stored TCF consent to the ad SDKs
		if (!b2cConsent) {
			applyTcfConsent();
		}
	}

	public static void applyConsentFromPreferences(boolean hasB2cConsent) {
		if (!hasB2cConsent) {
			// Region decides the source: US or exempt users use the US opt-out strings, all others
			// use TCF.
			if (FriendsConsentHelper.isUsOrExempt()) {
				// US: pass the opt-out state to the ad SDKs
				FriendsConsentHelper.ConsentStatus usState = UsaConsentHelper.getUsaConsentStatus(false);
				// Passing false leaves the safe-region flag untouched. NoData sends nothing, so
				// each SDK keeps whatever it already had.
				if (usState != FriendsConsentHelper.ConsentStatus.NoData) {
					// HasConsent gives consent true and do-not-sell false; HasNoConsent gives
					// do-not-sell true in every SDK below.
					boolean consent = (usState == FriendsConsentHelper.ConsentStatus.HasConsent);
					setAppLovinDoNotSell(consent);
					setLevelPlayDoNotSell(consent);
					setVungleCcpaStatus(consent);
					setPrivacyConsentMetaData(consent);
				}
			}
			else {
				applyTcfConsent();
			}
		}
	}


	/**
	 * The flag is true only when TCF purposes 1, 3 and 4 are all granted (see
	 * readTcfPurposeConsent); an empty string sends nothing.
	 */
	private static void applyTcfConsent() {
		FriendsConsentHelper.ConsentStatus tcfPurposeOne = UsaConsentHelper.readTcfPurposeConsent();
		if (tcfPurposeOne != FriendsConsentHelper.ConsentStatus.NoData) {
			applyGdprConsent(tcfPurposeOne == FriendsConsentHelper.ConsentStatus.HasConsent);
		}
	}

	private static void setAppLovinDoNotSell(boolean consent) {
		AppLovinPrivacySettings.setDoNotSell(!consent);

		// debug log
		final boolean isDoNotSell = AppLovinPrivacySettings.isDoNotSell();
		final boolean isDoNotSellSet = AppLovinPrivacySettings.isDoNotSellSet();
		final boolean isUserContentSet = AppLovinPrivacySettings.isUserConsentSet();
		final String info = String.format("CheckForUSStatus. AppLovin. isDoNotSell = %s, isDoNotSellSet = %s, isUserContentSet = %s",
				isDoNotSell ? "YES" : "NO", isDoNotSellSet ? "YES" : "NO", isUserContentSet ? "YES" : "NO");
		logger.info(info);
	}

	private static void setLevelPlayDoNotSell(boolean consent) {
		// LevelPlay takes text and the inverse of consent, so consent true sends "false".
		LevelPlay.setMetaData("do_not_sell", !consent ? "true": "false");
	}

	private static void setVungleCcpaStatus(boolean consent) {
		// Unlike AppLovin and LevelPlay, Vungle receives the consent value itself rather than its
		// inverse.
		VunglePrivacySettings.setCCPAStatus(consent);
	}

	private static void setPrivacyConsentMetaData(boolean consent) {
		FriendsApplication application = FriendsApplication.getInstance();
		MetaData meta = new MetaData(application);
		meta.set("privacy.consent", consent);
		meta.commit();
	}
}
