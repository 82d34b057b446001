// Stand-in for Firebase core (com.google.firebase.FirebaseOptions): the identifiers of a Firebase project.
package com.google.firebase;

import java.util.Properties;

public final class FirebaseOptions {
    private final String applicationId;
    private final String apiKey;
    private final String databaseUrl;
    private final String gaTrackingId;
    private final String gcmSenderId;
    private final String storageBucket;
    private final String projectId;

    private FirebaseOptions(String applicationId, String apiKey, String databaseUrl, String gaTrackingId,
                            String gcmSenderId, String storageBucket, String projectId) {
        this.applicationId = applicationId;
        this.apiKey = apiKey;
        this.databaseUrl = databaseUrl;
        this.gaTrackingId = gaTrackingId;
        this.gcmSenderId = gcmSenderId;
        this.storageBucket = storageBucket;
        this.projectId = projectId;
    }

    /** The default app's options, as the init provider reads them from the app's configuration. */
    static FirebaseOptions fromProperties(Properties p) {
        return new FirebaseOptions(p.getProperty("applicationId"), p.getProperty("apiKey"), p.getProperty("databaseUrl"),
                p.getProperty("gaTrackingId"), p.getProperty("gcmSenderId"), p.getProperty("storageBucket"),
                p.getProperty("projectId"));
    }

    public String getApplicationId() { return applicationId; }
    public String getApiKey() { return apiKey; }
    public String getDatabaseUrl() { return databaseUrl; }
    public String getGaTrackingId() { return gaTrackingId; }
    public String getGcmSenderId() { return gcmSenderId; }
    public String getStorageBucket() { return storageBucket; }
    public String getProjectId() { return projectId; }

    /**
     * No equals or hashCode here, so two options with the same fields compare unequal, unlike the
     * real class, which compares them field by field.
     */
    @Override
    public String toString() {
        return "FirebaseOptions{applicationId=" + applicationId + ", apiKey=" + apiKey + ", databaseUrl=" + databaseUrl
                + ", gcmSenderId=" + gcmSenderId + ", storageBucket=" + storageBucket + ", projectId=" + projectId + "}";
    }

    public static final class Builder {
        private String applicationId;
        private String apiKey;
        private String databaseUrl;
        private String gcmSenderId;
        private String storageBucket;
        private String projectId;

        public Builder() {
        }

        public Builder setApplicationId(String applicationId) { this.applicationId = applicationId; return this; }
        public Builder setApiKey(String apiKey) { this.apiKey = apiKey; return this; }
        public Builder setDatabaseUrl(String databaseUrl) { this.databaseUrl = databaseUrl; return this; }
        public Builder setGcmSenderId(String gcmSenderId) { this.gcmSenderId = gcmSenderId; return this; }
        public Builder setStorageBucket(String storageBucket) { this.storageBucket = storageBucket; return this; }
        public Builder setProjectId(String projectId) { this.projectId = projectId; return this; }

        public FirebaseOptions build() {
            // No check that applicationId is set; the real build() throws IllegalStateException
            // when it is empty.
            return new FirebaseOptions(applicationId, apiKey, databaseUrl, null, gcmSenderId, storageBucket, projectId);
        }
    }
}
