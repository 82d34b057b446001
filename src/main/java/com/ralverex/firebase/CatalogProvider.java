package com.ralverex.firebase;

import com.ralverex.FriendsApplication;

public abstract class CatalogProvider {
    /**
     * The entry getters index flat lists whose sizes the count methods return. Valid indices run
     * from 0 to count - 1.
     */
    public interface CatalogApi {
        void loadCatalog();
        void loadGamesCatalog();
        void ensureUserDocument(String uniqueIdentifier);

        void setUserField(String key, String value);
        void setUserFlag(String key, boolean value);
        void incrementUserValue(String key);

        int getDocumentCount();
        String getDocumentEntry(int index);

        int getTableCount();
        String getTableEntry(int index);

        default void loadGamesCatalogVersion2() { loadCatalog(); }
        default void setUserData(String jsonString) { ensureUserDocument(jsonString); }
        default void setUserDocumentStringField(String key, String value) { setUserField(key, value); }
        default void setUserDocumentBoolField(String key, boolean value) { setUserFlag(key, value); }
        default void incUserDocumentNumField(String key) { incrementUserValue(key); }
        default int getGamesDataCount() { return getTableCount(); }
        default String getGamesDataElement(int index) { return getTableEntry(index); }
        default int getUserDataCount() { return getDocumentCount(); }
        default String getUserDataElement(int index) { return getDocumentEntry(index); }
    }
    /**
     * Reports zero counts, so callers iterating by getDocumentCount or getTableCount read no
     * entries. The entry getters return "" for any index.
     */
    public static class NoOpCatalog implements CatalogApi {
        @Override
        public void loadCatalog() {

        }

        @Override
        public void loadGamesCatalog() {

        }

        @Override
        public void ensureUserDocument(String uniqueIdentifier) {

        }

        @Override
        public void setUserField(String key, String value) {

        }

        @Override
        public void setUserFlag(String key, boolean value) {

        }

        @Override
        public void incrementUserValue(String key) {

        }

        @Override
        public int getDocumentCount() {
            return 0;
        }

        @Override
        public String getDocumentEntry(int index) {
            return "";
        }

        @Override
        public int getTableCount() {
            return 0;
        }

        @Override
        public String getTableEntry(int index) {
            return "";
        }
    }

    private static CatalogApi catalog;

    /**
     * Chosen once, on the first call. The disabled flag is read only then, so later changes to it
     * do not affect the cached instance.
     */
    public static CatalogApi getInstance() {
        if (null == catalog) {
            catalog = FriendsApplication.isCatalogDisabled()
                    ? new NoOpCatalog()
                    : new FirestoreCatalog();
        }

        return catalog;
    }

}
