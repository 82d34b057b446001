// Stand-in for Cloud Firestore (com.google.firebase.firestore.FirebaseFirestore): the server replaced
// by documents in memory, one store per FirebaseApp. Each store starts from the JSON file named by the
// system property "firestore.data" (default stubs/data/firestore.json): an object whose keys are
// document paths ("Users/!TWEAKS") and whose values are the documents' fields. Whole numbers are kept
// as Long and other numbers as Double, as Firestore stores them. Snapshot listeners hear the document
// once when added and after every write to it, on the main looper. Each write is logged with the
// document it leaves (tag "FirebaseFirestore").
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final Map<String, FirebaseFirestore> instances = new HashMap<>();

    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();
    private FirebaseFirestoreSettings settings;

    private FirebaseFirestore() {
        File file = new File(System.getProperty("firestore.data", "stubs/data/firestore.json"));
        if (!file.isFile())
            return;
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String path = it.next();
                documents.put(path, (Map<String, Object>) fromJson(json.get(path)));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read Firestore data " + file, e);
        }
    }

    public static synchronized FirebaseFirestore getInstance(FirebaseApp app) {
        FirebaseFirestore db = instances.get(app.getName());
        if (db == null) {
            db = new FirebaseFirestore();
            instances.put(app.getName(), db);
        }
        return db;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        // The settings are only kept and change no behaviour; unlike Firestore, which throws
        // IllegalStateException once the instance has been used, they can be set at any time.
        this.settings = settings;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    synchronized DocumentSnapshot read(String path) {
        Map<String, Object> doc = documents.get(path);
        return new DocumentSnapshot(doc == null ? null : (Map<String, Object>) copy(doc));
    }

    /** set(): with merge the named top-level fields replace the stored ones, else the whole document. */
    synchronized void write(String path, Map data, boolean merge) {
        Map<String, Object> old = documents.get(path);
        Map<String, Object> doc = merge && old != null ? old : new LinkedHashMap<>();
        for (Object key : data.keySet())
            doc.put((String) key, store(doc == old ? old.get(key) : null, data.get(key)));
        documents.put(path, doc);
        changed(path);
    }

    synchronized boolean update(String path, String field, Object value) {
        Map<String, Object> doc = documents.get(path);
        if (doc == null)
            return false;
        String[] parts = field.split("\\.");
        Map<String, Object> parent = doc;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = parent.get(parts[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                parent.put(parts[i], child);
            }
            parent = (Map<String, Object>) child;
        }
        String last = parts[parts.length - 1];
        parent.put(last, store(parent.get(last), value));
        changed(path);
        return true;
    }

    synchronized ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
        listeners.computeIfAbsent(path, p -> new ArrayList<>()).add(listener);
        notify(path, listener);
        return () -> {
            synchronized (FirebaseFirestore.this) {
                List<EventListener<DocumentSnapshot>> list = listeners.get(path);
                if (list != null)
                    list.remove(listener);
            }
        };
    }

    private void changed(String path) {
        Log.i("FirebaseFirestore", path + " = " + documents.get(path));
        List<EventListener<DocumentSnapshot>> list = listeners.get(path);
        if (list != null)
            for (EventListener<DocumentSnapshot> listener : list)
                notify(path, listener);
    }

    /** The snapshot is taken when the event is delivered, and only while the listener is registered. */
    private void notify(String path, EventListener<DocumentSnapshot> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            DocumentSnapshot snapshot;
            synchronized (FirebaseFirestore.this) {
                List<EventListener<DocumentSnapshot>> list = listeners.get(path);
                if (list == null || !list.contains(listener))
                    return;
                snapshot = read(path);
            }
            listener.onEvent(snapshot, null);
        });
    }

    /** The value as Firestore keeps it: increments applied, whole numbers as Long, maps and lists copied. */
    private static Object store(Object old, Object value) {
        if (value instanceof FieldValue) {
            long add = ((FieldValue) value).increment;
            if (old instanceof Double)
                return (Double) old + add;
            return (old instanceof Long ? (Long) old : 0L) + add;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte)
            return ((Number) value).longValue();
        if (value instanceof Float)
            return ((Float) value).doubleValue();
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Object e : ((Map) value).entrySet())
                map.put((String) ((Map.Entry) e).getKey(), store(null, ((Map.Entry) e).getValue()));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List) value)
                list.add(store(null, o));
            return list;
        }
        // Any other object is kept as given, whereas Firestore maps a plain Java object onto a map
        // of its fields and rejects unsupported types.
        return value;
    }

    private static Object copy(Object value) {
        return value instanceof Map || value instanceof List ? store(null, value) : value;
    }

    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, fromJson(obj.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                list.add(fromJson(array.get(i)));
            return list;
        }
        if (value == JSONObject.NULL)
            return null;
        return store(null, value);
    }
}
