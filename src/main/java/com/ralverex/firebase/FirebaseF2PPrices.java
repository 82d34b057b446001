/*
 * Serves integer prices read from the root of the default Firebase Realtime Database and reports
 * database health to native code. loadF2PDatabasePrices clears the cache, refills it
 * asynchronously and then notifies the game, while getF2PPrice reads the cache and falls back to
 * 0. requestDatabaseMessageInfoConnection starts two asynchronous checks: one on connection state
 * and one read of the root. Their results meet in two status fields. sendStatusToNative sends one
 * combined message once the price-table result has arrived, then clears both fields.
 */
package com.ralverex.firebase;

import com.ralverex.bigfish.BigFishNativeBridge;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.util.StringHelper;

import logging.Logger2;

import java.util.HashMap;
import java.util.Map;

// Responsible for reading and caching F2P prices from Firebase Realtime Database.
public class FirebaseF2PPrices implements F2PPricesProvider.F2PPrices {
    private final Logger2 logger = Logger2.getLogger("FirebaseF2PPrices");
    /**
     * Keyed by database child key. Only filled by loadF2PDatabasePrices();
     * requestDatabaseMessageInfoConnection() only reports status.
     */
    private final Map<String, Integer> prices = new HashMap<>();

    /**
     * Both fields are set by asynchronous callbacks and cleared after each send; an empty
     * priceTableStatus means the root read has not reported yet.
     */
    private String connectionStatus = "";
    private String priceTableStatus = "";

    @Override
    public int getF2PPrice(String key) {
        Integer price = prices.get(key);
        // Missing keys yield 0, and so does every key while a reload is in flight after
        // prices.clear().
        return price != null ? price : 0;
    }

    @Override
    public void requestDatabaseMessageInfoConnection() {
        // No return: sendStatusToNative does nothing yet because priceTableStatus is empty. This
        // text waits to be combined with the root read unless the connection listener replaces it
        // first.
        if (!BigFishNativeBridge.IsInternetConnectionPresent()) {
            connectionStatus = "DATABASE :: FIREBASE : NO INTERNET";
            logger.info(connectionStatus);
            sendStatusToNative();
        }

        // addValueEventListener stays registered, so later connection changes update
        // connectionStatus. They are sent only after a new price-table result, since the previous
        // send cleared priceTableStatus.
        FirebaseDatabase.getInstance().getReference(".info/connected").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Object connected = snapshot.getValue();
                // A non-Boolean value leaves the previous status in place.
                if (connected != null && connected instanceof Boolean) {
                    if ((Boolean) connected) {
                        connectionStatus = "DATABASE :: FIREBASE : Connected";
                    } else {
                        connectionStatus = "DATABASE :: FIREBASE : Not connected";
                    }
                }

                sendStatusToNative();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                sendStatusToNative();
            }
        });

        FirebaseDatabase.getInstance().getReference().child("/").get()
                .addOnCompleteListener(this::onPriceTableChecked);
    }

    @Override
    public void loadF2PDatabasePrices() {
        prices.clear();
        FirebaseDatabase.getInstance().getReference().child("/").get()
                .addOnCompleteListener(this::loadPricesFromDatabase);
    }

    @Override
    public String getDatabaseMessageURL() {
        String message = "DATABASE :: FIREBASE : URL -> " + FirebaseDatabase.getInstance().getReference();
        logger.info(message);
        return message;
    }

    private void sendStatusToNative() {
        if (StringHelper.isNullOrEmpty(priceTableStatus)) {
            return;
        }

        // Example: connected with a non-empty root gives "DATABASE :: FIREBASE : Connected. The
        // price table exist". With no connection status, the message starts with the
        // verification-failed text instead.
        StringBuilder currentMessage = new StringBuilder();
        if (!StringHelper.isNullOrEmpty(connectionStatus)) {
            currentMessage.append(connectionStatus);
        } else {
            currentMessage.append("DATABASE :: FIREBASE : Verification failed. Please try again");
        }

        currentMessage.append(priceTableStatus);

        BigFishNativeBridge.notifyCallGameFunctionWithString("ResponseDatabaseMessageInfoConnection", currentMessage.toString());

        connectionStatus = "";
        priceTableStatus = "";
    }

    private void loadPricesFromDatabase(Task<DataSnapshot> task) {
        // A failed read sends no notification, and since prices was cleared beforehand every
        // lookup returns 0.
        if (!task.isSuccessful()) {
            return;
        }

        for (DataSnapshot priceSnapshot : task.getResult().getChildren()) {
            String priceKey = priceSnapshot.getKey();
            Long priceValue = priceSnapshot.getValue(Long.class);
            // Children whose value is null are skipped.
            if (priceValue == null) {
                continue;
            }

            // The narrowing cast keeps the low 32 bits, so a stored 4294967297 becomes 1.
            int price = (int) (long) priceValue;
            prices.put(priceKey, price);
        }

        BigFishNativeBridge.notifyCallGameFunction("OnPricesLoadedFromDatabase");
    }

    private void onPriceTableChecked(Task<DataSnapshot> task) {
        if (!task.isSuccessful()) {
            priceTableStatus = ", but the price table gave an error. " + ((task.getException() != null) ? task.getException().getMessage() : "");
        } else {
            DataSnapshot result = task.getResult();
            // exists() is false when the root holds no data.
            if (result.exists()) {
                priceTableStatus = ". The price table exist";
            } else {
                priceTableStatus = ", but the price table is empty";
            }
        }

        logger.info(priceTableStatus);
        sendStatusToNative();
    }
}
