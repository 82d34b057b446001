package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.scarads.ScarAdMetadata;

import delegates.AdLoadCallback;
import models.AdLoadParams;

import java.util.List;

/**
 * An interface to be implemented by the Adapter.
 */
public interface AdapterApi {

    /**
     * Initializes the SDK.
     *
     * @param context      The context to use.
     * @param testMode     True if the SDK should be set to test mode.
     * @param loadCallback Notified of the result.
     */
    void initialize(Context context, boolean testMode, AdLoadCallback loadCallback);
    /**
     * Loads an ad with the given loadParams provided.
     *
     * @param context      The context to use.
     * @param adUnit       The specific ad unit ID to load.
     * @param loadParams   The specification of the ad being asked for.
     * @param loadCallback Notified of the result.
     */
    void loadAd(Context context, String adUnit, AdLoadParams loadParams,
                AdLoadCallback loadCallback);

    /**
     * Gathers bid tokens.
     *
     * @param context             The context to use.
     * @param adSizeAndFormatList The list to collect signals for.
     * @param signalsCallback     Notified of the result.
     */
    void collectSignals(Context context, List adSizeAndFormatList,
                        AdLoadCallback signalsCallback);

    /**
     * Loads an ad into the given layout with the given size.
     */
    void loadBannerAd(Context context, RelativeLayout layout, ScarAdMetadata request, int width,
                      int height, BannerAdListener listener);

    /**
     * Show the cached ad pointed to by adId.
     *
     * @param activity The activity to show the ad in.
     * @param adUnit   The specific ad unit ID to be shown.
     * @param adId     The key of the loaded ad.
     */
    void showAd(Activity activity, String adUnit, String adId);

    /**
     * Loads from a whole ScarAdMetadata and reports to a ScarAdListener instead of an AdLoadCallback.
     * Placement and ad unit IDs come from the request, not from separate arguments.
     */
    void loadAdWithListener(Context context, ScarAdMetadata request, ScarAdListener listener);

    /**
     * Takes the same request as loadAdWithListener, but results go to a ScarAdHandler instead of a
     * listener.
     */
    void loadAdWithHandler(Context context, ScarAdMetadata request, ScarAdHandler handler);
}
