// Stand-in for a renamed piece of Unity Ads' SCAR (Google Mobile Ads) adapter, used only by the orphan
// copies in ads/rewarded/adapter and com/unity3d/scar/adapter/common: builds the Mobile Ads request from the request data.
package adrequest;

import com.google.android.gms.ads.AdRequest;

public interface RequestBuilder {
    AdRequest build(String requestData);
}
