// Stand-in for Firebase core (com.google.firebase.FirebaseApp): the registry of named Firebase apps.
// The default app starts as the real init provider would start it with the application: here lazily,
// on first use, from the options in stubs/data/firebase-options.properties (system property
// "firebase.options" names another file). Without that file there is no default app.
package com.google.firebase;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final Map<String, FirebaseApp> apps = new LinkedHashMap<>();
    private static boolean defaultTried;

    private final String name;
    private final FirebaseOptions options;

    private FirebaseApp(String name, FirebaseOptions options) {
        this.name = name;
        this.options = options;
    }

    public static synchronized FirebaseApp getInstance() {
        ensureDefaultApp();
        FirebaseApp app = apps.get(DEFAULT_APP_NAME);
        if (app == null)
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
        return app;
    }

    public static synchronized FirebaseApp getInstance(String name) {
        ensureDefaultApp();
        FirebaseApp app = apps.get(name);
        if (app == null)
            throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist. Available app names: " + apps.keySet());
        return app;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        ensureDefaultApp();
        return new ArrayList<>(apps.values());
    }

    /**
     * The context is ignored here; the real call keeps its application context for the app's
     * getApplicationContext().
     */
    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        ensureDefaultApp();
        String appName = name.trim();
        if (apps.containsKey(appName))
            throw new IllegalStateException("FirebaseApp name " + appName + " already exists!");
        FirebaseApp app = new FirebaseApp(appName, options);
        apps.put(appName, app);
        return app;
    }

    public String getName() {
        return name;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "FirebaseApp{name=" + name + ", options=" + options + "}";
    }

    private static void ensureDefaultApp() {
        if (defaultTried)
            return;
        defaultTried = true;
        File file = new File(System.getProperty("firebase.options", "stubs/data/firebase-options.properties"));
        if (!file.isFile())
            return;
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read Firebase options " + file, e);
        }
        apps.put(DEFAULT_APP_NAME, new FirebaseApp(DEFAULT_APP_NAME, FirebaseOptions.fromProperties(properties)));
    }
}
