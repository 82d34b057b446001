/*
 * Static factory that returns the content-provider-based AuthIdClient built around the given
 * Firebase auth controller.
 */
package app.auth;

import com.ralverex.firebase.FirebaseAuthController;

public abstract class AuthClientFactory {
  public static AuthIdClient create(FirebaseAuthController controller) {
    return new FriendlyContentProviderClient(controller);
  }
}
