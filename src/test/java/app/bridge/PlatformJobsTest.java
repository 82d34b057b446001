package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;
import android.widget.EditText;

import app.platform.NativeCallbacks;
import app.util.FileHelper;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import host.App;

/** The bridge's platform services: settings, mail, links, rating, locale, storage, screen (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {
    private Cocos2dxActivity activity;

    @Before
    public void setUp() {
        activity = (Cocos2dxActivity) App.start();
    }

    private static String run(String line) {
        return App.run(line);
    }

    private static ShadowConnectivityManager network() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
    }

    @Test
    public void buildAnswersComeFromTheSettings() {
        assertTrue(run("IsVersionF2P").contains("= true"));
        assertTrue(run("IsVersionAmazon").contains("= false"));
        assertTrue(run("IsFullGame").contains("= false"));
        assertTrue(run("AudioStreamFactory_GetAudioEngineName").contains("= BASS"));
        assertTrue(run("GetCurrentGameAlias").contains("= friends"));
    }

    @Test
    public void runtimeMapAndSceneName() {
        run("RuntimePlatformMap_Put Firebase_ApiKey k1");
        assertTrue(run("RuntimePlatformMap_Get Firebase_ApiKey").contains("= k1"));
        assertEquals("k1", BigFishNativeBridge.getConfigStore().getString("Firebase_ApiKey"));
        run("PlayField_SetCurrentSceneName scene5");
        assertEquals("scene5", BigFishNativeBridge.getInstance().getCurrentSceneName());
    }

    @Test
    public void mailChooserAttachesLogsOnlyWhenAsked() throws Exception {
        String plain = run("OpenEmail a@b.c Subj Body");
        assertTrue(plain, plain.contains("EMAIL=[a@b.c], android.intent.extra.SUBJECT=Subj, android.intent.extra.TEXT=Body}"));
        Files.write(new File(FriendsApplication.getDataPath(), "Log.txt").toPath(), "line".getBytes());
        run("EmailSetProps true");
        String logs = run("OpenEmail a@b.c Subj Body");
        assertTrue(logs, logs.contains("STREAM=[content://com.example.games.friends.provider/external_cache/Log.txt]"));
    }

    @Test
    public void mailBodyHoldsNoNullForMissingLogs() {
        run("EmailSetProps true");
        String out = run("OnMainMenuGiveFeedback");
        assertTrue(out, out.contains("Attachment information:"));
        assertFalse(out, out.contains("[[[["));
    }

    @Test
    public void storeLinksAndNoNetworkDialog() {
        assertTrue(run("OpenGameStoreURL https://x/com.example.games.other").contains("data=market://details?id=com.example.games.other"));
        assertTrue(run("OpenGameStoreURL https://example.org/page").contains("VIEW data=https://example.org/page"));
        assertTrue(run("OnNewsletterPressed").contains("data=http://studio.example/newsletter/"));
        network().setActiveNetworkInfo(null);
        String out = run("OpenGameStoreURL https://x/com.example.games.other");
        assertTrue(out, out.contains("dialog: No connection |"));
        assertFalse(out.contains("intent:"));
        assertTrue(run("IsCanShowNewsletterButton").contains("= false"));
    }

    @Test
    public void rateOpensTheStorePageAndWaitsWhenOffline() {
        assertTrue(run("IsCanShowMainMenuRateButton").contains("= true"));
        assertTrue(run("OnRateNowPressed").contains("data=market://details?id=com.example.games.friends"));
        NetworkInfo online = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network().setActiveNetworkInfo(null);
        assertFalse(run("OnRateTriggered").contains("intent:"));
        network().setActiveNetworkInfo(online);
        ((NativeCallbacks) BigFishNativeBridge.getGameAuth()).checkInternetAndSync();
        assertTrue(run("IsFullGame").contains("market://details?id=com.example.games.friends"));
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
        assertTrue(run("GetExternalFolderPath").contains("= NO_PERMISSION"));
        assertTrue(run("RequestExternalWritePermission").contains("= In process: WRITE_EXTERNAL_STORAGE"));
        run("!permission grant");
        assertTrue(run("RequestExternalWritePermission").contains("already granted"));
        File ext = new File(activity.getExternalFilesDir(null), "Saves");
        File internal = new File(activity.getFilesDir(), "Saves");
        ext.mkdirs();
        internal.mkdirs();
        Files.write(new File(ext, "a.xml").toPath(), "<a/>".getBytes());
        Files.write(new File(internal, "old.xml").toPath(), "<o/>".getBytes());
        assertTrue(run("CopyUserFilesInternal true true false").contains("= \n"));
        assertTrue(new File(internal, "a.xml").exists());
    }

    @Test
    public void wallpaperSavedOrFailureShown() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        BigFishNativeBridge.SaveWallpaperJpg(jpg.toByteArray());
        assertTrue(run("IsFullGame").contains("dialog: Wallpaper saved |"));
        BigFishNativeBridge.SaveWallpaperJpg(null);
        assertTrue(run("IsFullGame").contains("dialog: Wallpaper not saved |"));
    }

    @Test
    public void keyboardScreenAndLongOperationUi() {
        run("SetKeyboardProperties 5 true");
        run("SetIsUseFriendsKeyboard true");
        run("PreventDeviceFromSleeping true");
        EditText text = (EditText) activity.S().getCocos2dxEditText();
        text.setText("abcé-defgh");
        assertEquals("abc-d", text.getText().toString());
        assertFalse(text.getShowSoftInputOnFocus());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        run("ShowLongOperationUI");
        assertTrue(activity.T().isShown());
        run("HideLongOperationUI");
        assertFalse(activity.T().isShown());
    }

    @Test
    public void listFilesOfAMissingFolderIsEmpty() {
        assertEquals(0, FileHelper.listFiles(new File("/no/such/folder"), ".xml").length);
    }
}
