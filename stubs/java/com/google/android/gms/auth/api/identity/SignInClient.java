// Stand-in for Play services' One Tap SignInClient. beginSignIn offers the stand-in Google account
// (system property "google.account", default "standin.player@gmail.com"): its pending intent opens the
// One Tap UI (the intent shows the account's id token). The UI answers through the activity result:
// any result data means the user took the offered account; no data means the user closed the UI.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class SignInClient {
    private static final String ACTION_ONE_TAP = "com.google.android.gms.auth.api.identity.ONE_TAP";
    private static final String EXTRA_ID_TOKEN = "google_id_token";

    private final Activity activity;
    private String offeredIdToken;

    SignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        TaskCompletionSource<BeginSignInResult> source = new TaskCompletionSource<>();
        offeredIdToken = request.googleIdTokenSupported
                ? "google-id-token:" + System.getProperty("google.account", "standin.player@gmail.com") : null;
        Intent intent = new Intent(ACTION_ONE_TAP).putExtra(EXTRA_ID_TOKEN, offeredIdToken);
        source.setResult(new BeginSignInResult(PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)));
        return source.getTask();
    }

    /**
     * Only null is checked in this stub: any other data yields the token last offered by
     * beginSignIn, whereas Play services reads the credential out of the intent.
     */
    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        if (data == null)
            throw new ApiException(16, "Cancelled by user.");
        return new SignInCredential(offeredIdToken);
    }

    public Task<Void> signOut() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
