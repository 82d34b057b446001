/*
 * Runtime-visible annotation naming a serializer class; with defaults to KSerializer itself.
 */
package serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SerializeWith {

    Class with() default KSerializer.class;
}
