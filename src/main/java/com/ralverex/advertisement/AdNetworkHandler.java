/*
 * Base for one ad network's rewarded-ad handling. It holds the shared adapter, which receives all
 * results, and the activity used for SDK and UI calls. Subclasses implement the lifecycle, load,
 * show and debug operations.
 */
package com.ralverex.advertisement;

import android.app.Activity;

public abstract class AdNetworkHandler {
    protected final FriendsAdvertisementAdapter adapter;
    protected final Activity activity;

    protected AdNetworkHandler(FriendsAdvertisementAdapter adapter, Activity activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    public abstract AdProvider getProvider();

    public abstract boolean isDevBuild();

    public abstract boolean isRewardedAdReady();

    public abstract void loadRewardedAd(boolean isRewardedExtraRequest);

    public abstract void onCreateAds();

    public abstract void destroyRewardedAd();

    public abstract void openDebugger();

    public abstract void showRewardedAd();
}
