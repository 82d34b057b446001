package ads.rewarded.adapter;

import adapi.LoadListener;

/**
 * Listener of one loader's ad: it keeps the load listener that load() hands it.
 */
public abstract class AdEventListener {
  protected LoadListener loadListener;

  public void setLoadListener(LoadListener loadListener) {
    this.loadListener = loadListener;
  }
}
