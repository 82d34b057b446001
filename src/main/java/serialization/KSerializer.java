package serialization;

import f4.f_2;

/**
 * Joins both directions so one object can both write and read a value.
 */
public interface KSerializer extends Serializer, Deserializer {

    /**
     * Redeclared because both parent interfaces declare the same method.
     */
    @Override
    f_2 getDescriptor();
}
