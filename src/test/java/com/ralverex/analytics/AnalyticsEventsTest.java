/*
 * Sends the game's report commands through App.run, which returns what the run printed, and checks
 * the logEvent lines they produce. Fixed event ids map to names, custom names are reshaped, maps
 * and named parameters become the params, and virtual-currency reports add the currency name. The
 * second test covers an unknown id, a dropped event, the name-length cut and Firebase_GetOptions.
 */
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
    public void reportsReachAnalyticsWithTheirParameters() {
        App.start();
        assertTrue(App.run("ReportEvent 3").contains("logEvent: LEVEL_COMPLETED {}"));
        assertTrue(App.run("ReportEventWithID 6 shop").contains("logEvent: STORE_OPENED {param1=shop}"));
        // The dot, the colon and the space each become an underscore: "level.complete: 3" gives
        // level_complete__3.
        assertTrue(App.run("ReportCustomEvent \"level.complete: 3\" x").contains("logEvent: level_complete__3 {param1=x}"));
        assertTrue(App.run("ReportCustomEventWithMap bonus a=1,b=2").contains("logEvent: bonus {a=1, b=2}"));
        assertTrue(App.run("ReportCustomEventWithParameterName daily day 4").contains("logEvent: daily {day=4}"));
        assertTrue(App.run("ReportEventSpendVirtualCurrency 30 hint")
                .contains("logEvent: spend_virtual_currency {scene_name=hint, value=30, virtual_currency_name=RUBIES}"));
        assertTrue(App.run("ReportEventEarnVirtualCurrency 5 bonus")
                .contains("logEvent: earn_virtual_currency {from=bonus, value=5, virtual_currency_name=RUBIES}"));
    }

    @Test
    public void unknownIdWarnedHintDroppedLongNamesCutOptionsRead() {
        App.start();
        String unknown = App.run("ReportEvent 99");
        assertTrue(unknown, unknown.contains("ReportEvent doesn't exists with id = 99"));
        assertFalse(unknown.contains("logEvent:"));
        // Id 5 with no value logs nothing; it is only sent when a value comes with it.
        assertFalse(App.run("ReportEvent 5").contains("logEvent:"));
        // The 41-character name is cut to 40 characters, dropping the final y.
        assertTrue(App.run("ReportCustomEvent a_forty_one_characters_long_event_name_xy v")
                .contains("logEvent: a_forty_one_characters_long_event_name_x {param1=v}"));
        assertEquals("friends-default", BigFishNativeBridge.Firebase_GetOptions("projectID"));
        // An unknown option key answers the empty string, not null.
        assertEquals("", BigFishNativeBridge.Firebase_GetOptions("unknown"));
    }
}
