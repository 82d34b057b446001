// Stand-in for Google UMP's UserMessagingPlatform: one ConsentInformation per application object; a consent form
// loads on the main looper (or fails with "ump.formLoadError" of stubs/data/ads.properties); the
// privacy options form is the same dialog as the consent form.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdsStandInSettings;

public class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null || consentInformation.context != context.getApplicationContext())
            consentInformation = new ConsentInformation(context.getApplicationContext());
        return consentInformation;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
            OnConsentFormLoadFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String error = AdsStandInSettings.get("ump.formLoadError", "");
            if (error.isEmpty())
                onSuccess.onConsentFormLoadSuccess(new ConsentForm());
            else
                onFailure.onConsentFormLoadFailure(new FormError(1, error));
        });
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new ConsentForm().show(activity, listener);
    }
}
