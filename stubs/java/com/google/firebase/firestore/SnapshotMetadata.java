// Stand-in for Firestore's SnapshotMetadata. Every snapshot of the in-memory replacement comes from the
// server's own state, never from a cache.
package com.google.firebase.firestore;

public class SnapshotMetadata {
    /**
     * Always false here; Firestore returns true for snapshots served from its local cache.
     */
    public boolean isFromCache() {
        return false;
    }
}
