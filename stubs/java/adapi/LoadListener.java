// Stand-in for a renamed piece of Unity Ads' SCAR (Google Mobile Ads) adapter, used only by the orphan
// copies in ads/rewarded/adapter and com/unity3d/scar/adapter/common: the load listener (a delegates.AdLoadCallback).
package adapi;

import delegates.AdLoadCallback;

public interface LoadListener extends AdLoadCallback {
}
