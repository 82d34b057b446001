/*
 * Sets services.disabled before the class's tests run, so App.start sees it. It then checks that a
 * virtual-currency report logs no logEvent and that Firebase_GetOptions gives an empty project id.
 */
package com.ralverex.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralverex.bigfish.BigFishNativeBridge;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;

/** With services disabled in the settings, analytics drops every report. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsServicesDisabledTest {
    @BeforeClass
    public static void servicesDisabled() {
        App.settings("services.disabled", "true");
    }

    @Test
    public void reportsAreDropped() {
        App.start();
        assertFalse(App.run("ReportEventEarnVirtualCurrency 5 bonus").contains("logEvent:"));
        assertEquals("", BigFishNativeBridge.Firebase_GetOptions("projectID"));
    }
}
