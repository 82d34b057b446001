/*
 * Contract for keeping a user id across session restore, sign-out and autologin saving;
 * restoreSession takes a completion to run when done, and fetchUserId reports through callbacks.
 */
package app.auth;

import com.google.android.gms.tasks.OnFailureListener;

import app.util.CollectionQuery;

public interface AuthIdClient {
  void restoreSession(Runnable completion);

  void onSignOut();

  void fetchUserId(
      OnFailureListener onFailureListener,
      CollectionQuery.Consumer2<Object> onSuccessListener);

  void saveAutologinInfo(AuthProvider provider);
}
