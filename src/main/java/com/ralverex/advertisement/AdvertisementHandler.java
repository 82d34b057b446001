/*
 * Contract for rewarded-ad display and cancellation, consent and privacy forms, the dev-mode check
 * and mediation debugging, implemented by FriendsAdvertisementAdapter.
 */
package com.ralverex.advertisement;

public interface AdvertisementHandler
{
	void CancelAdLoading();
	boolean IsAdShowingNow();
	boolean IsAdvertisementDevMode();
	boolean isConsentFormRequiredByButton();
	void onCreateAdapter();
	void showConsentForm();
	void showMediationDebugger();
	void showRewardedAd(String levelName, String placement);
}
