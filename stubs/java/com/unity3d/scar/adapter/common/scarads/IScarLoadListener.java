// Stand-in for a piece of Unity Ads' SCAR (Google Mobile Ads) adapter, used only by the orphan copies in
// ads/rewarded/adapter and com/unity3d/scar/adapter/common: the load listener (IScarLoadListener).
package com.unity3d.scar.adapter.common.scarads;

public interface IScarLoadListener {
}
