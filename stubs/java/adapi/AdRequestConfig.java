// Stand-in for a renamed piece of Unity Ads' SCAR (Google Mobile Ads) adapter, used only by the orphan
// copies in ads/rewarded/adapter and com/unity3d/scar/adapter/common: the ad's metadata (a models.AdRequest2 with its request data).
package adapi;

import models.AdRequest2;

public interface AdRequestConfig extends AdRequest2 {
    String getRequestData();
}
