// Stand-in for the Firebase Realtime Database (com.google.firebase.database.DatabaseReference): a path
// in the database's tree. Obfuscated names are kept as the project calls them: j(String) = child,
// d() = get(), b(ValueListener) and c(l1.g_2) = addValueEventListener. Listeners get the current value
// once, on the main looper; toString() gives the location's URL.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import l1.g_2;
import realtime.ValueListener;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(database, FirebaseDatabase.join(path, childPath));
    }

    public DatabaseReference j(String childPath) {
        return child(childPath);
    }

    public Task<DataSnapshot> get() {
        TaskCompletionSource<DataSnapshot> source = new TaskCompletionSource<>();
        source.setResult(database.snapshot(path));
        return source.getTask();
    }

    public Task<DataSnapshot> d() {
        return get();
    }

    public ValueListener b(ValueListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(database.snapshot(path)));
        return listener;
    }

    public g_2 c(g_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.b(database.snapshot(path)));
        return listener;
    }

    @Override
    public String toString() {
        return database.getUrl() + (path.isEmpty() ? "" : "/" + path);
    }
}
