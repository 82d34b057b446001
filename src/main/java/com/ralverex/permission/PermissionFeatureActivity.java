/*
 * Base activity that holds back its features until storage access is settled; subclasses implement
 * onPermissionsReady, which runs once the needed permission is held or is found unnecessary. On
 * resume, a pending check picks write access, read access or neither, based on the storage state
 * and the config's file check, and then asks the helper. A permission that is already held
 * completes at once; otherwise the dialog's answer arrives in onRequestPermissionsResult. A denial
 * shows a toast, and after a delay the code either asks again or opens app settings and flags a
 * recheck for the next resume.
 */
package com.ralverex.permission;

import app.storage.StorageLocator;

import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ralverex.ActivityWithControllers;
import com.ralverex.FriendsApplication;

import app.util.FileHelper;

import java.io.File;

import com.example.games.friends.R;

public abstract class PermissionFeatureActivity extends ActivityWithControllers {
    private final PermissionHelper permissionHelper;
    private boolean permissionReady;
    /**
     * Set on construction and after sending the user to settings; onResume clears it before
     * checking, so each time it is set there is one check.
     */
    protected boolean needsPermissionCheck;

    protected PermissionFeatureActivity() {
        super();

        this.permissionHelper = new PermissionHelper(this);
        this.needsPermissionCheck = true;
    }

    private void onToastDismissed(Toast toast, boolean goSettings) {
        toast.cancel();
        if (goSettings) {
            permissionHelper.openAppSettings();
            needsPermissionCheck = true;
        } else {
            checkPermissions();
        }
    }

    private void onPermissionsGranted() {
        permissionReady = true;
        onPermissionsReady();
    }

    private void showPermissionToast(boolean goSettings) {
        String toastMessageFormat = this.getResources().getString(goSettings ? R.string.permission_open_settings : R.string.permission_ask_again);
        // The follow-up runs 3.5 s after the settings hint or 3 s after the ask-again hint, and it
        // cancels the toast first.
        int durationMillis = goSettings ? 3500 : 3000;
        Toast toast = Toast.makeText(this, toastMessageFormat, Toast.LENGTH_LONG);
        toast.show();
        // new Handler() binds to the calling thread's looper, so the delayed follow-up runs on the
        // same thread that showed the toast.
        PermissionFeatureActivity activity = this;
        (new Handler()).postDelayed(() -> activity.onToastDismissed(toast, goSettings), durationMillis);
    }

    protected boolean isPermissionReady() {
        return this.permissionReady;
    }

    protected abstract void onPermissionsReady();

    protected void checkPermissions() {
        boolean requestReadPermission = true;
        boolean requestWritePermission;
        // Write access starts on only when storage is ready; otherwise getStoragePath is called,
        // its result is discarded, and write stays off unless the file check turns it on.
        if (FriendsApplication.isStorageReady()) {
            requestWritePermission = true;
        } else {
            FriendsApplication.getStoragePath();
            requestWritePermission = false;
        }

        // Example: with the file check on, an expected length of 1000 and a 1000-byte file with
        // content in a writable storage path, read is dropped because the file has content and
        // write because the path is writable, so permissions count as granted without a dialog.
        if (FriendsApplication.getConfig().isFileCheckEnabled()) {
            long expectedLength = FriendsApplication.getConfig().getExpectedLength();
            File storageFile = StorageLocator.getStorageFile(this);

            Boolean fileExists = FileHelper.fileExists(storageFile);
            Long fileSize = FileHelper.getFileLength(storageFile);
            // a missing or incomplete file needs write access instead of read access
            if (fileExists == null || !fileExists || fileSize == null || fileSize != expectedLength) {
                requestWritePermission = true;
                requestReadPermission = false;
            }
            // A file that already has content needs no read request.
            if (requestReadPermission && FileHelper.hasContent(storageFile)) {
                requestReadPermission = false;
            }

            if (requestWritePermission) {
                File targetDir = storageFile.getParentFile();
                // Writability is tested on the storage path when storage is ready, and on the
                // file's parent directory otherwise; a writable location needs no request.
                File toCheckWrite = (FriendsApplication.isStorageReady()
                        ? new File(FriendsApplication.getStoragePath())
                        : targetDir);
                if (FileHelper.isWritable(toCheckWrite)) {
                    requestWritePermission = false;
                }
            }
        } else {
            // Without the file check, only write access can be requested.
            requestReadPermission = false;
        }

        // Write takes priority over read. A true return means the permission is already held;
        // false means a dialog is showing and the answer comes later.
        if (requestWritePermission) {
            if (this.permissionHelper.requestWriteStoragePermission(null)) {
                this.onPermissionsGranted();
            }
        } else if (requestReadPermission) {
            if (this.permissionHelper.requestReadStoragePermission(null)) {
                this.onPermissionsGranted();
            }
        } else {
            this.onPermissionsGranted();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (this.permissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
            this.onPermissionsGranted();
        } else {
            // If the permissions array is empty, as when a request is interrupted, the code falls
            // back to the permission last requested.
            String requestedPermission = permissions.length > 0 ? permissions[0] : this.permissionHelper.getPendingPermission();
            // When the system will no longer show a rationale, asking again would show no dialog,
            // so the toast points to settings instead.
            boolean showSettingsToast = !ActivityCompat.shouldShowRequestPermissionRationale(this, requestedPermission);
            this.showPermissionToast(showSettingsToast);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.needsPermissionCheck) {
            // Clearing the flag before checking keeps a resume caused by the permission dialog
            // from starting a second check.
            this.needsPermissionCheck = false;
            this.checkPermissions();
        }
    }
}
