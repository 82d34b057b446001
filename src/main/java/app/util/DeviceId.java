/*
 * Returns an identifier that is created once as a random UUID, stored in private shared
 * preferences and cached in a volatile static field. Once cached, later calls return it without
 * locking. The second check inside the class lock makes concurrent first calls agree on one value.
 * Any exception while loading leaves an empty string cached for the rest of the process.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public abstract class DeviceId {

    private static volatile String cachedDeviceId;

    public static String getDeviceId(Context context) {
        String id = cachedDeviceId;
        if (id != null) {
            return id;
        }
        synchronized (DeviceId.class) {
            if (cachedDeviceId != null) return cachedDeviceId;
            try {
                SharedPreferences prefs = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
                String stored = prefs.getString("device_id", null);
                if (stored != null) {
                    cachedDeviceId = stored;
                } else {
                    cachedDeviceId = UUID.randomUUID().toString();
                    prefs.edit().putString("device_id", cachedDeviceId).commit();
                }
            } catch (Exception e) {
                cachedDeviceId = "";
            }
            return cachedDeviceId;
        }
    }
}
