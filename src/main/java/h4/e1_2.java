/*
 * Returns the same private Object instance on every call.
 */
package h4;

public abstract class e1_2 {
    private static final Object a = new Object();

    public static final Object a() {
        return a;
    }
}
