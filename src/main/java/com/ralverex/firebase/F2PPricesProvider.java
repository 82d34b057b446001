package com.ralverex.firebase;

public abstract class F2PPricesProvider {
    static public interface F2PPrices {
        public void load();
        public int getPrice(String skuId);
        public void clear();
        public String getSource();

        default void loadF2PDatabasePrices() { clear(); }
        default int getF2PPrice(String skuId) { return getPrice(skuId); }
        default void requestDatabaseMessageInfoConnection() { load(); }
        default String getDatabaseMessageURL() { return getSource(); }
    }

    private static F2PPrices f2pPrices = null;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static F2PPrices getInstance() {

        if (null == f2pPrices) {
            f2pPrices = new FirebaseF2PPrices();
        }

        return f2pPrices;
    }
}
