/*
 * Builds the advertisement handler. It checks by name whether the FriendsAdvertisementAdapter
 * class exists and, if so, creates it by reflection. Otherwise it falls back to
 * NullAdvertisementAdapter, whose methods do nothing and return false. A free-to-play Google build
 * without that class throws instead of falling back.
 */
package com.ralverex.advertisement;

import com.ralverex.FriendsApplication;

import app.util.ReflectConstants;

import logging.Logger2;

public abstract class AdvertisementAdapterFactory {
    private static final Logger2 logger = Logger2.getLogger("AdvertisementAdapterCreator");

    public static AdvertisementHandler create() {
        return createAdapter();
    }

    private static AdvertisementHandler createAdapter() {
        boolean isGoogleF2P = FriendsApplication.isFreeToPlay() && FriendsApplication.isGoogleBuild();
        String implementationClassName = "com.ralverex.advertisement.FriendsAdvertisementAdapter";
        boolean isConcreteClassExist = ReflectConstants.classExists(implementationClassName);
        AdvertisementHandler result;
        // Only this combination throws; any other build without the class gets the null adapter.
        if (isGoogleF2P && !isConcreteClassExist) {
            String msg = (new StringBuilder()).append("FriendsAdvertisementAdapter is not exist! Info: isGoogleF2P && !isConcreteClassExist").toString();
            logger.error(msg);
            throw new RuntimeException(msg);
        } else {
            Object instance;
            if (isConcreteClassExist) {
                logger.info("Create FriendsAdvertisementAdapter");
                // The reflective instance is cast to AdvertisementHandler, so a class that does
                // not implement it throws ClassCastException.
                instance = (AdvertisementHandler) ReflectConstants.newInstance2(implementationClassName);
                result = (AdvertisementHandler) instance;
            } else {
                logger.info("Create NullableAdvertisementAdapter");
                instance = new AdvertisementAdapterFactory.NullAdvertisementAdapter();
                result = (AdvertisementHandler) instance;
            }

            return result;
        }
    }

    /**
     * No-op handler: every action is ignored and every query answers false.
     */
    private static class NullAdvertisementAdapter implements AdvertisementHandler {
        private NullAdvertisementAdapter() {
        }

        @Override
        public void onCreateAdapter() {
        }

        @Override
        public boolean IsAdvertisementDevMode() {
            return false;
        }

        @Override
        public void CancelAdLoading() {
        }

        @Override
        public void showRewardedAd(String gameObject, String adNeededMessage) {
        }

        @Override
        public boolean IsAdShowingNow() {
            return false;
        }

        @Override
        public void showConsentForm() {
        }

        @Override
        public boolean isConsentFormRequiredByButton() {
            return false;
        }

        @Override
        public void showMediationDebugger() {
        }
    }
}
