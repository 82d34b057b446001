/*
 * Loads the "bass" native library and, if that fails, builds a diagnostic report before failing
 * hard. loadBassSo tries System.loadLibrary; on UnsatisfiedLinkError, appendDiagnostics runs
 * collectNativeLibEntries over the base and split APKs, where findNativeLibsInApk probes each APK
 * as a zip for fixed lib/<abi>/<name> entries. The report adds the installer package (via
 * isInstalledFromGooglePlay and getInstallerPackage) and the device's supported ABIs. It is sent
 * to CrashManager.reportEvent, logged, and thrown inside BassLoadError.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.ralverex.crashmanager.CrashManager;

import logging.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class BassNativeLoader {

    private static final Logger2 log = Logger2.getLogger("NativeLibHelper");
    /**
     * File names probed under each ABI directory; with the four abiNames this gives 8 candidate
     * entries per APK.
     */
    private static final String[] bassLibNames = {"libbass.so", "libcpp_empty_test.so"};

    /**
     * Returns the installing package's name, or null when it is unknown or the lookup throws;
     * errors are only logged, never rethrown to the caller.
     */
    public static String getInstallerPackage(Context context) {
        String installerPackageName = null;

        try {
            PackageManager pm = context.getPackageManager();

            String packageName = context.getPackageName();

            // API 30+ reads it from InstallSourceInfo; older releases use
            // PackageManager.getInstallerPackageName instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+
                InstallSourceInfo info = pm.getInstallSourceInfo(packageName);
                if (info != null) {
                    installerPackageName = info.getInstallingPackageName();
                }
            } else {
                // Android < 11
                installerPackageName = pm.getInstallerPackageName(packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("NativeLibHelper", "Package not found: " + e.getMessage());
        } catch (Exception e) {
            Log.e("NativeLibHelper", "Error getting installer package name: " + e.getMessage());
        }

        return installerPackageName;
    }

    /**
     * Собирает список APK-файлов с нативными библиотеками.
     *
     * @param context  контекст приложения
     * @param mapper  функция для маппинга APK-пути в список строк вида "apkName::lib/abi/file.so"
     * @param outApks  список, в которой возвращаются найденные APK
     * @return список строк с путями к нативным библиотекам
     */
    private static List collectNativeLibEntries(Context context,
                                                           CollectionQuery.Mapper mapper,
                                                           List outApks) {
        // Because every exception below is caught, a failure at any step returns whatever entries
        // were gathered before it, possibly none.
        List result = new ArrayList();

        try {
            String pkgName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(pkgName, 0);

            ApplicationInfo appInfo = pInfo.applicationInfo;
            if (appInfo == null) {
                return result;
            }

            //Обрабатываем основной APK
            String baseApk = appInfo.sourceDir;
            Log.d("SplitApkCheck", "Base APK: " + baseApk);


            // Добавляем основной APK в результат
            outApks.add(baseApk);
            // Only the base APK goes through mapper; split APKs at the loop below are scanned with
            // findNativeLibsInApk directly, so a different mapper changes only the base entries.
            result.addAll((Collection) mapper.apply(baseApk));

            //Обрабатываем split-APK (если есть)
            if (pInfo.splitNames != null) {
                // Indexes splitSourceDirs with the position from splitNames, relying on the two
                // arrays lining up entry for entry.
                for (int i = 0; i < pInfo.splitNames.length; i++) {
                    String[] splitSourceDirs = pInfo.applicationInfo.splitSourceDirs;
                    if (splitSourceDirs != null) {
                        String splitPath = splitSourceDirs[i];
                        outApks.add(splitPath);
                        result.addAll(findNativeLibsInApk(splitPath));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("SplitApkCheck", "Error reading split APKs", e);
        }

        return result;
    }

    /**
     * Ищет в указанном APK нативные библиотеки для каждой ABI.
     *
     * @param apkPath путь к APK
     * @return список строк вида "apkName::lib/abi/libbass.so"
     */
    private static List findNativeLibsInApk(String apkPath) {
        File apkFile = new File(apkPath);
        String apkName = apkFile.getName();
        // Built in abiNames order, then bassLibNames order: "lib/armeabi-v7a/libbass.so",
        // "lib/armeabi-v7a/libcpp_empty_test.so", then the next ABI, so results keep that order.
        List<String> entryNames = new ArrayList();

        // Генерируем список возможных путей
        for (String abi : abiNames) {
            for (String soName : bassLibNames) {
                entryNames.add(String.format("lib/%s/%s", abi, soName));
            }
        }

        List result = new ArrayList();

        // try-with-resources closes the zip; if the file cannot be opened or read, the error is
        // logged and the entries found so far are returned.
        try (ZipFile zipFile = new ZipFile(apkPath)) {
            for (String entryName : entryNames) {
                ZipEntry entry = zipFile.getEntry(entryName);
                if (entry != null) {
                    // For example base.apk containing lib/arm64-v8a/libbass.so yields
                    // "base.apk::lib/arm64-v8a/libbass.so".
                    result.add(apkName + "::" + entryName);
                }
            }
        } catch (Exception e) {
            log.error("Error reading APK: " + apkPath, e);
        }

        return result;
    }

    /**
     * Fixed set of ABI directories probed in every APK, whatever the device supports; the device's
     * own list is reported separately from getSupportedAbis.
     */
    private static final String[] abiNames =
            {"armeabi-v7a", "arm64-v8a", "x86_64", "x86"};

    private static String[] getSupportedAbis() {
        String[] abis = Build.SUPPORTED_ABIS;
        // Falls back to an empty array so the String.join in appendDiagnostics never receives
        // null.
        if (abis == null) {
            abis = new String[0];
        }
        return abis;
    }

    /*
     * Строит строку с диагностической информацией о APK.
     *
     * @param context  контекст приложения
     * @param sb       StringBuffer, в который будет добавлена информация
     */
    private static void appendDiagnostics(Context context, StringBuffer sb) {
        List<String> apkList = new ArrayList();
        // apkList is filled as a side effect of this call and is listed later under "Found APKs".
        List<String> result = collectNativeLibEntries(context, path -> BassNativeLoader.findNativeLibsInApk((String) path), apkList);

        String apksLibInfo = String.join("\n", result);
        log.info("Found native libs: " + apksLibInfo);

        // Fields are appended as "name = value;" pairs; the installer name is added only when it
        // is not a listed Play installer, with null shown as "EMPTY".
        boolean isInstalledFromPlay = isInstalledFromGooglePlay(context);
        sb.append("isInstalledFromGooglePlay = " + (isInstalledFromPlay ? "YES" : "NO") + ";");
        if (!isInstalledFromPlay) {
            String installer = getInstallerPackage(context);
            if (installer == null) {
                installer = "EMPTY";
            }
            sb.append("installerPackageName = " + installer + ";");
        }

        // Both checks test the same condition, so an empty result appends "NO native libs;"
        // immediately followed by the bass message.
        if (result.isEmpty()) {
            sb.append("NO native libs;");
        }
        if (result.isEmpty()) {
            sb.append("NO bass.so or libcpp_empty_test.so");
        } else {
            sb.append("Needed paths are found: ");
            for (String line : result) {
                sb.append(line+";");
            }
        }

        // Example tail: "; Found APKs: base.apk;split_config.arm64_v8a.apk;;
        // SupportedArchs=arm64-v8a,armeabi-v7a".
        sb.append("; Found APKs: ");
        for (String apk : apkList) {
            sb.append(new File(apk).getName() + ";");
        }

        sb.append("; SupportedArchs=" + String.join(",", getSupportedAbis()));
    }

    /**
     * True only when the installer equals one of the two listed package names; a null installer
     * gives false.
     */
    private static boolean isInstalledFromGooglePlay(Context context) {
        String installer = getInstallerPackage(context);

        if (installer == null) {
            return false;
        }

        List trustedInstallers = Arrays.asList(
                "com.android.vending",      // Google Play Store
                "com.google.android.feedback"
        );

        return trustedInstallers.contains(installer);
    }

    /**
     * On success it returns with no diagnostics; on UnsatisfiedLinkError the report is built and
     * reported before rethrowing, with the original error kept as the cause.
     */
    public static void loadBassSo(Context context) {
        log.info("LoadNativeBassSo begin");
        try {
            System.loadLibrary("bass");
        } catch (UnsatisfiedLinkError e) {
            log.error("bass load error", e);
            StringBuffer sb = new StringBuffer();
            BassNativeLoader.appendDiagnostics(context, sb);
            String msg = sb.toString();
            CrashManager.reportEvent("LoadLibraryError", msg);
            log.info(msg);
            throw new BassNativeLoader.BassLoadError("needed so are not found; " + msg, e);
        }
  }

    /**
     * Extends Error rather than Exception, so callers catching Exception do not intercept it.
     */
    public static class BassLoadError extends Error {

        public BassLoadError(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
