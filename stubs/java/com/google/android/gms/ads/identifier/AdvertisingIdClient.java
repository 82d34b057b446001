// Stand-in for Play services' AdvertisingIdClient: the device's advertising id is the stand-in id of
// stubs/data/ads.properties ("ads.advertisingId"). Like the real one, it may not run on the main thread.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdsStandInSettings;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        return new Info(AdsStandInSettings.get("ads.advertisingId", "6a1f2c3d-4b5e-4f60-8a71-92b3c4d5e6f7"));
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
