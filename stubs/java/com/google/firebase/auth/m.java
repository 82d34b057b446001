// Stand-in for Firebase Auth's FirebaseUser (obfuscated name com.google.firebase.auth.m, as the app calls it).
package com.google.firebase.auth;

public class m {
    private final String uid;

    m(String uid) {
        this.uid = uid;
    }

    /** The user's uid (getUid). */
    public String o0() {
        return uid;
    }
}
