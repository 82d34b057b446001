/*
 * Resolves the device's advertising id and decides whether the device counts as a test device.
 * checkAdvertisingTestMode answers true at once on an emulator. Otherwise it starts a worker
 * thread that asks the Play services advertising id client for the id, then posts the result to
 * the main looper, where the supplied wrapper receives it. checkTestDevice and fetchAdvertisingId
 * run synchronously: the first matches a known id against the fixed list, and the second falls
 * back to the secure settings when no id is given. No state is kept between calls.
 */
package com.ralverex.advertisement;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.ralverex.FriendsApplication;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.util.MiscHelper;

import logging.Logger2;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public abstract class AdHelper {
	private static final Logger2 logger = Logger2.getLogger("AdHelper");

	public static void checkTestDevice(Consumer<Boolean> accept, String advertisingId) {
		isAdIdInTestDevices(accept, advertisingId);
	}
	
	/**
	 * A non-null advertisingId is passed through unchanged. Only a null id causes a read of the
	 * secure settings. Either way the callback runs on the caller's thread and may receive null.
	 */
	public static void fetchAdvertisingId(Context context, Consumer<String> callback, String advertisingId) {
		resolveAdvertisingId(context, callback, advertisingId);
	}
	
	/**
	 * The id query runs on a new thread because the advertising id client blocks and must not be
	 * called from the main thread. queryAdvertisingId posts the answer back to the main looper, so
	 * callback never runs on this worker.
	 */
	private static void loadAdvertisingIdAsync(Context context, Consumer<String> callback) {
		Consumer<String> dispatcher = new ContextConsumerWrapper(context, callback);
		new Thread(() -> queryAdvertisingId(context, dispatcher)).start();
	}

	/**
	 * Returns null when the settings lookup throws, so callers must accept a null id.
	 */
	private static String readAdvertisingIdSetting(Context context) {
		try {
			ContentResolver resolver = context.getContentResolver();
			Settings.Secure.getInt(resolver, "limit_ad_tracking", 0);
			return Settings.Secure.getString(resolver, "advertising_id");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// Advertising ids of the devices that are treated as test devices.
	public static List<String> getTestDeviceIds() {
		// A new fixed-size list is built on each call. The ids are stored in lower case, which is
		// why lookups lower-case the id first.
		return Arrays.asList("c2d96cd8-fbdc-4301-bd34-dd293ddc796f", "c786cf08-dda5-438b-9980-99f873916b88", "4d787823-43b4-43af-9784-5b2a6e23e94b", "87c28023-08e3-4878-9d42-b095152212e9", "3dfa0276-a3c0-4222-af19-8ae77818f706", "0be13bfc-8ea4-4b5b-8a05-ffd794cd818d", "25c4ca1f-1193-46e7-9719-ff3659a1a117", "2073a04e-2a11-49d9-8b6c-d020014142a5", "108b3870-9128-430d-9ef7-62aae2c9a9ac", "290c6d6d-2200-4921-ab9b-40ea90c5466f", "26658086-ca6a-4d81-93e5-1f5fb2e22758", "6ae7b5c9-5dd8-495c-a34e-fc567b8d87c4", "2bbbaaee-3ea3-43ac-bec8-9d191d937ed9", "4f1e6a1a-f866-41e0-9707-f39f886c2b32", "b898ce66-cf9e-4c1a-9fbc-d0a875d72c8f", "427e4543-185c-42cd-8453-d745229a5da0", "6f02a4ab-c76d-44a9-9cf1-eb3e43fb57b1", "ba4f9df4-74ef-47ad-aeed-0ceb7c5028e1", "15ba9fda-5215-4965-88f5-c5cf56341d89", "b3a0a884-1907-43cb-8aed-8e04e14e59cf", "6eb93151-addc-47da-b7f7-9a6292995059", "ac5ae328-7ccb-4af6-a304-0103c2376576", "d188eae4-b438-410d-822f-4d618a3e4ecb", "00a6880e-c9b9-47e9-b681-c1331af9f392", "ce985016-e3c2-4ff7-903d-eae664ff1eae", "a6a3f282-01d5-421f-ae1b-ba2dff7499b8", "16f56983-ff43-4f77-b883-830c77df142f", "3b6ee616-634a-48e4-bc9e-44f02ac45601");
	}

	public static void checkAdvertisingTestMode(Consumer<Boolean> cb) {
		Context appContext = FriendsApplication.getInstance();
		// On an emulator the answer is given synchronously, with no id lookup and no thread.
		if (MiscHelper.isEmulator()) {
			cb.accept(true);
			return;
		}
		// On a real device the answer arrives later on the main thread, after the id query
		// finishes.
		loadAdvertisingIdAsync(appContext, new StringConsumerWrapper(cb));
	}

	private static void resolveAdvertisingId(Context context, Consumer<String> callback, String id) {
		String resolvedId = id == null ? readAdvertisingIdSetting(context) : id;
		callback.accept(resolvedId);
	}

	private static void acceptAdId(Consumer<String> callback, String id) {
		callback.accept(id);
	}

	private static void acceptNullAdId(Consumer<String> callback) {
		callback.accept(null);
	}

	private static void queryAdvertisingId(Context context, Consumer<String> callback) {
		try {
			String advertisingId = null;
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			String id = adInfo.getId();
			// A null id, or one equal to this constant, is dropped, so the callback receives null
			// instead of that value.
			if (id != null && !id.equals("00000000-0000-0000-0000-000000000000")) {
				advertisingId = id;
			}
			// Both the success path and the failure path post to the main looper, so the callback
			// runs on the main thread in either case.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			String resolvedId = advertisingId;
			Runnable task = () -> acceptAdId(callback, resolvedId);
			mainHandler.post(task);
		} catch (Exception e) {
			e.printStackTrace();
			Handler mainHandler = new Handler(Looper.getMainLooper());
			Runnable task = () -> acceptNullAdId(callback);
			mainHandler.post(task);
		}
	}

	private static void isAdIdInTestDevices(Consumer<Boolean> cb, String id) {
		String idState = id != null ? "YES" : "NO";
		logger.info((new StringBuilder()).append("IsCurrentAdvertisingIdInTestDevices. adId exists = ").append(idState).toString());
		// A missing id is never a test device, so the callback gets false.
		if (id == null) {
			cb.accept(false);
			return;
		}
		// Lower-casing makes the match case-insensitive against the lower-case list, so an id
		// reported in upper case still matches its entry.
		String normalizedId = id.toLowerCase();
		List<String> testDevices = getTestDeviceIds();
		boolean isInTestDevices = testDevices.contains(normalizedId);
		String inState = isInTestDevices ? "YES" : "NO";
		logger.info((new StringBuilder()).append("IsCurrentAdvertisingIdInTestDevices. adId in test devices = ").append(inState).toString());
		cb.accept(isInTestDevices);
	}
}
