/*
 * Forwards AdHelper's test-mode answer to AdMobHandler. The raw Consumer casts its argument to
 * Boolean and throws on any other type.
 */
package com.ralverex.advertisement;

import java.util.function.Consumer;

public final class AdMobInitConsumer implements Consumer {
    public final AdMobHandler handler;

    public AdMobInitConsumer(AdMobHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void accept(Object testMode) {
        AdMobHandler.onTestModeResolved(this.handler, (Boolean) testMode);
    }
}
