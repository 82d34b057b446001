/*
 * Gives access to a kotlinx.serialization SerializersModule for whatever format implements it.
 */
package serialization;

import kotlinx.serialization.modules.SerializersModule;

public interface SerialModuleProvider {

    SerializersModule getSerializersModule();

}
