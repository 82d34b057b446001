/*
 * Drives the game's consent flow: each test sets system properties that decide whether UMP asks
 * for a form and whether ads may already be requested, starts the app through App.start, then
 * answers the consent dialog. It then checks what reached the native game, the FirebaseAnalytics
 * log tag and the shared preferences. The helpers read results back: press clicks the newest
 * AlertDialog and idles, firebase filters log lines by prefix, and consentAtLaunch pulls the four
 * consent statuses out of the first setConsent line. tearDown clears the properties so one test's
 * UMP answers never reach the next.
 */
package com.ralverex.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import game.NativeGame;
import host.App;

/** Consent: the form at game start, the privacy-options button and the debugger, consent restored at launch. */
@RunWith(RobolectricTestRunner.class)
public class AdsConsentTest {
    @After
    public void tearDown() {
        System.clearProperty("ump.privacyOptionsRequirementStatus");
        System.clearProperty("ump.canRequestAds");
        System.clearProperty("ump.tcfPurposeConsents.consent");
    }

    /**
     * REQUIRED makes the privacy-options requirement status required, and answered becomes
     * canRequestAds. So false means the form is still due and shows at start, while true means it
     * was answered and only the privacy button offers it again.
     */
    private static void formRequired(boolean answered) {
        System.setProperty("ump.privacyOptionsRequirementStatus", "REQUIRED");
        System.setProperty("ump.canRequestAds", String.valueOf(answered));
    }

