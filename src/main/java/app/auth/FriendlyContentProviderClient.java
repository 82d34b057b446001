/*
 * Shares a user id with other installed apps through content providers: this app's own provider
 * stores the id, and the providers of sibling packages are queried or cleared.
 * findProviderAuthorities scans installed packages whose name contains a fixed prefix and "f2p",
 * that are not this package and that share its signature, optionally matching this build's store,
 * and takes the first authority containing "FriendlyContentProvider" from each. restoreSession
 * fills an empty session from the first sibling that returns a non-empty id, onSignOut blanks the
 * id everywhere, and saveAutologinInfo writes the session id locally.
 */
package app.auth;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.ralverex.FriendsApplication;
import com.ralverex.firebase.FirebaseAuthController;
import com.ralverex.firebase.auth.FriendlyContentProvider;
import com.google.android.gms.tasks.OnFailureListener;

import app.util.CollectionQuery;
import app.util.CollectionQueries;

import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Provide method for sending ID to and retrieving ID from FriendlyContentProvider.
 */
public class FriendlyContentProviderClient implements AuthIdClient {
  static final private Logger2 logger = Logger2.getLogger("FriendlyContentProviderClient");

  /**
   * Supplies the AuthSession that restoreSession and saveAutologinInfo read and update.
   */
  private final FirebaseAuthController controller;

  public FriendlyContentProviderClient(FirebaseAuthController controller) {
    this.controller = controller;
  }

  private static boolean isPublisherPackage(PackageInfo p) {
    return p.packageName.contains("com.ffsvideogames.");
  }

  private static boolean isF2p(PackageInfo p) {
    return p.packageName.contains("f2p");
  }

  private static boolean isOtherPackage(String currentPackage, PackageInfo p) {
    return !p.packageName.equals(currentPackage);
  }

  private static boolean isSameSigner(PackageManager pm, String currentPackage, PackageInfo p) {
    // Sharing is limited to packages signed with the same certificates as this app.
    return pm.checkSignatures(currentPackage, p.packageName) == PackageManager.SIGNATURE_MATCH;
  }

  private static boolean isAmazon(PackageInfo p) {
    return p.packageName.contains("amazon") || p.packageName.contains("amzn");
  }

  private static boolean isSamsung(PackageInfo p) {
    return p.packageName.contains("samsung");
  }

  private static boolean isHuawei(PackageInfo p) {
    return p.packageName.contains("huawei");
  }

  /**
   * Used when no store build flag is set; it excludes any package whose name carries one of the
   * store markers.
   */
  private static boolean isNotStoreSpecific(PackageInfo p) {
    return !p.packageName.contains("amazon") &&
        !p.packageName.contains("amzn") &&
        !p.packageName.contains("samsung") &&
        !p.packageName.contains("huawei");
  }

  private static ArrayList<String> findProviderAuthorities(boolean filterForStoreVersion) {
    ArrayList<String> result = new ArrayList<>();
    final String currentPackage = FriendsApplication.getAppContext().getPackageName();
    // 8 = PackageManager.GET_PROVIDERS
    final PackageManager packageManager = FriendsApplication.getAppContext().getPackageManager();
    // Providers must be requested so that each PackageInfo.providers is filled for the authority
    // scan below.
    List<PackageInfo> packages = packageManager.getInstalledPackages(8);
    CollectionQuery<PackageInfo> matchedPackages = CollectionQueries.fromList(packages)
        .filter(p -> isPublisherPackage(p))
        .filter(p -> isF2p(p))
        .filter(p -> isOtherPackage(currentPackage, p))
        .filter(p -> isSameSigner(packageManager, currentPackage, p));
    // Only one store filter applies: the first build flag that is set picks the filter, and only
    // package names containing that store's marker pass.
    if (filterForStoreVersion) {
      boolean amazon = FriendsApplication.isAmazonBuild();
      boolean samsung = FriendsApplication.isSamsungBuild();
      boolean huawei = FriendsApplication.isHuaweiBuild();

      if (amazon) {
        matchedPackages = matchedPackages.filter(p -> isAmazon(p));
      } else if (samsung) {
        matchedPackages = matchedPackages.filter(p -> isSamsung(p));
      } else if (huawei) {
        matchedPackages = matchedPackages.filter(p -> isHuawei(p));
      } else {
        matchedPackages = matchedPackages.filter(p -> isNotStoreSpecific(p));
      }
    }
    logger.log(true, "filteredPackages count = " + matchedPackages.count() + "; "
        + (matchedPackages.isEmpty() ? "" : "[0] = " + matchedPackages.first().packageName));

    for (PackageInfo p : matchedPackages.toList()) {
      ProviderInfo[] providers = p.providers;
      if (providers != null) {
        for (ProviderInfo provider : providers) {
          if (provider != null) {
            String authority = provider.authority;
            // Only the first matching authority of each package is kept, so every package adds at
            // most one entry.
            if (authority != null && authority.contains("FriendlyContentProvider")) {
              result.add(authority);
              break;
            }
          }
        }
      }
    }
    logger.log(true, "founded provider count = " + result.size());
    return result;
  }

