/*
 * Builds AdapterError values tagged with domain "GMA". Each static factory handles one failure
 * kind and pairs an AdErrorCode with a message and identifiers, which are passed to the superclass
 * as arguments. Factories that take a request read the placement and ad unit IDs from
 * ScarAdMetadata, so a null request throws NullPointerException.
 */
package com.unity3d.scar.adapter.common;

import com.unity3d.scar.adapter.common.scarads.ScarAdMetadata;

/**
 * Helper class for returning errors in the correct format.
 */
public class ScarAdError extends AdapterError {

    @Override
    public String getDomain() {
        return "GMA";
    }

    public ScarAdError(AdErrorCode code, String message, Object... args) {
        super(code, message, args);
    }

    /**
     * Passes a null message, leaving only the code and arguments to describe the error.
     */
    public ScarAdError(AdErrorCode code, Object... args) {
        super(code, null, args);
    }

    public static ScarAdError adNotLoadedError(ScarAdMetadata request) {
        // For placement id "video" this yields "Cannot show ad that is not loaded for placement
        // video", which is used both as the message and as the last argument.
        String message = String.format(
                "Cannot show ad that is not loaded for placement %s", request.getPlacementId());
        return new ScarAdError(AdErrorCode.AD_NOT_LOADED_ERROR, message,
                request.getPlacementId(), request.getAdUnitId(), message);
    }

    public static ScarAdError scarUnsupportedError(String message) {
        return new ScarAdError(AdErrorCode.SCAR_UNSUPPORTED, message);
    }

    public static ScarAdError internalLoadError(ScarAdMetadata request, String message) {
        return new ScarAdError(AdErrorCode.INTERNAL_LOAD_ERROR, message,
                request.getPlacementId(), request.getAdUnitId(), message);
    }

    public static ScarAdError internalShowError(ScarAdMetadata request, String message) {
        return new ScarAdError(AdErrorCode.INTERNAL_SHOW_ERROR, message,
                request.getPlacementId(), request.getAdUnitId(), message);
    }

    public static ScarAdError internalSignalsError(String message) {
        // With no placement or ad unit available, the message alone fills the argument list.
        return new ScarAdError(AdErrorCode.INTERNAL_SIGNALS_ERROR, message, message);
    }

    public static ScarAdError noAdError(String placement, String adUnitId, String message) {
        return new ScarAdError(AdErrorCode.NO_AD_ERROR, message, placement, adUnitId, message);
    }

}
