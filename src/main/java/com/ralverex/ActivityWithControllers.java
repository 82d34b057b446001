/*
 * Drives an ActivityListenerList from the activity's lifecycle. Listeners are registered in
 * onCreate just before they receive onCreate, and every later callback reaches them in insertion
 * order.
 */
package com.ralverex;

import app.ui.ActivityListenerList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * An activity that runs the startup checks its subclass adds, and hands its lifecycle and
 * results on to them.
 */
public abstract class ActivityWithControllers extends Activity {
    private final ActivityListenerList activityListeners = new ActivityListenerList();

    /**
     * Subclasses add the listeners that check the app at startup.
     */
    protected void addStartupChecks(ActivityListenerList activityListeners) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on each onCreate of this instance, before dispatch, so every listener added here
        // also receives this onCreate.
        addStartupChecks(activityListeners);
        activityListeners.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the way up (create, start, resume), listeners run after super, so the activity has
        // already entered the new state when they act.
        activityListeners.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityListeners.onResume();
    }

    @Override
    protected void onPause() {
        // On the way down (pause, stop, destroy), listeners run before super, so they act while
        // the activity is still in the previous state.
        activityListeners.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        activityListeners.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        activityListeners.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Listeners receive results after the framework's own handling.
        activityListeners.onActivityResult(requestCode, resultCode, data);
    }
}
