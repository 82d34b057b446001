// Stand-in for Kotlin's kotlin.reflect.KType (renamed o_2), named only by the serialization/h4 library pieces; no members are used.
package N3;

public interface o_2 {
}
