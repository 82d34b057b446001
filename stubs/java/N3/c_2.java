// Stand-in for Kotlin's kotlin.reflect.KClass (renamed c_2), named only by the serialization/h4 library pieces; no members are used.
package N3;

public interface c_2 {
}
