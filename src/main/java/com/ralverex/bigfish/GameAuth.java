/*
 * Creates the shared NativeCallbacks lazily. The method is synchronized, so concurrent first calls
 * create only one object.
 */
package com.ralverex.bigfish;

import app.platform.NativeCallbacks;

/**
 * Holds the one NativeCallbacks object of the process, made by BigFishFactory.createHelper() on first
 * use.
 */
public abstract class GameAuth {
    private static NativeCallbacks services;

    public static synchronized NativeCallbacks getServices() {
        // A null result is not kept: the next call tries createHelper again.
        if (services == null)
            services = BigFishFactory.createHelper();
        return services;
    }
}
