// Stand-in for Firestore's WriteBatch: writes gathered and applied together on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private final FirebaseFirestore db;
    private final List<Object[]> writes = new ArrayList<>(); // {path, data, merge}

    WriteBatch(FirebaseFirestore db) {
        this.db = db;
    }

    public WriteBatch set(DocumentReference ref, Map data, SetOptions options) {
        writes.add(new Object[]{ref.path, data, options.merge});
        return this;
    }

    /**
     * Writes apply at once and the returned task is already complete; Firestore rejects a batch
     * used again after commit, this one does not.
     */
    public Task<Void> commit() {
        synchronized (db) {
            for (Object[] w : writes)
                db.write((String) w[0], (Map) w[1], (Boolean) w[2]);
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
