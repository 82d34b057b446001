/*
 * Signs the player into a Firebase app named "Catalog" through Facebook Login or Google One Tap,
 * and signs out of both providers. Each sign-in entry point checks connectivity, shows the native
 * progress UI and starts an SDK flow. The result of that flow comes back through onActivityResult,
 * which sends request code 421 to the One Tap handler and other codes to the Facebook callback
 * manager. The provider token is then exchanged for a Firebase credential. Failures hide the
 * progress UI and show a toast, while success hands the provider to the controller for user
 * registration. The SDK client, login button and request are created on first use and reused
 * afterwards.
 */
package com.ralverex.firebase;

import platform.AuthPlatform;

import android.content.Intent;
import android.content.IntentSender;

import app.auth.AuthProvider;
import app.auth.FirebaseAuthUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import logging.Logger2;

import org.cocos2dx.lib.Cocos2dxActivity;

// Responsible for Facebook/Google SDKs and the Firebase sign-in side effect.
public class FirebaseAuthPlatform implements AuthPlatform {
    /**
     * Request code for the One Tap intent; onActivityResult relies on it to tell One Tap results
     * apart from Facebook ones.
     */
    private final int c_RC_ONE_TAP = 421;
    private final Logger2 logger = Logger2.getLogger("FirebaseAuthPlatform");

    private final FirebaseAuthController controller;

    /**
     * Set together with loginButton on the first Facebook sign-in and null until then, so before
     * that call no result is forwarded to Facebook.
     */
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    /**
     * Created by whichever of signInWithGoogle or signOutAll runs first. handleGoogleSignInIntent
     * uses it without a null check because code 421 is started only by startOneTapUi, after
     * signInWithGoogle has set it.
     */
    private SignInClient signInClient;
    private BeginSignInRequest signInRequest;

