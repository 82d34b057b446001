/*
 * Hands out one shared F2PPrices, a FirebaseF2PPrices created on the first getInstance call and
 * returned unchanged afterwards.
 */
package com.ralverex.firebase;

public abstract class F2PPricesProvider {
    static public interface F2PPrices {
        public void requestDatabaseMessageInfoConnection();
        public int getF2PPrice(String skuId);
        public void loadF2PDatabasePrices();
        public String getDatabaseMessageURL();
    }

    private static F2PPrices f2pPrices = null;

    public static F2PPrices getInstance() {

        if (null == f2pPrices) {
            f2pPrices = new FirebaseF2PPrices();
        }

        return f2pPrices;
    }
}
