/*
 * Writes a value to a kotlinx.serialization Encoder, with a descriptor for the shape written.
 */
package serialization;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Encoder;

public interface Serializer {

    void serialize(Encoder encoder, Object value);

    SerialDescriptor getDescriptor();

}
