/*
 * Inert ad handler chosen on emulators: it reports the Nullable provider and a dev build, never
 * has an ad ready, does nothing on load, create, destroy or debugger calls, and answers every show
 * request with the REWARDED_AD_DEBUG_MODE failure.
 */
package com.ralverex.advertisement;

import android.app.Activity;

import com.ralverex.bigfish.BigFishNativeBridge;

public class DebugAdProvider extends AdNetworkHandler
{
	protected DebugAdProvider(FriendsAdvertisementAdapter adapter, Activity activity)
	{
		super(adapter, activity);
	}

	@Override
	public AdProvider getProvider()
	{
		return AdProvider.Nullable;
	}

	@Override
	public boolean isDevBuild()
	{
		return true;
	}

	@Override
	public boolean isRewardedAdReady()
	{
		return false;
	}

	@Override
	public void loadRewardedAd(boolean ignorePreviousError)
	{
	}

	@Override
	public void onCreateAds()
	{
	}

	@Override
	public void destroyRewardedAd()
	{
	}

	@Override
	public void openDebugger()
	{
	}

	@Override
	public void showRewardedAd()
	{
		BigFishNativeBridge.notifyRewardedAdFailed(FriendsAdvertisementAdapter.ERROR_REWARDED_AD_DEBUG_MODE);
	}
}
