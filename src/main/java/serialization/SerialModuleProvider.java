package serialization;

import j4.b_2;

public interface SerialModuleProvider {

    /**
     * Formats built on this interface expose their module through this one accessor.
     */
    b_2 getSerializersModule();

}
