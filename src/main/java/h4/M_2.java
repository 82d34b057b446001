/*
 * Declares child and type-parameter d_2 arrays; the nested helper returns the shared empty array.
 */
package h4;

import serialization.d_2;

public interface M_2 extends d_2 {
    d_2[] childSerializers();

    d_2[] typeParametersSerializers();

    abstract class a_2 {
        public static d_2[] a(M_2 serializer) {
            return K0_2.a;
        }
    }
}
