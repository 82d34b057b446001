/*
 * Checks at startup whether the previous session ended in a Lua or native crash, using ids kept in
 * the "crashes.xml" preferences and the Crashlytics previous-execution flag, and saves a snapshot
 * of the player profile into a per-crash folder under files/crashes/. sendSavedCrashes runs that
 * check first and then, when online, scans the crash folders and hands them to the storage
 * controller. That controller calls deleteCrashFolder back after each upload or when the file
 * already exists remotely. Each check also stores a fresh native crash id and sets it as a
 * Crashlytics custom key two seconds later, so a folder saved after a native crash carries the id
 * that was set as that session's key.
 */
package app.crash2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.crashmanager.CrashManagerBase;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.FileHelper;
import app.util.StringHelper;

import logging.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FirebaseCrashController {
    private final Logger2 logger;
    private final FirebaseStorageCrashController storageController;

    public FirebaseCrashController() {
        this.logger = Logger2.getLogger("FirebaseCrashController");
        this.storageController = new FirebaseStorageCrashController(this);
    }

    // --------------------- Public Methods ---------------------
    public void sendSavedCrashes() {
        // The check runs before the connectivity test, so the crash folder is written even when
        // offline and is picked up by a later call.
        checkPreviousLaunch();

        boolean isInternetConnected = BigFishNativeBridge.IsInternetConnectionPresent();
        if (!isInternetConnected) return;

        List<SavedCrash> savedCrashes = collectSavedCrashes();
        if (savedCrashes.isEmpty()) {
            logger.info("Found no saved crashes");
            return;
        }

        logger.info("Found save crashes: " + savedCrashes.size());
        // uploadSavedCrashes only starts asynchronous tasks, so this catch covers exceptions
        // thrown while starting them; failed uploads are logged by the storage controller's
        // listeners instead.
        try {
            storageController.uploadSavedCrashes(savedCrashes);
        } catch (Exception e) {
            logger.error("SendSavedCrashes Exception", e);
        }
    }

    public String saveNewLuaCrashId() {
        try {
            // The "lua_" prefix matters: collectSavedCrashes marks only folders whose names start
            // with "native_" as native, so these crashes upload under the Lua path.
            String lastLuaCrashId = "lua_" + UUID.randomUUID().toString();
            SharedPreferences prefs = Cocos2dxActivity.getInstance().getSharedPreferences("crashes.xml", Context.MODE_PRIVATE);
            // commit() writes synchronously and returns only after the value is stored, so the id
            // is on disk even if the process ends right afterwards.
            prefs.edit()
                    .putString("last_lua_crash_id", lastLuaCrashId)
                    .commit();
            return lastLuaCrashId;
        } catch (Exception e) {
            logger.error("GenerateAndSaveLuaCrashId", e);
        }
        // An empty string is returned when storing the id fails, so the caller gets no id in that
        // case.
        return "";
    }

    /**
     * Replaces any stored Lua id with a marker; on the next launch checkPreviousLaunch sees the
     * marker, removes it and returns without saving a crash folder.
     */
    public void markLuaCrashRepeated() {
        try {
            SharedPreferences prefs = Cocos2dxActivity.getInstance().getSharedPreferences("crashes.xml", Context.MODE_PRIVATE);
            prefs.edit()
                    .putString("last_lua_crash_id", "repeated_lua_crash_id")
                    .commit();
        } catch (Exception e) {
            logger.error("SaveLuaCrashIdAsRepeated", e);
        }
    }

    public void deleteCrashFolder(SavedCrash crash) {
        try {
            // The parent is the crash folder files/crashes/<crash id>/, so deleting it removes
            // player.zip and player.xml together.
            File parentDir = crash.file.getParentFile();

            boolean success = FileHelper.deleteRecursively(parentDir);
            // A failed deletion is only logged and the folder stays on disk, so the next scan
            // finds it and offers it for upload again.
            if (!success) {
                logger.info("Cannot delete file: " + parentDir.getAbsolutePath());
            } else {
                logger.info("Folder is deleted successfully: " + parentDir.getAbsolutePath());
            }

        } catch (Exception e) {
            logger.error("Cannot delete file: " + crash.file.getAbsolutePath(), e);
        }
    }

    // --------------------- Classes ----------------------------

    public static class SavedCrash {
        /**
         * The crash folder name, which is the crash id, for example "native_<uuid>" or
         * "lua_<uuid>".
         */
        public String name;
        /**
         * Points to player.zip, or to player.xml when no zip exists.
         */
        public File file;
        public boolean isNative;

        public SavedCrash(String name, File file, boolean isNative) {
            this.name = name;
            this.file = file;
            this.isNative = isNative;
        }
    }

    // --------------------- Private Methods --------------------
    private void removeLuaCrashId() {
        try {
            SharedPreferences prefs = Cocos2dxActivity.getInstance().getSharedPreferences("crashes.xml", Context.MODE_PRIVATE);
            prefs.edit()
                    .remove("last_lua_crash_id")
                    .commit();
        } catch (Exception e) {
            logger.error("RemoveCrashIdFromPreferences", e);
        }
    }

    private static void setCrashKey(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one; the delay is in milliseconds, for example 2 seconds becomes 2000.
     */
    private void scheduleCustomKey(int delayInSec, String key, String value) {
        Handler handler = new Handler();
        handler.postDelayed(() -> setCrashKey(key, value), delayInSec * 1000);
    }
    private void generateNativeCrashId() {
        try {
            String crashId = "native_" + UUID.randomUUID().toString();
            SharedPreferences prefs = Cocos2dxActivity.getInstance().getSharedPreferences("crashes.xml", Context.MODE_PRIVATE);
            // Overwrites the id of the previous session, which is why checkPreviousLaunch reads
            // that id first.
            prefs.edit()
                    .putString("current_native_crash_id", crashId)
                    .commit();
            scheduleCustomKey(2, "NativeCrashId", crashId);
        } catch (Exception e) {
            logger.error("GenerateNewNativeCrashId", e);
        }
    }

    private void checkPreviousLaunch() {
        boolean isCrashedLastSession = didCrashLastSession();
        SharedPreferences prefs = Cocos2dxActivity.getInstance().getSharedPreferences("crashes.xml", Context.MODE_PRIVATE);
        String lastLuaCrashId = prefs.getString("last_lua_crash_id", "");
        // Must be read before generateNativeCrashId replaces it with the current session's id.
        String lastNativeCrashId = prefs.getString("current_native_crash_id", ""); // Previous session Native
        // Store a fresh native crash id for the current session
        generateNativeCrashId();

        String crashIdInCurrentSession = null;

        // Check if Lua crash id has "repeated" mark
        if (!StringHelper.isNullOrEmpty(lastLuaCrashId)
            && lastLuaCrashId.equals("repeated_lua_crash_id")) {

            removeLuaCrashId();
            logger.info("Repeated lua crash is occurred on previous session");
            return;
        }

        // When both a Lua id and the Crashlytics flag are present, the Lua branch wins and the
        // folder is named after the Lua id.
        if (!StringHelper.isNullOrEmpty(lastLuaCrashId) || isCrashedLastSession) {
            if (!StringHelper.isNullOrEmpty(lastLuaCrashId)) {
                crashIdInCurrentSession = lastLuaCrashId;
                removeLuaCrashId();
                logger.info("Lua Crash is occurred in last session!");

            } else if (isCrashedLastSession) {
                logger.info("Native Crash is occurred in last session!");
                // There is a crash on previous session
                if (!StringHelper.isNullOrEmpty(lastNativeCrashId)) {
                    // Named crash Id as it named on previous session Native
                    crashIdInCurrentSession = lastNativeCrashId;
                } else {
                    logger.warn("Some impossible error: lastNativeCrashId == nil");
                    return;
                }
            }

            File datasourcePlayerFile = CrashManagerBase.getPlayersProfileFile();
            if (datasourcePlayerFile == null) {
                logger.warn("No fileMainPlayer is found!");
                return;
            }

            // Copy main player to crash id folder
            String storageDir = FriendsApplication.getFilesPath() + "/crashes/";
            // The resulting path is files/crashes/<crash id>/. An existing folder is reused, so
            // saving again under the same id writes player.zip into it again.
            File directory = new File(storageDir, crashIdInCurrentSession);
            if (!directory.exists()) {
                boolean directoriesCreated = directory.mkdirs();
                if (!directoriesCreated) {
                    logger.warn("Cannot make dirs! Dir: " + directory.getAbsolutePath());
                    return;
                }
            }

            File fileZipMainPlayer = new File(directory, "player.zip");
            // The zipped profile is preferred; a plain player.xml copy is made only when zipping
            // reports failure.
            boolean isZipped = FileHelper.zipFiles(new File[]{datasourcePlayerFile}, fileZipMainPlayer);

            if (!isZipped) {
                logger.warn("Cannot zip file, so copy it! File destination: " + datasourcePlayerFile);

                File fileMainPlayer = new File(directory, "player.xml");
                boolean fileCopied = FileHelper.tryCopyFile(datasourcePlayerFile, fileMainPlayer, null);
                if (!fileCopied) {
                    logger.warn("Cannot copy file! File destination: " + fileMainPlayer);
                    return;
                }
            }

            logger.info("CheckIfCrashIsOccurredOnPreviousLaunch: completed successfully!");
        } else {
            logger.info("No crash is occurred on previous session");
        }
    }

    /**
     * Collects one entry for each folder holding player.zip or player.xml, preferring the zip.
     * Folders holding neither are skipped and stay on disk. The order follows listFiles, which is
     * unspecified.
     */
    private List<SavedCrash> collectSavedCrashes() {
        List<SavedCrash> eCrashes = new ArrayList<>();

        File crashesDir = new File(FriendsApplication.getFilesPath(), "/crashes/");

        if (!crashesDir.exists()) return eCrashes;

        File[] innerFiles = crashesDir.listFiles();
        if (innerFiles == null || innerFiles.length == 0) return eCrashes;

        for (File eachCrashFolder : innerFiles) {
            File eCrashFile = new File(eachCrashFolder, "player.zip");
            // The assignment inside the condition switches eCrashFile to player.xml only when
            // player.zip is missing.
            if (eCrashFile.exists() || (eCrashFile = new File(eachCrashFolder, "player.xml")).exists()) {

                String eCrashName = eachCrashFolder.getName();
                boolean eIsNativeCrash = eCrashName.startsWith("native_");
                SavedCrash eSavedCrash = new SavedCrash(eCrashName, eCrashFile, eIsNativeCrash);
                eCrashes.add(eSavedCrash);
            }
        }

        return eCrashes;
    }
    private boolean didCrashLastSession() {
        return FirebaseCrashlytics.getInstance().didCrashOnPreviousExecution();
    }
}
