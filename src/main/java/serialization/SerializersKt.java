package serialization;

import serialization.v_2;

import java.util.List;

/**
 * Static entry points that only forward to v_2 and pass every argument through unchanged.
 */
public abstract class SerializersKt {

    public static final KSerializer createSerializer(N3.c_2 context, List indices, G3.a_2 typeInfo) {
        return v_2.e(context, indices, typeInfo);
    }

    public static final KSerializer createSerializerWithModule(j4.b_2 module, N3.o_2 type) {
        return v_2.f(module, type);
    }

    public static final KSerializer createSerializerFromContext(N3.c_2 context) {
        return v_2.i(context);
    }

    public static final KSerializer createSerializerWithModuleAndKind(j4.b_2 module, N3.o_2 type) {
        return v_2.j(module, type);
    }

    /**
     * isValidation is forwarded as is and has no effect in this class.
     */
    public static final List createSerializers(j4.b_2 module, List typeInfoItems, boolean isValidation) {
        return v_2.k(module, typeInfoItems, isValidation);
    }
}
