// Stand-in for Google UMP's ConsentForm: shown as a dialog ("Consent" / "Do not consent"). The answer
// is stored as a CMP stores it (IABTCF_PurposeConsents in the default preferences, the strings of
// stubs/data/ads.properties "ump.tcfPurposeConsents.*"); closing the dialog answers the listener.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdsStandInSettings;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    ConsentForm() {
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy and cookies")
                .setMessage("This game and its partners would like your consent to use your data for ads and analytics.")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> answer(activity, "consent"))
                .setNegativeButton("Do not consent", (dialog, which) -> answer(activity, "noConsent"))
                .setOnDismissListener(dialog -> listener.onConsentFormDismissed(null))
                .show();
    }

    private static void answer(Activity activity, String choice) {
        // Only this one key is written; a real CMP also writes the other IABTCF_ keys, such as
        // IABTCF_TCString and IABTCF_gdprApplies, so code reading those finds nothing after this
        // dialog.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_PurposeConsents",
                AdsStandInSettings.get("ump.tcfPurposeConsents." + choice,
                        choice.equals("consent") ? "11111111111" : "00000000000")).apply();
    }
}
