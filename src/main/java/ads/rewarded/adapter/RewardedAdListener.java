/*
 * Builds the load callback for a rewarded ad load. When an ad arrives, the callback passes it to
 * the RewardedAdLoader this listener was made with.
 */
package ads.rewarded.adapter;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.scar.adapter.common.IScarRewardedAdListenerWrapper;

/**
 * Listener of a RewardedAdLoader: a loaded ad is handed back to the loader, so show() can use it.
 */
public class RewardedAdListener extends AdEventListener {
  private final IScarRewardedAdListenerWrapper adListener;
  private final RewardedAdLoader loader;

  public RewardedAdListener(IScarRewardedAdListenerWrapper adListener, RewardedAdLoader loader) {
    this.adListener = adListener;
    this.loader = loader;
  }

  public OnUserEarnedRewardListener getRewardListener() {
    return rewardItem -> { };
  }

  /**
   * Every call returns a new callback object. All of them call setAd on the same loader given to
   * the constructor.
   */
  public RewardedAdLoadCallback getLoadCallback() {
    return new RewardedAdLoadCallback() {
      @Override
      public void onAdLoaded(RewardedAd ad) {
        loader.setAd(ad);
      }
    };
  }
}
