/*
 * Caches the signed-in user id and provider in memory and mirrors both to a private
 * shared-preferences file reached through the Cocos2dx activity. The constructor reads the pair
 * back, and clear, startSession and storeSession each write it out synchronously. startSession
 * initializes the Firebase app named "Catalog" and takes its current user's uid.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.StringHelper;

import com.ralverex.firebase.FirestoreCatalog;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AuthSession {
  /**
   * Cached user id.
   */
  private String userId;
  /**
   * Authentication provider.
   */
  private AuthProvider provider;

  public AuthSession() {
    // Preferences are read through the Cocos2dx activity instance, so that instance must be
    // available whenever a session is created.
    loadFromPrefs();
  }

  public void clear() {
    userId = null;
    provider = AuthProvider.None;
    saveToPrefs();
  }

  public String getUserId() {
    return userId;
  }

  public boolean isUserIdEmpty() {
    return StringHelper.isNullOrEmpty(userId);
  }

  public void startSession(AuthProvider provider) {
    // If no Firebase user is signed in, the id is null and the session is stored with a null id.
    String id = fetchCurrentUserId();
    storeSession(id, provider);
  }

  public void storeSession(String userId, AuthProvider provider) {
    this.userId = userId;
    this.provider = provider;
    saveToPrefs();
  }

  private String fetchCurrentUserId() {
    FirestoreCatalog.initFirebaseApp();
    FirebaseAuth auth = FirebaseAuth.getInstance(FirebaseApp.getInstance("Catalog"));
    FirebaseUser user = auth.getCurrentUser();
    return user == null ? null : user.getUid();
  }

  /**
   * Load auth info from storage.
   */
  private void loadFromPrefs() {
    SharedPreferences pref = Cocos2dxActivity.getInstance().getSharedPreferences("AuthUserInfo_class", Context.MODE_PRIVATE);
    String id = pref.getString("_cachedUserId", null);
    String provider = pref.getString("_provider", null);
    userId = id;
    // fromValue maps a missing or unknown stored string to None, so provider is never null after
    // loading.
    this.provider = AuthProvider.fromValue(provider);
  }

  /**
   * Save auth info into storage.
   */
  private void saveToPrefs() {
    SharedPreferences prefs = Cocos2dxActivity.getInstance().getSharedPreferences("AuthUserInfo_class", Context.MODE_PRIVATE);
    // commit writes synchronously before returning, and putString with a null id removes the key,
    // which then reads back as null.
    prefs.edit()
        .putString("_cachedUserId", userId)
        .putString("_provider", provider.getValue())
        .commit();
  }
}
