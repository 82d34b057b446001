package h4;

import java.util.List;

/**
 * Takes a context and the type-argument serializers, returning an untyped Object.
 */
public interface A0_2 {
    Object a(N3.c_2 serializers, List typeArgumentsSerializers);
}
