package com.ralverex.crashmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralverex.FriendsApplication;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        App.run("ScriptManager_OnBeforeLuaCrash");
        String luaCrashId = Cocos2dxActivity.P().getSharedPreferences("crashes.xml", Context.MODE_PRIVATE)
                .getString("last_lua_crash_id", "");
        assertTrue(luaCrashId, luaCrashId.startsWith("lua_"));
        assertTrue(App.run("SaveJavaDummyException").contains("recordException: java.lang.Exception: LUA CRASH"));
    }

    /** The last run stored a Lua crash id: the player file is saved under crashes/<id>/, uploaded, then removed. */
    @Test
    public void savedCrashIsUploadedOnceTheCatalogKeysArrive() throws Exception {
        App.start();
        File saves = new File(FriendsApplication.getDataPath(), "Saves");
        saves.mkdirs();
        Files.write(new File(saves, "Players.xml").toPath(), "<Players><CurrentProfile Key=\"p1\"/></Players>".getBytes());
        Files.write(new File(saves, "p1_profile.xml").toPath(), "<Profile level=\"4\"/>".getBytes());
        Cocos2dxActivity.P().getSharedPreferences("crashes.xml", Context.MODE_PRIVATE).edit()
                .putString("last_lua_crash_id", "lua_previous").commit();

        App.run("Firebase_OnCatalogAppKeysPassed");

        List<String> uploaded;
        try (Stream<Path> files = Files.walk(storage)) {
            uploaded = files.filter(Files::isRegularFile).map(p -> storage.relativize(p).toString()).collect(Collectors.toList());
        }
        assertEquals(1, uploaded.size());
        assertTrue(uploaded.get(0), uploaded.get(0).matches(
                "Crashes/FFS/Lua/friends/android_google_f2p/[^/]+/device_[^/]+/crash_lua_previous/player\\.zip"));
        assertFalse(new File(FriendsApplication.getFilesPath(), "crashes/lua_previous").exists());
    }
}
