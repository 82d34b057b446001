// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage.StorageException): a failed
// storage operation.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

/**
 * No error code, unlike Firebase's StorageException.
 */
public class StorageException extends FirebaseException {
    public StorageException(String message) {
        super(message);
    }
}
