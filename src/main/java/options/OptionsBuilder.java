/*
 * Holds six Firebase option strings as public fields, each filled by its own setter one call at a
 * time. Nothing is checked, so a key never set stays null, and a second call for the same key
 * replaces the first value. The fields can also be read or written directly.
 */
package options;

/**
 * Collects the "Catalog" Firebase app's options one key at a time, before they are handed to
 * FirebaseOptions.Builder.
 */
public class OptionsBuilder {
    public String applicationId;
    public String gcmSenderId;
    public String apiKey;
    public String storageBucket;
    public String databaseUrl;
    public String projectId;

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setGcmSenderId(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setStorageBucket(String storageBucket) {
        this.storageBucket = storageBucket;
    }

    public void setDatabaseUrl(String databaseUrl) {
        this.databaseUrl = databaseUrl;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
}
