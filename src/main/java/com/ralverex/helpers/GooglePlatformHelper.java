/*
 * Meets the rate-dialog hook by showing the inherited rate dialog straight away, with no
 * preparation step.
 */
package com.ralverex.helpers;

import app.ui.RateDialogHelper;

import logging.Logger2;

public class GooglePlatformHelper extends RateDialogHelper {

    private static final Logger2 logger = Logger2.getLogger("GooglePlatformHelper");

    @Override
    public void prepareRateDialog() {
        showRateDialog();
    }
}
