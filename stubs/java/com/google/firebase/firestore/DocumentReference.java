// Stand-in for Firestore's DocumentReference: a document path in the in-memory replacement
// (FirebaseFirestore holds the documents). Tasks complete at once; their listeners run on the main looper.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore db;
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, path + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        source.setResult(db.read(path));
        return source.getTask();
    }

    /**
     * With merge, a nested map replaces the stored one whole, whereas Firestore merges nested maps
     * field by field.
     */
    public Task<Void> set(Map data, SetOptions options) {
        db.write(path, data, options.merge);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** Fails when the document does not exist; a dotted field names a nested field. */
    public Task<Void> update(String field, Object value) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (db.update(path, field, value))
            source.setResult(null);
        else
            source.setException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
        return source.getTask();
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.listen(path, listener);
    }
}
