// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage.StorageMetadata): an object's size.
package com.google.firebase.storage;

/**
 * Size only; Firebase's metadata also holds name, content type and times.
 */
public class StorageMetadata {
    private final long sizeBytes;

    StorageMetadata(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }
}
