// Stand-in for Firestore's FieldValue: a value computed from the stored one when written.
package com.google.firebase.firestore;

public class FieldValue {
    final long increment;

    private FieldValue(long increment) {
        this.increment = increment;
    }

    /** Adds to the stored number; a missing or non-numeric field counts as 0. */
    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }
}
