// Stand-in for the Play expansion downloader library's progress record
// (com.google.android.vending.expansion.downloader.DownloadProgressInfo): bytes in total and so far, the time left in
// milliseconds and the speed in bytes per millisecond.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public final long mOverallTotal;
    public final long mOverallProgress;
    public final long mTimeRemaining;
    public final float mCurrentSpeed;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
        this.mOverallTotal = overallTotal;
        this.mOverallProgress = overallProgress;
        this.mTimeRemaining = timeRemaining;
        this.mCurrentSpeed = currentSpeed;
    }
}
