/*
 * Uploads saved crash files to Firebase Storage of the "Catalog" Firebase app, under a path built
 * from the game name, build flavor, f2p or p2p branch, current date and Android id. For each crash
 * it first asks for a download URL: if one exists, the local folder is deleted at once; otherwise
 * the file is uploaded and the folder is deleted only on success. All of this runs asynchronously,
 * and failed uploads are only logged, which leaves their folders for a later call.
 */
package app.crash2;

import android.net.Uri;

import com.ralverex.FriendsApplication;
import com.ralverex.firebase.FirestoreCatalog;
import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import app.util.MiscHelper;
import app.util.StringHelper;

import logging.Logger2;

import java.util.Date;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FirebaseStorageCrashController {

    private final FirebaseCrashController crashController;
    private final Logger2 logger;

    public FirebaseStorageCrashController(FirebaseCrashController crashController) {
        this.logger = Logger2.getLogger("FirebaseStorageCrashController");
        this.crashController = crashController;
    }

    private String buildBasePath() {
        String branchName = "";
        if (FriendsApplication.isFreeToPlay()) {
            branchName = "f2p";
        } else {
            branchName = "p2p";
        }
        // For example, flavor "Google" in the free-to-play build gives "android_google_f2p".
        return String.format("android_%s_%s", FriendsApplication.getBuildFlavor(), branchName).toLowerCase();
    }
    private void onFileExists(FirebaseCrashController.SavedCrash crash, Uri downloadUrl) {
        logger.info("File is already exist in Firebase Storage: " + downloadUrl.toString());
        crashController.deleteCrashFolder(crash);
    }
    private void onUploadError(String fullPath, Exception error) {
        logger.warn(String.format("Upload file error: %s. Exception: %s", fullPath, error));
    }
    private void onUploadSuccess(String fullPath, FirebaseCrashController.SavedCrash crash, UploadTask.TaskSnapshot taskSnapshot) {
        logger.info("Upload file success: " + fullPath);
        crashController.deleteCrashFolder(crash);
    }
    private void uploadFileWithCallbacks(StorageReference storageRef,
                                         Uri fileUri,
                                         String fullPath,
                                         FirebaseCrashController.SavedCrash crash,
                                         Exception originalError) {
        // Deletion happens only in the success listener, so a failed upload keeps the local folder
        // on disk.
        storageRef.putFile(fileUri)
                .addOnFailureListener(error -> onUploadError(fullPath, error))
                .addOnSuccessListener(taskSnapshot -> onUploadSuccess(fullPath, crash, taskSnapshot));
    }

    public void uploadSavedCrashes(List<FirebaseCrashController.SavedCrash> crashes) {
        // The "Catalog" app must be initialised here, because FirebaseApp.getInstance("Catalog")
        // throws when no app of that name exists.
        FirestoreCatalog.initFirebaseApp();

        StorageReference storage = FirebaseStorage.getInstance(FirebaseApp.getInstance("Catalog")).getReference();
        String eAppName = FriendsApplication.getGameName().toLowerCase();
        String eBasePath = buildBasePath();
        // The date is computed once per call, so every crash in one batch goes under the same date
        // folder.
        String eDate = StringHelper.formatDate(new Date(), null);
        String eDeviceId = MiscHelper.getAndroidId(Cocos2dxActivity.getInstance());

        class UploadPathBuilder {
            public String buildFolderPath(boolean isNative) {
                // The native or Lua root is chosen from isNative, followed by game name, base
                // path, date and "device_<android id>".
                return String.format("%s/%s/%s/%s/device_%s/",
                        isNative ? "/Crashes/FFS/Native" : "/Crashes/FFS/Lua",
                        eAppName, eBasePath, eDate, eDeviceId);
            }
        }
        UploadPathBuilder pathBuilder = new UploadPathBuilder();

        for (FirebaseCrashController.SavedCrash eCrash : crashes) {
            String fileName = eCrash.file.getName();
            // The crash folder name and the original file name are appended to the folder path, so
            // player.zip and player.xml keep their names remotely.
            String fullPath = String.format("%s/crash_%s/%s", pathBuilder.buildFolderPath(eCrash.isNative), eCrash.name, fileName);

            Uri eUri = Uri.fromFile(eCrash.file);
            StorageReference storageRef = storage.child(fullPath);

            // Upload only when the file is not already in storage
            storageRef.getDownloadUrl()
                    .addOnSuccessListener(downloadUrl -> onFileExists(eCrash, downloadUrl))
                    .addOnFailureListener(getError -> uploadFileWithCallbacks(storageRef, eUri, fullPath, eCrash, getError));
        }
    }
}
