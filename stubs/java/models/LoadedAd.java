// Stand-in for a renamed piece of Unity Ads' SCAR (Google Mobile Ads) adapter, used only by the orphan
// copies in ads/rewarded/adapter and com/unity3d/scar/adapter/common: a loaded ad that can be shown.
package models;

import android.app.Activity;

public interface LoadedAd {
    void show(Activity activity);
}
