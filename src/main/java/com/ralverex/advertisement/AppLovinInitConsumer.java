/*
 * Forwards AdHelper's test-mode answer to AppLovinHandler. The raw Consumer casts it to Boolean,
 * and a null value fails when unboxed in applyDevBuild.
 */
package com.ralverex.advertisement;

import java.util.function.Consumer;

public final class AppLovinInitConsumer implements Consumer {
    public final AppLovinHandler handler;

    public AppLovinInitConsumer(AppLovinHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void accept(Object testMode) {
        AppLovinHandler.onTestModeResolved(this.handler, (Boolean) testMode);
    }
}
