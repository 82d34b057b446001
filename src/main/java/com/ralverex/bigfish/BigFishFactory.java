/*
 * Static factory methods that create the lifecycle listener, the platform helper and the native
 * callbacks object, returning a new instance on each call.
 */
package com.ralverex.bigfish;

import app.platform.PlatformBase;
import app.platform.NativeCallbacks;

import app.bridge.NativeToJavaBridge;
import app.bridge.PlatformServices;

import android.app.Activity;

public abstract class BigFishFactory {
    public static BigFishActivityBase.LifecycleListener createLifecycleListener(Activity activity) {
        return new BigFishActivityBase.LifecycleListener(activity);
    }

    public static PlatformBase createActivityHelper(Activity activity) {
        return new PlatformServices(activity);
    }

    public static NativeCallbacks createHelper() {
        return new NativeToJavaBridge();
    }
}
