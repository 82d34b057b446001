/*
 * Holds one shared empty d_2 array for reuse.
 */
package h4;

import serialization.d_2;

public abstract class K0_2 {
    public static final d_2[] a = new d_2[0];
}
