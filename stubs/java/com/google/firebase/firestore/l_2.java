// Stand-in for Firestore's DocumentReference under its obfuscated name l_2, as FirebaseAuthUtils calls it.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public abstract class l_2 {
    /** set(data, options). */
    public abstract Task<Void> G(Map data, J_2 options);
}
