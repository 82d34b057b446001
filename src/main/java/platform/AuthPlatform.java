package platform;

import android.content.Intent;

/**
 * Sign-in SDK side of the auth controller. The controller calls signIn/signOut/disconnect, the
 * platform implements the provider names; the defaults join the two.
 */
public interface AuthPlatform {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void signInWithFacebook();

    void signInWithGoogle();

    void signOutAll();

    default void signIn() { signInWithFacebook(); }

    default void signOut() { signInWithGoogle(); }

    default void disconnect() { signOutAll(); }
}
