// Stand-in for the Firebase Realtime Database (com.google.firebase.database.DatabaseReference): a path
// in the database's tree. Value listeners get the current value once, on the main looper; toString()
// gives the location's URL.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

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

    public Task<DataSnapshot> get() {
        TaskCompletionSource<DataSnapshot> source = new TaskCompletionSource<>();
        source.setResult(database.snapshot(path));
        return source.getTask();
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        // onCancelled is never called here, whereas the SDK calls it when a read is refused, for
        // example by security rules.
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(database.snapshot(path)));
        return listener;
    }

    @Override
    public String toString() {
        return database.getUrl() + (path.isEmpty() ? "" : "/" + path);
    }
}
