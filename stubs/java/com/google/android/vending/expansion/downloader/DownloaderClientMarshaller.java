// Stand-in for the Play expansion downloader's client side (DownloaderClientMarshaller and the stub it makes for the
// client: connect, disconnect, the service's messenger), with the download service behind it (DownloaderService), as
// the project calls them: instead of fetching the main expansion file from Play, it copies it from a local file, the
// path in the setting expansion.source of the settings (asset friends.properties, overridden by the file the system
// property friends.settings names; a relative path is taken from the working directory). It reports the download
// states and progress to the client on the main looper, as the service's messenger would.
package com.google.android.vending.expansion.downloader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.ralverex.FriendsApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class DownloaderClientMarshaller {
    private static final int CHUNK_SIZE = 256 * 1024;

    private final Context context;
    private final IDownloaderClient client;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean started;
    private int state = IDownloaderClient.STATE_IDLE;

    public DownloaderClientMarshaller(Activity activity, IDownloaderClient client) {
        this.context = activity.getApplicationContext();
        this.client = client;
    }

    private String fileName() {
        return Helpers.getExpansionAPKFileName(context, true,
                FriendsApplication.getInstance().getExpansionFileVersion());
    }

    /** The expansion file is in place with its expected size. */
    public boolean hasExpansionFiles() {
        return Helpers.doesFileExist(context, fileName(),
                FriendsApplication.getInstance().getExpansionFileSize(), false);
    }

    /** The expansion file is missing and there is a source to download it from. */
    public boolean needsDownload() {
        return !hasExpansionFiles() && !source().isEmpty();
    }

    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        // The messenger wraps a plain main-looper handler with no message handling, so requests
        // the client sends through it, such as pause or resume, are dropped, where the real
        // service's messenger would act on them.
        client.onServiceConnected(new Messenger(handler));
        if (started) {
            report(state);
        }
    }

    public void disconnect() {
        connected = false;
    }

    /** The client hands back the service's messenger: the download starts. */
    public void onServiceConnected(Messenger m) {
        if (started) {
            return;
        }
        started = true;
        report(IDownloaderClient.STATE_FETCHING_URL);
        File sourceFile = new File(source());
        if (!sourceFile.isFile()) {
            report(IDownloaderClient.STATE_FAILED_FETCHING_URL);
            return;
        }
        report(IDownloaderClient.STATE_CONNECTING);
        try {
            InputStream in = new FileInputStream(sourceFile);
            File target = new File(Helpers.generateSaveFileName(context, fileName()));
            target.getParentFile().mkdirs();
            File temp = new File(target.getPath() + ".tmp");
            OutputStream out = new FileOutputStream(temp);
            report(IDownloaderClient.STATE_DOWNLOADING);
            // The copy runs chunk by chunk on the main looper, between other main-thread work,
            // where the real service downloads on a thread of its own.
            handler.post(() -> copyChunk(in, out, temp, target, sourceFile.length(), 0));
        } catch (IOException e) {
            report(IDownloaderClient.STATE_FAILED);
        }
    }

    private void copyChunk(InputStream in, OutputStream out, File temp, File target, long total, long done) {
        try {
            // A quarter of the file at a time (at most CHUNK_SIZE), so a small file shows its progress too.
            byte[] buffer = new byte[(int) Math.max(1, Math.min(CHUNK_SIZE, (total + 3) / 4))];
            int n = in.read(buffer);
            if (n > 0) {
                out.write(buffer, 0, n);
                long now = done + n;
                if (connected) {
                    // Time left and speed are always 0 here, where the real service reports its
                    // estimates, so any UI that shows them reads zero.
                    client.onDownloadProgress(new DownloadProgressInfo(total, now, 0, 0));
                }
                handler.post(() -> copyChunk(in, out, temp, target, total, now));
                return;
            }
            in.close();
            out.close();
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp + " to " + target);
            }
            report(IDownloaderClient.STATE_COMPLETED);
        } catch (IOException e) {
            temp.delete();
            report(IDownloaderClient.STATE_FAILED);
        }
    }

    private void report(int newState) {
        state = newState;
        if (connected) {
            client.onDownloadStateChanged(newState);
        }
    }

    private String source() {
        Properties settings = new Properties();
        try (InputStream in = context.getAssets().open("friends.properties")) {
            settings.load(in);
        } catch (IOException e) {
            // no settings asset: no source
        }
        String override = System.getProperty("friends.settings");
        if (override != null && !override.isEmpty()) {
            try (InputStream in = new FileInputStream(override)) {
                settings.load(in);
            } catch (IOException e) {
                // unreadable override: the asset's value stays
            }
        }
        return settings.getProperty("expansion.source", "").trim();
    }
}
