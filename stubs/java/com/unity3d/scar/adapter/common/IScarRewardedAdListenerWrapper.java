// Stand-in for a piece of Unity Ads' SCAR (Google Mobile Ads) adapter, used only by the orphan copies in
// ads/rewarded/adapter and com/unity3d/scar/adapter/common: the rewarded ad listener wrapper (IScarRewardedAdListenerWrapper).
package com.unity3d.scar.adapter.common;

public interface IScarRewardedAdListenerWrapper {
}
