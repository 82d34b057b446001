// Stand-in for Play services' GoogleSignIn. Nothing here signs in through GoogleSignIn (One Tap goes
// through Identity), so there is never a last signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }
}
