// Stand-in for a renamed piece of Unity Ads' SCAR (Google Mobile Ads) adapter, used only by the orphan
// copies in ads/rewarded/adapter and com/unity3d/scar/adapter/common: the ad's placement and ad unit ids.
package models;

public interface AdRequest2 {
    String getPlacementId();

    String getAdUnitId();
}
