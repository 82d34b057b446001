/*
 * Requests single Android runtime permissions for one activity and sends each answer to the
 * callback stored for that request. requestPermission returns true at once if the permission is
 * already held. Otherwise it files the callback under a random request code, records the
 * permission as pending, starts the system dialog and returns false. The activity must pass
 * onRequestPermissionsResult on to handlePermissionResult, which removes that code's entry and
 * reports whether the first result was a grant.
 */
package com.ralverex.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Random;

public final class PermissionHelper {
    private final Activity activity;
    private String pendingPermission;
    /**
     * Keys are Integer request codes and values are PermissionCallback or null; an entry lasts
     * from its request until its result is handled.
     */
    private final HashMap pendingCallbacks;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
        this.pendingCallbacks = new HashMap();
    }

    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasNotificationPermission(Context context) {
        // Before Android 13 (API 33), posting notifications needs no runtime grant, so the
        // permission counts as held.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || hasPermission(context, "android.permission.POST_NOTIFICATIONS");
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private boolean requestPermission(String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(this.activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            Random random = new Random();
            // Codes range from 0 to 99, and handlePermissionResult looks up this same key.
            int requestCode = random.nextInt(100);
            this.pendingCallbacks.put(requestCode, callback);
            // Only the latest requested permission is kept; the activity uses it when a result
            // arrives with no permission names.
            this.pendingPermission = permission;
            ActivityCompat.requestPermissions(this.activity, new String[]{permission}, requestCode);
            return false;
        }
    }

    public static void startActivity(Activity activity, Intent intent) {
        // Logs a fixed trace line on every call, even when the intent is null and nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if(intent == null){
            return;
        }

        activity.startActivity(intent);
    }

    public String getPendingPermission() {
        return this.pendingPermission;
    }

    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // A request code not issued here returns false, the same value as a denial.
        if (!this.pendingCallbacks.containsKey(requestCode)) {
            return false;
        } else {
            PermissionCallback callback = (PermissionCallback) this.pendingCallbacks.get(requestCode);
            this.pendingCallbacks.remove(requestCode);

            // Only the first result counts, and 0 is PackageManager.PERMISSION_GRANTED; an empty
            // array, as after a cancelled request, counts as a denial.
            boolean granted = grantResults.length > 0 && grantResults[0] == 0;
            if (callback != null) {
                callback.onResult(granted);
            }

            return granted;
        }
    }

    public void openAppSettings() {
        // Opens this app's details page in system settings; NO_HISTORY and EXCLUDE_FROM_RECENTS
        // keep that screen out of the back stack and the recents list once the user leaves it.
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + this.activity.getPackageName()));

        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        startActivity(this.activity, i);
    }

    public boolean requestNotificationPermission(PermissionCallback callback) {
        // Same version rule as hasNotificationPermission: below API 33 this returns true without
        // asking.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? this.requestPermission("android.permission.POST_NOTIFICATIONS", callback) : true;
    }

    public boolean requestReadStoragePermission(PermissionCallback callback) {
        return this.requestPermission("android.permission.READ_EXTERNAL_STORAGE", callback);
    }

    public boolean requestWriteStoragePermission(PermissionCallback callback) {
        return this.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", callback);
    }

    public interface PermissionCallback {
        void onResult(boolean granted);
    }
}
