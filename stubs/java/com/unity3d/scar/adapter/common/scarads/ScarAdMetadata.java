// Stand-in for a piece of Unity Ads' SCAR (Google Mobile Ads) adapter, used only by the orphan copies in
// ads/rewarded/adapter and com/unity3d/scar/adapter/common: the ad's metadata (ScarAdMetadata), its placement and ad
// unit ids and the request data the Mobile Ads request is built from.
package com.unity3d.scar.adapter.common.scarads;

public interface ScarAdMetadata {
    String getPlacementId();

    String getAdUnitId();

    String getRequestData();
}
