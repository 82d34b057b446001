// Stand-in for a renamed androidx.browser helper (f_2) that builds a notification channel (API 26+).
package androidx.browser.trusted;

import android.app.NotificationChannel;

public final class f_2 {
    private f_2() {}

    public static NotificationChannel a(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
