// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage.ListResult): a folder's objects.
package com.google.firebase.storage;

import java.util.List;

/**
 * No prefixes or page token, unlike Firebase's ListResult.
 */
public final class ListResult {
    private final List<StorageReference> items;

    ListResult(List<StorageReference> items) {
        this.items = items;
    }

    public List<StorageReference> getItems() {
        return items;
    }
}
