/*
 * Robolectric tests that drive the bridge through App.run command lines and read the text it
 * returns: answers show as "= value", started intents by action and data, dialogs as "dialog:
 * title |". Each test gets a fresh game activity from App.start. Lines beginning with "!" switch
 * the host's simulated state between calls, such as network, foreground or the answer to a pending
 * permission request, so the order of calls inside a test matters.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.view.WindowManager;
import android.widget.EditText;

import app.util.FileHelper;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;

/** The bridge's platform services: settings, mail, links, rating, locale, storage, screen. */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {
    private Cocos2dxActivity activity;

    @Before
    public void setUp() {
        // The cast holds because App.start lands on the game activity, as ShellStartTest checks.
        activity = (Cocos2dxActivity) App.start();
    }

    private static String run(String line) {
        return App.run(line);
    }

    @Test
    public void buildAnswersComeFromTheSettings() {
        // These answers are the defaults of the settings asset; PlatformSettingsTest shows an
        // override file changing the flavour.
        assertTrue(run("IsVersionF2P").contains("= true"));
        assertTrue(run("IsVersionAmazon").contains("= false"));
        assertTrue(run("IsEnabledCryptedSavefiles").contains("= true"));
        assertTrue(run("AudioStreamFactory_GetAudioEngineName").contains("= BASS"));
        assertTrue(run("GetCurrentGameAlias").contains("= friends"));
    }

    @Test
    public void runtimeMapAndSceneName() {
        // A put writes through to the native bridge's config store under the same key, so both
        // reads below see k1.
        run("RuntimePlatformMap_Put Firebase_ApiKey k1");
        assertTrue(run("RuntimePlatformMap_Get Firebase_ApiKey").contains("= k1"));
        assertEquals("k1", BigFishNativeBridge.getConfigStore().getString("Firebase_ApiKey"));
        run("PlayField_SetCurrentSceneName scene5");
        assertEquals("scene5", BigFishNativeBridge.getInstance().getCurrentSceneName());
    }

    @Test
    public void mailChooserAttachesLogsOnlyWhenAsked() throws Exception {
        // Without EmailSetProps the mail is a SENDTO to mailto with only the address, subject and
        // text extras, and no stream.
        String plain = run("OpenEmail a@b.c Subj Body");
        assertTrue(plain, plain.contains("SENDTO data=mailto: extras={android.intent.extra.EMAIL=[a@b.c], android.intent.extra.SUBJECT=Subj, android.intent.extra.TEXT=Body}"));
        // A log file must exist in the data path before logs can be attached.
        Files.write(new File(FriendsApplication.getDataPath(), "Log.txt").toPath(), "line".getBytes());
        run("EmailSetProps true");
        String logs = run("OpenEmail a@b.c Subj Body");
        // The log is attached as a content URI from the app's provider, not as a file path.
        assertTrue(logs, logs.contains("STREAM=[content://com.example.games.friends.provider/external_cache/Log.txt]"));
    }

    @Test
    public void mailAppIsOfferedTheMail() {
        // A fake mail app answering both SENDTO mailto and SEND message/rfc822 makes
        // IsCanSendEmail true, and the feedback mail then goes out as a SEND of that type.
        ComponentName mail = new ComponentName("com.mail", "com.mail.Compose");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter("android.intent.action.SENDTO");
        filter.addDataScheme("mailto");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail,
                IntentFilter.create("android.intent.action.SEND", "message/rfc822"));
        assertTrue(run("IsCanSendEmail").contains("= true"));
        String out = run("OnMainMenuGiveFeedback");
        assertTrue(out, out.contains("SEND type=message/rfc822"));
        // The subject carries the same version text that GetGameVersion answers in ShellStartTest.
        assertTrue(out, out.contains("EMAIL=[support@studio.example], android.intent.extra.SUBJECT=Friends feedback 1.0.0 (1)"));
    }

    @Test
    public void mailBodyHoldsNoNullForMissingLogs() {
        // Logs are asked for but no log file is written, so the attachment section is built with
        // nothing to attach and must not contain the bracket run checked below.
        run("EmailSetProps true");
        String out = run("OnMainMenuGiveFeedback");
        assertTrue(out, out.contains("Attachment information:"));
        assertFalse(out, out.contains("[[[["));
    }

    @Test
    public void storeLinksAndNoNetworkDialog() {
        // The first link, ending in a package name, becomes a store details link for that package;
        // the second opens unchanged as a VIEW.
        assertTrue(run("OpenGameStoreURL https://x/com.example.games.other").contains("data=market://details?id=com.example.games.other"));
        assertTrue(run("OpenGameStoreURL https://example.org/page").contains("VIEW data=https://example.org/page"));
        assertTrue(run("OnNewsletterPressed").contains("data=http://studio.example/newsletter/"));
        // Once offline, a store link starts no intent and shows the no-connection dialog, and the
        // newsletter button is no longer offered.
        run("!offline");
        String out = run("OpenGameStoreURL https://x/com.example.games.other");
        assertTrue(out, out.contains("dialog: No connection |"));
        assertFalse(out.contains("intent:"));
        assertTrue(run("IsCanShowNewsletterButton").contains("= false"));
    }

    @Test
    public void rateOpensTheStorePageOnlyOnline() {
        assertTrue(run("IsCanShowMainMenuRateButton").contains("= true"));
        assertTrue(run("OnRateTriggered").contains("data=market://details?id=com.example.games.friends"));
        run("!offline");
        // Offline, the rating trigger starts nothing, while the explicit rate-now press shows the
        // no-connection dialog.
        assertFalse(run("OnRateTriggered").contains("intent:"));
        assertTrue(run("OnRateNowPressed").contains("dialog: No connection |"));
        // the rating asked for offline opens when the game resumes online
        run("!online");
        // Going to the background first makes the foreground a real resume, so the activity's
        // onResume runs checkInternetAndSync.
        run("!background");
        assertTrue(run("!foreground").contains("data=market://details?id=com.example.games.friends"));
    }

    @Test
    public void nativeLocaleSwitchesLanguage() {
        run("SetNativeLocale 4");
        assertEquals("ja", Locale.getDefault().getLanguage());
        run("SetNativeLocale 7");
        assertEquals("en", Locale.getDefault().getLanguage());
    }

    @Test
    public void externalFolderPermissionAndSavesImport() throws Exception {
        // Before the permission is granted the folder path answers NO_PERMISSION and a request
        // reports itself in process; after the grant it reports already granted.
        assertTrue(run("GetExternalFolderPath").contains("= NO_PERMISSION"));
        assertTrue(run("RequestExternalWritePermission").contains("= In process: WRITE_EXTERNAL_STORAGE"));
        run("!permission grant");
        assertTrue(run("RequestExternalWritePermission").contains("already granted"));
        File ext = new File(activity.getExternalFilesDir(null), "Saves");
        File internal = new File(activity.getFilesDir(), "Saves");
        ext.mkdirs();
        Files.write(new File(ext, "a.xml").toPath(), "<a/>".getBytes());
        // no internal Saves folder yet: it is made and the external saves copied into it
        assertTrue(run("CopyUserFilesInternal true true false").contains("= \n"));
        // Removing the copied file and adding another shows that a second copy into an existing
        // Saves folder brings a.xml back; both calls answer with an empty value.
        assertTrue(new File(internal, "a.xml").delete());
        Files.write(new File(internal, "old.xml").toPath(), "<o/>".getBytes());
        assertTrue(run("CopyUserFilesInternal true true false").contains("= \n"));
        assertTrue(new File(internal, "a.xml").exists());
    }

    @Test
    public void wallpaperSavedEvenWhenAccessIsDeniedFailureShown() {
        // Saving asks for write permission, yet a denial still ends with the saved dialog for a
        // real image; a null path ends with the not-saved dialog.
        assertTrue(run("SaveWallpaperJpg stubs/data/platform-wallpaper.jpg").contains("permission request: android.permission.WRITE_EXTERNAL_STORAGE"));
        assertTrue(run("!permission deny").contains("dialog: Wallpaper saved |"));
        run("SaveWallpaperJpg null");
        assertTrue(run("!permission deny").contains("dialog: Wallpaper not saved |"));
    }

    @Test
    public void keyboardScreenAndLongOperationUi() {
        run("SetKeyboardProperties 5 true");
        run("SetIsUseFriendsKeyboard true");
        run("PreventDeviceFromSleeping true");
        EditText text = (EditText) activity.getGLSurfaceView().getCocos2dxEditText();
        // With the settings above, é is dropped and the rest cut to 5 characters: abcé-defgh
        // becomes abc-defgh, then abc-d.
        text.setText("abcé-defgh");
        assertEquals("abc-d", text.getText().toString());
        assertFalse(text.getShowSoftInputOnFocus());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        run("ShowLongOperationUI");
        assertTrue(activity.getLongOperationUI().isShown());
        run("HideLongOperationUI");
        assertFalse(activity.getLongOperationUI().isShown());
        // This event only logs to the console through the native bridge.
        assertTrue(run("OnMainMenuAppeared").contains("nativeLogToConsoleOnly(BigFishNativeBridge: OnMainMenuAppeared)"));
    }

    @Test
    public void listFilesOfAMissingFolderIsEmpty() {
        // A missing folder gives an empty array, not null.
        assertEquals(0, FileHelper.listFiles(new File("/no/such/folder"), ".xml").length);
    }
}
