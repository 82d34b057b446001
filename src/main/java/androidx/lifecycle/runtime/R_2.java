/*
 * Holds a single static int constant in a nested id group.
 */
package androidx.lifecycle.runtime;

public final class R_2 {

    public static final class id {

        public static final int a = 2131296550;
    }
}
