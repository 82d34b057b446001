// Stand-in for kotlinx.serialization's SerializersKt facade (renamed v_2): the entry points that
// serialization.SerializersKt forwards to. They answer with this project's serialization.KSerializer,
// which the real facade does not, so they stay. Nothing in the app calls them; they only need to compile.
package serialization;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KClass;
import kotlin.reflect.KType;

import kotlinx.serialization.modules.SerializersModule;

/**
 * Every entry throws UnsupportedOperationException, where kotlinx.serialization returns a
 * serializer.
 */
public final class v_2 {
    private v_2() {}

    public static KSerializer e(KClass kClass, List indices, Function0 typeInfo) {
        throw new UnsupportedOperationException("no serializer in this build");
    }

    public static KSerializer f(SerializersModule module, KType type) {
        throw new UnsupportedOperationException("no serializer in this build");
    }

    public static KSerializer i(KClass kClass) {
        throw new UnsupportedOperationException("no serializer in this build");
    }

    public static KSerializer j(SerializersModule module, KType type) {
        throw new UnsupportedOperationException("no serializer in this build");
    }

    public static List k(SerializersModule module, List typeInfoItems, boolean isValidation) {
        throw new UnsupportedOperationException("no serializer in this build");
    }
}
