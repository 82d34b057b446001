/*
 * Runs each external sign-in route through the bridge. A Facebook login completes at once with a
 * toast and a uid. A Google login launches an IntentSender and waits: nothing reaches the game
 * until the activity result arrives. While offline the game gets only NO_CONNECTION, and an Apple
 * login sends nothing and leaves no user.
 */
package com.ralverex.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import game.NativeGame;
import host.App;

/** Firebase_AuthenticateViaFacebook / ViaGoogle / ViaApple through the sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AuthProviderSignInTest {
    @Test
    public void facebookLoginReachesTheLoginCallback() {
        AuthTests.start();
        BigFishNativeBridge.Firebase_AuthenticateViaFacebook();
        App.idle();
        assertTrue(NativeGame.received().toString(),
                NativeGame.received().contains("nativeGameAppCallFunctionWithString(g_LoginCallback, is_first_registration)"));
        assertEquals("Facebook log-in success!", ShadowToast.getTextOfLatestToast());
        // "None" is what Firebase_GetUsersUID returns while nobody is signed in.
        assertNotEquals("None", AuthTests.uid());
    }

    @Test
    public void googleOneTapAnswersThroughTheActivityResult() {
        Activity activity = AuthTests.start();
        BigFishNativeBridge.Firebase_AuthenticateViaGoogle();
        App.idle();
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // The sign-in is started through an IntentSender with request code 421; the result must
        // come back with that same code.
        assertEquals(421, request.requestCode);
        assertEquals(List.of(), NativeGame.received());

        // The user takes the offered account.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent());
        // Idling after the result lets the sign-in complete and its callback reach the game.
        App.idle();
        assertTrue(NativeGame.received().toString(),
                NativeGame.received().contains("nativeGameAppCallFunctionWithString(g_LoginCallback, is_first_registration)"));
        assertEquals("Google log-in success!", ShadowToast.getTextOfLatestToast());
        assertNotEquals("None", AuthTests.uid());
    }

    @Test
    public void offlineSignInGivesNoConnection() {
        AuthTests.start();
        App.run("!offline");
        BigFishNativeBridge.Firebase_AuthenticateViaGoogle();
        App.idle();
        // Exactly one call, the login error with NO_CONNECTION.
        assertEquals(List.of("nativeGameAppCallFunctionWithString(g_LoginErrorWithCode, NO_CONNECTION)"), NativeGame.received());
    }

    @Test
    public void appleOnlyPreparesFirebase() {
        AuthTests.start();
        BigFishNativeBridge.Firebase_AuthenticateViaApple();
        App.idle();
        // No call at all and the uid stays "None": the Apple route leaves the game signed out.
        assertEquals(List.of(), NativeGame.received());
        assertEquals("None", AuthTests.uid());
    }
}
