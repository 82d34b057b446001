/*
 * Holds static int constants grouped in nested classes by kind; the color and xml groups are
 * empty.
 */
package androidx.browser;

public final class R_2 {

    public static final class color {
    }

    public static final class xml {
    }

    public static final class layout {

        public static final int a = 2131492897;
    }

    public static final class id {

        public static final int a = 2131296358;
        public static final int b = 2131296359;
    }

    public static final class string {

        public static final int a = 2131755115;
    }

    /**
     * These are compile-time int constants, so code that uses them copies in their values and must
     * be recompiled if any of them changes.
     */
    public static final class dimen {

        public static final int a = 2131165273;
        public static final int b = 2131165274;
    }
}
