/*
 * Declares a single no-argument callback with no result, and implementers supply its behaviour.
 */
package com.ralverex.advertisement;

public interface ConsentStartupListener
{
	void TryToEnableConsentInFirebaseOnAppLaunch();
}
