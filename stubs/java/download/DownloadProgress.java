// Stand-in for the Play expansion downloader library's progress record (DownloadProgressInfo): bytes in total and so
// far, the time left in milliseconds and the speed in bytes per millisecond.
package download;

public class DownloadProgress {
    public final long totalBytes;
    public final long progressBytes;
    public final long timeRemaining;
    public final float speed;

    public DownloadProgress(long totalBytes, long progressBytes, long timeRemaining, float speed) {
        this.totalBytes = totalBytes;
        this.progressBytes = progressBytes;
        this.timeRemaining = timeRemaining;
        this.speed = speed;
    }
}
