/*
 * Lifecycle callbacks with empty defaults, so an implementation overrides only the events it
 * needs. ActivityListenerList, PlatformBase and PurchaseCallbacks build on it.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the game activity's lifecycle. Every callback does nothing unless a listener overrides
 * it.
 */
public interface ActivityListener {
    default void onCreate(Bundle savedInstanceState) {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
