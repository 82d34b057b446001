/*
 * A text format: encodeToString writes a value to a String through a Serializer, and
 * decodeFromString reads it back through a Deserializer.
 */
package serialization;

public interface StringFormat extends SerialModuleProvider {

    String encodeToString(Serializer serializer, Object value);

    Object decodeFromString(Deserializer deserializer, String string);
}
