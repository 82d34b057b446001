// Stand-in for the Facebook SDK's LoginButton. A click logs the stand-in account in (token from the
// system property "facebook.token", default "facebook-standin-account-token"): the token becomes the
// current AccessToken and the registered callback hears onSuccess, on the main looper.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
    }

    /**
     * Permissions are ignored in this stub; the Facebook SDK's button requests them at login.
     */
    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean performClick() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken token = new AccessToken(System.getProperty("facebook.token", "facebook-standin-account-token"),
                    System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
            AccessToken.setCurrentAccessToken(token);
            if (callback != null)
                callback.onSuccess(new LoginResult(token));
        });
        return true;
    }
}
