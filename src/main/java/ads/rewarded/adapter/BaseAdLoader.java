/*
 * Shared base for ad loaders that holds the context, ad metadata, request builder, error handler,
 * a subclass-supplied listener and the loaded ad object. load builds an AdRequest from the
 * metadata's request data, gives a non-null load listener to the listener, and then leaves the
 * actual fetch to the subclass's loadAd.
 */
package ads.rewarded.adapter;

import android.content.Context;

import adrequest.RequestBuilder;

import com.google.android.gms.ads.AdRequest;
import com.unity3d.scar.adapter.common.IAdsErrorHandler;
import com.unity3d.scar.adapter.common.scarads.IScarLoadListener;
import com.unity3d.scar.adapter.common.scarads.ScarAdMetadata;

public abstract class BaseAdLoader {
  protected Context context;
  protected ScarAdMetadata config;
  /**
   * This is not set here, so subclasses must assign it in their constructor before load runs with
   * a non-null load listener.
   */
  protected AdEventListener callback;
  protected RequestBuilder requestBuilder;
  /**
   * The ad is kept as Object so that each subclass casts it to its own ad type; it stays null
   * until setAd is called.
   */
  protected Object ad;
  protected IAdsErrorHandler errorHandler;

  public BaseAdLoader(Context context, ScarAdMetadata adRequestConfig,
      RequestBuilder requestBuilder, IAdsErrorHandler errorHandler) {
    this.context = context;
    this.config = adRequestConfig;
    this.requestBuilder = requestBuilder;
    this.errorHandler = errorHandler;
  }

  public void setAd(Object ad) {
    this.ad = ad;
  }

  public void load(IScarLoadListener adLoadCallback) {
    AdRequest adRequest = this.requestBuilder.build(this.config.getRequestData());
    if (adLoadCallback != null) {
      this.callback.setLoadListener(adLoadCallback);
    }
    this.loadAd(adRequest, adLoadCallback);
  }

  protected abstract void loadAd(AdRequest adRequest, IScarLoadListener loadListener);
}
