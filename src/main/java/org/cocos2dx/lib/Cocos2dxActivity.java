/*
 * The game activity. It builds a plain root view with the engine's GL view, and at start joins the
 * platform layer: the platform services with their purchase controller, the native callbacks,
 * analytics, the crash manager, the BASS audio library and the native game, the launch consent, the
 * notification lifecycle observer and the ad handler. The activity lifecycle, activity results and
 * permission results go to them; on each resume a rating asked for offline is resumed once the
 * internet is there.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.bridge.PlatformServices;
import app.notification.NotificationLifecycleObserver;
import app.platform.PlatformBase;
import app.ui.ActivityListenerList;
import app.util.BassNativeLoader;
import app.util.MiscHelper;

import com.ralverex.FriendsApplication;
import com.ralverex.advertisement.AdvertisementAdapterFactory;
import com.ralverex.advertisement.AdvertisementHandler;
import com.ralverex.advertisement.ConsentAdapterFactory;
import com.ralverex.bigfish.BigFishActivityBase;
import com.ralverex.bigfish.BigFishFactory;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.bigfish.GameAuth;
import com.ralverex.crashmanager.CrashManager;
import com.ralverex.crashmanager.CrashManagerBase;
import com.ralverex.firebase.AuthProvider;
import com.ralverex.permission.PermissionHelper;

public class Cocos2dxActivity extends BigFishActivityBase {
    private static final String TAG = "Cocos2dxActivity";
    /**
     * Set at the start of each onCreate, so it always names the newest game activity; onDestroy
     * clears it only while it still points at the activity being destroyed.
     */
    private static Cocos2dxActivity current;
    /**
     * Not cleared on destroy; setContext can fill it before any game activity exists, and each
     * game onCreate overwrites it.
     */
    private static Context sContext;

    /**
     * Receives the lifecycle calls and activity results forwarded below; permission results do not
     * go through it.
     */
    private final ActivityListenerList listeners = new ActivityListenerList();
    private FrameLayout rootLayout;
    private Cocos2dxGLSurfaceView glView;
    /**
     * Made with the activity rather than in onCreate, so getLongOperationUI returns the same
     * overlay state on every call, even before onCreate.
     */
    private final Cocos2dxLongOperationUI longOperationUI = new Cocos2dxLongOperationUI();
    /**
     * Null until onCreate builds it, like adHandler, glView and rootLayout, so their getters
     * return null before then.
     */
    private PermissionHelper permissionHelper;
    private AdvertisementHandler adHandler;

    /** The current game activity; null before one is created. */
    public static Cocos2dxActivity getInstance() {
        return current;
    }

    /** The engine's context: the game activity, or the activity handed to setContext. */
    public static Context getContext() {
        return sContext;
    }

    /** Gives the engine an activity to use as its context before the game activity exists. */
    public static void setContext(Activity activity) {
        sContext = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that code reached from the base class, and from the setup
        // below, that asks getInstance or getContext already gets this activity.
        current = this;
        sContext = this;
        super.onCreate(savedInstanceState);
        // Made first so it can join the listener list further down; its ready callback only logs.
        CrashManagerBase crashManager = CrashManager.create(this, true, () -> Log.i(TAG, "crash manager ready"));
        // Loaded only when the application's audio engine name is BASS, compared ignoring case,
        // and always before the game library.
        if ("BASS".equalsIgnoreCase(FriendsApplication.getInstance().getAudioEngineName()))
            BassNativeLoader.loadBassSo(this);
        // A failed load only logs a warning; startup goes on to build the views and join the
        // platform layer without the native game.
        try {
            System.loadLibrary("game");
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "native game not loaded: " + e.getMessage());
        }

        rootLayout = new FrameLayout(this);
        glView = new Cocos2dxGLSurfaceView(this);
        rootLayout.addView(glView);
        setContentView(rootLayout);
        permissionHelper = new PermissionHelper(this);
        Cocos2dxHelper.init(this);
        BigFishNativeBridge.flushPendingLogs();

        PlatformBase platform = BigFishFactory.createActivityHelper(this);
        listeners.add(platform);
        GameAuth.getServices();
        PlatformServices.initAnalytics(this);
        listeners.add(crashManager);
        MiscHelper.logAppInfo(this);
        listeners.add(new NotificationLifecycleObserver());
        ConsentAdapterFactory.getInstance().TryToEnableConsentInFirebaseOnAppLaunch();
        adHandler = AdvertisementAdapterFactory.create();
        // Replays onCreate with the saved state to every listener added above; a listener added
        // after this line would miss onCreate and only get the later lifecycle calls.
        listeners.onCreate(savedInstanceState);
        adHandler.onCreateAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        listeners.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        listeners.onResume();
        // Runs after the listeners' onResume on every resume, the first one included.
        GameAuth.getServices().checkInternetAndSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        listeners.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        listeners.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listeners.onDestroy();
        // A newer instance may already have made itself current; it is left in place.
        if (current == this)
            current = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The auth controller sees every result before the listeners, whatever the request code.
        AuthProvider.getController().onActivityResult(requestCode, resultCode, data);
        listeners.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go only to the helper, never to the listener list.
        permissionHelper.handlePermissionResult(requestCode, permissions, grantResults);
    }

    /** The ad handler. */
    public AdvertisementHandler getAdHandler() {
        return adHandler;
    }

    /** The engine's GL view. */
    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return glView;
    }

    /** The long-operation overlay. */
    public Cocos2dxLongOperationUI getLongOperationUI() {
        return longOperationUI;
    }

    /** The runtime permission requests of this activity. */
    public PermissionHelper getPermissionHelper() {
        return permissionHelper;
    }

    /** The root view of the game. */
    public ViewGroup getRootLayout() {
        return rootLayout;
    }

    /** With the game's own ("friends") keyboard the system keyboard stays hidden for the text field. */
    public void setUseFriendsKeyboard(boolean useFriendsKeyboard) {
        // The flag is inverted: true for the game's own keyboard turns off showing the system
        // keyboard when the GL view's edit text gains focus.
        glView.getCocos2dxEditText().setShowSoftInputOnFocus(!useFriendsKeyboard);
    }

    /** Keeps the screen on while set. */
    public void setKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** A message dialog with an OK button. */
    public void showDialog(String title, String message) {
        // Built and shown at once with no reference kept; the OK button only dismisses it. Like
        // any view work it must be called on the UI thread.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
