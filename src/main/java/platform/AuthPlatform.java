/*
 * Stateless contract: a caller starts a Facebook or Google sign-in, and the implementation
 * finishes it from the forwarded activity result.
 */
package platform;

import android.content.Intent;

/**
 * Sign-in SDK side of the auth controller: Facebook and Google sign-in, sign-out from both, and
 * the activity results their flows wait for.
 */
public interface AuthPlatform {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void signInWithFacebook();

    void signInWithGoogle();

    void signOutAll();
}
