/*
 * Platform layer chosen per build: it creates the purchase controller and rate helper by class
 * name through ReflectConstants and keeps one analytics tracker for the process. When purchases or
 * services are disabled, the controller is the no-op EmptyLifecycleListener. With services
 * disabled the tracker is StubAnalyticsManager, otherwise Firebase. The rate helper is cached per
 * instance, the tracker in a static field shared by all instances, and initAnalytics initializes
 * it once.
 */
package app.bridge;

import app.ui.AnalyticsTracker;
import app.ui.RateDialogHelper;

import app.platform.PlatformBase;
import app.platform.PurchaseCallbacks;

import app.analytics.StubAnalyticsManager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ralverex.FriendsApplication;
import com.ralverex.analytics.FirebaseAnalyticsManager;

import app.util.ReflectConstants;

public class PlatformServices extends PlatformBase {

    /**
     * Static, so a second PlatformServices instance doesn't initialize analytics again.
     */
    private static boolean initialized;

    private RateDialogHelper platformHelper;
    private static AnalyticsTracker analyticsManager;

    public PlatformServices(Activity context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected PurchaseCallbacks createPurchaseController() {
        // Either switch gives the no-op controller; otherwise the class named by
        // getPurchaseControllerName is created by reflection.
        if(FriendsApplication.getConfig().isPurchaseDisabled() || FriendsApplication.isServicesDisabled()) {
            return new EmptyLifecycleListener();
        }
        return (PurchaseCallbacks) ReflectConstants.newInstance2(getPurchaseControllerName());
    }

    public static void initAnalytics(Context context) {
        if(initialized)
            return;

        getAnalyticsManager().initialize(context);
        initialized = true;
    }

    @Override
    public RateDialogHelper getPlatformHelper() {
        if(platformHelper != null)
            return platformHelper;

        // Google builds get com.ralverex.helpers.GooglePlatformHelper and all others
        // AmazonPlatformHelper.
        String prefix = "GooglePlatformHelper";
        platformHelper = (RateDialogHelper) ReflectConstants.newInstance2(
                "com.ralverex.helpers." +
                ( FriendsApplication.isGoogleBuild()?prefix:"AmazonPlatformHelper"));
        return platformHelper;
    }

    public static AnalyticsTracker getAnalyticsManager() {
        if(analyticsManager != null)
            return analyticsManager;
        if(FriendsApplication.isServicesDisabled())
            analyticsManager = new StubAnalyticsManager();
        else
            analyticsManager = new FirebaseAnalyticsManager();
        return analyticsManager;
    }

    private String getPurchaseControllerName() {
        String prefix = "com.ralverex.bigfishreplacer.";
        String postfix = "PurchaseController";
        // Amazon is checked first, so a build flagged both Amazon and Samsung gets the Amazon
        // controller.
        if(FriendsApplication.isAmazonBuild()) {
            prefix = "com.ralverex.bigfishreplacer.";
            postfix = "AmazonPurchaseController";
        }
        else if (FriendsApplication.isSamsungBuild())
            prefix = "com.ralverex.purchase.Samsung";
        else if (FriendsApplication.isHuaweiBuild())
            prefix = "com.ralverex.purchase.Huawei";
        // E.g. "com.ralverex.bigfishreplacer.PurchaseController" by default,
        // "...AmazonPurchaseController" on Amazon,
        // "com.ralverex.purchase.SamsungPurchaseController" on Samsung.
        return prefix + postfix;
    }
}
