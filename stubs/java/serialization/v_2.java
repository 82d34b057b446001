// Stand-in for kotlinx.serialization's SerializersKt facade (renamed v_2): the entry points that
// serialization.SerializersKt forwards to. Nothing in the app calls them; they only need to compile.
package serialization;

import java.util.List;

public final class v_2 {
    private v_2() {}

    public static KSerializer e(N3.c_2 context, List indices, G3.a_2 typeInfo) {
        throw new UnsupportedOperationException("kotlinx.serialization is not part of this build");
    }

    public static KSerializer f(j4.b_2 module, N3.o_2 type) {
        throw new UnsupportedOperationException("kotlinx.serialization is not part of this build");
    }

    public static KSerializer i(N3.c_2 context) {
        throw new UnsupportedOperationException("kotlinx.serialization is not part of this build");
    }

    public static KSerializer j(j4.b_2 module, N3.o_2 type) {
        throw new UnsupportedOperationException("kotlinx.serialization is not part of this build");
    }

    public static List k(j4.b_2 module, List typeInfoItems, boolean isValidation) {
        throw new UnsupportedOperationException("kotlinx.serialization is not part of this build");
    }
}
