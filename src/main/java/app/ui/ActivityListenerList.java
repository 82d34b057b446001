/*
 * Passes each lifecycle call on to the listeners added so far, in insertion order.
 * ActivityWithControllers owns one list and drives it.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The listeners of one activity; each lifecycle call goes to all of them in the order they were
 * added.
 */
public class ActivityListenerList implements ActivityListener {
    /**
     * Duplicates are kept, so a listener added twice receives each call twice.
     */
    private final ArrayList<ActivityListener> listeners = new ArrayList<ActivityListener>();

    public void add(ActivityListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Iterates over a copy. A listener that calls add during the callback causes no
        // ConcurrentModificationException, and the new listener first receives the next lifecycle
        // call.
        for (ActivityListener l : new ArrayList<ActivityListener>(listeners)) l.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        for (ActivityListener l : new ArrayList<ActivityListener>(listeners)) l.onStart();
    }

    @Override
    public void onResume() {
        for (ActivityListener l : new ArrayList<ActivityListener>(listeners)) l.onResume();
    }

    @Override
    public void onPause() {
        for (ActivityListener l : new ArrayList<ActivityListener>(listeners)) l.onPause();
    }

    @Override
    public void onStop() {
        for (ActivityListener l : new ArrayList<ActivityListener>(listeners)) l.onStop();
    }

    @Override
    public void onDestroy() {
        for (ActivityListener l : new ArrayList<ActivityListener>(listeners)) l.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityListener l : new ArrayList<ActivityListener>(listeners)) l.onActivityResult(requestCode, resultCode, data);
    }
}