    public FirebaseAuthPlatform(FirebaseAuthController controller) {
        this.controller = controller;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the One Tap result must not be swallowed by the Facebook callback manager
        if (callbackManager != null && requestCode != c_RC_ONE_TAP) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == c_RC_ONE_TAP) {
            handleGoogleSignInIntent(data);
        }
    }

    @Override
    public void signInWithFacebook() {
        if (!BigFishNativeBridge.IsInternetConnectionPresent()) {
            BigFishNativeBridge.notifyCallGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
            return;
        }

        BigFishNativeBridge.ShowLongOperationUI();

        FirestoreCatalog.initFirebaseApp();

        // if a valid access token exists, handle it and exit
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // onFacebookSignInComplete logs out after each exchange, so a token obtained by this class
        // is cleared before the next call.
        if (accessToken != null && !accessToken.isExpired()) {
            handleFacebookAccessToken(accessToken);
            return;
        }

        // The hidden button and its callback are built once; later calls reuse them and only
        // trigger performClick again.
        if (loginButton == null) {
            loginButton = new LoginButton(Cocos2dxActivity.getInstance());
            loginButton.setReadPermissions("email", "public_profile");

            // setup callback
            callbackManager = CallbackManager.Factory.create();
            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Success continues into the Firebase exchange, which hides the progress UI
                    // itself on failure; cancel and error hide it here.
                    handleFacebookAccessToken(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    logger.info("onCancel");
                    BigFishNativeBridge.HideLongOperationUI();
                }

                @Override
                public void onError(FacebookException exception) {
                    BigFishNativeBridge.HideLongOperationUI();
                    logger.error(exception.getLocalizedMessage());
                    FirebaseAuthUtils.showToast(exception.getLocalizedMessage());
                }
            });
        }

        // Starts the Facebook login activity; its result arrives in onActivityResult and reaches
        // the callback above through callbackManager.
        loginButton.performClick();
    }

    @Override
    public void signInWithGoogle() {
        if (!BigFishNativeBridge.IsInternetConnectionPresent()) {
            BigFishNativeBridge.notifyCallGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
            return;
        }

        BigFishNativeBridge.ShowLongOperationUI();

        FirestoreCatalog.initFirebaseApp();

        if (signInClient == null) {
            signInClient = Identity.getSignInClient(Cocos2dxActivity.getInstance());
        }

        // Built once. It accepts saved passwords and Google ID tokens, and
        // setFilterByAuthorizedAccounts(false) offers any Google account on the device, not only
        // ones that signed in before.
        if (signInRequest == null) {
            signInRequest = BeginSignInRequest.builder()
                    .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder().setSupported(true)
                    .build())
                    .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                    .setSupported(true)
                    .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                    .setFilterByAuthorizedAccounts(false).build()).build();
        }

        // Asynchronous: success launches the One Tap UI, and failure shows a toast and hides the
        // progress UI.
        signInClient.beginSignIn(signInRequest).addOnSuccessListener(this::startOneTapUi).addOnFailureListener(this::handleOneTapFailure);
    }

    @Override
    public void signOutAll() {
        // sign out from facebook and google
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        // Google sign-out runs only when the GoogleSignIn API reports a last signed-in account on
        // this device.
        if (GoogleSignIn.getLastSignedInAccount(Cocos2dxActivity.getInstance()) != null) {
            if (signInClient == null) {
                signInClient = Identity.getSignInClient(Cocos2dxActivity.getInstance());
            }
            signInClient.signOut();
        }
    }

    private void handleFacebookAccessToken(AccessToken token) {
        // FirebaseApp.getInstance throws if no app named "Catalog" exists; both sign-in entry
        // points call FirestoreCatalog.initFirebaseApp() before any path reaches here.
        FirebaseAuth mAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance("Catalog"));
        mAuth.signInWithCredential(FacebookAuthProvider.getCredential(token.getToken()))
                .addOnCompleteListener(this::onFacebookSignInComplete);
    }

    private void handleGoogleSignInIntent(Intent data) {
        FirebaseAuth auth = FirebaseAuth.getInstance(FirebaseApp.getInstance("Catalog"));
        SignInCredential credential;
        try {
            // Throws ApiException when the intent holds no usable credential; the progress UI is
            // then hidden and the flow ends.
            credential = signInClient.getSignInCredentialFromIntent(data);
        } catch (ApiException apiException) {
            FirebaseAuthUtils.showToast(apiException.getLocalizedMessage());
            BigFishNativeBridge.HideLongOperationUI();
            return;
        }

        String idToken = credential.getGoogleIdToken();
        // A credential with no Google ID token, such as a saved password that the request allows,
        // leads to no Firebase sign-in, so the progress UI is hidden.
        if (idToken != null) {
            // The null second argument is the access token, which Firebase does not need when an
            // ID token is given.
            auth.signInWithCredential(GoogleAuthProvider.getCredential(idToken, null))
                    .addOnCompleteListener(this::onGoogleSignInComplete);
        } else {
            BigFishNativeBridge.HideLongOperationUI();
        }
    }

    private void startOneTapUi(BeginSignInResult beginSignInResult) {
        try {
            // Request code 421 ties the result back to onActivityResult; extras are null and the
            // flag values are zero.
            Cocos2dxActivity.getInstance()
                    .startIntentSenderForResult(beginSignInResult.getPendingIntent().getIntentSender(), c_RC_ONE_TAP, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            logger.error("Couldn't start One Tap UI: " + e.getLocalizedMessage());
            FirebaseAuthUtils.showToast(e.getLocalizedMessage());
            BigFishNativeBridge.HideLongOperationUI();
        }
    }

    private void handleOneTapFailure(Exception e) {
        logger.info(e.getLocalizedMessage());
        FirebaseAuthUtils.showToast(e.getLocalizedMessage());
        BigFishNativeBridge.HideLongOperationUI();
    }

    /**
     * Logs out of Facebook on both paths, so the Facebook session does not outlive the Firebase
     * exchange.
     */
    private void onFacebookSignInComplete(Task task) {
        // A true result is treated as failure, and the string prefix labels the report.
        if (FirebaseAuthUtils.handleTaskFailure(task, "HandleFacebookAccessToken. ")) {
            LoginManager.getInstance().logOut();
            BigFishNativeBridge.HideLongOperationUI();
            return;
        }

        logger.info("HandleFacebookAccessToken:success");
        FirebaseAuthUtils.showToast("Facebook log-in success!");
        controller.registerUserInDBIfNeeded(AuthProvider.Facebook);
        LoginManager.getInstance().logOut();
    }

    private void onGoogleSignInComplete(Task task) {
        if (FirebaseAuthUtils.handleTaskFailure(task, "HandleGoogleAccessToken. ")) {
            BigFishNativeBridge.HideLongOperationUI();
            return;
        }

        logger.info("HandleGoogleAccessToken:success");
        FirebaseAuthUtils.showToast("Google log-in success!");
        // Unlike the Facebook path, the Google session is kept here; only signOutAll ends it.
        controller.registerUserInDBIfNeeded(AuthProvider.Google);
    }
}
