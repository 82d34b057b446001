// Stand-in for the Firebase Realtime Database (com.google.firebase.database.DataSnapshot): the value
// at a location when it was read. Objects are Maps, whole numbers Long; as the real database stores no
// empty node, a snapshot of nothing or of an empty Map does not exist.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    static Object find(Object node, String path) {
        for (String segment : path.split("/")) {
            if (segment.isEmpty())
                continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    public DataSnapshot child(String path) {
        String folded = FirebaseDatabase.join("", path);
        return new DataSnapshot(folded.substring(folded.lastIndexOf('/') + 1), find(value, folded));
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        if (value == null || type.isInstance(value))
            return (T) value;
        if (type == Long.class && value instanceof Number)
            return (T) Long.valueOf(((Number) value).longValue());
        if (type == Double.class && value instanceof Number)
            return (T) Double.valueOf(((Number) value).doubleValue());
        // The SDK maps objects onto plain Java classes by their fields and fails with
        // DatabaseException; this stub only casts or converts numbers and otherwise throws
        // ClassCastException.
        throw new ClassCastException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
        return children;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null && !(value instanceof Map && ((Map<?, ?>) value).isEmpty());
    }
}
