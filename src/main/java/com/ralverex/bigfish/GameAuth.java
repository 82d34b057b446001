package com.ralverex.bigfish;

import platform.GameServices;

/**
 * Holds the one GameServices object of the process, made by BigFishFactory.createHelper() on first
 * use.
 */
public abstract class GameAuth {
    private static GameServices services;

    public static synchronized GameServices getServices() {
        if (services == null)
            services = BigFishFactory.createHelper();
        return services;
    }
}
