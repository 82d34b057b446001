package serialization;

import f4.f_2;
import g4.e_2;

/**
 * Reads a value back through the decoder; the result is untyped, so callers cast it.
 */
public interface Deserializer {

    Object deserialize(e_2 decoder);

    f_2 getDescriptor();
}
