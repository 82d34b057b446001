// Stand-in for Firestore's SetOptions under its obfuscated name J_2, as FirebaseAuthUtils calls it.
package com.google.firebase.firestore;

public class J_2 {
    final boolean merge;

    J_2(boolean merge) {
        this.merge = merge;
    }

    /** merge(): a set that keeps the fields it does not name. */
    public static J_2 c() {
        return new J_2(true);
    }
}
