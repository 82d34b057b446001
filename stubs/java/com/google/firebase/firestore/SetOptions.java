// Stand-in for Firestore's SetOptions (the same thing as J_2, which the app also calls).
package com.google.firebase.firestore;

public class SetOptions extends J_2 {
    private SetOptions(boolean merge) {
        super(merge);
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
