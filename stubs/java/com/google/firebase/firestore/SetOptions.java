// Stand-in for Firestore's SetOptions: how a set() treats the fields it does not name.
package com.google.firebase.firestore;

/**
 * Only merge() is offered; Firestore also has mergeFields.
 */
public class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    /** A set that keeps the fields it does not name. */
    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
