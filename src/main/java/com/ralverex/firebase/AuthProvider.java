/*
 * Gives the app one shared AuthController, created on the first getController call and returned
 * unchanged afterwards. createController asks ReflectConstants to build the controller class named
 * there, passing NoOpAuthController::new as the default. The no-op controller ignores every call
 * and returns "" for both the user ID and the device ID.
 */
package com.ralverex.firebase;

import android.content.Intent;

import app.util.ReflectConstants;

public abstract class AuthProvider {
    static public interface AuthController {
        public void updateDBWalletValue(int gems, int purchased, int spent);
        public void onActivityResult(int requestCode, int resultCode, Intent data);
        public String getUsersUID();
        public void authenticateViaGoogle();
        public void authenticateViaFacebook();
        public String getDeviceUDID();
        public void authenticateViaApple();
        public void authenticateUser();
        public void loadDBWalletValue(boolean internalAuth);
        public void authenticateViaMail(String mail, String password);
        public void signOutCurrentUser();
    }

    /**
     * Every method returns at once without effect, so sign-in, sign-out, wallet and
     * activity-result calls produce no callback, state change or result.
     */
    public static class NoOpAuthController implements AuthController {

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public String getUsersUID() {
            return "";
        }

        @Override
        public void authenticateViaGoogle() {

        }

        @Override
        public void authenticateViaFacebook() {

        }

        @Override
        public String getDeviceUDID() {
            return "";
        }

        @Override
        public void authenticateViaApple() {

        }

        @Override
        public void authenticateUser() {

        }

        @Override
        public void loadDBWalletValue(boolean internalAuth) {

        }

        @Override
        public void authenticateViaMail(String mail, String password) {

        }

        @Override
        public void signOutCurrentUser() {

        }

        @Override
        public void updateDBWalletValue(int gems, int purchased, int spent) {

        }
    }

    /**
     * Null until the first getController call, then holds that instance for the rest of the
     * process.
     */
    private static AuthController authController;

    private static AuthController createController()
    {
        String controllerClass = "com.ralverex.firebase.FirebaseAuthController";

        // The cast assumes newInstanceOrDefault hands back an AuthController whether it builds the
        // named class or uses the default.
        return (AuthController)ReflectConstants.newInstanceOrDefault(controllerClass, NoOpAuthController::new);
    }

    /**
     * Every call after the first returns the same instance.
     */
    public static AuthController getController() {
        if (null == authController) {
            authController = createController();
        }
        return authController;
    }

}