    /**
     * The assertion fails if the newest dialog is not showing. App.idle runs the callbacks the
     * click posts, so their effects are visible to the next assertion.
     */
    private static void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        App.idle();
    }

    /**
     * Whole messages are kept, so callers can compare exact lines or just count them.
     */
    private static List<String> firebase(String prefix) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics"))
            if (item.msg.startsWith(prefix))
                lines.add(item.msg);
        return lines;
    }

    /** The four consent types (in this order) of the setConsent made when the game starts, before the ad handler's. */
    private static List<String> consentAtLaunch() {
        App.start();
        List<String> lines = firebase("setConsent");
        // the launch's, then the ad handler's once UMP answers that no form is needed
        assertEquals(2, lines.size());
        List<String> statuses = new ArrayList<>();
        for (String type : new String[] {"ANALYTICS_STORAGE", "AD_STORAGE", "AD_USER_DATA", "AD_PERSONALIZATION"})
            statuses.add(lines.get(0).replaceAll(".*" + type + "=(\\w+).*", "$1"));
        return statuses;
    }

    @Test
    public void formAtGameStartThenTheAdSdkStarts() throws Exception {
        formRequired(false);
        App.start();
        // What the start printed (App.start reports the native calls it saw and clears them).
        assertTrue(ReflectionHelpers.getStaticField(App.class, "out").toString().contains("native <- nativeOnConsentFormMessage(SHOW)"));
        press(AlertDialog.BUTTON_POSITIVE);
        // Only HIDE is left because App.start cleared the SHOW it reported.
        assertEquals(List.of("nativeOnConsentFormMessage(HIDE)"), NativeGame.received());
        assertEquals(1, firebase("logEvent: CONSENT_FORM_SHOW_STARTING ").size());
        assertEquals(List.of("logEvent: CONSENT_FORM_SHOW_FINISHED {consent_result=HasConsent}"), firebase("logEvent: CONSENT_FORM_SHOW_FINISHED"));
        Context app = RuntimeEnvironment.getApplication();
        // Accepting the form writes the Unity Ads GDPR flag as the string "true" and marks the
        // form as shown. The launch-time consent step reads that mark later.
        assertEquals("true", app.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).getString("gdpr.consent", null));
        assertTrue(app.getSharedPreferences("consent_info", Context.MODE_PRIVATE).getBoolean("is_eea_consent_form_shown", false));

        // Waits for the ad SDK to start after consent, so the rewarded ad below can load and show.
        AdsRewardedAdTest.settle();
        NativeGame.clear();
        Cocos2dxActivity.getInstance().getAdHandler().showRewardedAd("Level1", "shop");
        App.idle();
        assertTrue(NativeGame.received().contains("nativeOnRewardedAdShown(REWARDED_AD_SHOWN)"));
    }

    @Test
    public void aPurposeStringShorterThanFourCharactersIsNoConsent() {
        formRequired(false);
        // A purpose-consent string of one character is shorter than four, so the same accepted
        // form now stores gdpr.consent as "false".
        System.setProperty("ump.tcfPurposeConsents.consent", "1");
        App.start();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("nativeOnConsentFormMessage(HIDE)"), NativeGame.received());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("false", app.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).getString("gdpr.consent", null));
    }

    @Test
    public void privacyButtonShowsTheOptionsFormAndTheDebuggerOpens() throws Exception {
        formRequired(true);
        App.start();
        AdvertisementHandler ads = Cocos2dxActivity.getInstance().getAdHandler();
        // canRequestAds is true here, so the form was already answered and is offered through the
        // privacy button rather than at start.
        assertTrue(ads.isConsentFormRequiredByButton());
        ads.showConsentForm();
        App.idle();
        // BUTTON_NEGATIVE answers the privacy options form; STARTING and FINISHED must each be
        // logged exactly once.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, firebase("logEvent: CONSENT_PRIVACY_FORM_SHOW_STARTING").size());
        assertEquals(1, firebase("logEvent: CONSENT_PRIVACY_FORM_SHOW_FINISHED").size());

        ads.showMediationDebugger();
        App.idle();
        // The debugger opens the Ad Inspector, whose close shows only as a MobileAds log line.
        assertTrue(ShadowLog.getLogsForTag("MobileAds").stream().anyMatch(l -> l.msg.equals("Ad Inspector closed")));
    }

    @Test
    public void consentGrantedAtLaunchOutsideTheEu() {
        // In the default locale every type is granted at launch, and collection is enabled twice:
        // once by the launch and once by the ad handler.
        assertEquals(List.of("GRANTED", "GRANTED", "GRANTED", "GRANTED"), consentAtLaunch());
        assertEquals(List.of("setAnalyticsCollectionEnabled: true", "setAnalyticsCollectionEnabled: true"),
                firebase("setAnalyticsCollectionEnabled"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEuConsentIsDeniedAtLaunchUntilTheFormWasShown() {
        // The de-rDE qualifier puts the device in an EU locale, so all four types start denied.
        assertEquals(List.of("DENIED", "DENIED", "DENIED", "DENIED"), consentAtLaunch());
        // enabled by the ad handler only
        assertEquals(1, firebase("setAnalyticsCollectionEnabled").size());
        // The next launch after the form (no safe region, as UMP's answer above stored): Firebase is left as the
        // form's answer set it.
        RuntimeEnvironment.getApplication().getSharedPreferences("consent_info", Context.MODE_PRIVATE).edit()
                .putBoolean("is_eea_consent_form_shown", true).putBoolean("is_safe_region", false).commit();
        // The launch step is called directly, without a restart, so only the edited preferences
        // differ; the count staying at two shows that it made no new setConsent.
        ConsentAdapterFactory.getInstance().TryToEnableConsentInFirebaseOnAppLaunch();
        assertEquals(2, firebase("setConsent").size());
    }

    @Test
    public void usPrivacyNotApplicableIsNoUsSignal() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // "1---" has dashes after the version, the not-applicable form, so it carries no US
        // signal; "1YYN" has real answers and does.
        prefs.edit().putString("IABUSPrivacy_String", "1---").commit();
        assertFalse(UsaConsentHelper.hasUsPrivacySignal(app));
        prefs.edit().putString("IABUSPrivacy_String", "1YYN").commit();
        assertTrue(UsaConsentHelper.hasUsPrivacySignal(app));
    }
}
