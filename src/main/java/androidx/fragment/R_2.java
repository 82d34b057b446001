/*
 * Holds static int constants and int arrays grouped in nested classes by kind; the anim group is
 * empty.
 */
package androidx.fragment;

public final class R_2 {

    public static final class anim {
    }

    public static final class id {

        public static final int a = 2131296409;
        public static final int b = 2131296508;
        public static final int c = 2131296554;
    }

    public static final class animator {

        /**
         * Six values in sequence, each one greater than the one before.
         */
        public static final int a = 2130837504;
        public static final int b = 2130837505;
        public static final int c = 2130837506;
        public static final int d = 2130837507;
        public static final int e = 2130837508;
        public static final int f = 2130837509;
    }

    public static final class styleable {

        /**
         * The three int constants that follow equal the positions 0 to 2 of this three-element
         * array.
         */
        public static final int[] a = {
                16842755,
                16842960,
                16842961
        };
        public static final int b = 0;
        public static final int c = 1;
        public static final int d = 2;

        /**
         * Both entries of this two-element array also appear in the first array, at its first and
         * last positions; the two constants after it equal 0 and 1.
         */
        public static final int[] e = {
                16842755,
                16842961
        };
        public static final int f = 0;
        public static final int g = 1;
    }
}
