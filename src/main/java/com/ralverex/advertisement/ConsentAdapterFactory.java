/*
 * Lazily builds and caches one ConsentStartupListener: the reflectively created
 * ConcreteConsentAdapter when that class is on the classpath, otherwise a private no-op adapter.
 * Google free-to-play builds without the concrete class are rejected with a RuntimeException
 * instead of falling back.
 */
package com.ralverex.advertisement;

import com.ralverex.FriendsApplication;

import app.util.ReflectConstants;

import logging.Logger2;

public abstract class ConsentAdapterFactory {
	private final static Logger2 logger = Logger2.getLogger("ConsentAdapterCreator");
	/**
	 * Stays null until the first getInstance call, then holds the adapter returned to every later
	 * caller.
	 */
	private static ConsentStartupListener adapterInstance = null;

	private static ConsentStartupListener createAdapter(){
		boolean isGoogleF2P = FriendsApplication.isGoogleBuild() && FriendsApplication.isFreeToPlay();
		boolean isClassExist = ReflectConstants.classExists("com.ralverex.advertisement.ConcreteConsentAdapter");

		// For a Google free-to-play build a missing concrete adapter is treated as a fatal setup
		// error, not as a case for the no-op fallback.
		if (isGoogleF2P && !isClassExist) {
			final String msg = "ConcreteConsentAdapter is not exist! Info: isGoogleF2P && !isConcreteClassExist";
			logger.error(msg);
			throw new RuntimeException(msg);
		}
		if (isClassExist) {
			logger.info("Create FriendsAdvertisementAdapter");
			return (ConsentStartupListener) ReflectConstants.newInstance2("com.ralverex.advertisement.ConcreteConsentAdapter");
		}
		else {
			logger.info("Create NullableAdvertisementAdapter");
			return new NullConsentAdapter(); // fake adapter - do nothing
		}
	}

	/**
	 * If createAdapter throws, nothing is assigned, so the cache stays null and the next call
	 * tries again.
	 */
	public static ConsentStartupListener getInstance(){
		if (adapterInstance == null) {
			adapterInstance = createAdapter();
		}
		return adapterInstance;
	}

	// -----------------------------------------------------------------------------------------
	private static class NullConsentAdapter implements ConsentStartupListener{
		@Override
		public void TryToEnableConsentInFirebaseOnAppLaunch(){
			// do nothing
		}
	}
}
