/*
 * Loads and shows a rewarded ad through the Google Mobile Ads RewardedAd API. The constructor
 * wraps the listener wrapper and this loader in a RewardedAdListener. loadAd passes that
 * listener's load callback to RewardedAd.load, and show uses the stored ad with the listener's
 * reward listener.
 */
package ads.rewarded.adapter;

import android.app.Activity;
import android.content.Context;

import adapi.LoadedAd;
import adrequest.RequestBuilder;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.unity3d.scar.adapter.common.IAdsErrorHandler;
import com.unity3d.scar.adapter.common.IScarRewardedAdListenerWrapper;
import com.unity3d.scar.adapter.common.ScarAdError;
import com.unity3d.scar.adapter.common.scarads.IScarLoadListener;
import com.unity3d.scar.adapter.common.scarads.ScarAdMetadata;

public class RewardedAdLoader extends BaseAdLoader implements LoadedAd {
  public RewardedAdLoader(Context context, RequestBuilder requestBuilder, ScarAdMetadata adRequestConfig,
      IAdsErrorHandler errorHandler, IScarRewardedAdListenerWrapper adListener) {
    super(context, adRequestConfig, requestBuilder, errorHandler);
    // This sets the callback that the base class's load relies on, and the listener also receives
    // this loader.
    this.callback = new RewardedAdListener(adListener, this);
  }

  @Override
  public void show(Activity activity) {
    // When no ad has been stored, an ad-not-loaded error built from the metadata goes to the error
    // handler, and nothing is shown.
    if (this.ad != null) {
      ((RewardedAd) this.ad)
          .show(activity, ((RewardedAdListener) this.callback)
              .getRewardListener());
    } else {
      this.errorHandler.handleError(ScarAdError.adNotLoadedError(this.config));
    }
  }

  @Override
  protected void loadAd(AdRequest adRequest, IScarLoadListener adLoadCallback) {
    // The load result arrives through the listener's load callback, not through adLoadCallback,
    // because load has already handed that callback to the listener.
    RewardedAd.load(this.context, this.config.getAdUnitId(), adRequest,
        ((RewardedAdListener) this.callback)
        .getLoadCallback());
  }
}
