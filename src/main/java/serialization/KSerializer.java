/*
 * Combines Serializer and Deserializer, so a single getDescriptor serves both roles.
 */
package serialization;

import kotlinx.serialization.descriptors.SerialDescriptor;

public interface KSerializer extends Serializer, Deserializer {

    @Override
    SerialDescriptor getDescriptor();
}
