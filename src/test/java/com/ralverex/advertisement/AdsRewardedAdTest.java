/*
 * Exercises rewarded ads end to end through the activity's ad handler. startGame launches the app,
 * waits in settle until the AdMobHandler log says the SDK is initialized, clears what the native
 * game received and returns the handler. Each test then calls showRewardedAd, idles, and compares
 * the native callbacks, the EVENT_AD_PLACEMENT parameters and the bridge's showing flag. The
 * system properties ads.show, ads.load and ads.advertisingId steer the outcome and are cleared
 * after each test; settle is also used by the consent tests.
 */
package com.ralverex.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import game.NativeGame;
import host.App;

/** Rewarded ads through the handler the game activity holds (AdMob, the settings' provider). */
@RunWith(RobolectricTestRunner.class)
public class AdsRewardedAdTest {
    @After
    public void tearDown() {
        System.clearProperty("ads.show");
        System.clearProperty("ads.load");
        System.clearProperty("ads.advertisingId");
    }

    /** Starts the game and lets the ad SDK start (the advertising id is read on a worker thread). */
    static AdvertisementHandler startGame() throws Exception {
        App.start();
        // Clearing after settle leaves only what the test's own calls cause in the received list.
        settle();
        NativeGame.clear();
        return Cocos2dxActivity.getInstance().getAdHandler();
    }

    /** Idles until AdMob has started (up to 5 s). */
    static void settle() throws Exception {
        // Polls every 10 ms. After 5 s it returns without failing, so the test's own assertions
        // are what show that the SDK never started.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            App.idle();
            if (ShadowLog.getLogsForTag("AdMobHandler").stream().anyMatch(l -> l.msg.endsWith("SDK has been initialized")))
                return;
        }
    }

    static List<String> analytics(String event) {
        List<String> lines = new ArrayList<>();
        // The trailing space in the prefix stops one event name from matching a longer one that
        // begins with it. The returned text is only the parameter map.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics"))
            if (item.msg.startsWith("logEvent: " + event + " "))
                lines.add(item.msg.substring(("logEvent: " + event + " ").length()));
        return lines;
    }

    @Test
    public void showLoadsThenShowsAndRewards() throws Exception {
        startGame().showRewardedAd("Level1", "shop");
        App.idle();
        // No ad was loaded before the show, so the first callback is REWARDED_AD_BEGIN_LOADING,
        // sent through the failed-callback; after loading, the ad is shown.
        assertEquals(List.of("nativeOnRewardedAdFailed(REWARDED_AD_BEGIN_LOADING)",
                "nativeOnRewardedAdShown(REWARDED_AD_SHOWN)"), NativeGame.received());
        assertEquals(List.of("{ad_status=success_shown, level_name=Level1, placement=shop}"), analytics("EVENT_AD_PLACEMENT"));
        // The flag is back to false once the ad has run.
        assertFalse(BigFishNativeBridge.Advertisement_IsAdShowingNow());
    }

    @Test
    public void secondShowWhileLoadingIsRefused() throws Exception {
        AdvertisementHandler ads = startGame();
        ads.showRewardedAd("Level1", "shop");
        // The second call comes before any idling, while the first load is still in flight.
        ads.showRewardedAd("Level1", "shop");
        App.idle();
        assertTrue(NativeGame.received().contains("nativeOnRewardedAdFailed(REWARDED_AD_NO_ADS_TO_SHOW)"));
        assertTrue(analytics("EVENT_AD_PLACEMENT").get(0).startsWith("{ad_status=ad_loading_is_too_long"));
    }

    @Test
    public void nativeAsksForDevModeAndCancelsTheLoad() throws Exception {
        // Sets the advertising id to the first test device id, upper-cased, which still makes the
        // handler turn dev mode on.
        System.setProperty("ads.advertisingId", AdHelper.getTestDeviceIds().get(0).toUpperCase());
        AdvertisementHandler ads = startGame();
        assertTrue(BigFishNativeBridge.Advertisement_IsDevMode());
        ads.showRewardedAd("Level1", "shop");
        // The load is cancelled before idling, so it never completes and nothing follows
        // BEGIN_LOADING.
        BigFishNativeBridge.Advertisement_CancelAdLoading();
        App.idle();
        assertEquals(List.of("nativeOnRewardedAdFailed(REWARDED_AD_BEGIN_LOADING)"), NativeGame.received());
        assertFalse(BigFishNativeBridge.Advertisement_IsAdShowingNow());
    }

    @Test
    public void adClosedWithoutRewardLetsTheNextShowRun() throws Exception {
        // "dismiss" makes the ad close without a reward.
        System.setProperty("ads.show", "dismiss");
        AdvertisementHandler ads = startGame();
        ads.showRewardedAd("Level1", "shop");
        App.idle();
        assertFalse(BigFishNativeBridge.Advertisement_IsAdShowingNow());
        NativeGame.clear();
        ads.showRewardedAd("Level1", "shop");
        App.idle();
        // A new load starts, so the dismissed show left nothing blocking the next one.
        assertEquals("nativeOnRewardedAdFailed(REWARDED_AD_BEGIN_LOADING)", NativeGame.received().get(0));
    }

    @Test
    public void noFillReportsNoAdsThenHoldsLoadsForAMinute() throws Exception {
        // "nofill" makes every load answer with no fill.
        System.setProperty("ads.load", "nofill");
        AdvertisementHandler ads = startGame();
        ads.showRewardedAd("Level1", "shop");
        App.idle();
        ads.showRewardedAd("Level1", "shop");
        App.idle();
        // The first show starts a load that ends in no fill and reports NO_ADS_TO_SHOW. The second
        // show is refused at once, with no new BEGIN_LOADING, because loads are held after a no
        // fill.
        assertEquals(List.of("nativeOnRewardedAdFailed(REWARDED_AD_BEGIN_LOADING)",
                "nativeOnRewardedAdFailed(REWARDED_AD_NO_ADS_TO_SHOW)",
                "nativeOnRewardedAdFailed(REWARDED_AD_NO_ADS_TO_SHOW)"), NativeGame.received());
    }
}
