package serialization;

import f4.f_2;

public interface Serializer {

    /**
     * Writes value through the encoder; the value is untyped and not checked here.
     */
    void serialize(g4.f_2 encoder, Object value);

    f_2 getDescriptor();

}
