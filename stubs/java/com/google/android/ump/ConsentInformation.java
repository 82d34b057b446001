// Stand-in for Google UMP's ConsentInformation. An update answers on the main looper from
// stubs/data/ads.properties ("ump.*": the privacy options requirement status, whether a form is
// available, whether ads may be requested, or an update error). Once the user has answered a consent
// form (the form stores IABTCF_PurposeConsents in the default preferences), ads may be requested.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdsStandInSettings;

public class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    final Context context;
    private PrivacyOptionsRequirementStatus status = PrivacyOptionsRequirementStatus.UNKNOWN;
    private boolean updated;

    ConsentInformation(Context context) {
        this.context = context;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        // The activity and params are ignored here, whereas the real update sends the request's
        // settings, such as the under-age tag and debug geography, to the UMP server.
        new Handler(Looper.getMainLooper()).post(() -> {
            String error = AdsStandInSettings.get("ump.updateError", "");
            if (!error.isEmpty()) {
                onFailure.onConsentInfoUpdateFailure(new FormError(2, error));
                return;
            }
            status = PrivacyOptionsRequirementStatus.valueOf(
                    AdsStandInSettings.get("ump.privacyOptionsRequirementStatus", "NOT_REQUIRED"));
            updated = true;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return status;
    }

    public boolean canRequestAds() {
        // The real method derives this from the consent status (obtained or not required), not
        // from a setting or the presence of the stored key.
        return AdsStandInSettings.getBoolean("ump.canRequestAds", true)
                || PreferenceManager.getDefaultSharedPreferences(context).contains("IABTCF_PurposeConsents");
    }

    public boolean isConsentFormAvailable() {
        return updated && AdsStandInSettings.getBoolean("ump.consentFormAvailable", true);
    }
}
