/*
 * Loads a game catalog and a per-device user document from a secondary Firebase app named
 * "Catalog", and writes per-device, per-game user fields back to Firestore. Each load entry point
 * resets pendingCount and then issues several asynchronous requests. Each request raises the count
 * before it starts and lowers it once its callback finishes, and this includes follow-ups such as
 * metadata checks and file downloads. When the count reaches zero with no errors, completeLoading
 * runs any pendingAction, hides the long-operation UI and tells the game the catalog loaded; the
 * first error ends the load with a failure notice instead. Results land in tableEntries and
 * documentEntries, which callers read through the count and element getters.
 */
package com.ralverex.firebase;

import config.ConfigStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.util.CollectionQueries;
import app.util.CollectionQuery;
import app.util.MiscHelper;
import app.util.StringHelper;

import options.OptionsBuilder;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import logging.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirestoreCatalog implements CatalogProvider.CatalogApi {
    /**
     * Set by the ".info/connected" listener that initFirebaseApp starts; true only while the
     * Realtime Database reports a live connection.
     */
    public static boolean connected;

    /**
     * Pair of remote content hashes, one for the platform archive and one for the CSV table; 0
     * means absent, so a pair of zeros counts as no version at all.
     */
    private static class VersionHashes {
        private final long zipHash;
        private final long csvHash;

        public VersionHashes(long zipHash, long csvHash) {
            this.zipHash = zipHash;
            this.csvHash = csvHash;
        }

        /**
         * Takes raw Realtime Database values. Each non-null one must be a Long, or the unboxing
         * cast throws ClassCastException; null maps to 0.
         */
        public VersionHashes(Object zipHash, Object csvHash) {
            this.zipHash = zipHash != null ? (long) zipHash : 0;
            this.csvHash = csvHash != null ? (long) csvHash : 0;
        }

        public boolean isEmpty() {
            return this.zipHash == 0 && this.csvHash == 0;
        }

        /**
         * Never matches when either side is empty, so a device with nothing stored yet always
         * downloads. Example: stored (0,0) against remote (11,22) gives false; stored (11,22)
         * against remote (11,22) gives true.
         */
        public boolean equalsHashes(VersionHashes other)
        {
            return !this.isEmpty() && !other.isEmpty()
                    && this.zipHash == other.zipHash
                    && this.csvHash == other.csvHash;
        }
    }

    private final Logger2 logger = Logger2.getLogger("FirestoreCatalog");
    /**
     * Flat list filled by onTableLoaded, holding each child key followed by its field name/value
     * pairs.
     */
    private final List tableEntries = new ArrayList();
    /**
     * Flat name/value list for the per-device document, filled by onDocumentLoaded or
     * onDocumentRefreshed.
     */
    private final List documentEntries = new ArrayList();

    /**
     * Runs once when a load finishes without errors and is then cleared; only handleRemoteHashes
     * sets it, to record the downloaded version.
     */
    private Runnable pendingAction;
    // Number of outstanding asynchronous requests; Integer.MIN_VALUE marks a finished load.
    private int pendingCount = 0;

    final String csvFileName = "catalog_free_table.csv";
    final String zipFileName = "icons.zip";
    /**
     * Storage folder and Realtime Database path that loadGamesCatalog reads: "/Android/" on the
     * default platform, otherwise the platform name between slashes.
     */
    final String storagePath = FriendsApplication.isDefaultPlatform()
            ? "/Android/"
            : String.format("/%s/", FriendsApplication.getPlatformName());
    /**
     * Name of the Firestore collection for per-device documents, and the source of the lowercase
     * names used for the archive file and its hash key.
     */
    final String platformName = FriendsApplication.isDefaultPlatform()
            ? "Android"
            : FriendsApplication.getPlatformName();

    /**
     * Returns (0,0) when nothing has been saved yet, which equalsHashes never treats as a match.
     */
    private VersionHashes loadStoredVersion() {
        SharedPreferences preferences = FriendsApplication.getInstance().getSharedPreferences("catalog_version2", Context.MODE_PRIVATE);
        long zip = preferences.getLong("hash_zip", 0L);
        long csv = preferences.getLong("hash_csv", 0L);

        return new VersionHashes(zip, csv);
    }

    /**
     * Reads the node "/CatalogVersion2/hash/" and passes the platform's lowercase name to the
     * callback, which uses it to pick the archive hash. The count is raised before the request, so
     * the load cannot finish while the request is in flight.
     */
    private void requestRemoteHashes() {
        FirebaseDatabase database = FirebaseDatabase.getInstance(FirebaseApp.getInstance("Catalog"));

        String name = this.getPlatformLowerName(); 

        String zipDbPath = '/' + "CatalogVersion2";
        zipDbPath += '/' + "hash" + '/';

        incrementPending();

        database
        .getReference()
        .child(zipDbPath)
        .get()
        .addOnCompleteListener(task -> this.onRemoteHashesLoaded(name, task))
        ;
    }

    /**
     * commit writes synchronously on the calling thread. Reached only through pendingAction, after
     * every outstanding request of the load has succeeded.
     */
    private void saveVersion(VersionHashes hashes) {
        SharedPreferences preferences = FriendsApplication.getInstance().getSharedPreferences("catalog_version2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putLong("hash_zip", hashes.zipHash);
        editor.putLong("hash_csv", hashes.csvHash);

        editor.commit();
    }

    /**
     * Downloads both files when the remote hashes differ from the stored ones (empty remote hashes
     * included) or when either local file is missing; otherwise nothing is fetched. The new hashes
     * are saved only through pendingAction, so a failed download leaves the stored hashes
     * unchanged and the next load compares against them again.
     */
    private void handleRemoteHashes(VersionHashes remoteHashes) {
        boolean hashesAreSame = remoteHashes.equalsHashes(loadStoredVersion());

        File directory = getDownloadsDir();
        boolean doExist = CollectionQueries.from(new String[]{"icons.zip", "catalog_free_table.csv"})
                .allMatch(v -> fileExists(directory, v));

        if (hashesAreSame)
            logMessage("Loaded Remote Hashes. Hashes are same");
        else
            logMessage("Loaded Remote Hashes. Hashes are not same. Need to download files");

        if (!doExist)
            logMessage("Files in 'downloads' are not exist");

        if (!hashesAreSame || !doExist) {
            pendingAction = () -> onFilesDownloaded(remoteHashes);
            downloadFiles();
        }
    }


    private void onLoadStep() {
        completeLoading(false);
    }

    /**
     * Each call releases one request, and success finishes the load only when the count reaches
     * exactly zero; with requests still open, nothing else happens. Example: with three requests
     * in flight, two successes take the count from 3 to 1 and the third takes it to 0, which
     * finishes the load.
     */
    private void completeLoading(boolean hasErrors) {
        decrementPending();

        if (0 == pendingCount && !hasErrors) {

            if (null != pendingAction) {
                pendingAction.run();
                pendingAction = null;
            }

            pendingCount = Integer.MIN_VALUE;

            BigFishNativeBridge.HideLongOperationUI();
            BigFishNativeBridge.notifyCallGameFunction("OnCatalogLoadedFromFirebase");
        } else if (hasErrors) {

            // Dropping pendingAction keeps the new hashes from being saved for a load that did not
            // finish.
            pendingAction = null;
            pendingCount = Integer.MIN_VALUE;

            BigFishNativeBridge.HideLongOperationUI();

            logMessage("Some errors when loading; using offline version");
            BigFishNativeBridge.notifyCallGameFunction("OnCatalogLoadingFailed");
        }
    }

    private void decrementPending() {
        --pendingCount;
    }

    /**
     * Uses the custom data directory when one is configured, else the app's internal files
     * directory, and creates the "downloads" subfolder if it is absent.
     */
    private File getDownloadsDir() {
        File externalDir = FriendsApplication.getInstance().getFilesDir();
        File dataPckPathDir = FriendsApplication.useCustomDataDir()
                ? new File(FriendsApplication.getCustomDataDir())
                : externalDir;
        File downloadsDir = new File(dataPckPathDir, "downloads");

        if (!downloadsDir.exists()) downloadsDir.mkdirs();

        return downloadsDir;
    }

    /**
     * Copies six configuration values into an OptionsBuilder through the setter mapped to each
     * key, then into FirebaseOptions. The map's iteration order does not matter because each key
     * sets a different field.
     */
    private static FirebaseOptions buildFirebaseOptions()
    {
        OptionsBuilder optionsBuilder = new OptionsBuilder();

        Map<String, CollectionQuery.Consumer2<String>> keysMap = new HashMap<String, CollectionQuery.Consumer2<String>>() {
            {
                put("Firebase_ApplicationId", optionsBuilder::setApplicationId);
                put("Firebase_GcmSenderId", optionsBuilder::setGcmSenderId);
                put("Firebase_ApiKey", optionsBuilder::setApiKey);
                put("Firebase_ProjectId", optionsBuilder::setProjectId);
                put("Firebase_DatabaseUrl", optionsBuilder::setDatabaseUrl);
                put("Firebase_StorageBucket", optionsBuilder::setStorageBucket);
            }
        };

        ConfigStore configStore = BigFishNativeBridge.getConfigStore();
        for (String key : keysMap.keySet()) {
            String value = configStore.getString(key);
            StringHelper.isNullOrEmpty(value);
            keysMap.get(key).apply(value);
        }

        FirebaseOptions.Builder builder =
                new FirebaseOptions.Builder()
                        .setApplicationId(optionsBuilder.applicationId)
                        .setGcmSenderId(optionsBuilder.gcmSenderId)
                        .setApiKey(optionsBuilder.apiKey)
                        .setStorageBucket(optionsBuilder.storageBucket)
                        .setDatabaseUrl(optionsBuilder.databaseUrl)
                        .setProjectId(optionsBuilder.projectId);

        return builder.build();
    }

    private String getPlatformLowerName() {
        return platformName.toLowerCase();
    }

    /**
     * Example: platform "Android" gives "android.zip".
     */
    private String getZipName() {
        String name = platformName.toLowerCase();

        return name + ".zip";
    }

    private void incrementPending() {
        ++pendingCount;
    }

    /**
     * Logs the message joined to the task's exception text, or to nothing after the dash when the
     * task has no exception.
     */
    private boolean checkTaskSuccess(Task task, String errorMessage)
    {
        if (task.isSuccessful()) {
            return true;
        }

        Exception exception = task.getException();
        String details = null != exception ? exception.toString() : "";
        logger.error(errorMessage + " - " + details);
        return false;
    }

    /**
     * Lists the platform's Storage folder. onFileListLoaded and onMetadataLoaded then check each
     * listed file and download it if needed.
     */
    private void listAndDownloadFiles() {
        String zipDbPath = storagePath;

        StorageReference storageRef = FirebaseStorage.getInstance(FirebaseApp.getInstance("Catalog"))
                .getReference();

        StorageReference child = storageRef.child(zipDbPath);
        File directory = getDownloadsDir();

        incrementPending();

        child.listAll()
                .addOnCompleteListener(task -> onFileListLoaded(directory, task))
        ;
    }

    /**
     * Creates the "Catalog" app, and starts the connection listener with it, only when fewer than
     * two Firebase apps exist, counting the default app as one. This lets every entry point call
     * it without initializing again.
     */
    public static void initFirebaseApp() {
        Context context = FriendsApplication.getInstance();

        if (FirebaseApp.getApps(context).size() < 2) {
            FirebaseApp.initializeApp(context, buildFirebaseOptions(), "Catalog");
            listenConnectionStatus();
        }
    }

    private void logMessage(String message)
    {
        logger.info(message);
    }

    /**
     * Completion callback for downloadFiles; a failed download ends the whole load as failed.
     */
    private void onFileDownloaded(String fileName, Task task) {
        boolean canContinue = checkTaskSuccess(task,
                "Downloading item error: " + fileName);
        if (!canContinue) {
            completeLoading(true);
            return;
        }

            onLoadStep();
    }

    /**
     * Reads the archive hash from the child named by osName and the table hash from "csv"; a
     * missing child gives null, which becomes 0.
     */
    private void onRemoteHashesLoaded(String osName, Task task) {
        boolean canContinue = checkTaskSuccess(task,
                "LoadRemoteHashes()");
        if (!canContinue) {
            completeLoading(true);
            return;
        }

        DataSnapshot list = (DataSnapshot) task.getResult();

        Object zipHash = list.child(osName)
                .getValue();

        Object csvHash = list.child("csv")
                .getValue();

        VersionHashes hashes = new VersionHashes(zipHash, csvHash);
        handleRemoteHashes(hashes);

            // Releases the hash request only after handleRemoteHashes has counted any downloads,
            // so the count cannot touch zero between the two steps.
            onLoadStep();
    }

    private static boolean fileExists(File directory, String fileName) {
        File file = new File(directory, fileName);
        return file.exists();
    }

    /**
     * Runs as pendingAction, so the saved hashes describe files that were all fetched in a load
     * with no errors.
     */
    private void onFilesDownloaded(VersionHashes hashes) {
        logMessage("Files are downloaded");
        saveVersion(hashes);
    }


    private void onUploadDone(Task task) {
        boolean operationSucceeded = checkTaskSuccess(task,
                "Uploading error");

        if (!operationSucceeded)
            return;

        logger.info("Document successfully written!");
    }

    /**
     * Completes one file fetched because its local size differed; an error fails the whole load.
     */
    private void onItemDownloaded(String fileName, Task task) {
        boolean operationSucceeded = checkTaskSuccess(task,
                "Downloading item error: " + fileName);

        if (!operationSucceeded) {
            completeLoading(true);
            return;
        }

            onLoadStep();
    }

    private void onMetadataLoaded(String fileName, File
            localFile, StorageReference item, Task task) {
        boolean operationSucceeded = checkTaskSuccess(task,
                "Metadata error: " + fileName);

        if (!operationSucceeded) {
            completeLoading(true);
        } else {
            // Files whose local size differs from the remote one are downloaded again
            long localSize = localFile.exists() ? localFile.length() : 0;
            boolean isNeedDownload = localSize != ((StorageMetadata) task.getResult()).getSizeBytes();

            if (isNeedDownload) {

                incrementPending();

                item.getFile(localFile)
                        .addOnCompleteListener(subtask -> onItemDownloaded(fileName, subtask))
                ;
            } else {

                    // Raising the count and releasing it at once leaves it unchanged; the metadata
                    // request itself is released by the call after the branch.
                    incrementPending(); onLoadStep();
            }
        }

            // Releases this item's metadata request. A download started above holds its own count,
            // so the load still waits for it.
            onLoadStep();
    }

    private void onFileListLoaded(File directory, Task task) {

        boolean operationSucceeded = checkTaskSuccess(task, "Downloading list error");
        if (!operationSucceeded) {
            completeLoading(true);
            return;
        }

        ListResult items = (ListResult) task.getResult();

        if (items == null) {
            logger.error("Downloading list error - result = null");
            completeLoading(true);
            return;
        }

        for (StorageReference item : items.getItems()) {
            // Local copies use lowercased names, so for example "Icons.PNG" is saved and later
            // size-checked as "icons.png".
            String fileName = item.getName().toLowerCase();
            File localFile = new File(directory, fileName);

            // Raised before each metadata request, so the release of the list request below cannot
            // finish the load early.
            incrementPending();

            item.getMetadata()
                    .addOnCompleteListener(task1 -> onMetadataLoaded(fileName, localFile, item, task1))
            ;
        }

        // Releases the list request itself, after each listed item has added its own request; an
        // empty list adds none.
        onLoadStep();
    }

    /**
     * Example: a child "g1" with fields name "A" and id "7" adds "g1" and then "name", "A", "id",
     * "7" in the map's key order, five entries in all.
     */
    private void onTableLoaded(Task task) {
        boolean operationSucceeded = checkTaskSuccess(task, "databaseref child");

        if (!operationSucceeded) {
            completeLoading(true);
            return;
        }

        tableEntries.clear();

        // Stored flat: each child key followed by its field/value pairs
        for (DataSnapshot dss : ((DataSnapshot)task.getResult()).getChildren()) {
            tableEntries.add(dss.getKey());

            Map<String, String> valuemap = (Map<String, String>) dss.getValue();
            for (String entry : valuemap.keySet()) {
                // A non-string field value makes this assignment throw ClassCastException.
                String value = valuemap.get(entry);
                tableEntries.add(entry);
                tableEntries.add(value);
            }
        }

            onLoadStep();
    }

    private void onDocumentLoaded(Task task) {
        boolean operationSucceeded = checkTaskSuccess(task, "");

        if (!operationSucceeded) {
            completeLoading(true);
            return;
        }

        DocumentSnapshot document = (DocumentSnapshot)task.getResult();

        // Cleared before reading, as in onDocumentRefreshed. Unlike there, every value is cast to
        // String, so a non-string field throws ClassCastException.
        documentEntries.clear();
        // A missing document leaves documentEntries empty, so getUserDataCount reports 0.
        if (document.exists()) {
            Map<String, Object> data = document.getData();
            for (String k : data.keySet()) {
                documentEntries.add(k);
                Object v = data.get(k);
                documentEntries.add((String)v);
            }
        }

            onLoadStep();
    }

    /**
     * Used by loadGamesCatalogVersion2. It tolerates a null snapshot or null data and skips
     * non-string fields, so a document that has a number field still loads its string fields.
     */
    private void onDocumentRefreshed(Task task) {
        boolean operationSucceeded = checkTaskSuccess(task, "");

        if (!operationSucceeded) {
            completeLoading(true);
            return;
        }

        documentEntries.clear();

        DocumentSnapshot document = (DocumentSnapshot)task.getResult();
        if (null != document && document.exists()) {
            Map<String, Object> data = document.getData();
            if (null != data) {
                for (String k : data.keySet()) {
                    Object v = data.get(k);
                    if (!(v instanceof String))
                        continue;

                    documentEntries.add(k);
                    documentEntries.add((String)v);
                }
            }
        }

            onLoadStep();
    }

    @Override
    public String getUserDataElement(int index) {
        // Valid indices run from 0 to getUserDataCount() - 1. Even indices are field names and odd
        // ones are their values.
        return (String)documentEntries.get(index);
    }

    /**
     * Valid indices run from 0 to getGamesDataCount() - 1, and any other index throws
     * IndexOutOfBoundsException. Child keys and field entries are mixed in the order onTableLoaded
     * lays them out.
     */
    @Override
    public String getGamesDataElement(int index) {
        return (String)tableEntries.get(index);
    }


    /**
     * Stores the key argument as the value of a field named after the current game alias, in the
     * device's document platformName/<Android ID>; the merge keeps the document's other fields.
     */
    @Override
    public void setUserData(String key)
    {
        Context context = FriendsApplication.getInstance();

        initFirebaseApp();

        FirebaseFirestore db = FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog"));

        String uniqueIdentifier = MiscHelper.getAndroidId(context);
        String gameName = BigFishNativeBridge.GetCurrentGameAlias();

        logger.info("CATALOG :: uniqueIdentifier = " + uniqueIdentifier);

        String platformName = this.platformName;
        DocumentReference docRef = db.collection(platformName).document(uniqueIdentifier);

        docRef.get()
                .addOnCompleteListener(task -> onDocumentReferenceReady(db, uniqueIdentifier, docRef, gameName, key, task))
        ;
    }

    /**
     * A failed read skips the write entirely. After a successful read, the merge write runs
     * whether or not the document exists, since a merge set creates a missing document.
     */
    private void onDocumentReferenceReady(FirebaseFirestore db, String uniqueIdentifier, DocumentReference docRef, String gameName, String key, Task task) {
        boolean operationSucceeded = checkTaskSuccess(task, "GetDocumentReference");

        if (!operationSucceeded) {
            return;
        }

        DocumentSnapshot document = (DocumentSnapshot)task.getResult();

        if (null != document && !document.exists()) {
            String platformName = this.platformName;
            db.collection(platformName).document(uniqueIdentifier);
        }

        docRef.set(Collections.singletonMap(gameName, key), SetOptions.merge())
                .addOnCompleteListener(subtask -> onDocumentWritten(subtask));
    }

    private void onDocumentWritten(Task task) {
        boolean operationSucceeded = checkTaskSuccess(task, "Uploading error");

        if (!operationSucceeded) {
            return;
        }

        logger.info("Document successfully written!");
    }

    /**
     * Twice the number of loaded fields, since names and values alternate; 0 before any load.
     */
    @Override
    public int getUserDataCount() {
        return documentEntries.size();
    }


    /**
     * Writes into the per-game document platformName/<Android ID>/<game alias>/user_document,
     * merged so other fields stay; a failure is only logged.
     */
    @Override
    public void setUserDocumentStringField(String key, String value)
    {
        Context context = FriendsApplication.getInstance();

        initFirebaseApp();

        FirebaseFirestore db = FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog"));

        String uniqueIdentifier = MiscHelper.getAndroidId(context);
        String gameName = BigFishNativeBridge.GetCurrentGameAlias();

        logger.info("CATALOG :: uniqueIdentifier = " + uniqueIdentifier);

        String platformName = this.platformName;

        DocumentReference docRef = db.collection(platformName)
                .document(uniqueIdentifier)
                .collection(gameName)
                .document("user_document");

        Map<String, Object> data = new HashMap<>();
        data.put(key, value);

        docRef.set(data, SetOptions.merge())
                .addOnCompleteListener(task -> onUserDataWritten(task))
                ;
    }

    /**
     * Without a connection, the game is told at once that the load failed and no UI is shown.
     * Otherwise two counted requests start: the device document, read by onDocumentRefreshed, and
     * the remote hashes, which may add downloads. Example: with no download needed, the count goes
     * 0 to 1 to 2 and then back down to 0.
     */
    @Override
    public void loadGamesCatalogVersion2() {

        if (!BigFishNativeBridge.IsInternetConnectionPresent()) {

            logMessage( "No internet; using offline version");
            BigFishNativeBridge.notifyCallGameFunction("OnCatalogLoadingFailed");

            return;
        }

        BigFishNativeBridge.ShowLongOperationUI();

        // Reset here because an earlier load leaves the count at Integer.MIN_VALUE.
        this.pendingCount = 0;

        initFirebaseApp();

        Context context = FriendsApplication.getInstance();

        FirebaseFirestore db = FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog"));

        incrementPending();

        String uniqueIdentifier = MiscHelper.getAndroidId(context);

        String platformName = this.platformName;

        DocumentReference docRef = db.collection(platformName)
                .document(uniqueIdentifier);

        docRef.get()
                .addOnCompleteListener(task -> onDocumentRefreshed(task))
        ;

        requestRemoteHashes();
    }

    /**
     * Starts three counted requests: the Storage listing, the catalog table at storagePath in the
     * Realtime Database, and the device document. The load finishes once all of them, and any file
     * downloads they add, have succeeded.
     */
    @Override
    public void loadGamesCatalog()
    {
        if (!BigFishNativeBridge.IsInternetConnectionPresent()) {

            logMessage("No internet; using offline version");
            BigFishNativeBridge.notifyCallGameFunction("OnCatalogLoadingFailed");

            return;
        }

        logMessage("LoadGamesCatalog");
        Context context = FriendsApplication.getInstance();

        initFirebaseApp();

        FirebaseApp app = FirebaseApp.getInstance("Catalog");

        FirebaseDatabase database = FirebaseDatabase.getInstance(app);
        FirebaseFirestore db = FirebaseFirestore.getInstance(app);

        DatabaseReference databaseRef = database.getReference();

        BigFishNativeBridge.ShowLongOperationUI();

        this.pendingCount = 0;

        listAndDownloadFiles();

        incrementPending();

        databaseRef.child(this.storagePath).get()
                .addOnCompleteListener(task -> onTableLoaded(task))
        ;

        incrementPending();

        String uniqueIdentifier = MiscHelper.getAndroidId(context);
        String platformName = this.platformName;

        DocumentReference docRef = db.collection(platformName)
                .document(uniqueIdentifier);

        docRef.get()
                .addOnCompleteListener(task -> onDocumentLoaded(task))
        ;
    }

    @Override
    public int getGamesDataCount() {
        return tableEntries.size();
    }

    /**
     * Uses the same path and merge as setUserDocumentStringField, but stores a boolean.
     */
    @Override
    public void setUserDocumentBoolField(String key, boolean value)
    {
        Context context = FriendsApplication.getInstance();

        initFirebaseApp();

        FirebaseFirestore db = FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog"));

        String uniqueIdentifier = MiscHelper.getAndroidId(context);
        String gameName = BigFishNativeBridge.GetCurrentGameAlias();

        logger.info("CATALOG :: uniqueIdentifier = " + uniqueIdentifier);

        String platformName = this.platformName;

        DocumentReference docRef = db.collection(platformName)
                .document(uniqueIdentifier)
                .collection(gameName)
                .document("user_document");

        Map<String, Object> data = new HashMap<>();
        data.put(key, value);

        docRef.set(data, SetOptions.merge())
                .addOnCompleteListener(task -> onSettingWritten(task));
    }

    private void onSettingWritten(Task task) {
        boolean operationSucceeded = checkTaskSuccess(task, "Uploading error");

        if (!operationSucceeded) {
            return;
        }

        logger.info("Document successfully written!");
    }

    /**
     * Adds 1 to a numeric field with a server-side increment, which treats a missing field as 0.
     * update fails when user_document does not exist yet, and onUploadDone only logs that failure.
     */
    @Override
    public void incUserDocumentNumField(String key)
    {
        Context context = FriendsApplication.getInstance();

        initFirebaseApp();

        FirebaseFirestore db = FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog"));

        String uniqueIdentifier = MiscHelper.getAndroidId(context);
        String gameName = BigFishNativeBridge.GetCurrentGameAlias();

        logger.info("CATALOG :: uniqueIdentifier = " + uniqueIdentifier);

        String platformName = this.platformName;

        db.collection(platformName)
                .document(uniqueIdentifier)
                .collection(gameName)
                .document("user_document")
                .update(key, FieldValue.increment(1L))
                .addOnCompleteListener(task -> FirestoreCatalog.this.onUploadDone(task))
        ;
    }

    private void onUserDataWritten(Task task) {
        boolean operationSucceeded = checkTaskSuccess(task, "Uploading error");

        if (!operationSucceeded) {
            return;
        }

        logger.info("Document successfully written!");
    }

    /**
     * Tracks the Realtime Database's ".info/connected" flag for the whole process; a null value
     * counts as not connected, and a cancelled listener sets the flag to false.
     */
    private static void listenConnectionStatus()  {
        FirebaseDatabase database = FirebaseDatabase
                .getInstance(FirebaseApp.getInstance("Catalog"));

        DatabaseReference connRef = database.getReference(".info/connected");

        connRef.addValueEventListener(new ValueEventListener() {

            @Override
            public void onCancelled(DatabaseError databaseError) {
                connected = false;

                Log.i(LOG_TAG, "Connected status: " + connected);
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Boolean connectedValue = dataSnapshot
                        .getValue(Boolean.class);
                connected = Boolean.TRUE.equals(connectedValue);

                Log.i(LOG_TAG, "Connected status: " + connected);
            }
        });
    }

    /**
     * Fetches the platform archive and the CSV table from "/CatalogVersion2/zipfiles/", raising
     * the count once per file before its request.
     */
    private void downloadFiles()
    {
        StorageReference storageRef = FirebaseStorage.getInstance(FirebaseApp.getInstance("Catalog"))
                .getReference();

        StorageReference zipStorageRef = storageRef.child("/CatalogVersion2/zipfiles/");

        String[] fileNames = {
                this.getZipName(),
                this.csvFileName
        };

        File directory = getDownloadsDir();

        for (String fileName : fileNames) {
            incrementPending();

            // The platform archive is always stored locally as the icons archive
            String localName = fileName.endsWith(".zip")
                    ? this.zipFileName
                    : fileName;

            File localFile = new File(directory, localName);

            StorageReference item = zipStorageRef.child("/" + fileName);

            item.getFile(localFile)
                    .addOnCompleteListener(task -> FirestoreCatalog.this.onFileDownloaded(fileName, task))
            ;
        }
    }



    /**
     * Tag for the connection listener's Android log lines, the same name the instance logger uses.
     */
    private static final String LOG_TAG = "FirestoreCatalog";

}
