/*
 * Static entry points that build serializers from a KClass, from a KType together with a
 * SerializersModule, or from a list of type entries with a boolean flag. Each method passes its
 * arguments unchanged to v_2 and returns that call's result. The class is abstract and holds only
 * these static methods.
 */
package serialization;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KClass;
import kotlin.reflect.KType;

import kotlinx.serialization.modules.SerializersModule;

public abstract class SerializersKt {

    public static final KSerializer createSerializer(KClass kClass, List indices, Function0 typeInfo) {
        return v_2.e(kClass, indices, typeInfo);
    }

    public static final KSerializer createSerializerWithModule(SerializersModule module, KType type) {
        return v_2.f(module, type);
    }

    public static final KSerializer createSerializerFromClass(KClass kClass) {
        return v_2.i(kClass);
    }

    public static final KSerializer createSerializerWithModuleAndKind(SerializersModule module, KType type) {
        return v_2.j(module, type);
    }

    public static final List createSerializers(SerializersModule module, List typeInfoItems, boolean isValidation) {
        return v_2.k(module, typeInfoItems, isValidation);
    }
}
