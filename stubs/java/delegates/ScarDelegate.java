// Stand-in for a renamed piece of Unity Ads' SCAR (Google Mobile Ads) adapter, used only by the orphan
// copies in ads/rewarded/adapter and com/unity3d/scar/adapter/common: the adapter's SDK calls.
package delegates;

import android.content.Context;

import models.AdLoadParams;

import java.util.List;

public interface ScarDelegate {
    void initialize(Context context, boolean testMode, AdLoadCallback loadCallback);

    void loadAd(Context context, String adUnit, AdLoadParams loadParams, AdLoadCallback loadCallback);

    void collectSignals(Context context, List adSizeAndFormatList, AdLoadCallback signalsCallback);
}
