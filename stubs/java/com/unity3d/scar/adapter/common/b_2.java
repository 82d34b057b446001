// Stand-in for a piece of Unity Ads' SCAR (Google Mobile Ads) adapter, used only by the orphan copies in
// ads/rewarded/adapter and com/unity3d/scar/adapter/common: the Mobile Ads errors (renamed; builds ScarAdErrors).
package com.unity3d.scar.adapter.common;

import adapi.AdRequestConfig;

public final class b_2 {
    private b_2() {
    }

    /** The error for showing an ad that is not loaded. */
    public static ScarAdError a(AdRequestConfig config) {
        return ScarAdError.adNotLoadedError(config);
    }
}
