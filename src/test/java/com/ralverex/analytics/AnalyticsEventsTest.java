package com.ralverex.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralverex.bigfish.BigFishNativeBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;

/** The game's analytics reports as the Firebase Analytics stand-in logs them ("logEvent: name {params}"). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {
    @Test
    public void eventsById() {
        App.start();
        assertTrue(App.run("ReportEvent 3").contains("logEvent: LEVEL_COMPLETED {}"));
        assertTrue(App.run("ReportEventWithID 6 shop").contains("logEvent: STORE_OPENED {param1=shop}"));
        assertFalse(App.run("ReportEvent 5").contains("logEvent:"));
        String unknown = App.run("ReportEvent 99");
        assertTrue(unknown, unknown.contains("ReportEvent doesn't exists with id = 99"));
        assertFalse(unknown.contains("logEvent:"));
    }

    @Test
    public void customEventsWithTheirParameters() {
        App.start();
        String out = App.run("ReportCustomEvent \"level.complete: 3\" x");
        assertTrue(out, out.contains("logEvent: level_complete__3 {param1=x}"));
        out = App.run("ReportCustomEventWithMap bonus a=1,b=2");
        assertTrue(out, out.contains("logEvent: bonus {a=1, b=2}"));
        out = App.run("ReportCustomEventWithParameterName daily day 4");
        assertTrue(out, out.contains("logEvent: daily {day=4}"));
    }

    @Test
    public void virtualCurrencyAndOptions() {
        App.start();
        String out = App.run("ReportEventSpendVirtualCurrency 30 hint");
        assertTrue(out, out.contains("logEvent: spend_virtual_currency {scene_name=hint, value=30, virtual_currency_name=RUBIES}"));
        out = App.run("ReportEventEarnVirtualCurrency 5 bonus");
        assertTrue(out, out.contains("logEvent: earn_virtual_currency {from=bonus, value=5, virtual_currency_name=RUBIES}"));
        assertEquals("friends-default", BigFishNativeBridge.Firebase_GetOptions("projectID"));
        assertEquals("", BigFishNativeBridge.Firebase_GetOptions("unknown"));
    }
}
