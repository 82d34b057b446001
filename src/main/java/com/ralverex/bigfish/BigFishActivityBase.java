/*
 * Activity that forwards each lifecycle callback to a LifecycleListener, always after the
 * superclass has handled it.
 */
package com.ralverex.bigfish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BigFishActivityBase extends AppCompatActivity {

    /**
     * Created during instance initialization, so the factory gets this activity before onCreate
     * has run.
     */
    private final LifecycleListener lifecycleListener = BigFishFactory.createLifecycleListener(this);

    /**
     * Base hooks that do nothing; a subclass overrides only the callbacks it needs and can reach
     * the activity through the protected field.
     */
    public static class LifecycleListener {
        protected final Activity activity;

        protected LifecycleListener(Activity activityV) {
            activity = activityV;
        }

        public void onFinish() {
        }

        public void onBackPressed2() {
        }

        public void onCreate2(Bundle savedInstanceState) {
        }

        public void onNewIntent2(Intent intent) {
        }

        public void onPause2() {
        }

        public void onResume2() {
        }

        public void onStart2() {
        }

        public void onStop2() {
        }
    }

    @Override
    public void finish() {
        // The listener is notified after super.finish(), so it sees an activity that is already
        // finishing.
        super.finish();
        lifecycleListener.onFinish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        lifecycleListener.onBackPressed2();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleListener.onCreate2(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        lifecycleListener.onNewIntent2(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleListener.onPause2();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleListener.onResume2();
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleListener.onStart2();
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleListener.onStop2();
    }
}
