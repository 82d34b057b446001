/*
 * Empty abstract class that declares no fields or methods.
 */
package com.ralverex.advertisement;

public abstract class AdvertisementBase {
}
