// Stand-in for Google Mobile Ads' ResponseInfo: which adapter filled a loaded ad.
package com.google.android.gms.ads;

public class ResponseInfo {
    private final AdapterResponseInfo loaded;
    private final String mediationAdapterClassName;

    public ResponseInfo(AdapterResponseInfo loaded, String mediationAdapterClassName) {
        this.loaded = loaded;
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loaded;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
