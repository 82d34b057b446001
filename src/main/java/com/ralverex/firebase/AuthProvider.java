package com.ralverex.firebase;

import android.content.Intent;

import app.util.ReflectConstants;

/**
 * Holds the process-wide AuthController, which is created lazily on the first request.
 */
public abstract class AuthProvider {
    static public interface AuthController {
        public void recordEvent(int ev, int arg0, int arg1);
        public void onActivityResult(int requestCode, int resultCode, Intent data);
        public String getDisplayName();
        public void signOut();
        public void signIn();
        public String getUserId();
        public void onStart();
        public void onStop();
        public void setSignedIn(boolean mode);
        public void saveUserInfo(String displayName, String shortName);
        public void deleteAccount();

        // The bridge's names for the members above.
        default void authenticateUser() { onStop(); }
        default void authenticateViaFacebook() { signIn(); }
        default void authenticateViaGoogle() { signOut(); }
        default void authenticateViaApple() { onStart(); }
        default void authenticateViaMail(String mail, String password) { saveUserInfo(mail, password); }
        default void signOutCurrentUser() { deleteAccount(); }
        default String getUsersUID() { return getDisplayName(); }
        default String getDeviceUDID() { return getUserId(); }
        default void loadDBWalletValue(boolean internalAuth) { setSignedIn(internalAuth); }
        default void updateDBWalletValue(int gems, int purchased, int spent) { recordEvent(gems, purchased, spent); }
    }

    /**
     * Returns empty strings and ignores every call, so callers need no null checks when no real
     * controller is available.
     */
    public static class NoOpAuthController implements AuthController {

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public String getDisplayName() {
            return "";
        }

        @Override
        public void signOut() {

        }

        @Override
        public void signIn() {

        }

        @Override
        public String getUserId() {
            return "";
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void setSignedIn(boolean mode) {

        }

        @Override
        public void saveUserInfo(String userDisplayName, String userRating) {

        }

        @Override
        public void deleteAccount() {

        }

        @Override
        public void recordEvent(int ev, int arg0, int arg1) {

        }
    }

    private static AuthController authController;

    private static AuthController createController()
    {
        // Named as a string rather than referenced directly. NoOpAuthController::new is passed
        // alongside as the fallback.
        String controllerClass = "com.ralverex.firebase.FirebaseAuthController";

        return (AuthController)ReflectConstants.newInstanceOrDefault(controllerClass, NoOpAuthController::new);
    }

    public static AuthController getController() {
        if (null == authController) {
            authController = createController();
        }
        return authController;
    }

}
