// Stand-in for a renamed piece of Unity Ads' SCAR (Google Mobile Ads) adapter, used only by the orphan
// copies in ads/rewarded/adapter and com/unity3d/scar/adapter/common: a loaded ad (a models.LoadedAd).
package adapi;

public interface LoadedAd extends models.LoadedAd {
}
