// Stand-in for Vungle's VunglePrivacySettings: keeps the CCPA status it is given.
package com.vungle.ads;

import android.util.Log;

public class VunglePrivacySettings {
    private static Boolean ccpaStatus;

    public static void setCCPAStatus(boolean optedIn) {
        Log.i("Vungle", "setCCPAStatus " + optedIn);
        ccpaStatus = optedIn;
    }
}
