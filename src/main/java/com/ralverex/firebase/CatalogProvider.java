/*
 * Chooses, once per process, which CatalogApi the app uses: FirestoreCatalog, or a no-op catalog
 * when FriendsApplication reports the catalog disabled. The chosen instance is kept in a static
 * field and returned on every later call.
 */
package com.ralverex.firebase;

import com.ralverex.FriendsApplication;

public abstract class CatalogProvider {
    /**
     * In FirestoreCatalog, the load methods fill lists that are read back through the paired count
     * and element getters, and the set and inc methods write single fields of the device's user
     * document.
     */
    public interface CatalogApi {
        void loadGamesCatalogVersion2();
        void loadGamesCatalog();
        void setUserData(String uniqueIdentifier);

        void setUserDocumentStringField(String key, String value);
        void setUserDocumentBoolField(String key, boolean value);
        void incUserDocumentNumField(String key);

        int getUserDataCount();
        String getUserDataElement(int index);

        int getGamesDataCount();
        String getGamesDataElement(int index);
    }
    /**
     * Reports zero counts, so callers iterating by getUserDataCount or getGamesDataCount read no
     * entries. The entry getters return "" for any index.
     */
    public static class NoOpCatalog implements CatalogApi {
        @Override
        public void loadGamesCatalogVersion2() {

        }

        @Override
        public void loadGamesCatalog() {

        }

        @Override
        public void setUserData(String uniqueIdentifier) {

        }

        @Override
        public void setUserDocumentStringField(String key, String value) {

        }

        @Override
        public void setUserDocumentBoolField(String key, boolean value) {

        }

        @Override
        public void incUserDocumentNumField(String key) {

        }

        @Override
        public int getUserDataCount() {
            return 0;
        }

        @Override
        public String getUserDataElement(int index) {
            return "";
        }

        @Override
        public int getGamesDataCount() {
            return 0;
        }

        @Override
        public String getGamesDataElement(int index) {
            return "";
        }
    }

    private static CatalogApi catalog;

    /**
     * isCatalogDisabled is read only on the first call, so a later change to it does not swap the
     * instance.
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
