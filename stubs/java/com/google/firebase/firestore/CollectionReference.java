// Stand-in for Firestore's CollectionReference: a collection path in the in-memory replacement.
package com.google.firebase.firestore;

import java.util.Objects;

public class CollectionReference {
    private final FirebaseFirestore db;
    private final String path;

    CollectionReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public DocumentReference document(String id) {
        Objects.requireNonNull(id, "Provided document path must not be null.");
        // Unlike Firestore, an empty id, or one that makes the path name a collection, is accepted
        // here.
        return new DocumentReference(db, path + "/" + id);
    }
}
