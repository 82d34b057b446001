/*
 * Startup consent listener that, on app launch, restores the saved consent state through
 * FriendsConsentHelper; @Keep stops code shrinking from removing or renaming it, since
 * ConsentAdapterFactory creates it by its class name through reflection.
 */
package com.ralverex.advertisement;

import androidx.annotation.Keep;

@Keep
public class ConcreteConsentAdapter implements ConsentStartupListener {
	@Override
	public void TryToEnableConsentInFirebaseOnAppLaunch() {
		FriendsConsentHelper.restoreConsentState();
	}
}
