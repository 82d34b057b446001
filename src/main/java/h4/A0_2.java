package h4;

import java.util.List;

import kotlin.reflect.KClass;

/**
 * Takes a class and the type-argument serializers, returning an untyped Object.
 */
public interface A0_2 {
    Object a(KClass kClass, List typeArgumentsSerializers);
}
