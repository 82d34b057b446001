/*
 * Adapts AdapterApi by forwarding initialization, ad loading and signal collection unchanged to a
 * ScarDelegate held in listener, while keeping ready ads in a map keyed by ad id. showAd looks in
 * that map and records the ad it finds as currentAd. It then hands the actual display to the UI
 * thread, and a missing id is reported through the error handler instead. Nothing here assigns
 * listener or puts entries into ads.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import delegates.AdLoadCallback;
import delegates.ScarDelegate;
import models.AdLoadParams;
import models.LoadedAd;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.List;
import java.util.Map;

public abstract class BaseScarAdapter implements AdapterApi {
    /**
     * Target of every forwarded call; while it is null, initialize, loadAd and collectSignals
     * throw NullPointerException.
     */
    protected ScarDelegate listener;
    /**
     * The concurrent map allows puts from other threads during showAd lookups, but it rejects null
     * keys, so showAd with a null adId throws instead of reporting an error.
     */
    protected Map<String, LoadedAd> ads = new ConcurrentHashMap<>();
    protected LoadedAd currentAd;

    protected IAdsErrorHandler errorHandler;

    public BaseScarAdapter(IAdsErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public void initialize(final Context context, final boolean testMode, final AdLoadCallback loadCallback) {
        listener.initialize(context, testMode, loadCallback);
    }

    @Override
    public void loadAd(final Context context, final String adUnit, final AdLoadParams loadParams,
                       final AdLoadCallback loadCallback) {
        listener.loadAd(context, adUnit, loadParams, loadCallback);
    }

    @Override
    public void collectSignals(final Context context, final List adSizeAndFormatList,
                               final AdLoadCallback signalsCallback) {
        listener.collectSignals(context, adSizeAndFormatList, signalsCallback);
    }

    @Override
    public void showAd(final Activity activity, final String adUnit, final String adId) {
        final LoadedAd ad = ads.get(adId);
        if (ad == null) {
            // adId fills the placement slot of the error, and the same text serves as its message.
            final ScarAdError error = ScarAdError.noAdError(adId, adUnit,
                    "Could not find ad for placement '" + adId + "'.");
            errorHandler.handleError(error);
        } else {
            // We were able to retrieve the ad for the adId.
            currentAd = ad;
            // currentAd is set on the calling thread before the post, so it already points at this
            // ad when show runs later on the UI thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad.show(activity);
                }
            });
        }
    }
}
