/*
 * Static helpers for Firebase tasks and untyped maps: merging a map into a Firestore document with
 * a completion check, reading map values with defaults, checking task results with logging, and
 * showing long toasts on the Cocos2dx activity. The two checkers return opposite senses:
 * checkTaskSuccess returns true on success, while handleTaskFailure returns true on failure and
 * also shows a toast and hides the long-operation UI.
 */
package app.auth;

import android.content.Context;
import android.widget.Toast;

import com.ralverex.bigfish.BigFishNativeBridge;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.SetOptions;

import logging.Logger2;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class FirebaseAuthUtils {
  static final private Logger2 logger = Logger2.getLogger("FirebaseAuthUtils");

  public static void uploadDocument(DocumentReference ref, Map map, final String prefix) {
    // SetOptions.merge() keeps any fields of the existing document that the map does not name.
    Task task = ref.set(map, SetOptions.merge());
    task.addOnCompleteListener(r -> onDocUploadComplete(prefix, r));
  }

  public static long getLong(Map data, String key) {
    if (data == null) {
      return 0L;
    }
    // A missing key or a value that is not a Long, such as an Integer, throws inside the try and
    // yields 0.
    try {
      return ((Long) data.get(key)).longValue();
    } catch (Exception exception) {
      return 0L;
    }
  }

  public static Object getObject(Map data, String key) {
    if (data == null) {
      return null;
    }
    return data.get(key);
  }

  public static boolean checkTaskSuccess(Task task, String errorPrefix) {
    if (!task.isSuccessful()) {
      Exception exception = task.getException();
      logger.error(errorPrefix + " - " + (exception == null ? "" : exception.toString()));
      return false;
    }
    return true;
  }

  /**
   * Check task result, show toast if it is failed.
   */
  public static boolean handleTaskFailure(Task task, String errorPrefix) {
    if (!task.isSuccessful()) {
      String error = task.getException() == null ? "Unknown error" : task.getException().getLocalizedMessage();
      logger.error(errorPrefix + error);
      FirebaseAuthUtils.showToast(error);
      BigFishNativeBridge.HideLongOperationUI();
      return true;
    }
    return false;
  }

  public static void showToast(String text) {
    Context context = Cocos2dxActivity.getInstance();
    Toast toast = Toast.makeText(
        context,
        text,
        Toast.LENGTH_LONG);
    toast.show();
  }

  /**
   * Document writing complete callback.
   */
  private static void onDocUploadComplete(String errorPrefix, Task result) {
    boolean success = checkTaskSuccess(result, errorPrefix);
    if (!success) {
      showToast("Doc Upload Error");
    }
  }
}
