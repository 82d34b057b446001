/*
 * Wraps one d_2 instance in a public final field.
 */
package h4;

import serialization.d_2;

final class m {
    public final d_2 a;

    public m(d_2 serializer) {
        this.a = serializer;
    }
}
