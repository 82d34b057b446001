/*
 * Checks the enabled crash reporter. Logs and reports become Crashlytics log, recordException and
 * setCustomKey lines in App.run's output, and a missing BASS library is reported as a custom key.
 * Saved player files are zipped and uploaded to a temporary directory that the firebase.storage
 * property points Storage at. playerSave writes the player files, and uploaded lists every file
 * under that directory as a relative path for the regex checks. The directory is made once per
 * class, so uploads from earlier tests stay visible.
 */
package com.ralverex.crashmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralverex.FriendsApplication;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import host.App;

/** The crash reporter (enabled in the settings): Crashlytics gets logs and reports, saved crashes go to Storage. */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    static Path storage;

    @BeforeClass
    public static void emptyStorage() throws Exception {
        storage = Files.createTempDirectory("crash-storage");
        System.setProperty("firebase.storage", storage.toString());
    }

    @Test
    public void logsReportsAndLuaCrashReachCrashlytics() {
        App.start();
        assertTrue(App.run("SendLogFromCppToJava \"scene loaded\"").contains("FirebaseCrashlytics: log: scene loaded"));
        String out = App.run("AppCenter_SendReport Assert \"bad state\"");
        assertTrue(out, out.contains("FirebaseCrashlytics: log: bad state"));
        assertTrue(out, out.contains("FirebaseCrashlytics: recordException: java.lang.Exception: Assert"));
        // The stored Lua crash id starts with lua_ and is set as a custom key before the crash
        // happens.
        assertTrue(App.run("ScriptManager_OnBeforeLuaCrash").contains("FirebaseCrashlytics: setCustomKey: LuaCrashId = lua_"));
        assertTrue(App.run("SaveJavaDummyException").contains("recordException: java.lang.Exception: LUA CRASH"));
    }

    /** The library path lacks libbass: the game activity's BASS load fails once the crash manager is there to report it. */
    @Test
    public void bassLoadFailureReachesCrashlytics() throws Exception {
        // Takes java.library.path as a single directory; mapLibraryName gives the platform's file
        // name, e.g. libbass.so on Linux.
        Path bass = Paths.get(System.getProperty("java.library.path"), System.mapLibraryName("bass"));
        Path aside = Files.move(bass, bass.resolveSibling("bass.aside"));
        try {
            App.start();
        } finally {
            // The library is moved back in finally, so later tests can still load BASS even if the
            // start throws.
            Files.move(aside, bass);
        }
        String out = ReflectionHelpers.getStaticField(App.class, "out").toString();
        assertTrue(out, out.contains("FirebaseCrashlytics: setCustomKey: LoadLibraryError = "));
    }

    /** A Lua crash id stored before the crash: once the Catalog keys arrive the player save is uploaded and its folder removed. */
    @Test
    public void luaCrashSaveIsUploadedAndItsFolderRemoved() throws Exception {
        App.start();
        playerSave();
        App.run("ScriptManager_OnBeforeLuaCrash");
        // The upload waits for the Catalog keys, so this call, made after the crash id is stored,
        // starts it.
        App.run("Firebase_OnCatalogAppKeysPassed");
        // The path must run through the Lua branch and a crash_lua_ folder to player.zip; single
        // segments are matched loosely.
        assertTrue(uploaded().stream().anyMatch(p -> p.matches(
                "Crashes/FFS/Lua/friends/android_google_f2p/[^/]+/device_a1b2c3d4e5f60718/crash_lua_[^/]+/player\\.zip")));
        // The crashes folder under the files path must be empty afterwards, because the uploaded
        // save's folder is deleted.
        assertEquals(0, new File(FriendsApplication.getFilesPath(), "crashes").list().length);
    }

    /** Crashlytics tells of a native crash: the save goes under Native, named after the crash id the last session stored. */
    @Test
    public void nativeCrashSaveIsNamedAfterTheLastSessionsId() throws Exception {
        System.setProperty("crashlytics.previousRunCrashed", "true");
        App.start();
        playerSave();
        // The first call prints the nil-id error; the upload check below runs after the second
        // call.
        assertTrue(App.run("Firebase_OnCatalogAppKeysPassed").contains("Some impossible error: lastNativeCrashId == nil"));
        App.run("Firebase_OnCatalogAppKeysPassed");
        // Cleared straight after use, so later tests in this class start without a crashed
        // previous run.
        System.clearProperty("crashlytics.previousRunCrashed");
        assertTrue(uploaded().stream().anyMatch(p -> p.matches("Crashes/FFS/Native/.*/crash_native_[^/]+/player\\.zip")));
    }

    private static void playerSave() throws Exception {
        File saves = new File(FriendsApplication.getDataPath(), "Saves");
        saves.mkdirs();
        // Players.xml names p1 as the current profile, which matches the p1_profile.xml file
        // written beside it.
        Files.write(new File(saves, "Players.xml").toPath(), "<Players><CurrentProfile Key=\"p1\"/></Players>".getBytes());
        Files.write(new File(saves, "p1_profile.xml").toPath(), "<Profile level=\"4\"/>".getBytes());
    }

    private static List<String> uploaded() throws Exception {
        // Files.walk holds directory handles open, so try-with-resources closes the stream.
        try (Stream<Path> files = Files.walk(storage)) {
            return files.filter(Files::isRegularFile).map(p -> storage.relativize(p).toString()).collect(Collectors.toList());
        }
    }
}
