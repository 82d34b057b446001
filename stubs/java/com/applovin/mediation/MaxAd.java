// Stand-in for AppLovin MAX's MaxAd: a loaded ad of the stand-in network.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;

    public MaxAd(String adUnitId, MaxAdFormat format, double revenue) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    /**
     * Always AppLovin, where MAX names the network that served each ad.
     */
    public String getNetworkName() {
        return "AppLovin";
    }

    /** Set only for AppLovin Exchange ads; the stand-in's ads come from the network itself. */
    public String getDspName() {
        return null;
    }

    public double getRevenue() {
        return revenue;
    }
}
