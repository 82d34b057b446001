/*
 * Drives in-app purchase and restore requests for the game, turning each request into a subclass
 * purchase or restore call and each outcome into analytics events and bridge notifications.
 * Purchases go through startPurchase and restores through restorePurchases. Both check
 * connectivity and canStartPurchase before handing off to the abstract doPurchase or startRestore.
 * Subclasses report results back through failPurchase or onPurchaseSucceeded, which read
 * purchaseState to pick the events and messages and then reset it to None. onCreate must run
 * first, since it sets the default product id and initialises the purchase helper.
 */
package com.ralverex.bigfishreplacer;

import app.ui.LifecycleHooks;

import app.platform.PurchaseUtils;
import app.platform.PurchaseCallbacks;

import app.bridge.PlatformServices;

import logging.Logger2;

import billing.PurchaseHelper;

import app.util.CollectionQueries;
import app.util.StringHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class PurchaseControllerBase implements PurchaseCallbacks {
	private final Logger2 log = Logger2.getLogger("PurchaseControllerBase");

	protected final PurchaseHelper purchaseHelper;
	private final Handler handler = new Handler();

	/**
	 * Set from a system property at startup, or after the first restoreAllPurchases call; while
	 * true, restoreAllPurchases does nothing.
	 */
	private boolean restoreDisabled;
	/**
	 * Package name plus ".ceunlock", set in onCreate; it is the only product id used when the
	 * platform is disabled.
	 */
	private String defaultProductId;
	protected String currentProductId;
	protected int sceneIndex;
	protected boolean pricesInited;
	protected final int codeOne = 1;
	protected final int codeTwo = 2;
	protected final int codeThree = 3;
	protected final int codeEleven = 11;
	protected final int codeTwelve = 12;
	/**
	 * Kind of operation in flight. It is set by setCurrentProduct and restorePurchases, read by
	 * failPurchase and onPurchaseSucceeded, and reset to None at the end of both.
	 */
	protected PurchaseStatus purchaseState = PurchaseStatus.None;
	private InitStatus initStatus = InitStatus.NotInited;

	public PurchaseControllerBase() {
		purchaseHelper = new PurchaseHelper(this);
	}

	/**
	 * Trims the id before logging: "EVENT_" is removed, then the platform name is removed, or a
	 * fixed package prefix when no platform name is set, so "EVENT_PURCHASE_FAILED_ALL" is logged
	 * as "PURCHASE_FAILED_ALL". Errors are logged, never thrown.
	 */
	private void reportEvent(String id, Map map) {
		try {
			id = id.replace("EVENT_", "");
			String platformName = FriendsApplication.getConfig().getPlatformName();
			String event_id = !StringHelper.isNullOrEmpty(platformName)
					? id.replace(platformName, "")
					: id.replace("com.examplestudio.", "");
			PlatformServices.getAnalyticsManager().logEvent(event_id, map, false);
		} catch (Exception e) {
			log.error("ReportEventIAPParams", e);
		}
	}

	/**
	 * failPurchase passes its event name as description and its own description as details. A
	 * non-zero response code gives the error code (a cancel maps to CANCELLED, 7 to CODE_7).
	 * Otherwise the code comes from an EVENT_PURCHASE_ERROR_ name, or else is NOINTERNET or
	 * NOINFO, and a null description reports nothing. For example, code 0 with
	 * EVENT_PURCHASE_ERROR_CONNECTION gives CONNECTION, which is remapped to NOINTERNET, so
	 * EVENT_PURCHASE_FAILED_NOINTERNET is logged.
	 */
	private void reportPurchaseFailed(boolean restored, String description, int responseCode, String productId, String details) {
		try {
			String code = null;
			String event = restored ? "EVENT_RESTORE_FAILED" : "EVENT_PURCHASE_FAILED";
			boolean hasInternet = BigFishNativeBridge.IsInternetConnectionPresent();

			if (responseCode != 0) {
				if (isUserCancelled(responseCode)) {
					code = "CANCELLED";
				} else {
					code = String.format(Locale.US, "CODE_%d", responseCode);
				}
			} else if (description != null && description.contains("EVENT_PURCHASE_ERROR_")) {
				code = description.replace("EVENT_PURCHASE_ERROR_", "");
			} else if (description == null) {
				// no description: nothing is reported
			} else if (!hasInternet) {
				code = "NOINTERNET";
			} else {
				code = "NOINFO";
			}

			if (code != null && code.equals("CONNECTION")) {
				code = "NOINTERNET";
			}

			if (code != null) {
				String info = String.format("%s_%s", event, code);
				// A missing product id falls back to the non-consumable id for restores and to the
				// current product for purchases.
				if (StringHelper.isNullOrEmpty(productId)) {
					productId = restored ? getProductId() : currentProductId;
				}

				// The product id suffix is added only in platform mode.
				if (isPlatformEnabled() && !StringHelper.isNullOrEmpty(productId)) {
					info += String.format("_%s", productId);
				}

				reportEventIap(info, "additionalErrorString", details);

				// Cancellations get only the per-code event, not the aggregated _ALL event with
				// its parameter map.
				if (!isUserCancelled(responseCode)) {
					String event2 = String.format("%s_ALL", event);
					Map stringMap = StringHelper.newBuilder()
							.put("ERRORCAPTION", code)
							.put("IAPNAME", productId)
							.put("productId", productId)
							.put("additionalErrorString", details)
							.build();
					reportEvent(event2, stringMap);
				}
			}
		} catch (Exception e) {
			log.error("ReportEventPurchaseFailed", e);
		}
	}

	/**
	 * SystemProperties is a hidden platform class, so it is reached by reflection. Any failure is
	 * only logged and leaves restore enabled. Setting debug.friendly.disable_restore to 1 turns
	 * restoreAllPurchases into a no-op.
	 */
	private void tryDisableRestore() {
		try {
			Class c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			String className = (String) get.invoke(c, "debug.friendly.disable_restore");
			if (className.equals("1")) {
				restoreDisabled = true;
			}
		} catch (Exception e) {
			log.error("TryDisableRestoreOnStartup", e);
		}
	}

	protected abstract void startRestore();

	@Override
	public void setTestMode(int index) {
		this.sceneIndex = index;
	}

	@Override
	public void purchaseNonConsumable(String productId) {
		startPurchase(productId);
	}

	@Override
	public void restorePurchases(boolean isNewRestoreButton) {
		log.info("RestorePurchase: " + isNewRestoreButton);
		// The state is set before the checks so that failPurchase knows a restore is running.
		// Restore gets a restore-failed event, while RestoreAfterInit gets no event and an empty
		// error.
		purchaseState = isNewRestoreButton ? PurchaseStatus.Restore : PurchaseStatus.RestoreAfterInit;
		String productId = getProductId();
		if (!BigFishNativeBridge.getInstance().checkForInternetConnection(false)) {
			log.warn("checkForInternetConnection false");
			failPurchase("EVENT_PURCHASE_ERROR_CONNECTION", 0, "RestorePurchase_CheckForInternetConnection", productId);
		} else if (canStartPurchase(productId)) {
			startRestore();
		} else {
			log.warn("RestorePurchase. isCanStartPurchase == false");
			failPurchase("EVENT_PURCHASE_ERROR_OTHER", 0, "StartPurchaseIsCanStartPurchase", productId);
		}
	}

	@Override
	public void restoreAllPurchases() {
		// Runs at most once. The flag is also set after the first call, so later calls are
		// skipped.
		if (restoreDisabled) return;
		restorePurchases(false);
		restoreDisabled = true;
	}

	@Override
	public void onInitPricesCompleted() {
		log.info("InitPricesCompleted");
		pricesInited = true;
	}

	@Override
	public String getTag() {
		return PurchaseUtils.getTag(this);
	}

	public void afterFulfillPurchase(String productId, String title, final int number, final boolean giveReward) {
		log.info("AfterFulfillPurchase: " + title);
	}

	@Override
	public void unlockNow() {
		log.info("OnUnlockAllPressed");
		// Does nothing in platform mode; otherwise it buys the default product.
		if (isPlatformEnabled()) return;
		startPurchase(defaultProductId);
	}

	/**
	 * In platform mode this returns the first id from getProductIds that the bridge does not
	 * report as consumable. Otherwise it returns the default id, which stays null until onCreate
	 * runs.
	 */
	protected String getProductId() {
		if (isPlatformEnabled()) {
			List ids = getProductIds();
			Object id = CollectionQueries.fromList(ids).filter(x -> isNonEmpty((String) x)).first();
			log.info("GetNonConsumableProductId result = " + id);
			return (String) id;
		} else {
			return defaultProductId;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before any purchase call, since getProductId, getProductIds and unlockNow read
		// this id.
		defaultProductId = FriendsApplication.getAppContext().getPackageName() + ".ceunlock";
		tryDisableRestore();
		purchaseHelper.init();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onDestroy() {}

	@Override
	public void onPause() {}

	@Override
	public void onResume() {}

	@Override
	public void onStart() {}

	@Override
	public void onStop() {
		LifecycleHooks.onStop(this);
	}

	@Override
	public void restoreInterruptedPurchases() {
		purchaseHelper.retrieveProducts();
	}

	@Override
	public void purchaseConsumable(String productId) {
		startPurchase(productId);
	}

	@Override
	public void handledInAppFromLuaSide(String transactionId, String transactionReceipt) {
		purchaseHelper.onPurchaseUpdate(transactionId, transactionReceipt);
	}

	/**
	 * The product is marked current before the checks, so a failure here is reported as a purchase
	 * failure for it.
	 */
	private void startPurchase(String productId) {
		logStatus("OnPurchaseProductPressed begin: " + productId, initStatus);
		setCurrentProduct(productId);
		boolean hasInternet = BigFishNativeBridge.getInstance().checkForInternetConnection(false);
		if (!hasInternet) {
			log.warn("checkForInternetConnection false");
			failPurchase("EVENT_PURCHASE_ERROR_CONNECTION", 0, "StartPurchase_CheckForInternetConnection", productId);
		} else if (canStartPurchase(productId)) {
			doPurchase(productId);
		} else {
			log.warn("OnPurchaseProductPressed. isCanStartPurchase == false");
			failPurchase("EVENT_PURCHASE_ERROR_OTHER", 0, "StartPurchaseIsCanStartPurchase", productId);
		}
	}

	private void logStatus(String caption, InitStatus status) {
		log.info(caption + "; status = " + status.toString());
	}

	/**
	 * Wraps a single key and value as the parameter map.
	 */
	private void reportEventIap(String id, String key, String value) {
		try {
			Map params = StringHelper.pairToMap(key, value);
			reportEvent(id, params);
		} catch (Exception e) {
			log.error("ReportEventIAP", e);
		}
	}

	void setCurrentProduct(String productId) {
		purchaseState = PurchaseStatus.PurchaseProductId;
		currentProductId = productId;
	}

	/**
	 * The argument is ignored. The bridge flag is raised only while a purchase or restore is in
	 * progress, and failPurchase and onPurchaseSucceeded clear it again.
	 */
	protected void onPurchaseFlowChanged(boolean ce10updatePersistBool) {
		if (isPurchaseInProgress()) {
			BigFishNativeBridge.notifyNoOpWithFlag(true);
		}
	}

	private boolean isPurchaseInProgress() {
		return purchaseState == PurchaseStatus.PurchaseProductId || purchaseState == PurchaseStatus.Restore;
	}

	/**
	 * Returns false here. startPurchase and restorePurchases therefore reach doPurchase or
	 * startRestore only in a subclass that overrides this; otherwise they fail with
	 * EVENT_PURCHASE_ERROR_OTHER.
	 */
	protected boolean canStartPurchase(String productId) {
		log.info("StartPurchaseIsCanStartPurchase");
		return false;
	}

	protected abstract void doPurchase(String productId);

	/**
	 * True when the bridge does not report the id as consumable; getProductId uses it to pick a
	 * non-consumable id.
	 */
	private static boolean isNonEmpty(String s) {
		return !BigFishNativeBridge.isIapIdConsumable(s);
	}

	protected abstract boolean isUserCancelled(int responseCode);

	protected static boolean isPlatformEnabled() {
		return FriendsApplication.isPlatformEnabled();
	}

	/**
	 * In platform mode this returns the bridge's id array as a fixed-size list view, so callers
	 * cannot add or remove entries. Otherwise it returns a one-item list holding the default id.
	 */
	protected List getProductIds() {
		if (isPlatformEnabled()) {
			String[] strIds = BigFishNativeBridge.getAllIapIds();
			List ids = Arrays.asList(strIds);
			log.info("GetProductIds count = " + ids.size());
			return ids;
		}

		List ids = new ArrayList();
		ids.add(defaultProductId);
		return ids;
	}

	protected void onInitCompleted() {
		if (isPlatformEnabled()) {
			log.info("OnInitCompleted");
			BigFishNativeBridge.notifyInAppPurchaseManagerInited();
		}
	}

	/**
	 * Analytics are reported only for a direct purchase or a user restore. The error passed on is
	 * the event name in those two states and empty otherwise, including RestoreAfterInit and None.
	 * The state is reset to None last, so a second call for the same failure sends an empty error
	 * and no event.
	 */
	protected void failPurchase(String event, int responseCode, String description, String productId) {
		if (purchaseState != PurchaseStatus.None) {
			if (purchaseState == PurchaseStatus.PurchaseProductId) {
				reportPurchaseFailed(false, event, responseCode, productId, description);
			} else if (purchaseState == PurchaseStatus.Restore) {
				reportPurchaseFailed(true, event, responseCode, productId, description);
			}
		}
		String error = purchaseState == PurchaseStatus.None ? "" : event;
		if (!isPurchaseInProgress()) error = "";
		if (purchaseState != PurchaseStatus.None) {
			log.warn("OnPurchaseFailed");
		}

		BigFishNativeBridge.notifyNoOpWithFlag(false);
		if (isPlatformEnabled()) {
			BigFishNativeBridge.notifyPurchaseCallback(productId, false, error, "");
		} else {
			BigFishNativeBridge.notifyPurchaseFailed(error);
		}
		purchaseState = PurchaseStatus.None;
	}

	/**
	 * Analytics are logged only for restores. With state None they count as completed on startup,
	 * and with PurchaseProductId as purchases. With Restore, or with any internal call in
	 * RestoreAfterInit, they count as restores.
	 */
	protected void onPurchaseSucceeded(String data, String productId, boolean restore, boolean internal) {
		final boolean IS_PLATFORM_PRODUCT_ID = FriendsApplication.isPlatformEnabled();
		String suffix = IS_PLATFORM_PRODUCT_ID ? "_" + productId : "";
		String sceneName = BigFishNativeBridge.getInstance().getCurrentSceneName();
		final Map mapParams = StringHelper.newBuilder()
				.put("currentSceneName", sceneName)
				.put("IAPNAME", productId)
				.put("productId", productId)
				.build();
		final Map map2Params = StringHelper.pairToMap("currentSceneName", sceneName);
		log.info("OnPurchaseSucceeded");
		if (restore) {
			if (purchaseState == PurchaseStatus.None) {
				reportEvent("EVENT_RESTORE_COMPLETED_ON_STARTUP" + suffix, map2Params);
				reportEvent("EVENT_PURCHASE_COMPLETED_ON_STARTUP_ALL", mapParams);
			} else if (purchaseState == PurchaseStatus.PurchaseProductId) {
				reportEvent("EVENT_PURCHASE_COMPLETED" + suffix, map2Params);
				reportEvent("EVENT_PURCHASE_COMPLETED_ALL", mapParams);
			} else if (purchaseState == PurchaseStatus.Restore || internal){
				reportEvent("EVENT_RESTORE_COMPLETED" + suffix, map2Params);
				reportEvent("EVENT_RESTORE_COMPLETED_ALL", mapParams);
			}
		}

		BigFishNativeBridge.notifyNoOpWithFlag(false);
		// A non-internal success reports EVENT_PURCHASE_COMPLETE. An internal success reports
		// EVENT_RESTORE_COMPLETED only in Restore state and an empty string otherwise. Platform
		// mode sends RESTORE instead for any internal success, along with the purchase data.
		String whatHappened = "";
		if (!internal) {
			whatHappened = "EVENT_PURCHASE_COMPLETE";
		} else if (purchaseState == PurchaseStatus.Restore){
			whatHappened = "EVENT_RESTORE_COMPLETED";
		}

		if (isPlatformEnabled()) {
			String message = internal ? "RESTORE" : whatHappened;
			BigFishNativeBridge.notifyPurchaseCallback(productId, true, message, data);
		} else {
			BigFishNativeBridge.notifyPurchaseCompleted(whatHappened);
		}
		BigFishNativeBridge.notifyNoOpWithFlag(false);
		purchaseState = PurchaseStatus.None;
	}

	/**
	 * RestoreAfterInit marks a restore not started from the new restore button; failPurchase
	 * treats it as not in progress.
	 */
	protected enum PurchaseStatus {
		None,
		RestoreAfterInit,
		PurchaseProductId,
		Restore
	}

	private enum InitStatus {
		NotInited,
		Inited,
		ProductsRetrieved
	}
}
