/*
 * Sign-in providers, each carrying the string stored for it in preferences.
 */
package app.auth;

public enum AuthProvider {
  None("none"),
  Google("google"),
  Facebook("facebook"),
  Mail("mail");

  private final String value;

  AuthProvider(String value) {
    this.value = value;
  }

  /**
   * Maps a stored string back to a provider; for example, "mail" gives Mail, while null, "none" or
   * any unknown string gives None.
   */
  public static AuthProvider fromValue(String value) {
    if (value == null) {
      return None;
    }
    if (value.equals(Google.getValue())) {
      return Google;
    }
    if (value.equals(Facebook.getValue())) {
      return Facebook;
    }
    if (value.equals(Mail.getValue())) {
      return Mail;
    }
    return None;
  }

  public String getValue() {
    return value;
  }
}