  private static String buildUsersUri(String authority) {
    return "content://" + authority + "/users";
  }

  /**
   * The non-local path returns null when no sibling provider is found; otherwise it returns a
   * string.
   */
  public static String getUserId(boolean isFromLocal) {
    logger.log(true, "GetId. IsFromLocal = " + (isFromLocal ? "1" : "0"));
    return isFromLocal ? queryUserId(getAuthorityUri(), "LOCAL") : getUserIdFromProviders();
  }

  private static String queryUserId(Uri uri, String uriName) {
    Cursor cursor = null;
    String userId = null;
    try {
      cursor = Cocos2dxActivity.getInstance().getContentResolver().query(
          uri,
          null, /* projection - columns to return  */
          null, /* selection - condition to return */
          null, /* selection args - condition to return */
          null /* sort order */);
      // The id is read from column index 1 of the first row; an empty cursor leaves it null.
      if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
        userId = cursor.getString(1);
      }
    } catch (Exception exception) {
      logger.error("GetId Error: " + exception.getMessage());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    // Failures and empty results both become "", so callers test with isEmptyId rather than
    // checking for null.
    if (userId == null) {
      userId = "";
    }
    if(isEmptyId(userId)) {
      logger.log(true, "GetId Not Found! Uri = " + uriName);
    } else {
      logger.log(true, "GetId Success! Uri = " + uriName + "; UserId = " + userId);
    }
    return userId;
  }

  private static String getUserIdFromProviders() {
    String userId = null;
    for (String authority : findProviderAuthorities(true)) {
      String uriName = buildUsersUri(authority);
      Uri uri = Uri.parse(uriName);
      userId = queryUserId(uri, uriName);
      // The loop stops at the first non-empty id; if every result is empty, the last one is
      // returned.
      if (!isEmptyId(userId)) {
        break;
      }
    }
    return userId;
  }

  private static Uri getAuthorityUri() {
    return FriendlyContentProvider.GetAuthorityUri(FriendsApplication.getAppContext());
  }

  private static boolean isEmptyId(String userId) {
    // "0" also counts as empty, so a provider that returns "0" is treated as having no id.
    return userId == null || userId.equals("") || userId.equals("0");
  }

  private static void clearOtherPackages() {
    ArrayList<String> authorities = findProviderAuthorities(true);
    logger.log(true, "SaveEmptyIdToOtherPackages. ProviderCount = " + authorities.size());
    for (String authority : authorities) {
      String uriName = buildUsersUri(authority);
      Uri uri = Uri.parse(uriName);
      insertUserId(uri, "", false);
    }
  }

  /**
   * Inserts one row holding the id under the column "name". A null id is written as "", and any
   * error is logged instead of thrown.
   */
  private static void insertUserId(Uri uri, String userId, boolean showMessages) {
    if (userId == null) {
      userId = "";
    }
    /* New row values */
    ContentValues values = new ContentValues();
    /* Column "name" */
    values.put("name", userId);

    /* Insert a new row into the provider */
    try {
      Cocos2dxActivity.getInstance().getContentResolver()
          .insert(uri, values);
      if (showMessages) {
        logger.log(true, "SaveId success! UserId = " + (isEmptyId(userId) ? "EMPTY" : userId));
      }
    } catch (Exception exception) {
      logger.error("SaveId Error: " + exception.getMessage());
    }
  }

  private static void saveId(String userId) {
    Uri uri = FriendlyContentProvider.GetAuthorityUri(FriendsApplication.getAppContext());
    insertUserId(uri, userId, true);
  }

  @Override
  public void restoreSession(Runnable completion) {
    // A session that already has an id is kept as it is. completion runs on every path,
    // synchronously, before this method returns.
    if (!this.controller.getSession().isUserIdEmpty()) {
      completion.run();
      return;
    }

    String userId = getUserId(false);
    if (isEmptyId(userId)) {
      completion.run();
      return;
    }

    // The recovered id is copied into this app's own provider and then stored in the session with
    // provider None.
    saveId(userId);
    this.controller.getSession().storeSession(userId, AuthProvider.None);

    completion.run();
  }

  @Override
  public void fetchUserId(
      OnFailureListener onFailureListener,
      CollectionQuery.Consumer2<Object> onSuccessListener) {
    // Reports success immediately with null and never calls onFailureListener.
    onSuccessListener.apply(null);
  }

  @Override
  public void onSignOut() {
    logger.log(true, "AfterSignOut");
    // The local id is blanked first and then every matching sibling's id, so a later
    // restoreSession finds nothing to recover from them.
    saveId("");
    clearOtherPackages();
  }

  @Override
  public void saveAutologinInfo(AuthProvider provider) {
    logger.log(true, "SaveAutologinInfoToStorage");
    // Writes whatever id the session holds; insertUserId turns a null id into "".
    saveId(this.controller.getSession().getUserId());
  }
}
