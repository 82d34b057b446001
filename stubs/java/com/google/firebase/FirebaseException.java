// Stand-in for Firebase core (com.google.firebase.FirebaseException): base of the Firebase errors.
package com.google.firebase;

public class FirebaseException extends Exception {
    /**
     * The real constructor rejects an empty message; this one accepts any, null included.
     */
    public FirebaseException(String message) {
        super(message);
    }
}
