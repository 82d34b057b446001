// Stand-in for the Facebook SDK's com.facebook.login.LoginResult, in the package the app imports it from.
package facebooklogin;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
