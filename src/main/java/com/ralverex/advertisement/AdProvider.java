/*
 * Names the ad network a handler serves, plus None and Nullable.
 */
package com.ralverex.advertisement;

public enum AdProvider {
    None,
    Nullable,
    AdMob,
    AppLovin
}
