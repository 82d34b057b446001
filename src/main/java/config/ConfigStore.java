/*
 * Looks up a string value by its key name.
 */
package config;

/**
 * Read access to the keys the native game passes to Java (Firebase_ApiKey, ...).
 */
public interface ConfigStore {
    String getString(String key);
}
