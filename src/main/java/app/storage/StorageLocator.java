/*
 * Builds the expansion file path inside the OBB folder from the configured version and the package
 * name. For example, version 5 and package a.b give main.5.a.b.obb.
 */
package app.storage;

import android.content.Context;

import com.ralverex.FriendsApplication;

import java.io.File;

/**
 * Where the game's storage file lies: the main expansion file of the settings' version in the
 * storage folder (main.<version>.<package>.obb).
 */
public abstract class StorageLocator {
    public static File getStorageFile(Context context) {
        String name = "main." + FriendsApplication.getInstance().getExpansionFileVersion() + "."
                + context.getPackageName() + ".obb";
        return new File(FriendsApplication.getStoragePath(), name);
    }
}
