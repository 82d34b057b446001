// Stand-in for the Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase): one
// in-memory JSON tree per Firebase app. The trees start from stubs/data/database.json (system property
// "firebase.database" names another file), whose top-level keys are app names ("[DEFAULT]",
// "Catalog"); an app without an entry starts empty. Whole numbers read back as Long. ".info/connected"
// tells whether the device has a network connection.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();
    private static Map<String, Object> startData;

    private final FirebaseApp app;
    private final Map<String, Object> root;

    private FirebaseDatabase(FirebaseApp app, Map<String, Object> root) {
        this.app = app;
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance(FirebaseApp app) {
        FirebaseDatabase database = instances.get(app.getName());
        if (database == null) {
            Object tree = startData().get(app.getName());
            database = new FirebaseDatabase(app, tree instanceof Map ? (Map<String, Object>) tree : new TreeMap<>());
            instances.put(app.getName(), database);
        }
        return database;
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    String getUrl() {
        String url = app.getOptions().getDatabaseUrl();
        url = url == null ? "" : url;
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** A copy of the value at the path, so later changes to the tree do not reach a snapshot. */
    synchronized DataSnapshot snapshot(String path) {
        if (path.equals(".info/connected"))
            return new DataSnapshot("connected", isOnline());
        return new DataSnapshot(path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1), copy(DataSnapshot.find(root, path)));
    }

    /** Folds slashes: leading, trailing and repeated ones are dropped. */
    static String join(String base, String path) {
        StringBuilder result = new StringBuilder(base);
        for (String segment : path.split("/")) {
            if (segment.isEmpty())
                continue;
            if (result.length() > 0)
                result.append('/');
            result.append(segment);
        }
        return result.toString();
    }

    private static boolean isOnline() {
        Context context = ActivityThread.currentApplication();
        // Reports connected when there is no application context, and otherwise asks only about
        // the device's network, unlike the SDK, which tracks its own link to the database server.
        if (context == null)
            return true;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map))
            return value;
        // TreeMap orders children as plain strings, so "10" comes before "2"; the SDK sorts keys
        // that parse as integers numerically and before the others.
        Map<String, Object> result = new TreeMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
            result.put(e.getKey(), copy(e.getValue()));
        return result;
    }

    private static synchronized Map<String, Object> startData() {
        if (startData == null) {
            File file = new File(System.getProperty("firebase.database", "stubs/data/database.json"));
            try {
                startData = file.isFile()
                        ? (Map<String, Object>) fromJson(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)))
                        : new TreeMap<>();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read database data " + file, e);
            }
        }
        return startData;
    }

    private static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new TreeMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = fromJson(((JSONObject) json).get(key));
                if (value != null)
                    map.put(key, value);
            }
            return map;
        }
        // A JSON array becomes a Map keyed "0", "1" and so on, so readers get a Map where the
        // SDK's getValue() gives back a List for such index-keyed children.
        if (json instanceof JSONArray) {
            Map<String, Object> map = new TreeMap<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++)
                map.put(String.valueOf(i), fromJson(((JSONArray) json).get(i)));
            return map;
        }
        if (json instanceof Number) {
            double d = ((Number) json).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) ((Number) json).longValue() : (Object) d;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
