/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.ralverex.advertisement;

public abstract class AdvertisementConsentBase {
}
