/*
 * Answers calls from the game's native side on Android: feedback mail with log and save
 * attachments, store and studio pages, rating, analytics events, preferences, language switching,
 * network checks, error dialogs and copying saves from external storage. Feedback is the longest
 * path. setAttachLogs arms a one-shot flag. sendFeedbackEmail may then ask for storage permission
 * and gathers files through collectAttachments and addFileAttachment into the external cache dir.
 * It hands them to launchEmailChooser and falls back to plain send intents. Most calls reach the
 * running activity through Cocos2dxActivity.getInstance(). putValue and getValue keep flags such
 * as ReportABug_QA in memory, while SharedPreferences under UserDefaults hold persistent values.
 */
package app.bridge;

import app.platform.GameEvent;
import app.platform.NativeCallbacks;
import app.platform.PlatformBase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.webkit.MimeTypeMap;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.crashmanager.CrashManagerBase;
import com.ralverex.permission.PermissionHelper;

import app.util.CollectionQueries;
import app.util.FileHelper;
import app.util.StringHelper;

import logging.Logger2;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.example.games.friends.R;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class NativeToJavaBridge implements NativeCallbacks {

    /**
     * Plain text kept for the native side through setDescription and getDescription; nothing else
     * in this class reads it.
     */
    private String description = "";
    /**
     * One-shot flag, set by setAttachLogs or retryWithAttachments and cleared by the next
     * sendFeedbackEmail that sees it, so only that one send gathers attachments.
     */
    private boolean attachLogs;
    /**
     * Set after the VM policy is relaxed in addFileAttachment, so the reset and the reflection
     * call run at most once per instance.
     */
    private boolean strictModeDisabled;

    private final String prefsName = "UserDefaults";
    /**
     * In-memory only and lost with the instance. The raw map takes any key, a later put replaces
     * the value, and getValue casts back to String and gives null for unknown keys.
     */
    private final Map values = new HashMap();

    private static final Logger2 LOG = Logger2.getLogger("NativeToJavaFunctions");

    public NativeToJavaBridge() {
    }

    /**
     * App lifecycle notifications need no work in this bridge.
     */
    @Override
    public void onAppResume() {}

    @Override
    public void onAppPause() {}

    @Override
    public void onAppStop() {}

    @Override
    public void onAppDestroy() {}

    /**
     * Copies one file into the external cache dir under a chosen name and appends a Uri that
     * another app can open to attachments. Other apps can't read the app's own data folder, so the
     * copy is needed. A null or missing file, a missing cache dir, or a failed copy or Uri all
     * leave the list unchanged.
     */
    private void addFileAttachment(ArrayList attachments, File file, String targetName,
                                   Integer maxSize, boolean QAReportBug) {
        if (file == null || !file.exists())
            return;

        // From Android N on, handing a file Uri to another app throws. Resetting the VM policy and
        // invoking the hidden disableDeathOnFileUriExposure by reflection lets the Uri.fromFile
        // branch below work on N to O. Reflection failures are only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !strictModeDisabled) {
            strictModeDisabled = true;
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Callers pass isDebug here, so in debug mode any non-.txt file keeps its own name instead
        // of targetName. For example, a save stays under its real name rather than save3.
        if(QAReportBug && !file.getName().endsWith(".txt"))
            targetName = null;

        //we need to copy file to some shared folder and then give URI to it
        //to pass it between apps
        File tmpFile = null;
        String targetFileName = targetName != null ? targetName : file.getName();
        try {
            File cacheDir = Cocos2dxActivity.getInstance().getExternalCacheDir();
            if(cacheDir != null) {
                tmpFile = new File(cacheDir, targetFileName);
                // An older copy of the same name is removed before the new copy is written.
                if(tmpFile.exists())
                    tmpFile.delete();

                Integer maxFileSize = null;
                // The size passed to copyFile is how far the file exceeds maxSize. A 700000-byte
                // log with a 500000 limit gives delta 200000; a 300000-byte log gives a negative
                // delta, so null is passed and the file is copied whole.
                if(maxSize != null) {
                    long fileSize = file.length();
                    int delta = (int) (fileSize - maxSize);
                    maxFileSize = delta > 0 ? delta : null;
                }
                FileHelper.copyFile(file, tmpFile, maxFileSize);
            }
        }
        catch (Exception e) {
            // A failed copy drops this attachment instead of passing on the partial file.
            tmpFile = null;
            e.printStackTrace();
        }

        if(tmpFile != null) {
            // From Android P the file is shared through the FileProvider whose authority is the
            // package name plus ".provider". If getUriForFile throws, nothing is attached for this
            // file.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Context context = Cocos2dxActivity.getInstance();
                Uri uriForFile = null;
                try {
                    uriForFile = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", tmpFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(uriForFile != null)
                    attachments.add(uriForFile);
            } else {
                Uri uriForFile = Uri.fromFile(tmpFile);
                attachments.add(uriForFile);
            }
        }
    }

    /**
     * With attachLogs set it builds a mail with attachments, or with the log text inlined;
     * otherwise it builds a plain mail. Both first try launchEmailChooser, which offers only mail
     * apps, and fall back to a generic chooser only when no app matched.
     */
    @Override
    public void sendFeedbackEmail(String address, String subject, String body) {
        Cocos2dxActivity context = Cocos2dxActivity.getInstance();
        // The flag is cleared first, so a second call or a permission retry gathers files again
        // only if retryWithAttachments re-arms it.
        if (attachLogs) {
            attachLogs = false;
            File cacheDir = context.getExternalCacheDir();
            boolean writable = FileHelper.isWritable(cacheDir);
            boolean storagePermission = PermissionHelper.hasStoragePermission(context);
            // The lambda below needs an effectively final copy because body is reassigned further
            // down. The copy also lets a retry start from the text without the appended attachment
            // note.
            final String originalBody = body;
            // Applies only when the cache dir exists but can't be written and storage permission
            // is missing. If the request returns false the send stops here. The callback result then
            // decides, through retryWithAttachments, whether the whole send is repeated.
            if(cacheDir != null && !writable && !storagePermission) {
                if (!context.getPermissionHelper().requestWriteStoragePermission(
                        success -> retryWithAttachments(address, subject, originalBody,
                                success))) {
                    return;
                }
            }

            if(FriendsApplication.isFirebaseEnabled()) {
                String userUid = BigFishNativeBridge.Firebase_GetUsersUID();
                String deviceUuid = BigFishNativeBridge.GetDeviceUDID();
                LOG.info(String.format("UsersUID = %s; DeviceUDID = %s", userUid, deviceUuid));
            }

            // collectAttachments writes raw log text into sb only when it could attach no file, so
            // the note below carries the logs in that case.
            StringBuilder sb = new StringBuilder();
            ArrayList attachments = collectAttachments(sb);
            if(attachments.isEmpty()) {
                // Add the comment explicitly to the message body
                body = body
                        + "\n[[Please describe a problem here]]"
                        + "\n\n-------------------------"
                        + "\nAttachment information:"
                        + sb.toString();
            }

            // A copy of the list goes to the mail-only chooser. If that finds no mail app, the
            // same Uris go into a generic ACTION_SEND_MULTIPLE chooser below.
            if (launchEmailChooser(address, subject, body, new ArrayList<>(attachments))) {
                return;
            }

            // The text/plain type with EXTRA_STREAM Uris lets any share target, not only mail
            // apps, take the report.
            Intent _Intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            _Intent.setType("text/plain");

            ArrayList ImageUris = new ArrayList(attachments);
            _Intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ImageUris);

            _Intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            _Intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            _Intent.putExtra(Intent.EXTRA_TEXT, body);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context,
                    Intent.createChooser(_Intent, context.getString(
                            R.string.send_mail_chooser)));
            // Returning here keeps the plain-mail path below from also starting a chooser.
            return;
        }

        // Without attachLogs no files are gathered, and null attachments give a text-only mail.
        if (launchEmailChooser(address, subject, body, null)) {
            return;
        }

        // ACTION_SENDTO with a mailto: Uri limits the chooser to mail handlers; this fallback
        // carries only address, subject and body.
        Intent Email = new Intent(Intent.ACTION_SENDTO);
        Email.setData(Uri.parse("mailto:"));

        Email.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        Email.putExtra(Intent.EXTRA_SUBJECT, subject);
        Email.putExtra(Intent.EXTRA_TEXT, body);
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context,
                Intent.createChooser(Email, context.getString(
                        R.string.send_mail_chooser)));
    }

    /**
     * Gathers Uris for the player profile, the native log, the merged Java logs and save files.
     * Debug mode comes from a debug config or a one-time ReportABug_QA value of "1". It raises the
     * log limit from 500000 to 3000000 bytes and the save cap from 5 to 100000, and it also admits
     * players.xml and .tmp saves.
     */
    private ArrayList collectAttachments(StringBuilder stringBuilder) {
        ArrayList attachments = new ArrayList();
        int logSizeLimit = 500000;

        String gooey = this.getValue("ReportABug_QA");
        boolean QAReportBug = gooey != null && gooey.equals("1");
        // The QA flag is reset to "0" as soon as it is read, so only this one report runs in QA
        // mode.
        if(QAReportBug)
            this.putValue("ReportABug_QA", "0");
        boolean isDebug = QAReportBug || FriendsApplication.getConfig().isDebug();
        // Cap for the save counter, which starts at 2 and is checked after each increment. In
        // release the first two saves get 3 and 4, the third reaches 5 and stops the loop, so at
        // most two regular saves are attached.
        int maxCount = isDebug ? 100000 : 5;
        String mainFileToSkip = null;
        File crashFile = CrashManagerBase.getPlayersProfileFile();
        if (crashFile != null) {
            // The lowercased profile name, used below so the same file isn't attached a second
            // time if it also sits in Saves.
            mainFileToSkip = crashFile.getName().toLowerCase();
        }
        addFileAttachment(attachments, crashFile, "main__", null, isDebug);

        if(isDebug)
            logSizeLimit = 3 * 1000 * 1000;

        LOG.info("AttachPlayerFilesToEmail LogSizeLimit = " + logSizeLimit);
        String baseDirPath = FriendsApplication.getDataPath();

        File logFile = new File(baseDirPath, "Log.txt");
        addFileAttachment(attachments, logFile, null, logSizeLimit, isDebug);

        File logJavaPath1 = new File(baseDirPath, "LogJava.old.txt");
        File logJavaPath2 = new File(baseDirPath, "LogJava.txt");
        // Joins LogJava.old.txt and LogJava.txt into one cache file, or uses whichever of them
        // exists, and sends the result as LogJava.txt.
        File logJavaFile = mergeLogFiles(logJavaPath1, logJavaPath2, "LogJava_backup.txt");
        addFileAttachment(attachments, logJavaFile, "LogJava.txt", logSizeLimit, isDebug);

        int corruptedCounter = 0;
        File savesPath = new File(baseDirPath, "Saves");
        if (savesPath.exists() && savesPath.isDirectory()) {
            File[] files = savesPath.listFiles();
            // listFiles returns null for an unreadable directory; an empty array then makes the
            // loop run zero times.
            File[] listedFiles = files != null ? files : new File[0];
            File[] files2 = listedFiles;
            int num = 2;

            for (File end : files2) {
                if (end.isFile()) {
                    String fileName = end.getName().toLowerCase();
                    boolean isMainFile = mainFileToSkip != null && fileName.equals(mainFileToSkip);
                    // The profile is skipped in every mode; players.xml is skipped only in
                    // release.
                    boolean skipFile = isMainFile ||
                            (!isDebug && fileName.equals("players.xml"));
                    if (!skipFile) {
                        // getFileExtensionFromUrl takes the text after the last dot, for example
                        // "slot1.xml" gives "xml".
                        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
                        boolean allowFile = extension.equals("xml");
                        boolean isCorrupted = fileName.contains(".corrupted");
                        if (isDebug) {
                            allowFile = allowFile || extension.equals("tmp");
                        }
                        // Corrupted files are taken whatever their extension; other files need
                        // xml, or also tmp in debug mode.
                        if (!allowFile && !isCorrupted) {
                            continue;
                        }

                        // Only regular saves advance num toward maxCount, while corrupted ones use
                        // their own uncapped counter. Because of the break, corrupted files listed
                        // after the cap are skipped too.
                        if (!isCorrupted) {
                            ++num;
                            if (num >= maxCount) {
                                break;
                            }
                        } else {
                            ++corruptedCounter;
                        }
                        String targetName = String.format("save%d", num);
                        // A corrupted file whose name contains "players" keeps its name minus
                        // ".xml", so "players.xml.corrupted" becomes "players.corrupted". Others
                        // become save_corrupted_1, save_corrupted_2 and so on.
                        if (isCorrupted) {
                            targetName = fileName.contains("players")
                                    ? fileName.replace(".xml", "")
                                    : String.format("save_corrupted_%d", corruptedCounter);
                        }
                        addFileAttachment(attachments, end, targetName, null, isDebug);
                    }
                }
            }
        }

        Cocos2dxActivity.getInstance();
        if(attachments.isEmpty()) {
            // If we can't attach any files, attach raw log text to the message body
            File[] listToMerge = new File[] { crashFile, logFile, logJavaPath2 };
            for(File logToMerge:listToMerge) {
                if(logToMerge == null || !logToMerge.exists())
                    continue;
                String tagName = logToMerge.getName();
                if(tagName.endsWith(".xml"))
                    tagName = "main__.xml";
                    // Each file appears as a [[[[name]]]] header line followed by its full text.
                    stringBuilder.append("\n\n[[[[");
                    stringBuilder.append(tagName);
                    stringBuilder.append("]]]]\n\n");
                    stringBuilder.append(StringHelper.readFileToString(logToMerge, false));
            }



        }

        return attachments;
    }

    /**
     * Returns the one existing file untouched, or, when both exist, a cache file with each file's
     * name on its own line followed by its contents, old log first. It returns null when neither
     * exists, there is no external cache dir or writing fails. An unreadable log counts as empty.
     */
    private static File mergeLogFiles(File file1, File file2, String mergedName) {
        if (!file1.exists() && !file2.exists())
            return null;
        if (!file1.exists())
            return file2;
        if (!file2.exists())
            return file1;

        Cocos2dxActivity context = Cocos2dxActivity.getInstance();
        File cacheDir = context.getExternalCacheDir();
        if(cacheDir == null)
            return null;

        StringBuilder log1 = StringHelper.readFileToString(file1, false);
        StringBuilder log2 = StringHelper.readFileToString(file2, false);
        if (log1 == null)
            log1 = new StringBuilder();
        if (log2 == null)
            log2 = new StringBuilder();

        //we need to copy file to some shared folder and then give URI to it
        // to pass it between apps
        File tmpFile = new File(cacheDir, mergedName);

        try {
            if(tmpFile.exists())
                tmpFile.delete();
            // try-with-resources closes and flushes the writer before tmpFile is returned.
            try (PrintWriter out = new PrintWriter(tmpFile)) {
                out.write(file1.getName() + "\n");
                out.write(log1.toString());
                out.write(file2.getName() + "\n");
                out.write(log2.toString());
            }
        } catch (Exception e) {
            return null;
        }
        return tmpFile;
    }

    /**
     * Offers only apps that handle both a message/rfc822 send and a mailto: SENDTO, which leaves
     * out general share targets. Each matching package gets its own intent pinned with setPackage.
     * The first becomes the chooser's main intent and the rest go in as initial intents. It
     * returns false, with nothing started, when no app matches.
     */
    private static boolean launchEmailChooser(String address, String subject, String body,
                                              List attachments) {
        Cocos2dxActivity context = Cocos2dxActivity.getInstance();
        PackageManager packageManager = context.getPackageManager();
        Intent sendIntent = buildEmailIntent(address, subject, body, attachments, null);
        Intent viewIntent = new Intent("android.intent.action.SENDTO",
                Uri.parse("mailto:"));

        List sendResolveInfos = packageManager.queryIntentActivities(sendIntent, 0);
        List viewResolveInfos = packageManager.queryIntentActivities(viewIntent, 0);
        // distinctBy keeps one intent per package, so a mail app with two send activities shows
        // once.
        ArrayList targetIntents =
                CollectionQueries.fromList(sendResolveInfos)
                        .filter(send -> matchesAnyPackage(viewResolveInfos, (ResolveInfo) send))
                        .distinctBy(resolveInfo -> getResolvePackageName((ResolveInfo) resolveInfo))
                        .map(resolveInfo -> buildIntentForPackage(address, subject, body, attachments,
                                (ResolveInfo) resolveInfo)).toList();

        if (targetIntents.isEmpty()) {
            return false;
        }

        // remove(0) takes the main intent out of the list so it isn't listed again among the
        // initial intents.
        Intent chooserIntent = (Intent) targetIntents.remove(0);
        Intent[] extraIntents = (Intent[]) targetIntents.toArray(new Intent[targetIntents.size()]);

        Intent chooser = Intent.createChooser(chooserIntent, context.getString(R.string.send_mail_chooser));
        if (extraIntents.length > 0) {
            chooser.putExtra("android.intent.extra.INITIAL_INTENTS", extraIntents);
        }

        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(context, chooser);
        return true;
    }

    /**
     * True when any mailto: handler has the same package name as the send activity.
     */
    private static boolean matchesAnyPackage(List viewResolveInfos, ResolveInfo sendResolveInfo) {
        return CollectionQueries.fromList(viewResolveInfos)
                .any(view -> samePackage(sendResolveInfo,
                        (ResolveInfo) view));
    }

    private static boolean samePackage(ResolveInfo a, ResolveInfo b) {
        return a.activityInfo.packageName.equals(b.activityInfo.packageName);
    }

    private static String getResolvePackageName(ResolveInfo resolveInfo) {
        return resolveInfo.activityInfo.packageName;
    }

    private static Intent buildIntentForPackage(String address, String subject, String body,
                                                List attachments, ResolveInfo resolveInfo) {
        return buildEmailIntent(address, subject, body, attachments,
                resolveInfo.activityInfo.packageName);
    }

    /**
     * The list is copied before remove(0), so the caller's list keeps all its Uris. The first Uri
     * goes in with setStream and the rest with addStream; ShareCompat switches to a multi-send
     * action when there is more than one. A null packageName leaves the intent unpinned, as the
     * probe in launchEmailChooser needs.
     */
    private static Intent buildEmailIntent(String address, String subject, String body,
                                           List attachments, String packageName) {
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(
                Cocos2dxActivity.getInstance()).setType(
                "message/rfc822").setEmailTo(new String[]{address}).setSubject(subject).setText(body);
        if (attachments != null && !attachments.isEmpty()) {
            ArrayList attachmentsArrayList = new ArrayList(attachments);
            builder.setStream(
                    (Uri) attachmentsArrayList.remove(0));
            for (Object attachment : attachmentsArrayList) {
                Uri uri = (Uri) attachment;
                builder.addStream(uri);
            }
        }
        Intent intent = builder.getIntent();
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        return intent;
    }

 	/**
 	 * Amazon builds open the Amazon store search and others the Play developer page. If starting
 	 * either throws, for example because no app handles the Uri, the studio's web hub opens
 	 * instead.
 	 */
 	@Override
    public void openStorePage() {
		Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
        try {
            if(FriendsApplication.getConfig().isAmazonStore()) {
                Cocos2dxHelper.openURL("amzn://apps/android?s=example+games");
            }
            else {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, i);
            }
        }catch(Exception e) {

            String link = "http://studio.example/hubs/hub-android/";
            Cocos2dxHelper.openURL(link);
        }
    }

    @Override
    public void openTermsPage() {
        // This and the next three pages open fixed studio pages through Cocos2dxHelper.openURL
        // with no network check.
        String link = "http://studio.example/terms-and-conditions/";
        Cocos2dxHelper.openURL(link);
    }

    @Override
    public void openPrivacyPage() {
        String link = "http://studio.example/privacy-policy/";
        Cocos2dxHelper.openURL(link);
    }

    @Override
    public void openNewsletter() {
        String link = "http://studio.example/newsletter/";
        Cocos2dxHelper.openURL(link);
    }

    @Override
    public void openSupport() {
        String link = "http://studio.example/support/";
        Cocos2dxHelper.openURL(link);
    }

    /**
     * The newsletter sign-up is a web page, so the button is hidden while offline.
     */
    @Override
    public boolean isNewsletterButtonHidden() {
        return !isNetworkAvailable();
    }

    /**
     * A feedback mail to the studio's support address; logs are attached when setAttachLogs(true)
     * came before.
     */
    @Override
    public void giveFeedback() {
        sendFeedbackEmail("support@studio.example",
                FriendsApplication.getGameName() + " feedback " + BigFishNativeBridge.GetGameVersion(), "");
    }

    /**
     * The platform helper shows the rating when online; offline it waits for the connection.
     */
    @Override
    public void onRateTriggered() {
        PlatformBase.getInstance().getPlatformHelper().requestRate(isNetworkAvailable());
    }

    @Override
    public void rateNow() {
        // Offline, ensureNetwork(true) shows the no-network dialog and the rate dialog is skipped.
        if (ensureNetwork(true)) {
            PlatformBase.getInstance().getPlatformHelper().showRateDialog();
        }
    }

    /**
     * A standalone build has no store page to rate.
     */
    @Override
    public boolean isCanShowMainMenuRateButton() {
        return !FriendsApplication.getInstance().isVersionStandalone();
    }

    /**
     * Sends one event to the tracker chosen by PlatformServices, with a one-entry map built by
     * StringHelper.pairToMap. Any exception is logged, not rethrown, so an analytics failure
     * doesn't reach the caller.
     */
    private static void reportEventInternal(String eventName, String paramName,
                                            String paramValue, boolean flush) {
        try {
            Map param = StringHelper.pairToMap(paramName, paramValue);
            PlatformServices.getAnalyticsManager()
                    .logEvent(eventName, param, flush);

        } catch(Exception e) {
            LOG.error("ReportEventInternal", e);
        }
    }

    @Override
    public void reportEvent(GameEvent event) {
        // Hint requests are dropped and never reported.
        if(event == GameEvent.GAME_HINT_REQUEST) {
            return;
        }
        reportEventInternal(event.toString(), null, null, false);
    }

    @Override
    public void reportEventWithParam(String eventName, String param, boolean flush) {
        // The value is always sent under the key param1.
        reportEventInternal(eventName, "param1", param, flush);
    }

    @Override
    public void reportEventWithValue(GameEvent name, String value) {
        reportEventInternal(name.toString(), "param1", value, false);
    }

    @Override
    public void savePreference(String key, String value) {
        Cocos2dxActivity context = Cocos2dxActivity.getInstance();
        // commit() writes synchronously, so the value is stored when this returns.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key,
                value).commit();
    }

    @Override
    public String getPreference(String key) {
        Cocos2dxActivity context = Cocos2dxActivity.getInstance();
        // A missing key reads as an empty string, not null.
        String defaultValue = "";
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key,
                defaultValue);
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setAttachLogs(boolean attachLogs) {
        this.attachLogs = attachLogs;
    }

    @Override
    public boolean isFeatureAvailable() {
        return false;
    }

    @Override
    public boolean isServiceAvailable() {
        return false;
    }

    /**
     * Maps the native code to a language: 1 fr, 2 de, 3 ru, 4 ja, anything else en. If that is
     * already the default language nothing happens. Otherwise the default locale and the
     * application's base resources switch and the long-operation UI reloads; code 2 on an English
     * device sets Locale("de").
     */
    @Override
    public void setLanguage(int code) {
        String lang = languageCode(code);
        if (Locale.getDefault().getLanguage().equals(lang)) {
            return;
        }
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res =
                FriendsApplication.getInstance().getBaseContext().getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        conf.setLocale(locale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
        Cocos2dxActivity.getInstance().getLongOperationUI().reload();
    }

    @Override
    public boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    @Override
    public void checkInternetAndSync() {
        // Checks through the native connectivity check, not isNetworkAvailable, before telling the
        // platform helper the connection is back.
        if (BigFishNativeBridge.IsInternetConnectionPresent()) {
                PlatformBase.getInstance().getPlatformHelper().onInternetAvailable();
        }
    }

    @Override
    public boolean canSendEmail() {
        Context context = FriendsApplication.getInstance();
        // True when at least one app handles a mailto: SENDTO, the same probe launchEmailChooser
        // uses as its filter.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    @Override
    public void runOnUiThread2(Runnable run) {
        // Activity.runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise.
        Cocos2dxActivity.getInstance().runOnUiThread(run);
    }

    private boolean isNetworkConnected() {
        // Offline when there is no active network or it isn't connected.
        ConnectivityManager cm = (ConnectivityManager) FriendsApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected();

    }

    @Override
    public void showErrorDialog(int message_id, int title_id) {
        // Marks a modal dialog as shown on the native side; both the OK button and a cancel clear
        // that flag again.
        BigFishNativeBridge.onModalDialogShown();
        AlertDialog.Builder builder =
                new AlertDialog.Builder(Cocos2dxActivity.getInstance());
        builder.setMessage(message_id).setTitle(title_id);
        builder.setPositiveButton(R.string.dialog_ok, (dialog, id) -> onDialogPositive(dialog, id));
        builder.setOnCancelListener(dialog -> onDialogCancel(dialog));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void putValue(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String getValue(String key) {
        return (String) values.get(key);
    }

    @Override
    public String getBundleSuffix() {
        Context context = FriendsApplication.getInstance();
        String packageName = context.getPackageName();
        // For example, package com.example.games.friends gives "friends"; a package without that
        // prefix comes back unchanged.
        return packageName.replace("com.example.games.", "");
    }

    /**
     * Returns status text, not a boolean. It reads "already granted" also when the request returns
     * true.
     */
    @Override
    public String getWritePermissionStatus() {
        Cocos2dxActivity context = Cocos2dxActivity.getInstance();

        if(PermissionHelper.hasStoragePermission(context))
            return "WRITE_EXTERNAL_STORAGE is already granted";

        boolean storagePermission = context.getPermissionHelper().requestWriteStoragePermission(null);
        if(storagePermission)
            return "WRITE_EXTERNAL_STORAGE is already granted";

        return "In process: WRITE_EXTERNAL_STORAGE";
    }

    /**
     * Copies .xml saves from the external Saves folder into the internal one, deleting internal
     * .xml saves first when asked. It returns "" on success and a message otherwise:
     * NO_PERMISSION, a missing external dir or Saves folder, a target that can't be created, no
     * xml files, or the exception text.
     */
    @Override
    public String exportSaves(boolean fromExternal, boolean toInternal, boolean clearOldSaves) {
        FriendsApplication context = FriendsApplication.getInstance();
        if (!PermissionHelper.hasStoragePermission(context)) {
            return "NO_PERMISSION";
        }
        File internalDir = context.getFilesDir();
        File externalDir = FriendsApplication.getExternalDir(context);

        if (externalDir == null) {
            return "External storage is not exist";
        }

        // only copying from external to internal is supported
        if (!fromExternal || !toInternal) {
            throw new RuntimeException("Not implemented");
        }

        File sourceDir = new File(externalDir, "Saves");
        File targetDir1 = new File(internalDir, "Saves");

        if (!sourceDir.exists()) {
            return String.format("External directory with 'Saves' folder is not exist (%s).",
                    sourceDir);
        }
        if (!targetDir1.exists()) {
            boolean isCreated = targetDir1.mkdirs();
            if (!isCreated) {
                return String.format("Cannot create 'Saves' folder in internal directory (%s)",
                        targetDir1.getAbsolutePath());
            }
        }

        File[] filesToCopy = FileHelper.listFiles(sourceDir, ".xml");
        if (filesToCopy.length == 0) {
            return String.format("No xml files found in external directory with Saves (%s)",
                    sourceDir.getAbsolutePath());
        }

        try {
            // Deletion comes only after source files are found, so an empty source folder never
            // wipes the internal saves.
            if(clearOldSaves)
                FileHelper.deleteFiles(targetDir1,".xml", true);
            FileHelper.copyFiles(sourceDir, targetDir1, ".xml", true);
        } catch (Exception e) {
            return e.getMessage();
        }
        return "";

    }

    /**
     * Returns whether a network is connected; when offline with showError set, the dialog goes
     * through the game auth object from BigFishNativeBridge.
     */
    @Override
    public boolean ensureNetwork(boolean showError) {
        if (!isNetworkAvailable()) {
            if (showError) {
                BigFishNativeBridge.getGameAuth().showErrorDialog(R.string.no_network_message,
                        R.string.no_network_title);
            }
            return false;
        }
        return true;
    }

    /**
     * The text after the first "com.example.games." becomes the package suffix, found
     * case-insensitively. Without it the URL opens as given. With it, Amazon builds open the
     * Amazon app page and others try the store app, then the Play web page; any remaining failure
     * opens the original URL.
     */
    @Override
    public void openGameStore(String newGameUrl) {
        if (!ensureNetwork(true)) {
            return;
        }

        final String baseUrl = "com.example.games.";
        // For example, a link ending in "id=com.example.games.friends" gives suffix "friends".
        int pos = newGameUrl.toLowerCase().indexOf(baseUrl);
        String suffix = "";
        if(pos != -1) {
            suffix = newGameUrl.substring(pos + baseUrl.length());
        }

        if(suffix.isEmpty()) {
            Cocos2dxHelper.openURL(newGameUrl);
            return;
        }

        Cocos2dxActivity context = Cocos2dxActivity.getInstance();
        try{
            if(FriendsApplication.getConfig().isAmazonStore()) {
                String link = "amzn://apps/android?p=com.example.games." + suffix;
                Cocos2dxHelper.openURL(link);
            }
	        else {
	        	String link;
                // The market scheme needs a store app; if starting it throws, the Play web page is
                // used.
                try {
                    link = "market://details?id=com.example.games." + suffix;
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(context, i);
                } catch (Exception _else) {
                    link = "https://play.google.com/store/apps/details?id=com.example.games." +
                            suffix;
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(context, i);
                }
            }

	    }catch(Exception e) {
            Cocos2dxHelper.openURL(newGameUrl);
        }
    }

    @Override
    public String getExternalDirPath() {
        FriendsApplication context = FriendsApplication.getInstance();

        // Failures come back as status strings ("NO_PERMISSION" or "Cannot use external dir") in
        // place of a path.
        if (!PermissionHelper.hasStoragePermission(context)) {
            return "NO_PERMISSION";
        }

        File externalDir = FriendsApplication.getExternalDir(context);
        if (externalDir == null) {
            return "Cannot use external dir";
        }

        return externalDir.getAbsolutePath();
    }

    /**
     * Permission callback: on a grant it re-arms attachLogs and repeats the whole send with the
     * original body. On a denial nothing is sent, since the first call already returned.
     */
    private void retryWithAttachments(String address, String subject, String body,
                                        boolean allowed) {
        if(allowed == true) {
            attachLogs = true;
            sendFeedbackEmail(address, subject, body);
        }
    }

    private String languageCode(int index) {
        switch (index) {
            case 1 : return "fr";
            case 2 : return "de";
            case 3 : return "ru";
            case 4 : return "ja";
            default :
               return "en";
        }
    }

    private static void onDialogPositive(DialogInterface dialog, int which) {
        dialog.dismiss();
        BigFishNativeBridge.setModalDialogShown(false);
    }

    private static void onDialogCancel(DialogInterface dialog) {
        BigFishNativeBridge.setModalDialogShown(false);
    }

    /**
     * Logs the call through the SafeDK logger, ignores a null intent, and otherwise starts the
     * activity. It doesn't catch ActivityNotFoundException, so the fallbacks in openStorePage and
     * openGameStore still see it.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) { return; }
        activity.startActivity(intent);
    }

    /**
     * Same as the Activity variant, for any Context.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) { return; }
        context.startActivity(intent);
    }
}
