/*
 * Base of an ad loader's listeners. It stores the load listener passed to setLoadListener so that
 * subclasses can report through it.
 */
package ads.rewarded.adapter;

import com.unity3d.scar.adapter.common.scarads.IScarLoadListener;

/**
 * Listener of one loader's ad: it keeps the load listener that load() hands it.
 */
public abstract class AdEventListener {
  /**
   * Null until setLoadListener is called.
   */
  protected IScarLoadListener loadListener;

  public void setLoadListener(IScarLoadListener loadListener) {
    this.loadListener = loadListener;
  }
}
