/*
 * Static helpers that report the start, finish and failure of the consent form and the privacy
 * form as named events to the platform analytics manager. Each call passes either a single-entry
 * string map or null as the payload, and false as the third logEvent argument.
 */
package com.ralverex.advertisement;

import app.bridge.PlatformServices;

import app.util.StringHelper;

import java.util.Map;

public abstract class ConsentEventLogger {

	/**
	 * The error text goes out under the single key error_string.
	 */
	public static void logFormShowError(String errorString) {
		Map<String, String> data = StringHelper.pairToMap("error_string", errorString);
		PlatformServices.getAnalyticsManager().logEvent("CONSENT_FORM_SHOW_ERROR", data, false);
	}
			
	/**
	 * The status's toString() becomes the consent_result value; a null status throws
	 * NullPointerException before any event is sent.
	 */
	public static void logFormShowFinished(FriendsConsentHelper.ConsentStatus consentResult) {
		Map<String, String> data = StringHelper.pairToMap("consent_result", consentResult.toString());
		PlatformServices.getAnalyticsManager().logEvent("CONSENT_FORM_SHOW_FINISHED", data, false);
	}
			
	public static void logFormShowStarting() {
		PlatformServices.getAnalyticsManager().logEvent("CONSENT_FORM_SHOW_STARTING", null, false);
	}
			
	public static void logPrivacyFormShowFailed() {
		PlatformServices.getAnalyticsManager().logEvent("CONSENT_PRIVACY_FORM_SHOW_FAILED", null, false);
	}
			
	/**
	 * Same payload shape as logFormShowFinished, under a separate event name for the privacy form.
	 */
	public static void logPrivacyFormShowFinished(FriendsConsentHelper.ConsentStatus consentResult) {
		Map<String, String> data = StringHelper.pairToMap("consent_result", consentResult.toString());
		PlatformServices.getAnalyticsManager().logEvent("CONSENT_PRIVACY_FORM_SHOW_FINISHED", data, false);
	}
			
	public static void logPrivacyFormShowStarting() {
		PlatformServices.getAnalyticsManager().logEvent("CONSENT_PRIVACY_FORM_SHOW_STARTING", null, false);
	}
	
}
