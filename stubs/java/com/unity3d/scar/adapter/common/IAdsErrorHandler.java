// Stand-in for a piece of Unity Ads' SCAR (Google Mobile Ads) adapter, used only by the orphan copies in
// ads/rewarded/adapter and com/unity3d/scar/adapter/common: receives the adapter's errors (IAdsErrorHandler).
package com.unity3d.scar.adapter.common;

public interface IAdsErrorHandler {
    void handleError(ScarAdError error);
}
