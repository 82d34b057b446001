/*
 * Tests the F2P prices and the database message, both taken from the default app's database.
 * Prices read 0 until Firebase_LoadF2PDatabasePrices has run. The message request reports the URL
 * and project id. The last test empties the database tree through reflection and puts it back in a
 * finally block.
 */
package com.ralverex.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralverex.bigfish.BigFishNativeBridge;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import host.App;

/** F2P prices and the database message from the default app's database (stubs/data/database.json). */
@RunWith(RobolectricTestRunner.class)
public class CatalogPricesTest {
    @Test
    public void loadsPricesThenAnswersThem() {
        App.start();
        // Before loading, every price reads 0.
        assertEquals(0, BigFishNativeBridge.Firebase_GetF2PPrice("skip_level"));

        String out = App.run("Firebase_LoadF2PDatabasePrices");

        assertTrue(out, out.contains("nativeGameAppCallFunction(OnPricesLoadedFromDatabase)"));
        assertEquals(80, BigFishNativeBridge.Firebase_GetF2PPrice("skip_level"));
        // An unknown item also reads 0, so 0 does not separate a missing item from an unloaded
        // table.
        assertEquals(0, BigFishNativeBridge.Firebase_GetF2PPrice("unknown_item"));
    }

    @Test
    public void databaseMessageUrlAndOptionsComeFromTheDefaultApp() {
        App.start();
        String out = App.run("Firebase_RequestDatabaseMessageInfoConnection");

        assertTrue(out, out.contains("(ResponseDatabaseMessageInfoConnection, DATABASE :: FIREBASE : Connected. The price table exist)"));
        assertEquals("DATABASE :: FIREBASE : URL -> https://friends-default.firebaseio.com",
                BigFishNativeBridge.Firebase_GetDatabaseMessageURL());
        assertEquals("friends-default", BigFishNativeBridge.Firebase_GetOptions("projectID"));
    }

    @Test
    public void aDatabaseWithoutPriceTableSaysItIsEmpty() {
        App.start();
        // the default app's tree without its price table, given back afterwards to the other tests
        Map<String, Object> root = ReflectionHelpers.getField(FirebaseDatabase.getInstance(), "root");
        // The copy has to be taken before clear, because it reads from the same map.
        Map<String, Object> table = new TreeMap<>(root);
        root.clear();
        try {
            String out = App.run("Firebase_RequestDatabaseMessageInfoConnection");
            assertTrue(out, out.contains("(ResponseDatabaseMessageInfoConnection, DATABASE :: FIREBASE : Connected, but the price table is empty)"));
        } finally {
            root.putAll(table);
        }
    }
}
