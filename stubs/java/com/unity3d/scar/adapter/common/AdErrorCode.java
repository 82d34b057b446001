// Stand-in for a piece of Unity Ads' SCAR (Google Mobile Ads) adapter, used only by the orphan copies in
// ads/rewarded/adapter and com/unity3d/scar/adapter/common: the error codes.
package com.unity3d.scar.adapter.common;

public enum AdErrorCode {
    AD_NOT_LOADED_ERROR,
    SCAR_UNSUPPORTED,
    INTERNAL_LOAD_ERROR,
    INTERNAL_SHOW_ERROR,
    INTERNAL_SIGNALS_ERROR,
    NO_AD_ERROR
}
