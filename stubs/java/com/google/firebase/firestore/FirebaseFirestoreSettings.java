// Stand-in for Firestore's FirebaseFirestoreSettings. The in-memory replacement keeps the settings
// but needs none of them.
package com.google.firebase.firestore;

/**
 * Only the persistence flag exists; Firestore's builder also sets host, SSL and cache size.
 */
public class FirebaseFirestoreSettings {
    final boolean persistenceEnabled;

    private FirebaseFirestoreSettings(boolean persistenceEnabled) {
        this.persistenceEnabled = persistenceEnabled;
    }

    public static class Builder {
        private boolean persistenceEnabled = true;

        public Builder setPersistenceEnabled(boolean enabled) {
            persistenceEnabled = enabled;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(persistenceEnabled);
        }
    }
}
