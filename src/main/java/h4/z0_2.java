/*
 * Owns one ConcurrentHashMap, reachable only through the static accessor a.
 */
package h4;

import j$.util.concurrent.ConcurrentHashMap;

final class z0_2 {
    private final ConcurrentHashMap a = new ConcurrentHashMap<>();

    public z0_2() {}

    public static final ConcurrentHashMap a(z0_2 classCache) {
        return classCache.a;
    }
}
