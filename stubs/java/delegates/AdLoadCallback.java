// Stand-in for a renamed piece of Unity Ads' SCAR (Google Mobile Ads) adapter, used only by the orphan
// copies in ads/rewarded/adapter and com/unity3d/scar/adapter/common: told of a load's result.
package delegates;

public interface AdLoadCallback {
}
