// Stand-in for the core-library-desugaring type j$.util.concurrent.ConcurrentHashMap: the platform's
// java.util.concurrent.ConcurrentHashMap under the desugared name.
package j$.util.concurrent;

/**
 * Only the no-argument constructor exists here.
 */
public class ConcurrentHashMap<K, V> extends java.util.concurrent.ConcurrentHashMap<K, V> {
    public ConcurrentHashMap() {
        super();
    }
}
