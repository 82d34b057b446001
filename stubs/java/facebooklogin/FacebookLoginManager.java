// Stand-in for the Facebook SDK's com.facebook.login.LoginManager, in the package the app imports it from.
package facebooklogin;

import com.facebook.AccessToken;

public class FacebookLoginManager {
    private static final FacebookLoginManager instance = new FacebookLoginManager();

    public static FacebookLoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
